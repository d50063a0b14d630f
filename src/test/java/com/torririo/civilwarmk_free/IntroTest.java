/*
 * Robolectric tests for the Intro activity. Each test builds and sets up a fresh Intro, reads
 * private fields by reflection and moves the main looper's clock to check the licence dialog, the
 * logo animation, the timed start of Main, the music and the teardown. Launch ends in a refused
 * licence check, so tests that need the intro to go on use launchAllowed.
 */
package com.torririo.civilwarmk_free;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	private ActivityController<Intro> controller;
	private Intro intro;
	private AbsoluteLayout layout;

	private void launch() {
		controller = Robolectric.buildActivity(Intro.class).setup();
		intro = controller.get();
		layout = (AbsoluteLayout) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The stand-in licence server refuses every check: the tests go on behind it. */
	private LicenseCheckerCallback licenceCallback() {
		return ReflectionHelpers.getField(intro, "m_LicenseCheckerCallback");
	}

	private void launchAllowed() {
		launch();
		// Calling allow after the refusal lets the intro go on as if licensed, and idling the
		// looper runs the work that this posts.
		licenceCallback().allow(256);
		ShadowLooper.idleMainLooper();
	}

	private static String message() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void launchIsRefusedAndOkEndsTheApp() {
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Market Protection Result", shadowOf(dialog).getTitle());
		// The message puts the numeric code and its text on two lines; 561 is the code the licence
		// check refuses with.
		assertEquals("결과값 : 561\n메시지 : 불법 복제 앱", message());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void errorCodesShowTheirTextOrNone() {
		launch();
		licenceCallback().applicationError(291);
		assertEquals("결과값 : 291\n메시지 : 안드로이드 마켓 설치 안됨", message());
		licenceCallback().dontAllow(256);
		assertEquals("결과값 : 256\n메시지 : 정상", message());
		licenceCallback().applicationError(3);
		assertEquals("결과값 : 3\n메시지 : ", message());
	}

	@Test
	public void allowedIntroAnimatesTheLogoThenOpensMain() {
		launchAllowed();
		View background = layout.getChildAt(0), logo = layout.getChildAt(1);
		assertEquals(R.drawable.intro_bg, shadowOf(background.getBackground()).getCreatedFromResId());
		assertEquals(320, background.getLayoutParams().width);
		AbsoluteLayout.LayoutParams logoPlace = (AbsoluteLayout.LayoutParams) logo.getLayoutParams();
		assertEquals(384, logoPlace.width);
		// The 384-wide logo is centred on the 320-wide, 470-high layout: x = (320-384)/2 = -32 and
		// y = (470-384)/2 = 43, so it overhangs both sides.
		assertEquals((320 - 384) / 2, logoPlace.x);
		assertEquals((470 - 384) / 2, logoPlace.y);
		// The animation is attached only after 100 ms: at 99 ms the logo has no background, and at
		// 100 ms it has one.
		ShadowLooper.idleMainLooper(99, MILLISECONDS);
		assertNull(logo.getBackground());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		AnimationDrawable animation = (AnimationDrawable) logo.getBackground();
		assertEquals(28, animation.getNumberOfFrames());
		assertEquals(60, animation.getDuration(27));
		assertEquals(R.drawable.intro_28, shadowOf(animation.getFrame(27)).getCreatedFromResId());
		assertTrue(animation.isOneShot() && animation.isRunning());
		// Main starts exactly 2000 ms after allow, which is 1900 ms after the animation begins. By
		// then the 28 frames of 60 ms (1680 ms) have all played. At 1999 ms nothing has started
		// yet.
		ShadowLooper.idleMainLooper(1899, MILLISECONDS);
		assertNull(shadowOf(intro).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		assertEquals(Main.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, shadowOf(intro).getPendingTransitionEnterAnimationResourceId());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void largeScreensGetTheX2Art() {
		for (String screen : new String[] { "w600dp-h1024dp", "w720dp-h1280dp", "w700dp-h1100dp" }) {
			RuntimeEnvironment.setQualifiers(screen);
			launchAllowed();
			// Only the 600x1024 and 720x1280 dp screens should get the x2 background and the
			// 600-wide logo; 700x1100 keeps the normal art and the 384-wide logo.
			boolean x2 = !screen.endsWith("1100dp");
			assertEquals(screen, x2 ? R.drawable.intro_bgx2 : R.drawable.intro_bg,
					shadowOf(layout.getChildAt(0).getBackground()).getCreatedFromResId());
			AbsoluteLayout.LayoutParams logoPlace = (AbsoluteLayout.LayoutParams) layout.getChildAt(1).getLayoutParams();
			assertEquals(screen, x2 ? 600 : 384, logoPlace.width);
			assertEquals(screen, (layout.getWidth() - logoPlace.width) / 2, logoPlace.x);
		}
	}

	@Test
	public void musicPausesAndRestartsFromTheStartUntilItEnds() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.zen),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		launch();
		MediaPlayer mp = ReflectionHelpers.getField(intro, "mp");
		assertTrue(mp.isPlaying());
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		controller.pause();
		assertFalse(mp.isPlaying());
		controller.resume();
		ShadowLooper.idleMainLooper();
		assertTrue(mp.isPlaying());
		// After resume the music plays again from position 0, not from the 1000 ms it had reached
		// before the pause.
		assertEquals(0, mp.getCurrentPosition());
		shadowOf(mp).invokeCompletionListener();
		// Once the completion listener has run, a later pause and resume leave mp null, so the
		// music does not restart.
		controller.pause().resume();
		assertNull(ReflectionHelpers.getField(intro, "mp"));

		// With isSound stored as false in the CivilWar preferences, the next launch still creates
		// a player but does not start it.
		intro.getSharedPreferences("CivilWar", 0).edit().putBoolean("isSound", false).commit();
		launch();
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(intro, "mp")).isPlaying());
	}

	@Test
	public void backDoesNothing() {
		launchAllowed();
		intro.onBackPressed();
		assertFalse(intro.isFinishing());
	}

	@Test
	public void destroyBeforeTheDelayKeepsMainClosed() {
		launchAllowed();
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		AnimationDrawable animation = (AnimationDrawable) layout.getChildAt(1).getBackground();
		// Destroying at 100 ms stops the animation, empties the layout and drops the pending start
		// of Main, which stays unstarted even 3000 ms later.
		controller.pause().stop().destroy();
		assertFalse(animation.isRunning());
		assertEquals(0, layout.getChildCount());
		ShadowLooper.idleMainLooper(3000, MILLISECONDS);
		assertNull(shadowOf(intro).getNextStartedActivity());
	}
}
