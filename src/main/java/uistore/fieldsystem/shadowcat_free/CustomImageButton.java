/*
 * A selectable background button whose tag holds a background number, with the chosen number
 * stored under one shared preference key. A click plays a brief shrink animation, stores the
 * button's tag number and shows the focus image. Every instance listens for preference changes and
 * clears its image when the stored number differs from its own tag, so only the chosen button
 * keeps the marker. All of this setup happens in the two-argument constructor used when inflating
 * from layout XML.
 */
package uistore.fieldsystem.shadowcat_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

/**
 * 背景選択画面ボタンクラス
 *
 */
public class CustomImageButton extends ImageButton implements OnSharedPreferenceChangeListener {

	/**
	 * 選択された背景番号を記録するキー。
	 */
	private final String THIS_KEY = "selectbg";
	/**
	 * Rebuilt on each click, so every press starts a fresh animation.
	 */
	private AnimationSet set; // アニメーションセットオブジェクト
	private SharedPreferences mPref;//共通設定読み込み用インスタンス
	private Editor editor;//共通設定書き込み用
	/**
	 * Measured at click time rather than in the constructor, because the view has no size until it
	 * is laid out.
	 */
	private int halfWidth = 0; // ボタン幅の半分
	private int halfHeight = 0; // ボタン高さの半分
	private Context mcon;
	
	/**
	 * Image shown on the button whose tag matches the stored selection.
	 */
	private final int FocuseImg = R.drawable.focusneko;//選択中を示す画像ID
	/**
	 * Must hold an integer string, because it is parsed with Integer.parseInt both here and in the
	 * listener.
	 */
	private String ThisTag = "0";
	
	/**
	 * Sets up no preferences, listener or click handling, so a button built this way does not take
	 * part in selection.
	 */
	public CustomImageButton(Context context) {
		super(context);
	}
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
    public CustomImageButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mcon = context;
        //共通設定の読み書きを使う準備
	    mPref = mcon.getSharedPreferences(Action.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	    editor = mPref.edit();
	    
	    //登録
	    mPref.registerOnSharedPreferenceChangeListener(this);
	    
	    //タグを取得し、保存されている選択番号と一致した場合だけ選択中の画像を表示する
		ThisTag = (String) getTag();
		
		// The default of 0 means that, before anything is saved, the button tagged "0" starts out
		// marked.
		if (mPref.getInt(THIS_KEY, 0)==Integer.parseInt(ThisTag)) {
            setImageResource(FocuseImg);
        }
    	
        //クリック時の処理をセットする
        this.setOnClickListener(new android.view.View.OnClickListener() {
	         //ボタンがクリックされた時
        	public void onClick(View v) {
	        	// 実際のボタン幅の半分とボタン高さの半分を取得する
        		halfWidth = v.getWidth() / 2;// ボタン幅の半分
        		halfHeight = v.getHeight() / 2;//ボタン高さの半分
				
	            // Shrinks to 50% about the button's centre over 100 ms.
	            set = new AnimationSet(true); // アニメーションセットオブジェクトを生成
	            set.addAnimation(new ScaleAnimation(
	                    1.0f, 0.5f, // x方向を等倍から50%へ縮小
	                    1.0f, 0.5f, // y方向を等倍から50%へ縮小
	                    ScaleAnimation.ABSOLUTE, halfWidth, // 拡縮の中心xをボタン幅の半分に設定
	                    ScaleAnimation.ABSOLUTE, halfHeight)); // 拡縮の中心yをボタン高さの半分に設定
	            
	            // アニメーションの補間
	            set.setInterpolator(mcon,android.R.anim.accelerate_interpolator);
	            // アニメーションにかかる時間(ミリ秒)
	            set.setDuration(100);
	            // ボタンでアニメーションを実行
	            v.startAnimation(set);
		    	
		      //選択された背景ボタンのタグから選択背景番号を取得する
		      ThisTag = (String) v.getTag();
		      //選択された背景情報の書き換え
		      editor.putInt(THIS_KEY, Integer.parseInt(ThisTag));
		      //保存
		      editor.commit();
		      
		      //選択中の画像を表示する
		      ((ImageButton) v).setImageResource(R.drawable.focusneko);
	        }
         }
        );
      }
      
      /**
       * 選択された背景番号がこのボタンのタグと異なる場合、
       * 選択中の画像を取り除く。
       */
      public void onSharedPreferenceChanged(
          SharedPreferences sharedPreferences,
          String key)
      {
    	// Changes to other keys are ignored. The clicked button matches the new value and keeps
    	// its image, while every other button clears its own.
    	if(key.equals(THIS_KEY)){
	    	// キー「selectbg」の読み値が、タグの読み値と等しくない場合に
	    	if (this.mPref.getInt(THIS_KEY, 0)!=Integer.parseInt(ThisTag)) {
	        	//選択されていない背景は、画像を非設定(null)状態にする
	        	this.setImageDrawable(null);
	        }
    	}
      }
}
