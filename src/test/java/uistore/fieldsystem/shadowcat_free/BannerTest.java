/*
 * Follows the free version's path from the notice to the banner window. Showing the wallpaper
 * unpaid posts the trial notice and starts MyHTTPCheckIntentService. That service queries the
 * banner server and broadcasts STATUS_CODE only for answers below 400. The engine's receiver then
 * loads the banner page into the WebView the application holds as wv. The page's finished load
 * starts FreeVerBanner, whose script bridge closes the window or opens settings, billing or
 * outside links.
 */
package uistore.fieldsystem.shadowcat_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Locale;

import jp.co.fieldsystem.billing.Billing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 6 to 8: the free-version notice, the banner check and the banner window. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	/**
	 * The broadcast action the check service sends and the engine listens for.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final String statusCode = app.getPackageName() + ".STATUS_CODE";
	/**
	 * Set by openBanner, so tests can finish or destroy the same window later.
	 */
	private ActivityController<FreeVerBanner> banner;

	@Test
	public void freeWallpaperPostsTheTrialNoticeAndStartsTheBannerCheck() {
		Host.show(false);
		Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(R.drawable.icon, notice.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.app_name), notice.tickerText);
		assertEquals(app.getString(R.string.trial_title), notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.trial_message), notice.extras.getString(Notification.EXTRA_TEXT));
		// The intent wrapped inside the notice's PendingIntent, which is what a tap would open.
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(app.getString(R.string.trial_url), tap.getDataString());
		// Showing the wallpaper unpaid also starts the banner check service.
		assertEquals(MyHTTPCheckIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void subscribedWallpaperPostsNoNoticeAndNoCheck() {
		Host.pay();
		Host.show(false);
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bannerCheckRepeatsAboutOnceInTenShowingsAndOnlyOnceInPreview() {
		// Roughly one check in ten over 100 showings, with bounds wide enough for the random draw.
		// A preview checks only on its first showing.
		int checks = checksOver100Showings(false);
		assertTrue(String.valueOf(checks), checks >= 2 && checks <= 35);
		assertEquals(1, checksOver100Showings(true));
	}

	@Test
	public void bannerCheckBroadcastsOnlyWhenTheServerAnswersBelow400() throws Exception {
		// The request path carries the package name and a lowercase language code.
		assertTrue(check(200).matches("/index.php\\?packagename=" + app.getPackageName() + "&lang=[a-z]+"));
		assertEquals(1, broadcasts());
		check(404);
		assertEquals(0, broadcasts());
		// With no server on the port, the failed connection must not broadcast.
		check(0);
		assertEquals(0, broadcasts());
	}

	@Test
	public void statusLoadsTheBannerPageAndItsEndOpensTheBannerWindow() {
		Host.show(false);
		WebView wv = status();
		assertEquals("http://banner.vendor.example/index.php?packagename=" + app.getPackageName()
				+ "&lang=" + Locale.getDefault().getLanguage(), shadowOf(wv).getLastLoadedUrl());
		// Simulates the page finishing its load, which must open the banner window.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		assertEquals(FreeVerBanner.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerLoadErrorClearsTheWebViewAndOpensNothing() {
		Host.show(false);
		WebView wv = status();
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// An error before the page finishes must drop the WebView and block the window.
		client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "", shadowOf(wv).getLastLoadedUrl());
		client.onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		assertNull(((MyFreeVerWebView) app).wv);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bannerWindowShowsThePageUntilItsScriptClosesIt() {
		Host.show(false);
		Action.ActionEngine.JsObj page = openBanner();
		WebView wv = ((MyFreeVerWebView) app).wv;
		ViewGroup content = banner.get().findViewById(android.R.id.content);
		// The shared WebView is moved into the activity's first content child.
		assertSame(content.getChildAt(0), wv.getParent());
		int width = app.getSystemService(WindowManager.class).getDefaultDisplay().getWidth();
		// The page is 80 % of the display width; for example, 480 px gives 384.
		assertEquals((int) (width * 0.8), wv.getLayoutParams().width);
		page.ActivityClose();
		// Runs the main looper so anything the bridge posted has taken effect before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(banner.get().isFinishing());
		// Destroying the window releases the application's WebView.
		banner.destroy();
		assertNull(((MyFreeVerWebView) app).wv);
	}

	@Test
	public void bannerScriptOpensSettingsAndBilling() {
		Host.show(false);
		openBanner().SettingOpen();
		ShadowLooper.idleMainLooper();
		assertEquals(Setting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(banner.get().isFinishing());
		banner.destroy();

		// A fresh window is needed because the previous one was destroyed.
		openBanner().BillingOpen("item001");
		ShadowLooper.idleMainLooper();
		Intent billing = shadowOf(app).getNextStartedActivity();
		assertEquals(Billing.class.getName(), billing.getComponent().getClassName());
		assertEquals("item001", billing.getStringExtra("item_key"));
		assertEquals(app.getPackageName(), billing.getStringExtra("package_name"));
		assertEquals("inapp", billing.getStringExtra("call_type"));
		assertTrue(banner.get().isFinishing());
	}

	@Test
	public void bannerLinksStayOnTheBannerHostAndOthersOpenOutside() {
		Host.show(false);
		openBanner();
		WebView wv = ((MyFreeVerWebView) app).wv;
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// A link to another page on the banner server must stay in the WebView and keep the window
		// open.
		String home = shadowOf(wv).getLastLoadedUrl().replaceFirst("index\\.php.*", "next.php");
		assertFalse(client.shouldOverrideUrlLoading(wv, home));
		assertFalse(banner.get().isFinishing());
		// A link to any other host is handed to a VIEW intent, and the window finishes.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://www.vendor.example/page"));
		Intent outside = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.vendor.example/page", outside.getDataString());
		assertTrue(banner.get().isFinishing());
	}

	private int checksOver100Showings(boolean preview) {
		Action.ActionEngine engine = Host.show(preview);
		for (int i = 1; i < 100; i++) {
			engine.onVisibilityChanged(false);
			engine.onVisibilityChanged(true);
		}
		int checks = 0;
		// Each getNextStartedService call removes one started service, so this loop drains and
		// counts them all.
		while (shadowOf(app).getNextStartedService() != null) {
			checks++;
		}
		return checks;
	}

	/** Runs the banner check with the banner server answering code (0: nothing listens); returns the request path. */
	private String check(int code) throws Exception {
		// Array holder so the handler lambda can record the path it was asked for.
		String[] asked = {null};
		HttpServer server = null;
		// Code 0 starts no server, to test a connection failure.
		if (code > 0) {
			// The server listens on loopback port 80 for the check to reach.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", exchange -> {
				asked[0] = exchange.getRequestURI().toString();
				// Length −1 sends the status with no body.
				exchange.sendResponseHeaders(code, -1);
				exchange.close();
			});
			server.start();
		}
		try {
			// handleIntent runs the service's work on this thread, so the request finishes before
			// the server stops.
			Robolectric.buildIntentService(MyHTTPCheckIntentService.class, new Intent()).create().handleIntent();
		} finally {
			if (server != null) {
				server.stop(0);
			}
		}
		return asked[0];
	}

	private int broadcasts() {
		// Counts only STATUS_CODE broadcasts, then clears the list so the next call counts from a
		// clean start.
		int n = (int) shadowOf(app).getBroadcastIntents().stream().filter(i -> statusCode.equals(i.getAction())).count();
		shadowOf(app).clearBroadcastIntents();
		return n;
	}

	/** The banner server's answer reaching the engine's receiver; returns the WebView it made. */
	private WebView status() {
		// Sends the broadcast the check service would send after a good answer.
		app.sendBroadcast(new Intent(statusCode));
		ShadowLooper.idleMainLooper();
		return ((MyFreeVerWebView) app).wv;
	}

	/** The banner window as the finished page opens it; returns the page's script bridge. */
	private Action.ActionEngine.JsObj openBanner() {
		WebView wv = status();
		// setup takes the window through create, start and resume.
		banner = Robolectric.buildActivity(FreeVerBanner.class).setup();
		// The bridge object is registered on the WebView under the name "JsObject".
		return (Action.ActionEngine.JsObj) shadowOf(wv).getJavascriptInterface("JsObject");
	}
}
