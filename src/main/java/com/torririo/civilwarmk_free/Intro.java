/*
 * Shows a licensed splash screen that plays a frame animation with optional music, then opens
 * Main. onCreate measures the screen, reads the sound setting, prepares the player and starts a
 * license check. A granted license leads through init and startIntro to the two timers: logoTimer
 * starts the animation and moveTimer opens Main and finishes. A refused license or a check error
 * shows a dialog whose OK button kills the process. The handler field, the one-shot animation and
 * the player are shared between these steps, and onDestroy clears all three.
 */
package com.torririo.civilwarmk_free;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

public class Intro extends Activity implements MediaPlayer.OnCompletionListener {
	/**
	 * Both handlers are created in onCreate on the main thread, so anything posted to them runs
	 * there; handler drives the two timers and myHandler carries init's post.
	 */
	private Handler handler;
	/**
	 * Screen size in pixels read once in onCreate; used to size the background and to centre the
	 * logo.
	 */
	private int HEIGHT, WIDTH;
	private AbsoluteLayout layout;
	private ImageView aniImg;
	/**
	 * Side of the square logo view in pixels, set by startIntro: 384 for type 0, otherwise 600.
	 */
	private int aniImgSize;
	private Context mContext;
	private Handler myHandler;

	private ImageView mainBg;

	/**
	 * Built only in startIntro, so it stays null if the license check never grants access;
	 * onDestroy checks for that.
	 */
	private AnimationDrawable mframeAnimation = null;

	private MediaPlayer mp;

	/**
	 * Loaded from the CivilWar preferences; when false, onResume never starts the player, though
	 * it is still created.
	 */
	private boolean isSound = true;
	private SharedPreferences _pref;
	
	// 라이센스 들
	// for LVL
	private LicenseChecker m_Checker;

	// for LVL
	private LicenseCheckerCallback m_LicenseCheckerCallback;

	// 등록된 키값을 적습니다.
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Generate your own 20 random bytes
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };

	/**
	 * Screen class chosen in onCreate: 1 for exactly 600x1024, 2 for at least 700x1200, otherwise
	 * 0. startIntro only tests for 0, so types 1 and 2 both get the large assets.
	 */
	private int type = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Enables Tapjoy logging and registers the app with Tapjoy before any view is built.
		super.onCreate(savedInstanceState);

		//tapjoy
		TapjoyLog.enableLogging(true);
		
		//Tapjoy KEY
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");
		
		// The AbsoluteLayout places children by pixel offset, which startIntro relies on to centre
		// the logo by hand.
		layout = new AbsoluteLayout(this);
		setContentView(layout);
		mContext = this;
		handler = new Handler();
		// 화면 꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 화면 크기를 알아본다..
		Display defulatDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WIDTH = defulatDisplay.getWidth();
		HEIGHT = defulatDisplay.getHeight();
		
		// Examples: 600x1024 gives 1, 720x1280 gives 2, 480x800 gives 0. A 1024x600 landscape
		// screen fails both tests and gives 0.
		if(WIDTH == 600 && HEIGHT == 1024){
			type = 1;
		}else if(WIDTH >= 700 && HEIGHT >= 1200){
			type = 2;
		}else{
			type = 0;
		}
		
		_pref = getSharedPreferences("CivilWar", Activity.MODE_PRIVATE);
		isSound = _pref.getBoolean("isSound", true);

		// create may return null if the player cannot be prepared, so every later use of mp is
		// null-checked.
		mp = MediaPlayer.create(this, R.raw.zen);
		if (mp != null) {
			mp.setOnCompletionListener(this);
		}

		myHandler = new Handler();

		// for LVL
		m_LicenseCheckerCallback = new MyLicenseCheckerCallback();

		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telManager.getDeviceId();

		m_Checker = new LicenseChecker(mContext, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(),
				deviceId)), BASE64_PUBLIC_KEY);

		// 애플케이션 실행시 라이센스 체크를 진행한다. 바로 구글플레이서버에 접속을 시도한다.
		m_Checker.checkAccess(m_LicenseCheckerCallback);

	}

	/**
	 * Called from the license callback when access is granted; posting to myHandler moves
	 * startIntro onto the main thread, where views may be built.
	 */
	private void init() {
		// 인트로는 메인 스레드에서 실행하도록 한다.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				startIntro();
			}
		});
	}

	/**
	 * Builds the background and the logo view, fills mframeAnimation with 28 frames, then
	 * schedules logoTimer 100 ms later; the animation is not started here.
	 */
	private void startIntro() {
		mainBg = new ImageView(this);
		
		//일반폰일시
		if (type == 0) {
			// 로고 애니메이션용 프레임들
			BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_1);
			// Each frame is cast to BitmapDrawable, so a frame resource that is not a bitmap would
			// throw ClassCastException here.
			BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_2);
			BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_3);
			BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_4);
			BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_5);
			BitmapDrawable frame6 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_6);
			BitmapDrawable frame7 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_7);
			BitmapDrawable frame8 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_8);
			BitmapDrawable frame9 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_9);
			BitmapDrawable frame10 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_10);
			BitmapDrawable frame11 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_11);
			BitmapDrawable frame12 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_12);
			BitmapDrawable frame13 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_13);
			BitmapDrawable frame14 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_14);
			BitmapDrawable frame15 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_15);
			BitmapDrawable frame16 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_16);
			BitmapDrawable frame17 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_17);
			BitmapDrawable frame18 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_18);
			BitmapDrawable frame19 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_19);
			BitmapDrawable frame20 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_20);
			BitmapDrawable frame21 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_21);
			BitmapDrawable frame22 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_22);
			BitmapDrawable frame23 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_23);
			BitmapDrawable frame24 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_24);
			BitmapDrawable frame25 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_25);
			BitmapDrawable frame26 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_26);
			BitmapDrawable frame27 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_27);
			BitmapDrawable frame28 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_28);

			// 28 frames at 60 ms each give 1680 ms for the whole animation.
			int reasonalbeDuration = 60;

			mframeAnimation = new AnimationDrawable();
			// One-shot means the animation plays once and stays on the last frame instead of
			// looping.
			mframeAnimation.setOneShot(true);
			mframeAnimation.addFrame(frame1, reasonalbeDuration);
			mframeAnimation.addFrame(frame2, reasonalbeDuration);
			mframeAnimation.addFrame(frame3, reasonalbeDuration);
			mframeAnimation.addFrame(frame4, reasonalbeDuration);
			mframeAnimation.addFrame(frame5, reasonalbeDuration);
			mframeAnimation.addFrame(frame6, reasonalbeDuration);
			mframeAnimation.addFrame(frame7, reasonalbeDuration);
			mframeAnimation.addFrame(frame8, reasonalbeDuration);
			mframeAnimation.addFrame(frame9, reasonalbeDuration);
			mframeAnimation.addFrame(frame10, reasonalbeDuration);
			mframeAnimation.addFrame(frame11, reasonalbeDuration);
			mframeAnimation.addFrame(frame12, reasonalbeDuration);
			mframeAnimation.addFrame(frame13, reasonalbeDuration);
			mframeAnimation.addFrame(frame14, reasonalbeDuration);
			mframeAnimation.addFrame(frame15, reasonalbeDuration);
			mframeAnimation.addFrame(frame16, reasonalbeDuration);
			mframeAnimation.addFrame(frame17, reasonalbeDuration);
			mframeAnimation.addFrame(frame18, reasonalbeDuration);
			mframeAnimation.addFrame(frame19, reasonalbeDuration);
			mframeAnimation.addFrame(frame20, reasonalbeDuration);
			mframeAnimation.addFrame(frame21, reasonalbeDuration);
			mframeAnimation.addFrame(frame22, reasonalbeDuration);
			mframeAnimation.addFrame(frame23, reasonalbeDuration);
			mframeAnimation.addFrame(frame24, reasonalbeDuration);
			mframeAnimation.addFrame(frame25, reasonalbeDuration);
			mframeAnimation.addFrame(frame26, reasonalbeDuration);
			mframeAnimation.addFrame(frame27, reasonalbeDuration);
			mframeAnimation.addFrame(frame28, reasonalbeDuration);

			mainBg.setBackgroundResource(R.drawable.intro_bg);

			aniImgSize = 384;
		}else{
			// Same 28-frame sequence from the larger x2 resources, used for both type 1 and type 2
			// screens.
			BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_1x2);
			BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_2x2);
			BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_3x2);
			BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_4x2);
			BitmapDrawable frame5 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_5x2);
			BitmapDrawable frame6 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_6x2);
			BitmapDrawable frame7 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_7x2);
			BitmapDrawable frame8 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_8x2);
			BitmapDrawable frame9 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_9x2);
			BitmapDrawable frame10 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_10x2);
			BitmapDrawable frame11 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_11x2);
			BitmapDrawable frame12 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_12x2);
			BitmapDrawable frame13 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_13x2);
			BitmapDrawable frame14 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_14x2);
			BitmapDrawable frame15 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_15x2);
			BitmapDrawable frame16 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_16x2);
			BitmapDrawable frame17 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_17x2);
			BitmapDrawable frame18 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_18x2);
			BitmapDrawable frame19 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_19x2);
			BitmapDrawable frame20 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_20x2);
			BitmapDrawable frame21 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_21x2);
			BitmapDrawable frame22 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_22x2);
			BitmapDrawable frame23 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_23x2);
			BitmapDrawable frame24 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_24x2);
			BitmapDrawable frame25 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_25x2);
			BitmapDrawable frame26 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_26x2);
			BitmapDrawable frame27 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_27x2);
			BitmapDrawable frame28 = (BitmapDrawable) getResources().getDrawable(R.drawable.intro_28x2);

			int reasonalbeDuration = 60;

			mframeAnimation = new AnimationDrawable();
			mframeAnimation.setOneShot(true);
			mframeAnimation.addFrame(frame1, reasonalbeDuration);
			mframeAnimation.addFrame(frame2, reasonalbeDuration);
			mframeAnimation.addFrame(frame3, reasonalbeDuration);
			mframeAnimation.addFrame(frame4, reasonalbeDuration);
			mframeAnimation.addFrame(frame5, reasonalbeDuration);
			mframeAnimation.addFrame(frame6, reasonalbeDuration);
			mframeAnimation.addFrame(frame7, reasonalbeDuration);
			mframeAnimation.addFrame(frame8, reasonalbeDuration);
			mframeAnimation.addFrame(frame9, reasonalbeDuration);
			mframeAnimation.addFrame(frame10, reasonalbeDuration);
			mframeAnimation.addFrame(frame11, reasonalbeDuration);
			mframeAnimation.addFrame(frame12, reasonalbeDuration);
			mframeAnimation.addFrame(frame13, reasonalbeDuration);
			mframeAnimation.addFrame(frame14, reasonalbeDuration);
			mframeAnimation.addFrame(frame15, reasonalbeDuration);
			mframeAnimation.addFrame(frame16, reasonalbeDuration);
			mframeAnimation.addFrame(frame17, reasonalbeDuration);
			mframeAnimation.addFrame(frame18, reasonalbeDuration);
			mframeAnimation.addFrame(frame19, reasonalbeDuration);
			mframeAnimation.addFrame(frame20, reasonalbeDuration);
			mframeAnimation.addFrame(frame21, reasonalbeDuration);
			mframeAnimation.addFrame(frame22, reasonalbeDuration);
			mframeAnimation.addFrame(frame23, reasonalbeDuration);
			mframeAnimation.addFrame(frame24, reasonalbeDuration);
			mframeAnimation.addFrame(frame25, reasonalbeDuration);
			mframeAnimation.addFrame(frame26, reasonalbeDuration);
			mframeAnimation.addFrame(frame27, reasonalbeDuration);
			mframeAnimation.addFrame(frame28, reasonalbeDuration);

			mainBg.setBackgroundResource(R.drawable.intro_bgx2);
			
			aniImgSize = 600; //tablet에선 600
		}
		
		// The background is added first and fills the screen from the top-left corner, so the logo
		// view added next draws on top of it.
		layout.addView(mainBg, new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, 0, 0));

		aniImg = new ImageView(this);
		// Centring example for type 0 on 480x800: x = (480-384)/2 = 48 and y = (800-384)/2 = 208.
		// On 600x1024 with size 600: x = 0 and y = 212.
		layout.addView(aniImg,
				new AbsoluteLayout.LayoutParams(aniImgSize, aniImgSize, (WIDTH - aniImgSize) / 2, (HEIGHT - aniImgSize) / 2));

		aniImg.invalidate();

		handler.postDelayed(logoTimer, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mp != null && isSound && !mp.isPlaying()) {
			mp.seekTo(0);
			mp.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mp != null && isSound && mp.isPlaying()) {
			// 정지 대신 일시정지해야 onResume에서 다시 재생할 수 있다.
			mp.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (logoTimer != null)
			handler.removeCallbacks(logoTimer);
		if (moveTimer != null)
			handler.removeCallbacks(moveTimer);
		if (mframeAnimation != null) {
			mframeAnimation.stop();
		}
		stopMediaSound();
		if (mainBg != null) {
			layout.removeView(mainBg);
		}
		mainBg = null;
		if (aniImg != null) {
			layout.removeView(aniImg);
		}
		aniImg = null;
		layout = null;
		ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
	}

	@Override
	public void onBackPressed() {
		// 인트로 스킵을 막기 위해 비워둔다.
	}

	/**
	 * Stops and releases the player and drops the listener, then sets mp to null so the lifecycle
	 * methods skip it afterwards; any exception from the player is ignored.
	 */
	public void stopMediaSound() {
		try {
			if (mp != null) {
				mp.stop();
				mp.setOnCompletionListener(null);
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopMediaSound();
	}

	/**
	 * Runs 100 ms after startIntro. It first removes any other pending copies of itself, attaches
	 * the animation as the logo's background, starts it, and schedules moveTimer.
	 */
	private Runnable logoTimer = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(logoTimer);

			aniImg.setBackgroundDrawable(mframeAnimation);
			mframeAnimation.start();

			// Timeline: the animation starts at 100 ms and ends at 1780 ms; moveTimer fires at
			// 2000 ms, so the last frame stays on screen for about 220 ms.
			handler.postDelayed(moveTimer, 1900);
		}
	};

	/**
	 * Opens Main with no transition animation, then finishes this activity so Back from Main does
	 * not return to the splash.
	 */
	private Runnable moveTimer = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(moveTimer);
			Intent intent = new Intent(Intro.this, Main.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	};

	/**
	 * Shows the license result code with its text; the dialog's OK button kills this process, so
	 * the app does not continue past a refused or failed check.
	 */
	private void showDlg(int ret) {
		String message = getReslutText(ret);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Market Protection Result");
		builder.setMessage("결과값 : " + ret + "\n메시지 : " + message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
			}
		});

		AlertDialog alertDlg = builder.create();
		alertDlg.show();
	}

	/**
	 * Turns a result code into one of three fixed Korean messages: 256, 291 and 561 each have one.
	 * Any other code gets no message text, so the dialog shows only the number.
	 */
	private String getReslutText(int ret) {
		String text = "";
		switch (ret) {
		case 256:
			text = "정상";
			break;
		case 291:
			text = "안드로이드 마켓 설치 안됨";
			break;
		case 561:
			text = "불법 복제 앱";
			break;
		default:
			break;
		}
		return text;
	}

	// LicenseCheckerCallback functions

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		@Override
		public void allow(int reason) {
			Log.i("LVL STATUS === ", "Success");
			init();
		}

		@Override
		public void dontAllow(int reason) {
			Log.i("LVL STATUS === ", "Error");
			showDlg(reason);
		}

		@Override
		public void applicationError(int errorCode) {
			Log.i("LVL STATUS === ", "Fail : " + errorCode);
			showDlg(errorCode);
		}

	}

}
