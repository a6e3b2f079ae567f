/*
 * Drives an animated live-wallpaper scene on a fixed 854×854 stage: a cat sprite that moves
 * between a floor and a chair, plus a bird that sometimes flies across. startAction builds one
 * frame sequence per action code as nekoMC children named "koma"+code. reStartAction picks a
 * random starting state. roopAction then counts fcnt down once per call and, at zero, picks the
 * next act from a floor or chair table, swaps the visible sequence with irekae and lets Tori
 * launch or retire the bird. The fields act, basho, sayuu and fcnt hold the state these methods
 * share. For non-subscribers, trialFunc and a STATUS_CODE broadcast receiver load a banner page in
 * a WebView and open a FreeVerBanner activity when the page finishes.
 */
package uistore.fieldsystem.shadowcat_free;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Random;

import jp.co.fieldsystem.analytics.MyAnalytics;
import jp.co.fieldsystem.analytics.MyAnalyticsWallpaper;
import jp.co.fieldsystem.billing.BillingPreferencesEdit;
import jp.co.fieldsystem.billing.CheckSubscriptionsStatus;
import jp.co.fieldsystem.livewallpaper_lib.MyContent;
import jp.co.fieldsystem.livewallpaper_lib.MyWallpaperService;

/**
 * Wallpaper service whose only job here is to hand out ActionEngine instances bound to the
 * application context.
 */
public class Action extends MyWallpaperService {

	/**
	 * Easing value passed once to setAllEasing in startAction.
	 */
	private static final int esp=5;
	/**
	 * Opened in reStartAction and read only for the saved "selectbg" background index.
	 */
	private static SharedPreferences sp;
	/**
	 * The same name opens the preferences in reStartAction and is returned by prefName, so both
	 * paths read one preferences file.
	 */
	public static String SHARED_PREFS_NAME = "uistore.fieldsystem.shadowcat_free";

	@Override
	public Engine onCreateEngine() {
		return new ActionEngine(getApplicationContext());
	}

	/**
	 * Holds one cat-and-bird scene; every field below is per engine except WV, which lives on the
	 * application object.
	 */
	class ActionEngine extends MyEngine {
		// アクションの種類
		private static final int suwarikihon=0;
		/**
		 * Codes must stay unique and inside 0..joso, because code N is also the suffix of the
		 * nekoMC child "koma"+N holding its frames, and the loops in startAction and irekae walk
		 * 0..joso.
		 */
		private static final int aruku=1;
		private static final int punch=2;
		private static final int suwaru=3;
		private static final int furu=4;
		private static final int suwaruneru=5;
		private static final int nesippo=6;
		private static final int ne=7;
		private static final int neoki=8;
		private static final int suwaritati=9;
		private static final int tobinoru=10;
		private static final int oriru=11;
		private static final int nobi=12;
		private static final int ikaku=13;
		private static final int miru=14;
		private static final int kaeru=15;
		private static final int kihon=16;
		private static final int tame=17;
		private static final int joso=18;

		/**
		 * isu is the cat's Y on the chair (basho 1), isuX its X there, and yuka its Y on the
		 * floor; all are in the fixed 854-unit stage space.
		 */
		private static final int isu=363;
		private static final int isuX=410;
		private static final int yuka=485;
		/**
		 * Added to nowX, times sayuu, on every roopAction call while act is joso, so the cat edges
		 * 1.5 units per call along the chair.
		 */
		private static final float spd=1.5f;


		MyContent myTrial;
		/**
		 * Created in startAction, then used by reStartAction and onDestroy, so both rely on
		 * startAction having run first.
		 */
		public MyAnalytics analytics;

		/**
		 * Both are set only in reStartAction (to 854); the wall checks and the bird's edge
		 * positions read them.
		 */
		private int stageWidth;
		private int stageHeight;

		/**
		 * Indexed by the saved "selectbg" value, so that value must be 0..3; non-subscribers
		 * always get index 0.
		 */
		private int [] bgID = {
			R.drawable.bg0,
			R.drawable.bg1,
			R.drawable.bg2,
			R.drawable.bg3
		};

		private int mbg;
		/**
		 * The same value is written to nowScaleX, so -1 also mirrors the cat image.
		 */
		private int sayuu;					//左右の判定 -1=左向き　1=右方向
		/**
		 * Set at launch to the opposite of sayuu; miruka compares the two to see whether cat and
		 * bird still face each other.
		 */
		private int b_sayuu=0;		//翼のある鳥の左右判定

		private int act;					//アクションの種類判定用
		private int maeact;
		/**
		 * Selects which transition table roopAction uses and how often Tori launches the bird.
		 */
		private int basho;					//居場所　０＝床の上 １＝椅子の上

		/**
		 * roopAction decrements it once per call; fcntReset gives 100..199, and the playing
		 * branches pin it at 1000 until a sequence ends.
		 */
		private int fcnt;					//アクションの持続カウンター（maxの数字でアクションの持続）
		private boolean fly;				//鳥が飛んでいるかどうかの判定
		/**
		 * Blocks miruka from retriggering the look while it stays true; any miruka pass outside
		 * the distance window clears it.
		 */
		private boolean see = false;		//鳥を見ているかどうかの判定

		private Random rnd=new Random();		//乱数用

		// バナー広告用
		private boolean m2day_flag = false;
		/**
		 * The WebView is kept on the application object, so every engine in the process sees the
		 * same wv slot; the cast needs the application to be a MyFreeVerWebView.
		 */
		public MyFreeVerWebView WV = (MyFreeVerWebView)getApplication();
		/**
		 * Subscription state for "subscriptions001", read in both trialFunc and reStartAction.
		 */
		private boolean kakin;

		private int maehour;

		public ActionEngine(Context context) {
			super(context);
		}

		@Override
		public void startAction() {
			unsetAll();
			// STATUS_CODE の Intent を受け取るためのレシーバを登録
			IntentFilter filheart = new IntentFilter(getPackageName()+".STATUS_CODE");
			// Paired with the unregisterReceiver call in onDestroy; the receiver lives for the
			// whole engine.
			registerReceiver(ReceiverSC, filheart);

			setPreviewX(0.5f);

			// 背景色
		    setBgColor(Color.BLACK,false);
		    setAllEasing(esp);

			// 背景画像
			set("bg");

			// Frame length for the walk and punch sequences; most other sequences use 100.
			int imgTime;
			imgTime = 80;
			set("nekoMC").set("koma"+suwarikihon);
			// koma0 is created on the line above; this loop adds 1..joso and gives only those
			// quality 2.
			for (int i=1;i<=joso;i++) {
				get("nekoMC").set("koma"+i);
				get("nekoMC").get("koma"+i).setQuality(2);
			}
			get("nekoMC").get("koma"+suwarikihon).addImage(R.drawable.s,8000);
			get("nekoMC").get("koma"+suwarikihon).addImage(R.drawable.s,100);

			get("nekoMC").get("koma"+aruku).addImage(R.drawable.h0001,imgTime);
			get("nekoMC").get("koma"+aruku).addImage(R.drawable.h0002,imgTime);
			get("nekoMC").get("koma"+aruku).addImage(R.drawable.h0003,imgTime);
			get("nekoMC").get("koma"+aruku).addImage(R.drawable.h0004,imgTime);
			get("nekoMC").get("koma"+aruku).addImage(R.drawable.h0005,imgTime);
			get("nekoMC").get("koma"+aruku).addImage(R.drawable.h0006,imgTime);
			get("nekoMC").get("koma"+aruku).addImage(R.drawable.h0007,imgTime);
			get("nekoMC").get("koma"+aruku).addImage(R.drawable.h0008,imgTime);




			get("nekoMC").get("koma"+punch).addImage(R.drawable.kihon,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0002,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0003,imgTime);

			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0004,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0005,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0006,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0007,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0008,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0006,imgTime);// リピート
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0006,imgTime);

			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0007,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0012,imgTime);

			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0006,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0014,imgTime);

			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0015,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0016,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0017,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.p0018,imgTime);
			get("nekoMC").get("koma"+punch).addImage(R.drawable.kihon,imgTime);

			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.kihon,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0002,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0003,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0004,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0005,100);

			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0006,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0007,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0008,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0009,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0010,100);

			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0011,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0012,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0013,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0014,100);
			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.ss0015,100);

			get("nekoMC").get("koma"+suwaru).addImage(R.drawable.s,100);


			get("nekoMC").get("koma"+furu).addImage(R.drawable.s,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0002,100);


			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0003,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0004,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0005,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0006,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0007,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0006,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0005,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0004,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0003,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0002,100);
			get("nekoMC").get("koma"+furu).addImage(R.drawable.f0013,100);

			get("nekoMC").get("koma"+furu).addImage(R.drawable.s,100);

			get("nekoMC").get("koma"+suwaruneru).addImage(R.drawable.s,100);

			get("nekoMC").get("koma"+suwaruneru).addImage(R.drawable.sn0002,100);
			get("nekoMC").get("koma"+suwaruneru).addImage(R.drawable.sn0003,100);
			get("nekoMC").get("koma"+suwaruneru).addImage(R.drawable.sn0004,100);
			get("nekoMC").get("koma"+suwaruneru).addImage(R.drawable.sn0005,100);
			get("nekoMC").get("koma"+suwaruneru).addImage(R.drawable.sn0006,100);
			get("nekoMC").get("koma"+suwaruneru).addImage(R.drawable.n,100);

			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.n,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0002,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0003,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0004,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0005,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0006,100);

			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0007,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0007,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0006,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0005,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0004,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0003,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.nf0002,100);
			get("nekoMC").get("koma"+nesippo).addImage(R.drawable.n,100);

			get("nekoMC").get("koma"+ne).addImage(R.drawable.n,6000);
			get("nekoMC").get("koma"+ne).addImage(R.drawable.n,100);

			get("nekoMC").get("koma"+neoki).addImage(R.drawable.n,100);
			get("nekoMC").get("koma"+neoki).addImage(R.drawable.ns0002,100);
			get("nekoMC").get("koma"+neoki).addImage(R.drawable.ns0003,100);
			get("nekoMC").get("koma"+neoki).addImage(R.drawable.ns0004,100);
			get("nekoMC").get("koma"+neoki).addImage(R.drawable.ns0005,100);
			get("nekoMC").get("koma"+neoki).addImage(R.drawable.ns0006,100);
			get("nekoMC").get("koma"+neoki).addImage(R.drawable.s,100);

			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.s,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.s,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0014,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0013,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0012,100);

			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0011,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0010,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0009,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0008,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0007,100);

			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0006,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0005,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0004,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0003,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.ss0002,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.kihon,100);
			get("nekoMC").get("koma"+suwaritati).addImage(R.drawable.kihon,100);

			// Shorter frames for the jump up and the jump down, which run while their position
			// tweens (300 and 280) move the cat.
			int msec=70;
			get("nekoMC").get("koma"+tobinoru).addImage(R.drawable.tn0001,msec);
			get("nekoMC").get("koma"+tobinoru).addImage(R.drawable.tn0002,msec);
			get("nekoMC").get("koma"+tobinoru).addImage(R.drawable.tn0003,msec);
			get("nekoMC").get("koma"+tobinoru).addImage(R.drawable.tn0004,msec);
			get("nekoMC").get("koma"+tobinoru).addImage(R.drawable.tn0005,msec);
			get("nekoMC").get("koma"+tobinoru).addImage(R.drawable.tn0006,msec);
			get("nekoMC").get("koma"+tobinoru).addImage(R.drawable.tn0007,msec);
			get("nekoMC").get("koma"+tobinoru).addImage(R.drawable.kihon,100);

			get("nekoMC").get("koma"+oriru).addImage(R.drawable.to0002,msec);
			get("nekoMC").get("koma"+oriru).addImage(R.drawable.to0003,msec);
			get("nekoMC").get("koma"+oriru).addImage(R.drawable.to0004,msec);
			get("nekoMC").get("koma"+oriru).addImage(R.drawable.to0004,msec);
			get("nekoMC").get("koma"+oriru).addImage(R.drawable.to0005,msec);
			get("nekoMC").get("koma"+oriru).addImage(R.drawable.to0006,msec);
			get("nekoMC").get("koma"+oriru).addImage(R.drawable.to0007,msec);
			get("nekoMC").get("koma"+oriru).addImage(R.drawable.to0008,msec);
			get("nekoMC").get("koma"+oriru).addImage(R.drawable.kihon,100);

			get("nekoMC").get("koma"+nobi).addImage(R.drawable.kihon,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0002,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0003,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0004,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0005,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0006,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0007,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0008,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0009,500);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0014,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0015,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.nb0016,100);
			get("nekoMC").get("koma"+nobi).addImage(R.drawable.kihon,100);

			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.kihon,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0002,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0003,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0004,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0003,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0004,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0003,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0004,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0003,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0004,100);

			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0003,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0004,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0003,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0004,100);

			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0003,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0004,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0003,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0004,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.i0012,100);
			get("nekoMC").get("koma"+ikaku).addImage(R.drawable.kihon,100);

			get("nekoMC").get("koma"+miru).addImage(R.drawable.kihon,400);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0002,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0003,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0004,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0005,400);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0007,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0008,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0009,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0010,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0011,1000);

			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0018,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0019,200);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0021,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0022,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.m0023,100);
			get("nekoMC").get("koma"+miru).addImage(R.drawable.kihon,100);

			get("nekoMC").get("koma"+kaeru).addImage(R.drawable.kihon,100);
			get("nekoMC").get("koma"+kaeru).addImage(R.drawable.k0002,100);
			get("nekoMC").get("koma"+kaeru).addImage(R.drawable.k0003,100);
			get("nekoMC").get("koma"+kaeru).addImage(R.drawable.k0004,100);
			get("nekoMC").get("koma"+kaeru).addImage(R.drawable.k0005,100);
			get("nekoMC").get("koma"+kaeru).addImage(R.drawable.k0006,100);


			get("nekoMC").get("koma"+kihon).addImage(R.drawable.kihon,500);
			get("nekoMC").get("koma"+kihon).addImage(R.drawable.kihon,100);

			get("nekoMC").get("koma"+tame).addImage(R.drawable.kihon,100);
			get("nekoMC").get("koma"+tame).addImage(R.drawable.tame0002,100);
			get("nekoMC").get("koma"+tame).addImage(R.drawable.tame0003,100);
			get("nekoMC").get("koma"+tame).addImage(R.drawable.tame0004,100);
			get("nekoMC").get("koma"+tame).addImage(R.drawable.tame0005,100);
			get("nekoMC").get("koma"+tame).addImage(R.drawable.tame0006,100);

			get("nekoMC").get("koma"+tame).addImage(R.drawable.tame0007,100);

			get("nekoMC").get("koma"+joso).addImage(R.drawable.h0001,100);
			get("nekoMC").get("koma"+joso).addImage(R.drawable.h0002,100);
			get("nekoMC").get("koma"+joso).addImage(R.drawable.h0003,100);

			get("nekoMC").get("koma"+joso).addImage(R.drawable.h0004,100);
			get("nekoMC").get("koma"+joso).addImage(R.drawable.h0005,100);

			get("nekoMC").setHeight(200);
			get("nekoMC").setWidth(200);

			set("bird").set("bkoma");
			get("bird").get("bkoma").setQuality(2);
			get("bird").get("bkoma").addImage(R.drawable.tori0001,100);
			get("bird").get("bkoma").addImage(R.drawable.tori0002,100);
			get("bird").get("bkoma").addImage(R.drawable.tori0003,100);
			get("bird").get("bkoma").addImage(R.drawable.tori0004,100);
			get("bird").get("bkoma").addImage(R.drawable.tori0005,100);
			get("bird").get("bkoma").addImage(R.drawable.tori0006,100);
			get("bird").get("bkoma").addImage(R.drawable.tori0007,100);
			get("bird").get("bkoma").addImage(R.drawable.tori0008,100);
			get("bird").get("bkoma").addImage(R.drawable.tori0009,100);

			// プレミアム版(購入済かどうか確認)
			setTrial();
			// 購入済かチェック
			CheckSubscriptionsStatus checkSubscriptionsStatus = new CheckSubscriptionsStatus(myContext);
		    checkSubscriptionsStatus.checkHAStatus();

		    // アナリティクスを使う
		    analytics = new MyAnalyticsWallpaper(myContext,this);
		    // Stopped again in onDestroy.
		    analytics.startAnalytics();
		}

		@Override
		public void trialFunc(){
			BillingPreferencesEdit BillingPrefs = new BillingPreferencesEdit(myContext);
			// Same product key as in reStartAction; true means the free-version paths below are
			// skipped.
			kakin = BillingPrefs.readProductIdStatus("subscriptions001");

			if(!kakin) {

				// バナー広告機能利用
				m2day_flag = true;
				// テキストカスタマイズ
				int myIcon = R.drawable.icon;			// アイコン
				String myName = getResources().getString(R.string.app_name);
				String myTitle = getResources().getString(R.string.trial_title);
		    	String myText = getResources().getString(R.string.trial_message);
		    	String myScheme = getResources().getString(R.string.trial_url);
		    	setTaskBarMessage(myIcon,myName,myTitle,myText,myScheme);

		    	// プレビュー以外では1/10の確率でフラグを戻す
		    	if(!isPreview()){
					// rnd.nextInt(10) is 0..9, so this clears the flag on 1 call in 10 on average.
					if(isAlert&&(rnd.nextInt(10)==0)){
						isAlert = false;
					}
				}
				// Setting the flag before starting the service keeps later calls from starting it
				// again until the draw above clears it.
				if(!isAlert){
					isAlert = true;
					Intent intent = new Intent(getApplicationContext(), MyHTTPCheckIntentService.class);
					getApplicationContext().startService(intent);


				}
			} else {
				// フリー版以外はバナー表示しない
				m2day_flag = false;
			}
		}

		/**
		 * Gate for starting the check service; declared here but used in trialFunc above.
		 */
		private boolean isAlert = false;

		// WEBVIEWとIntent連携用のクラス
		public class JsObj {
			// WEBVIEWを終了するJavaScriptからのリクエストを受ける
	        public void ActivityClose(){
	        	Intent intent = new Intent(getPackageName()+".BANNER_CLOSE");
				// Intentのセット
				sendBroadcast(intent);
	        }
	        public void SettingOpen(){
	        	// 設定画面をオープンするIntent
				Intent intent = new Intent(getPackageName()+".SETTING_OPEN");
				// Intentのセット
				sendBroadcast(intent);
	        }
	        // 購入画面を開くJavaScriptからのリクエストを受ける
	        public void BillingOpen(String productId) {
	        	Intent intent = new Intent(getPackageName()+".BILLING_OPEN");
	        	// The product id is passed through unchanged from the page under the "itemkey"
	        	// extra.
	        	intent.putExtra("itemkey", productId);
				// Intentのセット
				sendBroadcast(intent);
	        }
	    };

		// HTTP Receiver
		public BroadcastReceiver ReceiverSC = new BroadcastReceiver() {
	    	@Override
	    	public void onReceive(Context context, Intent intent) {
	    		if(WV.wv==null){
		    		// Built on the application context because no activity exists in a wallpaper
		    		// service.
		    		WV.wv = new WebView(getApplicationContext());
		    		// インターネットにつないでチェックリクエスト→レスポンスがあったらActivityに移動
					FreeVerBannerWV();

	    		}

	    	}
	    };

		// バナー広告表示用WEBVIEW
    	public void FreeVerBannerWV() {
			WV.wv.getSettings().setJavaScriptEnabled(true);
			// アクティビティ終了のJavascriptとの連係処理
			JsObj jo = new JsObj();
			WV.wv.addJavascriptInterface(jo,"JsObject");
	        WV.wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        // wvFlag belongs to this one client instance, so each new WebView starts with the flag
	        // cleared.
	        WV.wv.setWebViewClient(new WebViewClient(){
	        	// ページが途中でもHTTPリクエストの結果が返ってきたときに動作する
	        	boolean wvFlag = false;
	        	@Override
		        public void onPageFinished(WebView view, String url){
	        		// An error sets wvFlag first, so a page that failed and still reports
	        		// finishing does not open the activity.
	        		if(wvFlag==false){
		         	Intent intent = new Intent(Intent.ACTION_VIEW);
					    // NEW_TASK is required because startActivity is called from a service
					    // context, not from an activity.
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    intent.setClassName(getApplicationContext(),getPackageName()+".FreeVerBanner");
					    try {
					        // A missing FreeVerBanner activity is swallowed so the wallpaper keeps
					        // running.
					        startActivity(intent);
					    } catch(ActivityNotFoundException e) {
					        // no Activity
					    }

		        	}
	        	}
	        	@Override
		        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
		        	// エラーが返ってきた場合なので、Activityに行くのをキャンセルする

		        	WV.wv = null;
		        	wvFlag = true;
	        	}
	        });

	        // パラメータ
	        String NOWLang = getResources().getConfiguration().locale.getLanguage();
			// The query carries this package name and the language so the server can pick the
			// banner.
			String url = "http://banner.vendor.example/index.php?packagename="+getPackageName()+"&lang="+NOWLang;

			WV.wv.loadUrl(url);

		}

		private boolean mTrial_flag = false;

		@Override
		public void reStartAction(int width, int height) {
			System.gc();
			// The stage is fixed at 854×854 whatever size is passed. Coordinates such as isu,
			// yuka, isuX and the jump windows assume this.
			stageWidth = 854;
			stageHeight = 854;
			setViewSize(stageWidth,stageHeight,0.5f);


			BillingPreferencesEdit BillingPrefs = new BillingPreferencesEdit(myContext);
			// Read again here so the background follows the current subscription state on every
			// restart.
			kakin = BillingPrefs.readProductIdStatus("subscriptions001");

			sp = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	        // Defaults to index 0 when nothing has been saved.
	        mbg = sp.getInt("selectbg", 0);

			// 背景画像
	        get("bg").removeImage(0);
	        if(!kakin){
				get("bg").addImage(bgID[0]);
	        }else{
	        	get("bg").addImage(bgID[mbg]);
	        }

			sayuu=sayuurandom();		// -1=左向き　1=右方向
			fcntReset();				// 持続時間をリセットする

			// 鳥の初期化
			get("bird").visible=false;
			fly = false;

			get("nekoMC").removeAnim();

			// 最初に出てくる時の状態をランダムで決定する
			int num=rnd.nextInt(10);
			if((num>=0)&&(num<3)){
				act=suwarikihon;
				get("nekoMC").nowY=isu;		// 椅子の上
				get("nekoMC").nowX=isuX;		// 椅子のＸ座標
				// When facing left the sitting cat is nudged 15 units right.
				if(sayuu==-1){
					get("nekoMC").nowX+=15;
				}
				get("nekoMC").nowScaleX=sayuu;
				basho=1;					// 居場所は椅子の上
			}else if((num>=3)&&(num<8)){
				act=ne;
				get("nekoMC").nowY=isu;		// 椅子の上
				get("nekoMC").nowX=isuX;		// 椅子のＸ座標
				get("nekoMC").nowScaleX=sayuu;
				basho=1;					// 居場所は椅子の上
			}else{
				get("nekoMC").nowY=yuka;	// 床の上
				get("nekoMC").nowX=rnd.nextInt(300)+300;
				get("nekoMC").nowScaleX=sayuu;
				// walk sets act to aruku and basho to 0, so this branch needs no explicit act.
				walk();
			}
			irekae();

			// maeact is set to the starting act here and again at the end of each roopAction call.
			maeact=act;
			// アナリティクス処理
			analytics.checkEvent();
			// ガベージコレクター
			System.gc();
		}


		@Override
		public void onDestroy() {
			super.onDestroy();
			analytics.stopAnalytics();
			unregisterReceiver(ReceiverSC);
		}




		@Override
		public void roopAction(long nowTime, long oneTime, float xOffset, float yOffset) {
			fcnt--;
			switch(act){
				// No per-call work, so this pose lasts the full 100..199-call countdown.
				case suwarikihon://0
					break;
				case aruku://1

					// 左右壁にぶつかったら方向転換
					if((get("nekoMC").nowX>=(stageWidth-50))||(get("nekoMC").nowX<=(0-get("nekoMC").getWidth()))){
						sayuu=sayuu*-1;
						get("nekoMC").nowX+=(sayuu*10);
						walk();

					// 非表示領域の入り口で待機
					}else if(get("nekoMC").nowX>(stageWidth-200)||get("nekoMC").nowX<200){
						fcntReset();

					// 何もぶつかっていなかったら
					}else{
						// A 1-in-40 draw per call while inside a jump window.
						if(tobinoreruka()&&(rnd.nextInt(40)==0)){
							// The transition block below runs on this same call; the floor aruku
							// case then finds tobinoreruka true and picks tame.
							fcnt=0;	// すぐに飛び乗りの状態になる
						}

					}

					break;
				case tobinoru:	// 10
					// 動画でアクション終了まで現在の画像をキープ
					if(LOOPorNOT()){
						fcnt=0;	// すぐに３の状態（座る）になる
					}
					break;
				case joso: 		//18
					get("nekoMC").nowX+=(spd*sayuu);	// 少しづつ歩行
					if(LOOPorNOT()){
						fcnt=0;	// すぐに次の状態（降りる）になる
					}else{
						// Pinning at 1000 means only the end of the frame sequence, not the
						// countdown, advances the state.
						fcnt=1000; 		// 他のアクション停止
					}
					break;
				default:
					// 動画でアクション終了まで現在の画像をキープ
					if(LOOPorNOT()){
						fcnt=0;	// すぐに次のステップ
					}else{
						fcnt=1000; 		// 他のアクション停止
					}
					break;

			}

			// Transition step: a fresh countdown, then the next act drawn from the floor or chair
			// table using bunki.
			if(fcnt<=0){
				fcntReset();





				get("nekoMC").removeAnim();
				// bunki is 0..9, so each single value below is a 10% branch.
				int bunki=rnd.nextInt(10);	//判定用

				// 床の上

				if(basho==0){
					switch(act){
						// Turn round, step 28 units the new way and walk off.
						case kaeru: //15
							sayuu=sayuu*-1;
							get("nekoMC").nowX+=(sayuu*28);
							walk();
							break;
						case kihon: //16


							fcnt=200;
							// 0..3 walk (40%), 5..8 sit (40%); 4 and 9 keep kihon.
							if((bunki>=0)&&(bunki<4)){ 	//歩く
								walk();
							}else if((bunki>=5)&&(bunki<9)){
								act=suwaru;
							}
						break;
						case suwarikihon: //0
							// 0..1 suwaruneru, 2..3 furu, 4 suwaritati, 5..9 (50%) keep sitting.
							if((bunki==0)||(bunki==1)){		//眠る
								act=suwaruneru;
							}else if((bunki==2)||(bunki==3)){		//触るｎ反応は４
								act=furu;
							}else if(bunki==4){			//立つ
								act=suwaritati;
							}else{
								act=suwarikihon;
							}
							break;
						case suwaritati: //9
							// 7..9 (30%) walk; 0..6 go to nobi.
							if(bunki>6){		// 歩く
								walk();
							}else{
								act=nobi;
							}
							break;
						case nobi: //12
							walk();
							break;
						case suwaru : //3

							// 6..9 furu, 0..5 back to suwarikihon.
							if(bunki>=6){		//触る
								act=furu;
							}else{
								act=suwarikihon;
							}
							break;
						case furu : //4

							// 6..9 suwaruneru; 0..5 repeat furu.
							if(bunki>5){	//眠る
								act=suwaruneru;
							}else{
								act=furu;
							}
							break;
						case suwaruneru : //5

								act=ne;
							break;
						case ne : //7

							// 0 nesippo, 1 neoki, 2..9 (80%) keep ne.
							if((bunki==0)){	//眠る
								act=nesippo;
							}else if((bunki==1)){		//期待
								act=neoki;
							}else{
								act=ne;
							}
							break;
						case neoki:	//8
							act=suwarikihon;
							break;
						case nesippo: //6
							// Floor odds: 0 neoki, 1..2 repeat nesippo, 3..9 back to ne (the chair
							// table swaps the last two).
							if(bunki==0){
								act=neoki;
							}else if((bunki==1)||(bunki==2)){
								act=nesippo;
							}else{
								act=ne;
							}
							break;
						case punch: //2
							walk();
							break;
						case aruku://1
							// The jump window is tested before bunki. Otherwise 0 walks on, 1
							// turns (kaeru), 2..9 (80%) sit.
							if(tobinoreruka()){
								act=tame;
							}else if(bunki==0){
								walk();
							}else if(bunki==1){
								act=kaeru;
							}else{
								act=suwaru;
							}
							break;
						case tobinoru: //10
							act=suwaru;
							break;
						case oriru:	//11
							walk();
							break;
						case ikaku: //13
							walk();
							break;
						case miru: //14
							walk();
							break;
						case tame: //17
								// Starts the jump: a 300-unit tween moves the cat 120 forward up
								// to isu. From the left window (265..285, facing right) it lands
								// at 385..405; from the right window (535..555, facing left) at
								// 415..435. Both are around isuX 410.
								act=tobinoru;

								get("nekoMC").addAnim(300);
								float ttx=get("nekoMC").nowX+(sayuu*120);
								get("nekoMC").getAnim(0).toMove(ttx,isu);
								get("nekoMC").startAnim(false);

								// basho flips as the jump starts, so the next transition already
								// uses the chair table.
								basho=1;
							break;
					}
					// 椅子の上
				}else{
					switch(act){
						case kaeru: //15
							// On the chair a turn does not walk off; it settles into kihon facing
							// the other way.
							act=kihon;
							sayuu=sayuu*-1;
							get("nekoMC").nowX+=(sayuu*28);
							break;
						case kihon: //16

							// 3..9 (70%) joso toward the edge; 0..2 sit.
							if((bunki>=3)){
								act=joso;
							}else{
								act=suwaru;
							}

							break;
						case suwarikihon: //0
							// 0 suwaritati, 2..3 furu; 1 and 4..9 (70%) go to suwaruneru.
							if(bunki==0){		//反応
								act=suwaritati;
							}else if((bunki>=2)&&(bunki<=3)){	//触る
								act=furu;
							}else{
								act=suwaruneru;
							}
							break;
						case suwaritati: //9
							act=nobi;
							break;
						case nobi: //12
							act=kihon;
							break;
						case suwaru : //3
							 // 1..7 furu, 0 suwaruneru, 8..9 suwarikihon.
							 if(bunki>=1&&bunki<=7){	//触る
								act=furu;
							}else if(bunki==0){
								act=suwaruneru;
							}else{
								act=suwarikihon;
							}
							break;
						case furu : //4
							// 4..9 suwarikihon; 0..3 repeat furu.
							if(bunki>3){	//眠る
								act=suwarikihon;
							}else{
								act=furu;
							}
							break;
						case suwaruneru : //5
							act=ne;
							break;
						case ne : //7
							// bunki is never negative, so 7 gives neoki, 8..9 keep ne, and 0..6
							// (70%) give nesippo.
							if((bunki<0||bunki>6)){
								if(bunki==7){		//期待
									act=neoki;
								}else{
									act=ne;
								}
							}else{
								act=nesippo;
							}
							break;
						case neoki:	//8
							act=suwarikihon;
							break;
						case nesippo: //6
							// Chair odds: 0 neoki, 1..2 back to ne, 3..9 repeat nesippo.
							if(bunki==0){
								act=neoki;
							}else if((bunki==1)||(bunki==2)){
								act=ne;
							}else{
								act=nesippo;
							}
							break;
						case punch: //2
							// 5..9 sit; 0..4 kihon.
							if(bunki>4){
								act=suwaru;
							}else{
								act=kihon;
							}
							break;
						case aruku://1
							break;
						case tobinoru: //10
							act=suwaru;
							break;
						case ikaku: //13
							 // 6..9 sit; 0..5 kihon.
							 if(bunki>5){
								act=suwaru;
							}else{
								act=kihon;
							}
							break;
						case miru: //14
							act=kihon;
							break;
						case joso: //18
							 // Climbs down: a 280-unit tween moves the cat 100 forward to floor
							 // height yuka, and basho becomes 0 at once.
							 act=oriru;

							get("nekoMC").addAnim(280);
							float ttx=get("nekoMC").nowX+(sayuu*100);
							get("nekoMC").getAnim(0).toMove(ttx,yuka);
							get("nekoMC").startAnim(false);

							basho=0;
							break;
					}
				}


				// Runs after every transition, even when act did not change.
				irekae();	// 画像の差し替え
				// Tori runs only here, so both the launch draw and the off-screen check happen at
				// transitions, not on every call.
				Tori();	// 鳥を飛ばす
			}

			get("nekoMC").nowScaleX=sayuu;

			maeact=act;	// 前回のアクションを保存
			// Runs after the state update, so a look can interrupt a walk on any call.
			miruka();
	    }

		// タッチイベントを取る
		@Override
	    public void touchAction(int event_id,int x,int y) {
	    	// Only the press is handled, and not during punch, ikaku, tobinoru, oriru, tame or
	    	// joso, so jumps, descents and running reactions are not cut short.
	    	if(event_id==MotionEvent.ACTION_DOWN){
    			if((act!=punch)&&(act!=ikaku)&&(act!=tobinoru)&&(act!=oriru)&&(act!=tame)&&(act!=joso)){
    				if(isTouch("nekoMC",x,y)){

    					get("nekoMC").removeAnim();
    					// nextInt(15) is 0..14: 2..14 punch (13 in 15), 0..1 ikaku (2 in 15).
    					if(rnd.nextInt(15)>=2){
    						act=punch;
    					}else{
    						act=ikaku;
    					}
    					// The fresh countdown is then pinned by the default branch until the
    					// reaction's last frame.
    					fcntReset();
    					irekae();
    				}
    			}
	    	}
	    }

	    // 設定ファイル名を返す
		@Override
		public String prefName(){
			return SHARED_PREFS_NAME;
		}
		// -----------------------------------------------------

		// 画像の向きをランダムに
		public int sayuurandom() {
			// Maps 0 to −1 and keeps 1, giving left or right with even odds.
			int LR=rnd.nextInt(2);
			if(LR==0){
				LR=-1;
			}
			return LR;
		}

		// 持続時間のリセット
		public void fcntReset() {
			// Gives 100..199 roopAction calls.
			fcnt=rnd.nextInt(100)+100;
		}

		// 飛び乗りできる状況かどうかの判定
		public boolean tobinoreruka() {
			boolean jump=false;

			// Two inclusive 20-unit windows either side of isuX: 265..285 when facing right and
			// 535..555 when facing left. Facing away from the chair never qualifies.
			if((get("nekoMC").nowX>=265)&&(get("nekoMC").nowX<=285)&&(sayuu==1)){			// 左側の飛び乗りできる場所
				jump=true;
			}else if((get("nekoMC").nowX>=535)&&(get("nekoMC").nowX<=555)&&(sayuu==-1)){	//右側の飛び乗りできる場所
				jump=true;
			}
			return jump;
		}

		// 画像の差し替え
		public void irekae() {
			int i;
			// joso is the highest action code, and startAction builds one koma for each code up to
			// it; a new action above it must become the new bound.
			for(i=0;i<=joso;i++){
				get("nekoMC").get("koma"+i).stopImage();
				get("nekoMC").get("koma"+i).visible=false;
			}

			get("nekoMC").get("koma"+act).visible=true;
			// Only the walk loops; every other sequence plays once so LOOPorNOT can detect its
			// last frame.
			if(act==aruku){
				get("nekoMC").get("koma"+act).startImage(true);
			}else{
				get("nekoMC").get("koma"+act).startImage(false);
			}
		}

		// 歩く
		public void walk() {
			get("nekoMC").removeAnim();
			get("nekoMC").addAnim(13000);
			// The target is 1000 units ahead over a 13000-unit tween, beyond the stage, so the
			// wall check in roopAction turns the cat before it arrives.
			float ttx=get("nekoMC").nowX+(sayuu*1000);
			get("nekoMC").getAnim(0).toMove(ttx,yuka);
			get("nekoMC").nowScaleX=sayuu;
			get("nekoMC").startAnim(false);
			// walk also forces basho and act, so callers need not set them.
			basho=0;					// 居場所は床の上
			act=aruku;
		}

		private int imageL;

		// イメージの数からアニメーションでループするかどうかを判定
		public boolean LOOPorNOT() {
			boolean loo=false;

			// Counts the current act's frames; for example punch has 19, so this returns true once
			// nowImage reaches index 18, the closing kihon frame.
			imageL=get("nekoMC").get("koma"+act).imageIdList.size();
			if((imageL-1)<=get("nekoMC").get("koma"+act).nowImage.intValue()){
				loo=true;
			}
			return loo;
		}

		// 鳥を見てるかどうかの判定
		public void miruka() {
			float distance;
			// Only checked while the bird flies, cat and bird face opposite ways, the cat is
			// walking, and the bird's X is in −100..700.
			if(fly&&(b_sayuu!=sayuu)&&(act==aruku)&&(get("bird").nowX<700)&&(get("bird").nowX>-100)){

				// x + x/2 scales both positions by 1.5, and multiplying by sayuu makes "ahead of
				// the cat" positive; e.g. bird 580, cat 400 facing right gives 870 − 600 = 270.
				distance= (get("bird").nowX+(get("bird").nowX/2)-(get("nekoMC").nowX+(get("nekoMC").nowX/2)))*sayuu;

				// Window is 260..300 exclusive facing right (270 above qualifies) and 160..200
				// facing left, e.g. bird 380, cat 500 gives (570 − 750)·−1 = 180.
				if(distance<(sayuu==1? 300:200)&&(distance>(sayuu==1? 260:160))&&(see==false)){ //見る
					act=miru;
					get("nekoMC").stopAnim();
					get("nekoMC").removeAnim();
					// miru then plays through the default branch, and the floor table sends it
					// back to walk.
					irekae();

					see=true;
				}else{ //見ない
					see=false;
				}
			}
		}

		// 鳥を動かす
		public void Tori() {
			// 鳥の画像の向きは一定なので　左右の向きを変更

			float torix;
			// Launch odds per transition: 1 in 50 on the floor, 1 in 100 on the chair.
			if(fly==false){
				int timi;
				if(basho==0){
					timi=rnd.nextInt(50);
				}else{
					timi=rnd.nextInt(100);
				}

				if(timi==0){
					fly=true;
					get("bird").get("bkoma").startImage(true);
					get("bird").visible=true;

					// The bird enters from the side the cat faces and flies toward it: facing
					// right it starts at the right edge and heads past the left edge.
					if(sayuu==1){
						get("bird").nowX=stageWidth;
						torix=(0-get("bird").getWidth());
					}else{
						get("bird").nowX=(0-get("bird").getWidth());
						torix=stageWidth;
					}
					get("bird").nowY=rnd.nextInt(50)+250;

					// Mirrored opposite to the cat's facing at launch; miruka relies on this.
					b_sayuu=sayuu*-1;
					get("bird").nowScaleX=b_sayuu;


					get("bird").addAnim(10000);

					get("bird").getAnim(0).toMove(torix,get("bird").nowY-(rnd.nextInt(100)+50));
					get("bird").startAnim(false);

				}
			}else{

				// The bird is retired past either edge. Launch places it on one of these bounds,
				// but the check only runs on a later call, in this else branch.
				if((get("bird").nowX<=(0-get("bird").getWidth()))||(get("bird").nowX>=stageWidth)){//画面外に出たら消す
					fly=false;
					get("bird").get("bkoma").stopImage();
					get("bird").visible=false;
					get("bird").stopAnim();
					get("bird").removeAnim();
				}
			}
			get("bird").nowScaleX=b_sayuu;

		}
	}




}
