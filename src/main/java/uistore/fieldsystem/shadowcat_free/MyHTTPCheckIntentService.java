/*
 * Checks on a worker thread whether the banner server answers a GET carrying the package name and
 * device language. It broadcasts the package-prefixed STATUS_CODE action only when the reply
 * status is below 400.
 */
package uistore.fieldsystem.shadowcat_free;

import android.app.IntentService;
import android.content.Intent;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * MyHTTPCheckIntentServiceのクラス
 * 無料版広告バナー用にHTTP状態を簡単にチェックするクラス
 */
public class MyHTTPCheckIntentService extends IntentService {

	public MyHTTPCheckIntentService(String name) {
		super(name);
	}
	
	/**
	 * The no-argument constructor lets the system create the service from its manifest entry.
	 */
	public MyHTTPCheckIntentService() {
		super("MyHTTPCheckIntentService");
	}
	
	/**
	 * 非同期処理
	 * ワーカースレッドで処理するほうの操作
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		/** 0の時は接続自体できなかった */
		int httpStatus = 0;//ステータスコード

	  /** 2文字で表記される言語コード */
	  String language = getResources().getConfiguration().locale.getLanguage();
	  
		// バナーサーバーに送るパラメーター(パッケージ名と言語コード)
		String bannerURI = "http://banner.vendor.example/index.php?packagename="+getPackageName()+"&lang="+language;
	  
      final HttpClient OpenClient = new DefaultHttpClient();
      final HttpGet getRequest = new HttpGet(bannerURI);
      
		// Any exception, including no network, leaves httpStatus at 0.
		try{
			final HttpResponse res = OpenClient.execute(getRequest);
		  httpStatus = res.getStatusLine().getStatusCode();
		}catch(Exception e){
		  /** 失敗時はステータス0のままとする */
		}
		// Runs after both success and failure, because it sits outside the try.
		OpenClient.getConnectionManager().shutdown();//接続を閉じる
		
		// A status of 0 means no reply was received. For example, 200 or 302 sends the broadcast,
		// while 404 or 500 sends nothing.
		if(httpStatus !=0 && httpStatus < 400){
	        Intent mif = new Intent(getPackageName()+".STATUS_CODE");
		    sendBroadcast(mif);
		}
	  
	}
}
