/*
 * Holds one WebView shared by activities; onCreate resets it to null.
 */
package uistore.fieldsystem.shadowcat_free;

import android.app.Application;
import android.webkit.WebView;

public class MyFreeVerWebView extends Application
{
	public WebView wv = null;//共有するWebView
 
 /**　WebViewを空にする初期化メソッド　*/
 public void onCreate()
 {
	//Viewの初期化
	wv = null;
 }
}
