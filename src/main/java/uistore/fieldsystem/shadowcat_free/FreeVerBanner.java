/*
 * Shows a shared WebView banner in a centred layout sized to 80% of the display. In onCreate it
 * registers three receivers on package-prefixed actions (BANNER_CLOSE, SETTING_OPEN, BILLING_OPEN)
 * and unregisters them in onDestroy; these let other components close the banner, open a settings
 * screen, or open the billing screen, and each finishes this activity when its action succeeds.
 * The WebView lives on the Application object and must already be non-null on entry; onDestroy
 * clears its cache and drops the reference. Link taps that leave the banner host open in an
 * external viewer.
 */
package uistore.fieldsystem.shadowcat_free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 無料版バナークラス
 */
@SuppressWarnings("deprecation")
public class FreeVerBanner extends Activity {
	private WindowManager wm;
	private Display display;
	private int width;
	private int height;
	/**
	 * The anonymous receivers and the WebViewClient call finish through this reference to the
	 * enclosing activity.
	 */
	public Activity acti = this;
	public BroadcastReceiver ReceiverC = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context,Intent intent) {
		  acti.finish();
      }
	};
	
	public BroadcastReceiver ReceiverO = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context,Intent intent) {
		  // Stays false only when one of the two class lookups below succeeds; otherwise nothing
		  // is started and the banner stays open.
		  Boolean err = false;
		  try {
	            // パッケージ内のSettingクラスを探す
	            OpenClass = Class.forName(getPackageName()+".Setting");
	        } catch (ClassNotFoundException e) {
	        	// Fallback: uses the settingsActivity attribute from the wallpaper XML. If
	        	// searchXML returns "", Class.forName fails and err is set.
	        	try {
	        		// 見つからなければwallpaper.xmlのsettingsActivity属性のクラスを使う
	        		OpenClass = Class.forName(searchXML("settingsActivity"));
	        	} catch (ClassNotFoundException e2) {
	        		err = true;
	        	}
	        }
		  if(!err){
	            Intent oi = new Intent(getApplicationContext(),OpenClass);
	            startActivity(oi);    // 設定画面の呼び出し
				acti.finish();
		  }
      }
	};
	
	public BroadcastReceiver ReceiverB = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context,Intent intent) {
		  // The itemkey extra from the broadcast is passed to the billing screen as item_key.
		  String itemkey = intent.getStringExtra("itemkey");
    	  try {
    		  OpenClass = Class.forName("jp.co.fieldsystem.billing.Billing");
    	  } catch (ClassNotFoundException e) {
    		  // If the billing class is not present, the broadcast is ignored and the banner stays
    		  // open.
    		  return;
    	  }
          Intent oi = new Intent(getApplicationContext(),OpenClass);
		  //アイテム情報はインテントエクストラに格納
		  oi.setAction(Intent.ACTION_MAIN);
		  oi.putExtra("item_key", itemkey);
		  oi.putExtra("package_name", getPackageName());
    	  // Together with package_name, these extras are the contract the billing activity reads.
    	  oi.putExtra("call_type","inapp");
          startActivity(oi);    // 課金画面の呼び出し
		  acti.finish();
      }
	};
	
	@Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
        
	    // Prefixing actions with the package name limits each receiver to this app's own action
	    // strings.
	    IntentFilter filter = new IntentFilter(getPackageName()+".BANNER_CLOSE");//IntentFilterを作成します。
	    registerReceiver(this.ReceiverC, filter);//Receiverを登録
	    
		//Setting用
	    IntentFilter filter2 = new IntentFilter(getPackageName()+".SETTING_OPEN");//IntentFilterを作成します。
	    registerReceiver(this.ReceiverO, filter2);//Receiverを登録
	    
		//Billingリンク用
	    IntentFilter filter3 = new IntentFilter(getPackageName()+".BILLING_OPEN");//IntentFilterを作成します。
	    registerReceiver(this.ReceiverB, filter3);//Receiverを登録
	    
	    wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    display = wm.getDefaultDisplay();
	    // Example: on a 1080×1920 display this gives 864×1536.
	    width = (int) (display.getWidth() * 0.8);//幅を画面幅の80%にする
	    height = (int) (display.getHeight() * 0.8);//高さを画面高さの80%にする
    	
    	// Works only when MyFreeVerWebView is the application class.
    	MyFreeVerWebView WV = (MyFreeVerWebView) getApplication();
        LinearLayout layout = new LinearLayout(this);
        setContentView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);//縦方向のリニアレイアウトにします。
        layout.setGravity(Gravity.CENTER);//中央揃えにします。

        //背景を透明な白にします。
        WV.wv.setBackgroundColor(0x00ffffff);

    	// Navigation inside the banner host stays in the WebView (the method returns false). Any
    	// other URL stops loading, opens through ACTION_VIEW and closes the banner.
    	WV.wv.setWebViewClient(new WebViewClient() {//WebViewClientを作成
    		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		        boolean rets = false;//読み込みを横取りするか
	            if (!url.startsWith("http://banner.vendor.example/")) {//URLがバナー以外なら
		            view.stopLoading();//WebViewを止める
            		rets = true;
	            	//外部のアプリでリンクを開く
	            	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	            	acti.finish();
	            }
				return rets;
    		}
    	});
    	//横向きで幅>高さなら幅と高さを入れ替える。
		if(width > height &&
			getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, width > height is swapped so the banner is taller than it is wide. For
			// example, 1536×864 becomes 864 wide by 1536 tall.
			int widX = width;
		    width = height;
		    height = widX;
		}
        
        // The shared WebView is attached with the computed pixel size as its layout width and
        // height.
        layout.addView(WV.wv,width,height);
    }
	
	/**
	 * 終了処理。
	 */
	@Override
  protected void onDestroy() {
		// Clearing the cache and nulling the shared reference means the next banner needs a new
		// WebView assigned to the Application before it starts.
		MyFreeVerWebView WV = (MyFreeVerWebView)this.getApplication();//WebViewオブジェクトの呼び出し
	    WV.wv.clearCache(true);//キャッシュ消去
	    WV.wv = null;
		super.onDestroy();
	    //登録の解除
	    unregisterReceiver(this.ReceiverC);
	    unregisterReceiver(this.ReceiverO);
	    unregisterReceiver(this.ReceiverB);
  }
	
	/**　実際のインテント先クラス */
	public Class<?> OpenClass;
	
    /**
     * XML解析
     * wallpaper.xmlから指定したアトリビュートの値を探します。
     * @param attr 　検索するアトリビュート名
     * @return 一致したアトリビュートの値(該当なければ空文字列 "")
     */
	public String searchXML(String attr) {
      // Returned unchanged when the attribute is not found or parsing fails.
      String retrn = "";
      try{
        XmlPullParser xmlpull;
        // Parses the compiled wallpaper XML resource one event at a time until END_DOCUMENT.
        xmlpull = getResources().getXml(R.xml.wallpaper);
        int eventType = xmlpull.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
          if (eventType == XmlPullParser.START_TAG){
            if(BuildConfig.DEBUG) Log.d("XML:ELEM_NAME", xmlpull.getName());
            for ( int i = 0; i < xmlpull.getAttributeCount(); i++ ) {
              if(BuildConfig.DEBUG) Log.d("XML:ELEM_ATTR",xmlpull.getAttributeName(i) + " = " + xmlpull.getAttributeValue(i));
              // The loop does not stop on a match, so if several elements carry the attribute, the
              // last value found wins.
              if(xmlpull.getAttributeName(i).equals(attr)){
            	  retrn = xmlpull.getAttributeValue(i);
              }
            }
          }
          //次のイベントへ移動
          eventType = xmlpull.next();
        }
      } catch (Resources.NotFoundException e) {
          //リソースが見つからない場合に例外発生
    	  if(BuildConfig.DEBUG) Log.d("XML",e.getClass().getName() + ": " + e.getMessage());
      } catch (XmlPullParserException e) {
          //XmlPullParserクラスのnext()メソッドで例外発生
    	  if(BuildConfig.DEBUG) Log.d("XML",e.getClass().getName() + ": " + e.getMessage());
          //スタックトレース表示
          StackTraceElement[] ste = e.getStackTrace();
          // The stack trace is logged only in debug builds.
          for(int i = 0; i < ste.length; i++) {
        	  if(BuildConfig.DEBUG) Log.d("TRACE", ste[i].toString());
          }
      } catch (IOException e) {
          //ファイルI/Oエラーで例外発生
    	  if(BuildConfig.DEBUG) Log.d("XML",e.getClass().getName() + ": " + e.getMessage());
      }
      // Parse errors are logged and swallowed, so callers see only the returned string.
      return retrn;
    }
}
