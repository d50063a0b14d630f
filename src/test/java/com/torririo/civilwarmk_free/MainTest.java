/*
 * Robolectric tests for the Main activity. start builds a fresh Main and reads, by reflection, its
 * WebView, the WebView's client, the JavaScript interface registered as Android and the server
 * host. The tests then click views and call the client's page callbacks and the interface methods
 * as a loaded page would. They check the loaded URLs, art, preferences, dialogs and intents. The
 * purchase answer and BillingHelper's connection are static, so the After method destroys any
 * billing service a test built and resets the answer to CANCELED.
 */
package com.torririo.civilwarmk_free;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * BUTTONS[i] loads PAGES[i]. The tests expect button i's off art at civilization_m01_off + 6*i
	 * and its lit art 3 ids further on.
	 */
	private static final String[] BUTTONS = { "bottomHome", "bottomScience", "bottomBattle", "bottomUnit", "bottomBuilding", "bottomAliance" };
	private static final String[] PAGES = { "home", "mission", "battle", "unit", "building", "friend" };

	private ActivityController<Main> controller;
	private ServiceController<BillingService> billing;
	private Main main;
	private WebView web;
	private WebViewClient client;
	private Main.JavaScriptInterface page;
	private String server;

	private void start() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		web = field("webView");
		// web is null when Main started offline, so the client and the interface are read only
		// when a WebView exists.
		if (web != null) {
			client = shadowOf(web).getWebViewClient();
			page = (Main.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
		}
		// Built from serverDNS as Main set it during setup; the page URLs below are compared
		// against this base.
		server = "http://" + field("serverDNS") + "/cwarex_and/";
	}

	@After
	public void stopBilling() {
		if (billing != null) {
			billing.destroy();
		}
		// The answer is a static field of MarketBillingService, so it would otherwise carry a
		// PURCHASED answer into later tests.
		MarketBillingService.setPurchaseAnswer(MarketBillingService.CANCELED);
	}

	private <T> T field(String name) {
		return ReflectionHelpers.getField(main, name);
	}

	private int visibility(String view) {
		return ((View) field(view)).getVisibility();
	}

	private static void network(int type, NetworkInfo.State state) {
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null state removes that network type. Otherwise a NetworkInfo of that type is built
		// whose detailed state has the same name, which works for states such as CONNECTED and
		// DISCONNECTED that exist in both enums.
		shadowOf(network).setNetworkInfo(type, state == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
	}

	private static int art(View view) {
		// Backgrounds are compared by the resource id their drawable was created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String now(String format) {
		SimpleDateFormat date = new SimpleDateFormat(format);
		// Formats the current time in GMT+9, the zone in which the decrypted timestamps are
		// compared.
		date.setTimeZone(TimeZone.getTimeZone("GMT+9"));
		return date.format(new Date());
	}

	@Test
	public void onlineStartLogsInAndLaysOutTheBottomBar() throws Exception {
		Locale english = Locale.getDefault();
		// Korean becomes the default locale only for start, so the device text records ko. The
		// finally block restores the old locale even if start throws.
		Locale.setDefault(Locale.KOREA);
		try {
			start();
		} finally {
			Locale.setDefault(english);
		}
		// Login goes to one of ten numbered hosts, and the device parameter holds the encrypted
		// device text in hex.
		Matcher login = Pattern.compile("http://jpweb([0-9]+)\\.cwarsrv\\.example/cwarex_and/login\\.php\\?device=(.+)").matcher(loaded());
		assertTrue(loaded(), login.matches());
		assertTrue(Integer.parseInt(login.group(1)) >= 1 && Integer.parseInt(login.group(1)) <= 10);
		// Fields are split on '::'. Index 0 holds the device id and phone number, 1 to 3 the
		// device, OS name and release, 4 the local time and 5 to 8 the language and three fixed
		// values.
		String[] device = MCryptTest.decrypt(login.group(2)).split("::");
		assertEquals(Arrays.asList(Build.DEVICE, "Android OS", Build.VERSION.RELEASE), Arrays.asList(device).subList(1, 4));
		assertTrue(device[4], device[4].startsWith(now("yyyy-MM-dd HH")));
		assertEquals(Arrays.asList("ko", "com.gamezen.cwarex_and", "1.0", "market"), Arrays.asList(device).subList(5, 9));
		// The WebView takes the 470 height minus the 70-high bottom bar.
		assertEquals(470 - 70, web.getLayoutParams().height);
		for (int i = 0; i < 6; i++) {
			View button = field(BUTTONS[i]);
			assertEquals(R.drawable.civilization_m01_off + 6 * i, art(button));
			// Six buttons share the 320 width. Each is 320/6 = 53 wide, at x = 53*i and y = 400,
			// so the last ends at 318. The params are compared by their debug strings because
			// LayoutParams does not override equals.
			assertEquals(new AbsoluteLayout.LayoutParams(320 / 6, 70, 320 / 6 * i, 400).debug(""), button.getLayoutParams().debug(""));
		}
		for (String badge : new String[] { "notiImage", "notiLabel", "notiImage2", "notiLabel2" }) {
			assertEquals(View.INVISIBLE, visibility(badge));
		}
		assertEquals(42, ((View) field("notiImage")).getLayoutParams().width);
		assertEquals(R.drawable.intro, art(field("backgroundImg")));
		assertEquals(View.INVISIBLE, visibility("progressImg"));
		// Robolectric only records the started service; pay later builds the service from this
		// intent.
		assertEquals(BillingService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals("", main.getSystemService(ClipboardManager.class).getText().toString());
		// Main started under the Korean locale, so the title stays as given; under the default
		// locale, pageDialogsConfirmDisbandAndPlaySounds sees it as Sell.
		page.showAlert("판매", "sold");
		assertEquals("판매", shadowOf(dialog()).getTitle());
	}

	@Test
	public void phoneNumberIsKeptAsDigits() throws Exception {
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("3580001");
		shadowOf(phone).setLine1Number("+82 10-1234-5678");
		start();
		Matcher login = Pattern.compile(".*device=(.+)").matcher(loaded());
		assertTrue(login.matches());
		// The phone number is cut down to its digits, country code included, and joined to the
		// device id by an underscore: "+82 10-1234-5678" becomes 821012345678.
		assertTrue(MCryptTest.decrypt(login.group(1)), MCryptTest.decrypt(login.group(1)).startsWith("3580001_821012345678::"));
	}

	@Test
	public void screenTypeSetsBarSizesAndArt() {
		String[] screens = { "w600dp-h1024dp", "w720dp-h1280dp" };
		// Per screen: a bar height of 92 or 100 and a badge width of 45 or 56. The first screen
		// uses the x2 art and the second the _lte art.
		int[] bar = { 92, 100 }, badge = { 45, 56 };
		int[][] art = { { R.drawable.civilization_m01_offx2, R.drawable.civilization_m01_onx2, R.drawable.notification_badge_01x2, R.drawable.introx2 },
				{ R.drawable.civilization_m01_off_lte, R.drawable.civilization_m01_on_lte, R.drawable.notification_badge_01_lte, R.drawable.intro_lte } };
		for (int i = 0; i < 2; i++) {
			RuntimeEnvironment.setQualifiers(screens[i]);
			start();
			View home = field("bottomHome");
			assertEquals(bar[i], home.getLayoutParams().height);
			assertEquals(badge[i], ((View) field("notiImage")).getLayoutParams().width);
			assertEquals(art[i][0], art(home));
			// Clicking Home lights its button, which switches it to the on art.
			home.performClick();
			assertEquals(art[i][1], art(home));
			assertEquals(art[i][2], art(field("notiImage")));
			assertEquals(art[i][3], art(field("backgroundImg")));
		}
	}

	@Test
	public void offlineStartWarnsAndOkClosesMain() {
		// One connected type is enough to count as online: here mobile is absent and Wi-Fi is
		// connected.
		network(ConnectivityManager.TYPE_MOBILE, null);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		start();
		assertTrue(loaded().contains("login.php"));
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		start();
		// Offline, Main makes no WebView and shows a warning instead; that dialog's OK button
		// finishes Main.
		assertNull(web);
		assertEquals(main.getString(R.string.dialog_warning), shadowOf(dialog()).getTitle());
		assertEquals(main.getString(R.string.dialog_3g_message), shadowOf(dialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void bottomButtonsLoadTheirPageLightUpAndShowPendingBadgesOnce() {
		start();
		for (int i = 0; i < 6; i++) {
			((View) field(BUTTONS[i])).performClick();
			assertEquals(server + PAGES[i] + ".php", loaded());
			for (int j = 0; j < 6; j++) {
				// Only the clicked button shows its lit art (id + 3); every other button shows its
				// off art.
				assertEquals(R.drawable.civilization_m01_off + 6 * j + (i == j ? 3 : 0), art(field(BUTTONS[j])));
			}
		}
		// The counts from noti.php and noti2.php appear on the next bottom click, together with a
		// 500 ms vibration.
		page.showData("noti.php", "3");
		page.showData("noti2.php", "2");
		((View) field("bottomScience")).performClick();
		assertEquals(View.VISIBLE, visibility("notiImage"));
		assertEquals("3", ((TextView) field("notiLabel")).getText().toString());
		assertEquals("2", ((TextView) field("notiLabel2")).getText().toString());
		assertEquals(500, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
		// Starting home.php hides the first badge and friend.php the second; a later click does
		// not show them again.
		client.onPageStarted(web, server + "home.php", null);
		client.onPageStarted(web, server + "friend.php", null);
		assertEquals(View.INVISIBLE, visibility("notiImage"));
		assertEquals(View.INVISIBLE, visibility("notiImage2"));
		((View) field("bottomBattle")).performClick();
		assertEquals(View.INVISIBLE, visibility("notiImage"));
	}

	@Test
	public void settingPageSwitchesSoundAndVibrationAndStoresThem() {
		start();
		// The URL below names host 10, so this field is set to match that host before the page is
		// started.
		ReflectionHelpers.setField(main, "randomServerDNS", 10);
		client.onPageStarted(web, "http://jpweb10.cwarsrv.example/cwarex_and/setting.php", null);
		assertEquals(View.VISIBLE, visibility("progressImg"));
		// setting_id 0 is sound and 1 is vibration; setting_value 0 stores false and 1 stores
		// true, in the CivilWar preferences.
		client.onPageStarted(web, server + "setting.php?setting_id=0&setting_value=0", null);
		assertFalse(main.getSharedPreferences("CivilWar", 0).getBoolean("isSound", true));
		assertTrue(main.getSharedPreferences("CivilWar", 0).getBoolean("isVib", false));
		client.onPageStarted(web, server + "setting.php?setting_id=1&setting_value=0", null);
		assertFalse(main.getSharedPreferences("CivilWar", 0).getBoolean("isVib", true));
		client.onPageStarted(web, server + "setting.php?setting_id=0&setting_value=1", null);
		assertTrue(main.getSharedPreferences("CivilWar", 0).getBoolean("isSound", false));
	}

	@Test
	public void finishedPageGetsItsBackgroundAndHidesTheLoading() {
		start();
		// Pages without a background of their own, setting and other, get the first sub
		// background, as mission and friend do.
		String[] pages = { "home", "mission", "battle", "unit", "building", "friend", "setting", "other" };
		int[] backgrounds = { R.drawable.civilization_main_bg, R.drawable.civilization_sub_bg_01, R.drawable.civilization_sub_bg_02,
				R.drawable.civilization_sub_bg_03, R.drawable.civilization_sub_bg_04, R.drawable.civilization_sub_bg_01,
				R.drawable.civilization_sub_bg_01, R.drawable.civilization_sub_bg_01 };
		for (int i = 0; i < pages.length; i++) {
			client.onPageStarted(web, server + pages[i] + ".php", null);
			client.onPageFinished(web, server + pages[i] + ".php");
			assertEquals(pages[i], backgrounds[i], art(web));
		}
		assertEquals(View.INVISIBLE, visibility("backgroundImg"));
		assertEquals(View.INVISIBLE, visibility("progressImg"));
	}

	@Test
	public void firstLoadStaysGameLinksLoadOtherHostsOpenOutside() {
		start();
		// The first URL offered is left to the WebView (false). Later game URLs are loaded by Main
		// itself (true), while other hosts go out as an ACTION_VIEW intent and the WebView keeps
		// its page.
		assertFalse(client.shouldOverrideUrlLoading(web, server + "home.php"));
		assertTrue(client.shouldOverrideUrlLoading(web, server + "unit.php"));
		assertEquals(server + "unit.php", loaded());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/news"));
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://other.example/news", outside.getDataString());
		assertEquals(server + "unit.php", loaded());
		// With activity checking on, an intent that nothing handles throws when started, so this
		// checks that the link is still consumed without crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/news"));
	}

	@Test
	public void pageDialogsConfirmDisbandAndPlaySounds() {
		start();
		page.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		page.showAlert("판매", "sold");
		assertEquals("Sell", shadowOf(dialog()).getTitle());
		assertEquals("sold", shadowOf(dialog()).getMessage());
		// "1005" disbands unit 5 and "2007" disbands building 7: the first digit picks the page,
		// and the rest gives the id without leading zeros.
		page.showConfirm("판매", "sell?", "1005");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(server + "unit.php?disband_id=5", loaded());
		page.showConfirm("판매", "sell?", "2007");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(server + "building.php?disband_id=7", loaded());
		page.showConfirm("판매", "sell?", "1009");
		// Cancel closes the dialog and loads nothing, so the last URL is unchanged.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertEquals(server + "building.php?disband_id=7", loaded());
		page.showConfirm2("판매", "sell?");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(server + "building.php?disband_id=?123", loaded());

		page.showSoundPlay("war_ancient.mp3");
		assertTrue(shadowOf((android.media.SoundPool) field("soundPool")).wasResourcePlayed(R.raw.war_ancient));
		// Turning sound off through the settings page stops later page sounds from playing.
		client.onPageStarted(web, server + "setting.php?setting_id=0&setting_value=0", null);
		page.showSoundPlay("war_modern.mp3");
		assertFalse(shadowOf((android.media.SoundPool) field("soundPool")).wasResourcePlayed(R.raw.war_modern));
	}

	@Test
	public void pageDataVibratesCopiesAndOpens() {
		start();
		page.showData("vib.php", "");
		assertEquals(500, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
		page.showData("copy.php", "CODE-77");
		assertEquals("CODE-77", main.getSystemService(ClipboardManager.class).getText().toString());
		assertEquals("CODE-77", ShadowToast.getTextOfLatestToast());
		page.showData("openURL.php", "http://cafe.example/board");
		assertEquals("http://cafe.example/board", shadowOf(main).getNextStartedActivity().getDataString());
		page.showData("openURL_purchase.php", "civil");
		assertEquals("market://search?q=civil", shadowOf(main).getNextStartedActivity().getDataString());
		page.showData("openURL_mail.php", "mailto:help@cwarsrv.example");
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@cwarsrv.example", mail.getDataString());
		// Idling past the first 500 ms vibration lets it end, so isVibrating then reflects only
		// the request made after vibration was turned off.
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		client.onPageStarted(web, server + "setting.php?setting_id=1&setting_value=0", null);
		page.showData("vib.php", "");
		assertFalse(shadowOf(main.getSystemService(Vibrator.class)).isVibrating());
	}

	private void pay() {
		// The service is built from the intent Main started and is only created, which connects
		// BillingHelper; payment.php with 60 then asks for a product.
		billing = Robolectric.buildService(BillingService.class, shadowOf(main).getNextStartedService()).create();
		page.showData("payment.php", "60");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void noPurchaseIsAskedBeforeTheBillingServiceRuns() {
		start();
		// Without the created service BillingHelper has no connection, so no dialog appears and
		// the WebView stays on the login page.
		page.showData("payment.php", "60");
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(loaded().contains("login.php"));
	}

	@Test
	public void unpaidPurchaseShowsTheFailure() {
		start();
		pay();
		// An amount of 60 asks for civilwar.item.0050, and the default CANCELED answer leads to
		// the failure dialog.
		assertEquals("civilwar.item.0050", BillingHelper.latestPurchase.productId);
		assertEquals("RESULT", shadowOf(dialog()).getTitle());
		assertEquals("아이템 구매 실패", shadowOf(dialog()).getMessage());
	}

	@Test
	public void paidPurchaseSendsTheEncryptedReceipt() throws Exception {
		start();
		MarketBillingService.setPurchaseAnswer(MarketBillingService.PURCHASED);
		pay();
		Matcher mojo = Pattern.compile(Pattern.quote(server + "mojo.php?receipt=") + "(.+)").matcher(loaded());
		assertTrue(loaded(), mojo.matches());
		String[] receipt = MCryptTest.decrypt(mojo.group(1)).split("::");
		// The receipt starts with today's date, six more digits and an underscore, and fields 1 to
		// 5 follow in the order checked below.
		assertTrue(receipt[0], receipt[0].matches(now("yyyyMMdd") + "\\d{6}_.*"));
		assertEquals(Arrays.asList("8100EC0F", now("yyyyMMdd"), "market", "60", "0"), Arrays.asList(receipt).subList(1, 6));
		assertEquals("결제 요청 완료", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void musicPlaysAgainAfterPauseAndResumeUntilItEnds() {
		// Both intro tracks get 5000 ms media entries, so the shadow player can prepare whichever
		// one Main plays.
		for (int music : new int[] { R.raw.intro, R.raw.intro2 }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + music),
					new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		start();
		MediaPlayer mp = field("mp");
		// EMULATE makes a call in the wrong player state report an error as a device would,
		// instead of passing silently.
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		assertTrue(mp.isPlaying());
		controller.pause();
		assertFalse(mp.isPlaying());
		controller.resume();
		ShadowLooper.idleMainLooper();
		assertTrue(mp.isPlaying());
		shadowOf(mp).invokeCompletionListener();
		// After completion, mp is null.
		assertNull(field("mp"));

		main.getSharedPreferences("CivilWar", 0).edit().putBoolean("isSound", false).commit();
		start();
		assertFalse(((MediaPlayer) field("mp")).isPlaying());
	}

	@Test
	public void backAsksBeforeQuitting() {
		start();
		main.onBackPressed();
		assertEquals(main.getString(R.string.app_name), shadowOf(dialog()).getTitle());
		assertEquals(main.getString(R.string.quit), shadowOf(dialog()).getMessage());
		// Cancel keeps Main open; OK on a second back press finishes it.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void itemDialogsComeFromOnCreateDialog() {
		start();
		// Ids 100 and 101 are served by Main's onCreateDialog through showDialog.
		main.showDialog(100);
		assertEquals("기본 아이템", shadowOf(dialog()).getTitle());
		main.showDialog(101);
		assertEquals("유료 아이템", shadowOf(dialog()).getTitle());
	}

	@Test
	public void destroyRemovesViewsAndSessionCookies() {
		start();
		// Destroy must clear this session cookie, remove every view, destroy the WebView and set
		// soundPool to null.
		CookieManager.getInstance().setCookie(server, "session=1");
		AbsoluteLayout layout = field("layout");
		controller.pause().stop().destroy();
		assertEquals(0, layout.getChildCount());
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertNull(field("soundPool"));
		assertNull(CookieManager.getInstance().getCookie(server));
	}
}
