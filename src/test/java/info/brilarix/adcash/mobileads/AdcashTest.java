package info.brilarix.adcash.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import info.brilarix.adcash.mobileads.mraid.MRAIDNativeFeatureListener;
import info.brilarix.adcash.mobileads.mraid.MRAIDView;
import info.brilarix.adcash.mobileads.mraid.MRAIDViewListener;
import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdcashTest {
	private static final String CLICK = "mraid://open?url=http%3A%2F%2Flocalhost%2Fx";
	private final List<String> events = new ArrayList<>();
	private HttpServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; only banner-1 and inter-1 get ads, an empty id
		// gets 400 and any other id 404.
		server = AdServer.start(0, "banner-1", "inter-1");
		// The field is static, so it is set again before each test to that test's server.
		Adcash.adServerUrl = "http://localhost:" + server.getAddress().getPort() + "/ad";
		// setup() takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private AdcashView.AdListener recorder(String who) {
		return new AdcashView.AdListener() {
			public void onAdLoaded() { events.add(who + " loaded"); }
			public void onAdFailedToLoad(int errorCode) { events.add(who + " failed " + errorCode); }
			public void onAdOpened() { events.add(who + " opened"); }
			public void onAdClosed() { events.add(who + " closed"); }
			public void onAdLeftApplication() { events.add(who + " left"); }
		};
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; on timeout it returns without failing and
		// leaves the asserts to catch it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Plays the page's part: it navigates to url, as its mraid script does.
	private void page(WebView web, String url) {
		// The return value is ignored; only the dispatch to the listeners matters.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		idle();
	}

	private static String html(WebView web) {
		// The page as given to loadDataWithBaseURL, mraid script included.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private AdcashBannerView banner(String adUnitId) {
		AdcashBannerView banner = new AdcashBannerView(activity, null);
		banner.setAdUnitId(adUnitId);
		banner.setAdListener(recorder("a"));
		return banner;
	}

	private WebView load(AdcashBannerView banner) throws InterruptedException {
		int before = events.size();
		banner.loadAd();
		// Stops once a web view is added or any event is recorded, since a failed load adds no
		// view but does record a failure.
		await(() -> banner.getChildCount() > 0 || events.size() > before);
		// Null when nothing was added, as after a failure.
		return (WebView) banner.getChildAt(0);
	}

	private AdcashInterstitial interstitial(String who, String adUnitId) throws InterruptedException {
		AdcashInterstitial interstitial = new AdcashInterstitial(adUnitId, activity);
		interstitial.setAdListener(recorder(who));
		interstitial.loadAd();
		// Waits for this instance's first event, loaded or failed.
		await(() -> events.stream().anyMatch(e -> e.startsWith(who)));
		return interstitial;
	}

	private ActivityController<AdcashInterstitialActivity> show(String who, String adUnitId) throws InterruptedException {
		interstitial(who, adUnitId).showAd();
		// Builds the activity from the intent showAd() started, which is how it gets the ad's
		// data.
		return Robolectric.buildActivity(AdcashInterstitialActivity.class, nextStarted()).setup();
	}

	// The web view of the ad that the activity is loading.
	private static WebView loading(ActivityController<AdcashInterstitialActivity> controller) {
		// Private fields read by reflection: the activity's MRAIDInterstitial and then its
		// MRAIDView.
		Object interstitial = ReflectionHelpers.getField(controller.get(), "mraidInterstitial");
		return ReflectionHelpers.<MRAIDView>getField(interstitial, "mraidView").webView;
	}

	private static void assertShownOnceLoaded(ActivityController<AdcashInterstitialActivity> controller) {
		WebView web = loading(controller);
		// Simulates the page finishing, then checks that the web view is the content's first
		// child.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertSame(web, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void bannerLoadAddsOneWebViewOf320x50dpAndReportsLoadedWithThePage() throws Exception {
		AdcashBannerView banner = banner("banner-1");
		WebView web = load(banner);
		// hdpi is density 1.5, so 320 dp gives 480 px and 50 dp gives 75 px.
		assertEquals(480, web.getLayoutParams().width);
		assertEquals(75, web.getLayoutParams().height);
		assertTrue(html(web).contains("Ad for banner-1"));
		// No loaded event yet: the banner waits for the page to finish, not for the server's
		// answer.
		assertTrue(events.isEmpty());
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertEquals(asList("a loaded"), events);
	}

	@Test
	public void bannerReloadLeavesOnlyTheNewWebView() throws Exception {
		AdcashBannerView banner = banner("banner-1");
		WebView first = load(banner);
		// Loading again replaces the web view rather than adding a second one.
		assertNotSame(first, load(banner));
		assertEquals(1, banner.getChildCount());
	}

	@Test
	public void bannerFailureGivesTheServersStatusOrMinusOneAndNoView() throws Exception {
		AdcashBannerView banner = banner("unknown");
		load(banner);
		// With the server stopped the connection fails, giving -1 instead of an HTTP status.
		server.stop(0);
		load(banner);
		assertEquals(asList("a failed 404", "a failed -1"), events);
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void bannerClickOpensTheBrowserAndLeavesTheApplication() throws Exception {
		page(load(banner("banner-1")), CLICK);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/x", view.getDataString());
		// A click reports opened and then left, in that order.
		assertEquals(asList("a opened", "a left"), events);
	}

	@Test
	public void mraidCallsReachTheListenersByTheFeatureListAndTheResizeAnswer() throws Exception {
		boolean[] resize = { false };
		// One dynamic proxy serves both listener interfaces, recording each method name with its
		// first argument when it is a String; resize answers with resize[0], other methods return
		// null.
		Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MRAIDViewListener.class, MRAIDNativeFeatureListener.class }, (proxy, method, args) -> {
					events.add(method.getName() + (args[0] instanceof String ? " " + args[0] : ""));
					return method.getReturnType() == boolean.class ? resize[0] : null;
				});
		// Only tel and calendar are listed, so the sms and storePicture calls must not reach the
		// listener.
		WebView web = new MRAIDView(activity, null, "", new String[] { "tel", "calendar" },
				(MRAIDViewListener) listener, (MRAIDNativeFeatureListener) listener, false, true).webView;
		// Gives the web view layout params, which the resize path needs; at the default density of
		// 1, px equals dp.
		new FrameLayout(activity).addView(web, new ViewGroup.LayoutParams(320, 50));
		assertTrue(html(web).contains("mraid.features=['tel','calendar']"));
		for (String call : new String[] { "open?url=tel%3A1", "open?url=sms%3A1", "createCalendarEvent?eventJSON=%7B%7D",
				"storePicture?url=p", "close", "expand", "resize?width=300&height=250&offsetX=0&offsetY=0" })
			page(web, "mraid://" + call);
		// The first resize was refused, so the width stays 320.
		assertEquals(320, web.getLayoutParams().width);
		resize[0] = true;
		page(web, "mraid://resize?width=300&height=250&offsetX=0&offsetY=0");
		assertEquals(300, web.getLayoutParams().width);
		// sms and storePicture are absent; both the refused and the accepted resize reach the
		// listener.
		assertEquals(asList("mraidNativeFeatureCallTel tel:1", "mraidNativeFeatureCreateCalendarEvent {}",
				"mraidViewClose", "mraidViewExpand", "mraidViewResize", "mraidViewResize"), events);
	}

	@Test
	public void interstitialLoadIsReadyAndAFailedOneIsNotAndShowsNothing() throws Exception {
		assertTrue(interstitial("a", "inter-1").isReady);
		// An empty id, which the server answers with 400.
		AdcashInterstitial failed = interstitial("b", "");
		assertFalse(failed.isReady);
		failed.showAd();
		// Showing an interstitial that failed to load starts no activity.
		assertNull(nextStarted());
		assertEquals(asList("a loaded", "b failed 400"), events);
	}

	@Test
	public void interstitialShowStartsTheActivityWhichShowsTheAdOnceLoaded() throws Exception {
		ActivityController<AdcashInterstitialActivity> controller = show("a", "inter-1");
		assertTrue(html(loading(controller)).contains("Ad for inter-1"));
		assertShownOnceLoaded(controller);
		assertEquals(asList("a loaded", "a opened"), events);
	}

	@Test
	public void interstitialCloseFinishesAndTellsOnlyTheLaunchingInstanceOnce() throws Exception {
		ActivityController<AdcashInterstitialActivity> controller = show("a", "inter-1");
		// A second instance, b, is shown too; only a, whose intent built controller's activity,
		// must hear the close.
		show("b", "inter-1");
		page(loading(controller), "mraid://close");
		assertTrue(controller.get().isFinishing());
		// Drives the finishing activity through to destroy and drains the looper before the events
		// are checked.
		controller.pause().stop().destroy();
		idle();
		assertEquals(asList("a loaded", "a opened", "b loaded", "b opened", "a closed"), events);
	}

	@Test
	public void interstitialClickOpensTheBrowserFinishesAndLeavesTheApplication() throws Exception {
		ActivityController<AdcashInterstitialActivity> controller = show("a", "inter-1");
		page(loading(controller), CLICK);
		assertEquals("http://localhost/x", nextStarted().getDataString());
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		idle();
		// A click in an interstitial reports left and never closed.
		assertEquals(asList("a loaded", "a opened", "a left"), events);
	}

	@Test
	public void interstitialShownAgainOnTopGoesThroughOnNewIntent() throws Exception {
		ActivityController<AdcashInterstitialActivity> controller = show("a", "inter-1");
		// banner-1 is served as an interstitial here; its ad text tells the second page apart from
		// the first.
		interstitial("b", "banner-1").showAd();
		// Delivers the second intent to the running activity instead of building a new one.
		controller.newIntent(nextStarted());
		assertTrue(html(loading(controller)).contains("Ad for banner-1"));
		assertShownOnceLoaded(controller);
	}

	@Test(expected = NullPointerException.class)
	public void interstitialActivityWithoutTheAdsDataThrows() {
		// Started without an intent carrying an ad, the activity is expected to throw.
		Robolectric.buildActivity(AdcashInterstitialActivity.class).setup();
	}
}
