/*
 * Keeps the analog clock home-screen widget refreshed once a minute and shows one of two clock
 * views depending on whether a subscription is recorded. Each update broadcast sets a one-shot
 * alarm for the next whole minute, and that alarm sends the same update action back to this
 * provider, so the chain re-arms itself. onDeleted cancels the pending alarm once no widget
 * instances remain. kakinCheck reads the billing status and pushes one layout, with exactly one
 * clock visible, to every instance.
 */
package uistore.fieldsystem.shadowcat_free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import jp.co.fieldsystem.billing.BillingPreferencesEdit;

/**
 * AnalogClockWidgetの更新を管理するクラス
 *
 */
public class AnalogClockWidgetProvider extends AppWidgetProvider {
	
	/** 更新間隔 [ミリ秒](60000=1分) */
	private static final long INTERVAL = 60000;
    
	/**
	 * ウィジェットの更新時に呼ばれます。
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // super.onReceive reaches this method only for update broadcasts that carry widget IDs,
        // such as the system's. The alarm intent from getPendingAlarmIntent carries none, so
        // minute ticks refresh the display through onReceive alone.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        kakinCheck(context);//契約者判定
	} //onUpdate()
	
	/**
	 * ブロードキャストを受信したときに呼ばれる。
	 * 更新要求であれば次のアラームを設定し、表示を更新する。
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			// Setting the alarm on every update broadcast, including the one the alarm itself
			// fires, keeps the minute chain going. Because getPendingAlarmIntent always yields an
			// equal PendingIntent, AlarmManager replaces the earlier alarm rather than stacking a
			// second one.
			setAlarm(context);//アラームを設定する(次の分の0秒に更新を呼び出す)
			kakinCheck(context);//契約者判定
		}
		// Runs after the custom handling so the standard dispatch to onUpdate, onDeleted and the
		// other callbacks still happens.
		super.onReceive(context, intent);
	} //onReceive()
	
	/**
	 * ウィジェットが削除された時に呼ばれます。
	 */
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        //最後のウィジェットが削除された時は、次の分のアラームを取り消す
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AnalogClockWidgetProvider.class)).length == 0) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getPendingAlarmIntent(context));
        }
    }

	/**
	 * 契約済みか確認し、アナログ時計ウィジェットの表示を設定する.
	 * @param context
	 */
	private void kakinCheck(Context context){
		//課金情報確認
        final BillingPreferencesEdit mbe = new BillingPreferencesEdit(context.getApplicationContext());
        // The result depends only on the stored status of the product ID "subscriptions001".
        Boolean kakin = mbe.readProductIdStatus("subscriptions001");
        
        /** RemoteViewオブジェクト */
        RemoteViews remoteViews;
        /** リソースパッケージ */
        String packageName = context.getPackageName();
        /** 更新するウィジェットのレイアウト */
        int layout_rsc = R.layout.analog_clock_widget_layout;
        //リソースからRemoteViewsオブジェクトを生成する
        remoteViews = new RemoteViews(packageName, layout_rsc);

        // Each branch sets both views, so the freshly built RemoteViews never shows both clocks or
        // neither.
        if(kakin==true){//契約している場合
	        remoteViews.setInt(R.id.analogclock_lock, "setVisibility", View.INVISIBLE);//未契約用アナログ時計表示を非表示にする
	        remoteViews.setInt(R.id.analogclock, "setVisibility", View.VISIBLE);//契約済み用アナログ時計表示を表示する
        }else{//契約してない場合
	        remoteViews.setInt(R.id.analogclock_lock, "setVisibility", View.VISIBLE);//未契約用アナログ時計表示を表示する
	        remoteViews.setInt(R.id.analogclock, "setVisibility", View.INVISIBLE);//契約済み用アナログ時計表示を非表示にする
        }
        //コンポーネント名からAppWidgetManagerオブジェクトを取得
        ComponentName comName = new ComponentName(context, AnalogClockWidgetProvider.class);
        // Updating by ComponentName applies the same views to every instance of this widget, so no
        // per-instance IDs are needed.
        AppWidgetManager MyAppWidgetManager = AppWidgetManager.getInstance(context);
        
        //AppWidgetManagerオブジェクトからウィジェットを更新
        MyAppWidgetManager.updateAppWidget(comName, remoteViews);
	}
	
	/**
	 * 定刻にこのクラスへ更新要求のブロードキャストを送るPendingIntentを返す。
	 *
	 * @param context コンテキスト
	 * @return ブロードキャストを送るPendingIntent
	 */
	private PendingIntent getPendingAlarmIntent(Context context){
		// Request code 0 and flags 0 give the same PendingIntent on each call, which lets
		// onDeleted's cancel match the alarm that setAlarm set.
		Intent intent = new Intent(context, AnalogClockWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		return PendingIntent.getBroadcast(context, 0,
		intent, 0);
	}
	
	/**
	 * 次の分の0秒に一度だけ起動するアラームを設定する。
	 *
	 * @param context コンテキスト
	 */
	private void setAlarm(Context context) {
		/** アラームマネージャー取得 */
	    final AlarmManager alarmManager;
	    // Example: at 125,000 ms, adding 1 gives 125,001; removing 125,001 % 60,000 = 5,001 leaves
	    // 120,000; adding INTERVAL gives 180,000. At 119,999 ms the added 1 lands exactly on
	    // 120,000, so the alarm goes to 180,000 rather than firing 1 ms later.
	    alarmManager = (AlarmManager)
	    context.getSystemService(Context.ALARM_SERVICE);

	    //現在時刻に1ミリ秒足しておく
	    long firstTime = System.currentTimeMillis() +1;
	    //分未満を切り捨ててINTERVALを足し、次の分の0秒を求める
	    firstTime =firstTime - firstTime % INTERVAL + INTERVAL;
	    // アラームをセットする
	    alarmManager.set(
	    		AlarmManager.RTC,//スリープ中は端末を起こさない
	    		firstTime,//起動時刻
	            getPendingAlarmIntent(context)
	    );
	}//setAlarm(Context context)
}
