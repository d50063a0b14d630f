/*
 * Runs a browser-based game inside one full-screen activity. A WebView fills the screen above a
 * row of six image buttons, and native code adds sounds, vibration, notification badges, dialogs
 * and in-app purchases for the page. onCreate measures the screen to pick one of three artwork
 * sizes and builds a random server host name. If mobile data or Wi-Fi is up, it builds the WebView
 * and the button bar, then stacks an intro image and a loading spinner on top. The page's script
 * calls the JavaScript object registered as "Android"; that object sets flags and data which the
 * bottom-button listener turns into badges, or starts a purchase whose result arrives in
 * mTransactionHandler.
 */
package com.torririo.civilwarmk_free;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Implements OnCompletionListener so the intro MediaPlayer releases itself when its track ends
 * (see onCompletion).
 */
public class Main extends Activity implements MediaPlayer.OnCompletionListener{

/**
 * onCreate replaces this with a host carrying a random number from 1 to 10. Every URL the activity
 * builds, and the same-host check in shouldOverrideUrlLoading, read this field.
 */
private String serverDNS= "jpweb1.cwarsrv.example";
	
	/**
	 * Screen size in pixels, read once in onCreate; every AbsoluteLayout position and size below
	 * is computed from these two values.
	 */
	private int WIDTH;
	private int HEIGHT;

	/**
	 * Holds the short effect sounds loaded by initSound and played by playSound; released and
	 * nulled in onDestroy.
	 */
	private SoundPool soundPool;
	
	private ImageView backgroundImg;
	private ImageView bottomBackground;
	/**
	 * Centred 72x72 spinner whose background is the frame animation; it is made visible in
	 * onPageStarted and hidden again in onPageFinished.
	 */
	private ImageView progressImg;
	
	private ImageButton bottomHome;
	private ImageButton bottomScience;
	private ImageButton bottomBattle;
	private ImageButton bottomUnit;
	private ImageButton bottomBuilding;
	private ImageButton bottomAliance;

	/**
	 * Badge and count label over the left end of the button bar; notiVisible shows them and a
	 * home.php page start hides them.
	 */
	private ImageView notiImage;
	private TextView notiLabel;
	
	/**
	 * Badge and count label over the right end of the button bar; noti2Visible shows them and a
	 * friend.php page start hides them.
	 */
	private ImageView notiImage2;
	private TextView notiLabel2;
	
	private WebView webView;
	private Handler mHandler;
	
	private AnimationDrawable   mframeAnimation;
	private MediaPlayer mp;
	private AbsoluteLayout layout;
	private Handler handler;
	
	/**
	 * The 1 to 10 number inside the server host name. The setting.php URL length test depends on
	 * it, because 10 has one more digit than the rest.
	 */
	private int randomServerDNS;
	
    TelephonyManager telManager;
	private SharedPreferences _pref;

	private String noti_data ;

	private String noti_data2 ;

    /**
     * Sound and vibration switches. They are loaded from preferences in onCreate and changed, then
     * saved, when a setting.php URL carries new values.
     */
    private boolean isSound ;
    private boolean isVib ;
    /**
     * Set by showData together with noti_data, and cleared by notiVisible or noti2Visible once the
     * badge is shown, so each report gives at most one badge showing and one vibration.
     */
    private boolean isNoti;
    private boolean isNoti2;
	
    
	/**
	 * Emptied in onCreate and filled by the page through the copy.php branch of showData.
	 */
	private ClipboardManager clipboard = null;
	
	private int type = 0 ;  //(N1, ACEII = 0 , X2 = 1, LTE = 2 )
    
    private boolean isWiFi;
    private boolean isMobile;
    
    /**
     * True until the first shouldOverrideUrlLoading call, which is then handed back to the WebView
     * instead of being routed.
     */
    private boolean isFirstLoad = true; //!!!!!!!!!!! for login

    private boolean isShowSoundPlay = false;
    private int showSoundPlaySoundId = 0;
    
    
    /**
     * SoundPool IDs returned by load in initSound. showSoundPlay picks one by file name and passes
     * it to playSound, which ignores 0.
     */
    private int sound_mission_research;
    private int sound_war_ancient;
    private int sound_war_middle;
    private int sound_war_industrial;
    private int sound_war_modern;
    private int sound_war_modern2;
    private int sound_restore_backup;
    private int sound_restore;
    private int sound_mission_attack;
    
    /**
     * Height of the button bar and side of each badge square; these defaults match type 0 and are
     * set again in onCreate.
     */
    private int bottomBoxSize = 70;
    private int notiBoxSize = 42;
	
//Phone_number
    String phoneNum ;
    /**
     * Purchase transaction ID built in showData for payment.php; mTransactionHandler later puts it
     * first in the encrypted receipt.
     */
    private String tid;

//crypt
	private MCrypt mcrypt;   

@Override
public void onCreate(Bundle savedInstanceState) 
{  
	
    // Steps run in order: screen sizing, phone number, spinner frames, sounds, intro track, server
    // choice, layout, billing, preferences, network check, and then content or a warning.
    super.onCreate(savedInstanceState);
    
    //#1. 화면 꺼짐 방지
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
    WindowManager window; 
    window = (WindowManager) getSystemService(WINDOW_SERVICE);

    Display defulatDisplay = window.getDefaultDisplay(); 
    
    // Pixel size picks the artwork set. Exactly 600x1024 gives type 1 with a 92-pixel bar. At
    // least 700 wide and 1200 tall gives type 2 with a 100-pixel bar. Anything else, e.g. 480x800,
    // gives type 0 with a 70-pixel bar and 42-pixel badges.
    WIDTH = defulatDisplay.getWidth();
    HEIGHT = defulatDisplay.getHeight();
    
    //(N1, ACEII = 0 , X2 = 1, LTE = 2)
    if (WIDTH == 600 && HEIGHT == 1024){    //samsung Galaxy S2
    	type = 1 ;
    	bottomBoxSize = 92 ;
    	notiBoxSize = 45 ;
    } else if (WIDTH >= 700 && HEIGHT >= 1200){ //LG-E730 LTE-Optimus G
    	type = 2;
    	bottomBoxSize = 100 ;
    	notiBoxSize = 56 ;
    } else {  //(N1, ACEII = 0
        type = 0 ;
        bottomBoxSize = 70 ;
        notiBoxSize = 42 ;
    }
    
    telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
    
    	// A missing or empty number becomes "0". Otherwise every non-digit is stripped, e.g. "+1
    	// 555-0100" becomes "15550100". The result is appended to the device ID in the login and
    	// payment strings.
    	phoneNum = telManager.getLine1Number();
	if (null == phoneNum || "".equals(phoneNum))
	{
		phoneNum = "0"; 
	} else {
		//핸드폰번호에서 영문자와 특수문자 및 공백을 제거한다.
		phoneNum = phoneNum.replaceAll("\\D", "");
	}
    
    //Load Resources
    BitmapDrawable frame1     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_01);
    BitmapDrawable frame2     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_02);
    BitmapDrawable frame3     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_03);
    BitmapDrawable frame4     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_04);
    BitmapDrawable frame5     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_05);
    BitmapDrawable frame6     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_06);
    BitmapDrawable frame7     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_07);
    BitmapDrawable frame8     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_08);
    BitmapDrawable frame9     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_09);
    BitmapDrawable frame10     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_10);
    BitmapDrawable frame11     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_11);
    BitmapDrawable frame12     = (BitmapDrawable)getResources().getDrawable(R.drawable.of_native_loader_progress_12);
   
    //make frame animation
    final int reasonalbeDuration = 70; //revise frame interval
    // Twelve frames at 70 ms each make one 840 ms cycle. setOneShot(false) repeats it until
    // onPageFinished stops it.
    mframeAnimation = new AnimationDrawable();
    mframeAnimation.setOneShot(false);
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

    // Sounds are loaded here, early, because SoundPool loads asynchronously and showSoundPlay may
    // ask for them once pages run.
    initSound();
    
    Random generatorIntro = new Random();
    // nextInt(200)+1 gives 1 to 200, and %2+1 folds that to 1 or 2, e.g. 137 gives 2; this picks
    // one of the two intro tracks.
    int randomIntro = generatorIntro.nextInt(200) + 1;
    randomIntro = randomIntro % 2 + 1 ;
    
    int bgmIntro ;
    if (randomIntro == 1){
    	bgmIntro = R.raw.intro;
    } else
    	bgmIntro = R.raw.intro2;
    
    
    //server DNS loadbalancing code
    Random generator = new Random();
    // The same folding with %10+1 gives 1 to 10, e.g. 200 gives 1 and 37 gives 8. The result is
    // the server number for the whole session.
    randomServerDNS = generator.nextInt(200) + 1;
    randomServerDNS = randomServerDNS % 10 + 1 ;
    
    serverDNS= "jpweb" + randomServerDNS + ".cwarsrv.example";
    
    // create can return null, so the listener is only attached to a real player. Playback itself
    // starts in onResume.
    mp = MediaPlayer.create(this, bgmIntro);
    if (mp != null){
    	mp.setOnCompletionListener(this);
    }
    
    //1. making background_image & sound
    layout = new AbsoluteLayout(this);
    // An AbsoluteLayout places every child at explicit pixel coordinates, and later children draw
    // over earlier ones.
    setContentView(layout);
    
    // In-app payment
    startService(new Intent(this, BillingService.class));
    BillingHelper.setCompletedHandler(mTransactionHandler);
    

	clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	
	clipboard.setText("");
	
    // Both switches default to true when nothing has been saved yet.
    _pref = getSharedPreferences("CivilWar", Activity.MODE_PRIVATE); 
    isSound = _pref.getBoolean("isSound", true);
    isVib = _pref.getBoolean("isVib", true);
    
    ConnectivityManager connectManager = null; 
    connectManager = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE); 
    // getNetworkInfo for the mobile type can be null on devices without telephony, hence the null
    // test before isConnectedOrConnecting.
    NetworkInfo mobileInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
    isMobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting(); 
    isWiFi = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting(); 
    
    //2. content function
    if (!isMobile && !isWiFi ) { // 3G나 와이파이가 모두 연결되지 않았을때...
    	
    	// With neither network up, only this warning is shown and OK closes the activity. The
    	// WebView, bar and badges are never built, so their fields stay null; the null checks in
    	// onResume, onPause and onDestroy rely on that.
    	AlertDialog.Builder  alertDialog = new AlertDialog.Builder(Main.this);
    	alertDialog.setPositiveButton(R.string.dialog_ok,
    	new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			finish();
    		}
    	});
    	
    	alertDialog.setTitle(R.string.dialog_warning);
        alertDialog.setMessage(R.string.dialog_3g_message);
    	alertDialog.show();  	
    } else { 
    	
    	webViewContent();
    	bottomContent();
    	
    }
    
    //3. loading_background_image
    backgroundImg = new ImageView(this);
    // Added after the WebView and the bar, so the full-screen intro image covers both until
    // onPageFinished hides it.
    layout.addView(backgroundImg, new AbsoluteLayout.LayoutParams(WIDTH,HEIGHT, 0, 0));
    
    if (type == 0){
        backgroundImg.setBackgroundResource(R.drawable.intro);
    } else if (type == 1) {
        backgroundImg.setBackgroundResource(R.drawable.introx2);
    } else if (type == 2) {
        backgroundImg.setBackgroundResource(R.drawable.intro_lte);
    }
    
    progressImg = new ImageView(this);
    progressImg.setVisibility(View.INVISIBLE);
    // Centred by (size-72)/2, e.g. a 480x800 screen puts the 72-pixel spinner at (204, 364).
    layout.addView(progressImg, new AbsoluteLayout.LayoutParams(72, 72, (WIDTH - 72) / 2, (HEIGHT - 72) / 2));
    progressImg.setBackgroundDrawable(mframeAnimation);

}




/**
 * Builds the WebView above the bar, sends the encrypted device string to the login page, and
 * installs the client that reacts to each page load.
 */
private void webViewContent(){
    
    /*************CONTENT VIEW(WEBVIEW)**************/
    webView = new WebView(this); 
    // The height leaves room for the bar, e.g. 800-70 = 730 pixels on a type 0 screen.
    layout.addView(webView, new AbsoluteLayout.LayoutParams(WIDTH,HEIGHT-bottomBoxSize, 0, 0));
    webView.setBackgroundColor(Color.rgb(42, 21, 11));
    webView.setBackgroundResource(R.drawable.civilization_sub_bg_01);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setScrollbarFadingEnabled(true);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	
    // Script must be on for the page to call the "Android" interface registered below.
    webView.getSettings().setJavaScriptEnabled(true);
	webView.getSettings().setDefaultTextEncodingName("Euc-kr");
	
	String device_id = telManager.getDeviceId();   
	String device_model = android.os.Build.DEVICE;
	String device_systemName = "Android OS";
	String device_systemVersion = Build.VERSION.RELEASE ;
	
	telManager.getNetworkCountryIso();
	// Only the Korean display name maps to "ko"; every other language is sent as "en". The
	// JavaScript dialogs later test the same field.
	device_language = Locale.getDefault().getDisplayLanguage();
	if (device_language.equals("한국어")){
		device_language = "ko";
	} else {
		device_language = "en";
	}
	// If the package lookup fails, the version field stays empty and the login still goes ahead.
	String manifest_versionName = "";
	try {
		PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		manifest_versionName = pi.versionName;
	} catch (PackageManager.NameNotFoundException e1) {
		e1.printStackTrace();
	}
	Date today = new Date(System.currentTimeMillis());
	// The timestamp is formatted in the fixed GMT+9 zone, whatever the device zone is.
	SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	date.getTimeZone();
	TimeZone timezone = TimeZone.getTimeZone("GMT+9");
	date.setTimeZone(timezone);
		
	if (phoneNum != "0"){	
		device_id = device_id + "_" + phoneNum;
	}
	
	// Nine "::"-joined fields, in this order: device ID (with the phone number), device code name,
	// OS name, OS release, GMT+9 time, language code, package tag, app version and store tag.
	String plain =
			device_id + "::" +
			device_model + "::" +
			device_systemName + "::" +
			device_systemVersion + "::" +
			date.format(today)+ "::" +
			device_language + "::" +
			"com.gamezen.cwarex_and"+ "::"+
			 manifest_versionName + "::" +
			"market" ; //deviceType
	// If encryption throws, this empty string is sent as the device parameter and the login page
	// still loads.
	String encryptedPlain = "";
	mcrypt = new MCrypt();

	try {
		// The encrypted bytes are hex-encoded so they can travel as a plain query-string value.
		encryptedPlain = MCrypt.bytesToHex(mcrypt.encrypt(plain));
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	//##B. Main_home
	webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
	webView.loadUrl("http://" + serverDNS + "/cwarex_and/login.php?device="+ encryptedPlain);	//연결주소

	  webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	
		    	// The first requested navigation returns false, so the WebView loads it itself and
		    	// the login step continues. After that, links on serverDNS load in this view; any
		    	// other host, or a URL with no host, goes to an external app; true stops the
		    	// WebView from also loading it.
		    	boolean toReturn ;

		    	//#1. first Loading !!!!! for going to Login
		    	if (isFirstLoad){
		    		isFirstLoad = false ;
		    		toReturn = false ;
		    	
		    	//#2. 일반 링크
		    	} else {
		    			String host = Uri.parse(url).getHost();
		    			// The host comparison ignores case; a null host takes the external path.
		    			if (host != null && host.equalsIgnoreCase(serverDNS)) {
			        		view.loadUrl(url);
		    			} else {
		    				try {
		    					Main.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		    				} catch (ActivityNotFoundException e) {
		    					e.printStackTrace();
		    				}
		    			}
			            toReturn = true ;
		    		}

				return toReturn;
		    }

	  	    @Override 
	  	    public void onPageStarted(WebView view, String url, Bitmap favicon) { 
	  	    	
	  	    	// Opening home.php counts as reading badge 1, so it is reset to "0" and hidden.
	  	    	if (url.contains("home.php")){//Main Home
	  	    		
	  	    		isNoti = false ;
	  	    		noti_data = "0";
	  	    		notiImage.setVisibility(View.INVISIBLE);
	  	    		notiLabel.setVisibility(View.INVISIBLE);
	  	    		
	  	    	} else if (url.contains("mission.php")){//연구
	  	    		
		    	} else if (url.contains("battle.php")){ //전쟁 
	  	    		
	  	    	} else if (url.contains("unit.php")){ //유닛 
		    		
	  	    	} else if (url.contains("building.php")){ //건물 
		    		
		    	} else if (url.contains("friend.php")){//동맹 
	    		
		    		// Opening friend.php does the same for badge 2.
		    		isNoti2 = false ;
	    			noti_data2 = "0";
	    			notiImage2.setVisibility(View.INVISIBLE);
	    			notiLabel2.setVisibility(View.INVISIBLE);
		    		Log.e("test1", "onPageStarted 66666666666");
	  	    	}  else if (url.contains("setting.php")){ //환경설정 
	  	    		//#1. Setting webview
		    			int temp10Add = 0 ;
	  	    			if (randomServerDNS == 10)
	  	    				temp10Add = 1 ;
	  	    			
		    			// longer than the bare setting.php address means setting parameters are attached
		    			if (url.length() > 52 + temp10Add){
		    				
		    				// setting_id is the text between "setting_id=" and "&setting_value",
		    				// so both must appear in that order; e.g.
		    				// "?setting_id=1&setting_value=0" turns vibration off. Non-numeric
		    				// values make parseInt throw.
		    				String setting_id_string = url.substring(url.indexOf("setting_id=") + "setting_id=".length(), url.indexOf("&setting_value"));
		    				int setting_id = Integer.parseInt(setting_id_string);
			    			
		    				String setting_value_string = url.substring(url.indexOf("setting_value=")+ "setting_value=".length());
		    				int setting_value = Integer.parseInt(setting_value_string);
		    				
		    				// Id 0 is sound and id 1 is vibration. Any nonzero value means on.
		    				// Other ids change nothing, but both preferences are still rewritten
		    				// below.
		    				if (setting_id == 0){     // Sound
		    					
		    					if (setting_value == 0){
		    						isSound = false ;
		    					} else {
		    						isSound = true ;
		    					}
		    				
		    				} else if (setting_id == 1){ // Vibration
		    					if (setting_value == 0){
		    						isVib = false ;
		    					} else {
		    						isVib = true ;
		    					}
		    				}
		    				
			    			  // Both switches are saved together, and commit writes them before
			    			  // returning, so the next onCreate reads the new values.
			    			  SharedPreferences.Editor edit = _pref.edit();
			    			  edit.putBoolean("isSound", isSound);
			    			  edit.putBoolean("isVib", isVib);
			    			  edit.commit();
		    			}
	  	    	} else if  (url.contains("sound.php")){
	  		    	
	  	    	}

	  	    	
		// Runs for every page start, matched or not, so the spinner shows during any load.
		mframeAnimation.start();
		progressImg.setVisibility(View.VISIBLE);
	  	    }
		  
	     @Override 
		public void onPageFinished(WebView view, String url) { 
		    	// Each page gets its own backdrop behind its content; unmatched pages get the
		    	// default sub background.
		    	if (url.contains("home.php")){//Main Home
		    		webView.setBackgroundResource(R.drawable.civilization_main_bg);
		    	} else if (url.contains("mission.php")){//연구
		    		webView.setBackgroundResource(R.drawable.civilization_sub_bg_01);
			} else if (url.contains("battle.php")){ //전쟁 
				webView.setBackgroundResource(R.drawable.civilization_sub_bg_02);
		    	} else if (url.contains("unit.php")){ //유닛 
			webView.setBackgroundResource(R.drawable.civilization_sub_bg_03);
			   	} else if (url.contains("building.php")){ //건물 
		    		webView.setBackgroundResource(R.drawable.civilization_sub_bg_04);
			} else if (url.contains("friend.php")){//동맹 
				webView.setBackgroundResource(R.drawable.civilization_sub_bg_01);
			}  else if (url.contains("setting.php")){ //환경설정 
				webView.setBackgroundResource(R.drawable.civilization_sub_bg_01);
			} else if  (url.contains("sound.php")){
				webView.setBackgroundResource(R.drawable.civilization_sub_bg_01);
			} else
				webView.setBackgroundResource(R.drawable.civilization_sub_bg_01);
    	
			// Hides the intro image after the first finished load; nothing shows it again.
			backgroundImg.setVisibility(View.INVISIBLE);
   
	     	// Cache and history are cleared after every page, so no earlier pages are kept to go
	     	// back to.
	     	webView.clearCache(true);
	        webView.clearHistory();
	        
		    	
	    progressImg.setVisibility(View.INVISIBLE);

        mframeAnimation.stop();
	  }
	     
	@Override
	public void onReceivedError(WebView view,
	            int errorCode, String description, String failingUrl) {
	    // Load errors are only logged; no dialog or retry follows.
	    Log.e("test1", "onReceivedError");
	}
	     
});  

	}

/**
 * Shows badge 1 with the given text, and vibrates 500 ms if vibration is on. It acts only when
 * showData set isNoti since the last showing and the data is not "0". The badge then stays visible
 * until home.php starts, but later taps neither re-show nor vibrate.
 */
private void notiVisible(String data){
	if (isNoti && !noti_data.equals("0")){
    	isNoti = false ;
		notiImage.setVisibility(View.VISIBLE);
		
		notiLabel.setText(data);
		notiLabel.setVisibility(View.VISIBLE);
		
		if (isVib){
		 	Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE) ;
			vibe.vibrate(500);
			vibe = null;
		}
	}
}

/**
 * Same rule for badge 2, driven by isNoti2 and noti_data2 and hidden again when friend.php starts.
 */
private void noti2Visible(String data){
	if (isNoti2 && !noti_data2.equals("0")){
    	isNoti2 = false ;
		notiImage2.setVisibility(View.VISIBLE);
		
		notiLabel2.setText(data);
		notiLabel2.setVisibility(View.VISIBLE);
		
		if (isVib){
		 	Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE) ;
			vibe.vibrate(500);
			vibe = null;
		}
	}
}


/**
 * Lays six equal buttons across the bottom strip, each WIDTH/6 wide, e.g. on a 480-pixel screen
 * they start at x = 0, 80, 160, 240, 320 and 400, spanning from HEIGHT-bottomBoxSize to HEIGHT.
 */
private void bottomContent(){
    
    /*************BOTTOM VIEW**************/
    bottomBackground = new ImageView(this);
    layout.addView(bottomBackground, new AbsoluteLayout.LayoutParams(WIDTH, bottomBoxSize, 0, HEIGHT - bottomBoxSize));
    
    if (type == 0){
    	bottomBackground.setBackgroundResource(R.drawable.civilization_bottom_bg);
    } else if (type == 1){
    	bottomBackground.setBackgroundResource(R.drawable.civilization_bottom_bgx2);
    } else if (type == 2){
    	bottomBackground.setBackgroundResource(R.drawable.civilization_bottom_bg_lte);
    }
    
    bottomHome = new ImageButton(this);
    // All six buttons share ClickListener, which tells them apart by comparing view identity.
    bottomHome.setOnClickListener(ClickListener);
    layout.addView(bottomHome, new AbsoluteLayout.LayoutParams(WIDTH/6, bottomBoxSize, 0, HEIGHT - bottomBoxSize));
    if (type == 0){
    	bottomHome.setBackgroundResource(R.drawable.civilization_m01_off);
    } else if (type == 1){
    	bottomHome.setBackgroundResource(R.drawable.civilization_m01_offx2);
    } else if (type == 2){
    	bottomHome.setBackgroundResource(R.drawable.civilization_m01_off_lte);
    }
    
    bottomScience = new ImageButton(this);
    bottomScience.setOnClickListener(ClickListener);
    layout.addView(bottomScience, new AbsoluteLayout.LayoutParams(WIDTH/6, bottomBoxSize, WIDTH/6, HEIGHT - bottomBoxSize));
    if (type == 0){
    	bottomScience.setBackgroundResource(R.drawable.civilization_m02_off);
    } else if (type == 1){
    	bottomScience.setBackgroundResource(R.drawable.civilization_m02_offx2);
    } else if (type == 2){
    	bottomScience.setBackgroundResource(R.drawable.civilization_m02_off_lte);
    }
    
    bottomBattle = new ImageButton(this);
    bottomBattle.setOnClickListener(ClickListener);
    layout.addView(bottomBattle, new AbsoluteLayout.LayoutParams(WIDTH/6, bottomBoxSize, WIDTH/6*2, HEIGHT - bottomBoxSize));
    if (type == 0){
    	bottomBattle.setBackgroundResource(R.drawable.civilization_m03_off);
    } else if (type == 1){
    	bottomBattle.setBackgroundResource(R.drawable.civilization_m03_offx2);
    } else if (type == 2){
    	bottomBattle.setBackgroundResource(R.drawable.civilization_m03_off_lte);
    }
    
    bottomUnit = new ImageButton(this);
    bottomUnit.setOnClickListener(ClickListener);
    layout.addView(bottomUnit, new AbsoluteLayout.LayoutParams(WIDTH/6, bottomBoxSize, WIDTH/6*3, HEIGHT - bottomBoxSize));
    if (type == 0){
    	bottomUnit.setBackgroundResource(R.drawable.civilization_m04_off);
    } else if (type == 1){
    	bottomUnit.setBackgroundResource(R.drawable.civilization_m04_offx2);
    } else if (type == 2){
    	bottomUnit.setBackgroundResource(R.drawable.civilization_m04_off_lte);
    }
    
    bottomBuilding = new ImageButton(this);
    bottomBuilding.setOnClickListener(ClickListener);
    layout.addView(bottomBuilding, new AbsoluteLayout.LayoutParams(WIDTH/6, bottomBoxSize, WIDTH/6*4, HEIGHT - bottomBoxSize));
    if (type == 0){
    	bottomBuilding.setBackgroundResource(R.drawable.civilization_m05_off);
    } else if (type == 1){
    	bottomBuilding.setBackgroundResource(R.drawable.civilization_m05_offx2);
    } else if (type == 2){
    	bottomBuilding.setBackgroundResource(R.drawable.civilization_m05_off_lte);
    }
    
    bottomAliance = new ImageButton(this);
    bottomAliance.setOnClickListener(ClickListener);
    layout.addView(bottomAliance, new AbsoluteLayout.LayoutParams(WIDTH/6, bottomBoxSize, WIDTH/6*5, HEIGHT - bottomBoxSize));
    if (type == 0){
    	bottomAliance.setBackgroundResource(R.drawable.civilization_m06_off);
    } else if (type == 1){
    	bottomAliance.setBackgroundResource(R.drawable.civilization_m06_offx2);
    } else if (type == 2){
    	bottomAliance.setBackgroundResource(R.drawable.civilization_m06_off_lte);
    }
    
    notiImage = new ImageView(this);
    // x is notiBoxSize-(type+1)*2 (40, 41 or 50 for types 0, 1, 2), and y is HEIGHT-2*notiBoxSize.
    // For type 0 on an 800-pixel screen the badge spans y 716 to 758, while the bar starts at 730,
    // so it overlaps the bar's top edge.
    layout.addView(notiImage, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, notiBoxSize-(type+1)*2, HEIGHT - notiBoxSize*2));
    if (type == 0){
    	notiImage.setBackgroundResource(R.drawable.notification_badge_01);
    } else if (type == 1){
    	notiImage.setBackgroundResource(R.drawable.notification_badge_01x2);
    } else if (type == 2){
    	notiImage.setBackgroundResource(R.drawable.notification_badge_01_lte);
    }
    notiImage.setVisibility(View.INVISIBLE);
    
    notiLabel = new TextView(this);
    // The label uses the badge's exact rectangle with centred text, so the count sits on the
    // badge; "1" is only shown until notiVisible sets real data.
    layout.addView(notiLabel, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, notiBoxSize-(type+1)*2, HEIGHT - notiBoxSize*2));
    
    notiLabel.setText("1");
    notiLabel.setTextColor(Color.WHITE);
    notiLabel.setGravity(Gravity.CENTER); 
    notiLabel.setVisibility(View.INVISIBLE);
    
    notiImage2 = new ImageView(this);
    // The second badge sits flush against the right screen edge at the same height as the first.
    layout.addView(notiImage2, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, WIDTH-notiBoxSize, HEIGHT - notiBoxSize*2));
    if (type == 0){
    	notiImage2.setBackgroundResource(R.drawable.notification_badge_01);
    } else if (type == 1){
    	notiImage2.setBackgroundResource(R.drawable.notification_badge_01x2);
    } else if (type == 2){
    	notiImage2.setBackgroundResource(R.drawable.notification_badge_01_lte);
    }
    notiImage2.setVisibility(View.INVISIBLE);
    
    notiLabel2 = new TextView(this);
    layout.addView(notiLabel2, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, WIDTH-notiBoxSize, HEIGHT - notiBoxSize*2));
    
    notiLabel2.setText("1");
    notiLabel2.setTextColor(Color.WHITE);
    notiLabel2.setGravity(Gravity.CENTER); 
    notiLabel2.setVisibility(View.INVISIBLE);
    

}

/** BottonButton Clicked**/
private View.OnClickListener ClickListener = new View.OnClickListener() {
		// Each tap clears history, loads that button's page, switches every button off, lights the
		// tapped one, and shows pending badges. Home shows only badge 2 and the friend.php button
		// only badge 1; the badge each leaves out is the one its own page hides in onPageStarted.
		public void onClick(View v) {
			  webView.clearHistory();
			    	
			  if (v == bottomHome){
				  	webView.loadUrl("http://" + serverDNS + "/cwarex_and/home.php");
		  			// Without this reset, the previously lit button would stay in its on state
		  			// next to the new one.
		  			bottomButtonAllOff();
		  	        if (type == 0){
		  	        	bottomHome.setBackgroundResource(R.drawable.civilization_m01_on);
		  	        } else if (type == 1){
		  	        	bottomHome.setBackgroundResource(R.drawable.civilization_m01_onx2);
		  	        } else if (type == 2){
		  	        	bottomHome.setBackgroundResource(R.drawable.civilization_m01_on_lte);
		  	        }
		  			
		  			noti2Visible(noti_data2);

		  	    } else if (v == bottomScience){
		  	    	webView.loadUrl("http://" + serverDNS + "/cwarex_and/mission.php");
		  	    	bottomButtonAllOff();
		  	        if (type == 0){
		  	        	bottomScience.setBackgroundResource(R.drawable.civilization_m02_on);
		  	        } else if (type == 1){
		  	        	bottomScience.setBackgroundResource(R.drawable.civilization_m02_onx2);
		  	        } else if (type == 2){
		  	        	bottomScience.setBackgroundResource(R.drawable.civilization_m02_on_lte);
		  	        }

		  	        notiVisible(noti_data);
		  			noti2Visible(noti_data2);
		  		 } else if (v == bottomBattle){
		  	    	webView.loadUrl("http://" + serverDNS + "/cwarex_and/battle.php");
			  		bottomButtonAllOff();
		  	        if (type == 0){
		  	        	bottomBattle.setBackgroundResource(R.drawable.civilization_m03_on);
		  	        } else if (type == 1){
		  	        	bottomBattle.setBackgroundResource(R.drawable.civilization_m03_onx2);
		  	        } else if (type == 2){
		  	        	bottomBattle.setBackgroundResource(R.drawable.civilization_m03_on_lte);
		  	        }

		  	        notiVisible(noti_data);
		  			noti2Visible(noti_data2);
		  		 } else if (v == bottomUnit){
		  	    	webView.loadUrl("http://" + serverDNS + "/cwarex_and/unit.php");
			  		bottomButtonAllOff();
		  	        if (type == 0){
		  	        	bottomUnit.setBackgroundResource(R.drawable.civilization_m04_on);
		  	        } else if (type == 1){
		  	        	bottomUnit.setBackgroundResource(R.drawable.civilization_m04_onx2);
		  	        } else if (type == 2){
		  	        	bottomUnit.setBackgroundResource(R.drawable.civilization_m04_on_lte);
		  	        }
		  	        
		  	        notiVisible(noti_data);
			  		noti2Visible(noti_data2);
		  		 } else if (v == bottomBuilding){
		  	    	webView.loadUrl("http://" + serverDNS + "/cwarex_and/building.php");
		  			bottomButtonAllOff();
		  	        if (type == 0){
		  	        	bottomBuilding.setBackgroundResource(R.drawable.civilization_m05_on);
		  	        } else if (type == 1){
		  	        	bottomBuilding.setBackgroundResource(R.drawable.civilization_m05_onx2);
		  	        } else if (type == 2){
		  	        	bottomBuilding.setBackgroundResource(R.drawable.civilization_m05_on_lte);
		  	        }
		  	        
		  	        notiVisible(noti_data);
		  			noti2Visible(noti_data2);
		  		 } else if (v == bottomAliance){
		  	    	webView.loadUrl("http://" + serverDNS + "/cwarex_and/friend.php");
		  			bottomButtonAllOff();
		  	        if (type == 0){
		  	        	bottomAliance.setBackgroundResource(R.drawable.civilization_m06_on);
		  	        } else if (type == 1){
		  	        	bottomAliance.setBackgroundResource(R.drawable.civilization_m06_onx2);
		  	        } else if (type == 2){
		  	        	bottomAliance.setBackgroundResource(R.drawable.civilization_m06_on_lte);
		  	        }
		  			
		  			notiVisible(noti_data);
		  	    }
		}
};

/** initial BottonButton **/
private void bottomButtonAllOff(){
	
	// Resets all six buttons to the off artwork of the current type; callers then light one.
	if (type == 0){
		bottomHome.setBackgroundResource(R.drawable.civilization_m01_off);
	    bottomScience.setBackgroundResource(R.drawable.civilization_m02_off);
	    bottomBattle.setBackgroundResource(R.drawable.civilization_m03_off);
	    bottomUnit.setBackgroundResource(R.drawable.civilization_m04_off);
	    bottomBuilding.setBackgroundResource(R.drawable.civilization_m05_off);
	    bottomAliance.setBackgroundResource(R.drawable.civilization_m06_off);
    } else if (type == 1){
		bottomHome.setBackgroundResource(R.drawable.civilization_m01_offx2);
	    bottomScience.setBackgroundResource(R.drawable.civilization_m02_offx2);
	    bottomBattle.setBackgroundResource(R.drawable.civilization_m03_offx2);
	    bottomUnit.setBackgroundResource(R.drawable.civilization_m04_offx2);
	    bottomBuilding.setBackgroundResource(R.drawable.civilization_m05_offx2);
	    bottomAliance.setBackgroundResource(R.drawable.civilization_m06_offx2);
    } else if (type == 2){
    	bottomHome.setBackgroundResource(R.drawable.civilization_m01_off_lte);
	    bottomScience.setBackgroundResource(R.drawable.civilization_m02_off_lte);
	    bottomBattle.setBackgroundResource(R.drawable.civilization_m03_off_lte);
	    bottomUnit.setBackgroundResource(R.drawable.civilization_m04_off_lte);
	    bottomBuilding.setBackgroundResource(R.drawable.civilization_m05_off_lte);
	    bottomAliance.setBackgroundResource(R.drawable.civilization_m06_off_lte);
    }
}


@Override
protected void onResume() {
    // Page timers restart only if the WebView was built (network available at start).
    super.onResume();
    
    if (webView != null){
    	 webView.resumeTimers();
    }
   
    if (mp != null)
    {
         // Restarts the intro from the beginning on each resume while sound is on. Once the track
         // completes, onCompletion releases the player and mp is null, so later resumes play
         // nothing.
         if (isSound && !mp.isPlaying() ){
        	 mp.seekTo(0);
        	 mp.start();
         }
    }  

}

@Override
protected void onPause() {
    super.onPause();

    if (webView != null){
	   	 // pauseTimers pauses script timers for every WebView in the process, not just this one,
	   	 // which is why it is paired with resumeTimers in onResume.
	   	 webView.pauseTimers();
    }
    
    if (mp != null)
    {    
         if (isSound && mp.isPlaying() ) {
        	 mp.pause();
         }
    }     
}

//$6. exit message dialog
 private void messageQuit(){
    	
	// OK finishes the activity; No only closes the dialog.
	AlertDialog.Builder  alertDialog = new AlertDialog.Builder(Main.this);
	alertDialog.setPositiveButton(R.string.dialog_ok,
	new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
		finish();
		}
	});
	alertDialog.setNegativeButton(R.string.dialog_no,
	new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();
						}
	});

	alertDialog.setTitle(R.string.app_name);
	alertDialog.setMessage(R.string.quit);

	alertDialog.show();         
}

@Override
public void onBackPressed() {
	// Back never walks WebView history; it always asks whether to quit.
	messageQuit();
}

@Override
public void onDestroy() {
    // Views are removed one by one with null checks, because the bar and badges do not exist when
    // there was no network at start.
    super.onDestroy();
    
    if (mframeAnimation != null){
        mframeAnimation.stop();
    }
    
    if (backgroundImg != null){
        layout.removeView(backgroundImg);
    }
    backgroundImg = null;
    
    if (progressImg != null){
        layout.removeView(progressImg);
    }
    progressImg  = null;
    
    if (bottomBackground != null){
    	layout.removeView(bottomBackground);
    }
    bottomBackground = null;
    
    if (bottomHome != null){
    	layout.removeView(bottomHome);
    }
    bottomHome = null;

    if (bottomScience != null){
    	layout.removeView(bottomScience);
    }
    bottomScience = null;
    
    if (bottomBattle != null){
    	layout.removeView(bottomBattle);
    }
    bottomBattle = null;
    
    if (bottomUnit != null){
    	layout.removeView(bottomUnit);
    }
    bottomUnit = null;
    
    if (bottomBuilding != null){
    	layout.removeView(bottomBuilding);
    }
    bottomBuilding = null;
    
    if (bottomAliance != null){
    	layout.removeView(bottomAliance);
    }
    bottomAliance = null;
    
    if (notiImage != null){
    	layout.removeView(notiImage);
    }
    notiImage = null;
    
    if (notiLabel != null){
    	layout.removeView(notiLabel);
    }
    notiLabel = null;
    
    if (notiImage2 != null){
    	layout.removeView(notiImage2);
    }
    notiImage2 = null;
    
    if (notiLabel2 != null){
    	layout.removeView(notiLabel2);
    }
    notiLabel2 = null;
    
    if (webView != null){

    	layout.removeView(webView);
    	// Loading is stopped and the view is cleared before destroy, which must come last since
    	// the WebView is unusable afterwards.
    	webView.stopLoading();

    	webView.clearView();
        webView.freeMemory();

        webView.clearHistory();
        //!Destroy 한번 실행하면 다시 못 씀
        webView.destroy();
    }
    webView = null;
    
    // Releasing the pool frees all loaded sounds; the field is nulled so nothing plays from it
    // later.
    if (soundPool != null)
    	soundPool.release();
    	
    soundPool = null;
    
    stopMediaSound();
    
    /* セッションクッキーを消す */ 
    CookieManager cookieManager = CookieManager.getInstance(); 
    cookieManager.removeSessionCookie();
    
    /* 終了処理 */
    ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
    am.restartPackage(this.getPackageName());

    
    System.gc();
    
}    

// << Sound Controller >>
private void initSound(){
        // Up to 5 sounds play at once on the music stream. Each load returns an ID that is kept
        // for showSoundPlay; loading is asynchronous, so a play right after start-up may be
        // silent.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sound_mission_research       = soundPool.load(this, R.raw.mission_research, 1);
        sound_war_ancient       = soundPool.load(this, R.raw.war_ancient, 1);
        sound_war_industrial       = soundPool.load(this, R.raw.war_industrial, 1);
        sound_war_middle       = soundPool.load(this, R.raw.war_middle, 1);
        sound_war_modern       = soundPool.load(this, R.raw.war_modern, 1);
}

public void playSound(int sound){
    // 0 means unknown or not loaded and is skipped. Otherwise the sound plays at full volume on
    // both channels, priority 0, no loop, normal rate.
    if (sound!=0) {
          soundPool.play(sound, 1, 1, 0, 0, 1.0f);
    }    
}
public void stopMediaSound(){
    // Stops, detaches and releases the player, then nulls it so onResume and onPause skip it. Any
    // exception, e.g. from stop in an invalid state, is swallowed so teardown continues.
    try{
        if(mp != null){
           mp.stop();
           mp.setOnCompletionListener(null);
           mp.release();
           mp = null;
        }
    }catch(Exception e){

    }
}

public void onCompletion(MediaPlayer Mediaplayer){
     // Fires when the intro track ends, so the player is released after one full play.
     stopMediaSound();  // Call this method when event complete
}



/**
 * IDs passed to showDialog(int) that select one of the two item dialogs below.
 */
final int nDlgBasic = 100;
final int nDlgPayment = 101;

@Override
 public Dialog onCreateDialog(int id)
 {
     // An unknown id falls through the switch and null is returned.
     Dialog dlg = null;
     switch(id)
     {
     case nDlgBasic:
    	 AlertDialog.Builder adb0=new AlertDialog.Builder(this);
         adb0.setTitle("기본 아이템");
         adb0.setMessage("기본 아이템 ");
         adb0.setPositiveButton("확인", new DialogInterface.OnClickListener(){
             public void onClick(DialogInterface dialog, int which){
                 dialog.dismiss();          	 
             }
         });
     
         dlg = adb0.create();
         break;
     case nDlgPayment:
    	 AlertDialog.Builder adb1=new AlertDialog.Builder(this);
         adb1.setTitle("유료 아이템");
         adb1.setMessage("유료 아이템 ");
         adb1.setPositiveButton("확인", new DialogInterface.OnClickListener(){
             public void onClick(DialogInterface dialog, int which){
                 dialog.dismiss();          	 
             }
         });
     
         dlg = adb1.create();
         break;
     }
     return dlg;
 }

/**************************** javascript interface **********************************/
public class JavaScriptInterface {
    /**
     * Context used for toasts; the dialogs instead use the enclosing Main activity.
     */
    Context mContext;
    
    /** Instantiate the interface and set the context */
   	JavaScriptInterface(Context c) {
   	     mContext = c;
   	}
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * When device_language holds "en", the page's title is replaced by "Sell" before the dialog is
     * built.
     */
    public void showAlert(String title, String message) {    //AlertDialog
    	
		if (device_language == "en"){
			title = "Sell";
		}
		
		AlertDialog.Builder  alertDialog = new AlertDialog.Builder(Main.this);
		alertDialog.setPositiveButton(R.string.dialog_ok,
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
				}
            });

	        alertDialog.setTitle(title);
	        alertDialog.setMessage(message);
	
	        alertDialog.show();         
    
    }
    
    public void showConfirm(String title, String message, String tag) {    //AlertDialog
       	// The thousands digit picks the kind and the remainder the item, e.g. 1023 disbands unit
       	// 23 and 2005 disbands building 5. Other values only close the dialog, and a non-numeric
       	// tag makes parseInt throw before any dialog appears.
       	final int disband_id = Integer.parseInt(tag);

		if (device_language == "en"){
			title = "Sell";
		}
		
		AlertDialog.Builder  alertDialog = new AlertDialog.Builder(Main.this);
		alertDialog.setPositiveButton(R.string.dialog_ok,
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
				   	// building Disband Process 
		    if (disband_id / 1000 == 1){ //UnitDisband
		    	webView.loadUrl("http://" + serverDNS + "/cwarex_and/unit.php?disband_id=" + disband_id%1000);
		    } else if (disband_id / 1000 == 2) { //BuildingDisband
		    	webView.loadUrl("http://" + serverDNS + "/cwarex_and/building.php?disband_id=" + disband_id%1000);
		    }
				}
            });
		
		alertDialog.setNegativeButton(R.string.dialog_no,
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
                	   dialog.dismiss();
                	   }
            });
	        
	        
	        alertDialog.setTitle(title);
	        alertDialog.setMessage(message);
	        
	        alertDialog.show();         
    
    }
    
    
    /**
     * OK just closes; No closes and loads building.php with a fixed disband_id value.
     */
    public void showConfirm2(String title, String message) {	//AlertDialog
    	    if (device_language == "en"){
				title = "Sell";
			}
		
    		AlertDialog.Builder  alertDialog = new AlertDialog.Builder(Main.this);
    		alertDialog.setPositiveButton(R.string.dialog_ok,
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				}
                });
    		alertDialog.setNegativeButton(R.string.dialog_no,
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       webView.loadUrl("http://" + serverDNS + "/cwarex_and/building.php?disband_id=?123");
                    	   }
                });
    	        
    	        alertDialog.setTitle(title);
    	        alertDialog.setMessage(message);
    	
    	        alertDialog.show();         
    }
    
    /**
     * Each location string is checked in its own if, so one call can match at most one branch, and
     * unknown locations are ignored.
     */
    public void showData(String location, String data) {	//Device Vibrate, Toast
    	
    	if (location.equals("noti.php")){
    		
    		// Only records the data; the badge appears at the next bottom-button tap via
    		// notiVisible.
    		isNoti = true ;
    		noti_data = data ;
    	
    	}
    	
    	if (location.equals("noti2.php")){
    		
        	isNoti2 = true ;
        	noti_data2 = data ;
    	
    	}

    	
    	// Vibrates 500 ms only while vibration is on.
    	if (location.equals("vib.php") && isVib == true){
    		Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE) ;
    		vibe.vibrate(500);
    		vibe = null;
    	}
    	
    	if (location.equals("copy.php")){
    		       		
    		// Replaces the clipboard text and echoes it in a toast.
    		clipboard.setText(data);
    		Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
    	}
    	
    	if (location.equals("openURL.php")){
    		
		  	Uri uri = Uri.parse(data);
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		startActivity(intent);
    	}
    	
    	if (location.equals("openURL_purchase.php")){
    		
    		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
    		// The data is appended unencoded as the search query of a market search URI.
    		marketLaunch.setData(Uri.parse("market://search?q=" + data ));
    		startActivity(marketLaunch);
    		
    	}
    	if (location.equals("openURL_mail.php")){
    		  	
		  	Uri uri = Uri.parse(data);
    		// ACTION_SENDTO opens a mail composer for a mailto-style URI in data.
    		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    		startActivity(intent);
    	}
    	
        // In-app payment
    	if (location.equals("payment.php")){  
    		// A non-numeric amount makes parseInt throw here, before any purchase starts.
    		paymentData = Integer.parseInt(data) ;
    		
    		String device_id = telManager.getDeviceId();  
    		Date today = new Date(System.currentTimeMillis());
    		SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
    		date.getTimeZone();
    		TimeZone timezone = TimeZone.getTimeZone("GMT+9");
    		date.setTimeZone(timezone);
    		
    		if (phoneNum != "0"){	
    			device_id = device_id + "_" + phoneNum;  
    		
    		}
    		
    		// 14 digits (yyyyMMddHHmmss in GMT+9), an underscore and the device ID (with the phone
    		// number when known).
    		tid = date.format(today) + "_" + device_id ;
    		String PID = "";
    		
    		// The raw amount text is kept for the receipt built in mTransactionHandler.
    		sendMojo = data;
    		// Six amounts map to product IDs. Any other amount leaves PID empty, and the request
    		// below is still made with it.
    		if (data.equals("10")){
    			PID = "civilwar.item.0010" ;
    		} else if (data.equals("60")){
    			PID = "civilwar.item.0050" ;
    		} else if (data.equals("140")){
    			PID = "civilwar.item.0120" ;
    		} else if (data.equals("320")){
    			PID = "civilwar.item.0280" ;
    		} else if (data.equals("900")){
    			PID = "civilwar.item.00800" ;
    		} else if (data.equals("2000")){
    			PID = "civilwar.item.1800" ;
    		}
    		
    		//paymentData 에 따른 유료 아이템 결정 
    		
    		if (BillingHelper.isBillingSupported()) {
                // The outcome arrives later in mTransactionHandler, registered in onCreate.
                BillingHelper.requestPurchase(mContext,PID);
            } else {
                Log.i(TAG, "Can't purchase on this device");
            }
    		
    	  }
    	
    }
    
    /**
     * Maps a file name to a loaded sound ID; unknown names give 0, which plays nothing. Sound
     * plays only while isSound is true.
     */
    public void showSoundPlay(String mp3) {
    	if (mp3.equals("mission_research.mp3")){  		
    		showSoundPlaySoundId = sound_mission_research ;  
    	} else if (mp3.equals("war_ancient.mp3")){
    		showSoundPlaySoundId = sound_war_ancient ;  
    	} else if (mp3.equals("war_middle.mp3")){
    		showSoundPlaySoundId = sound_war_middle ;  
    	} else if (mp3.equals("war_industrial.mp3")){
    		showSoundPlaySoundId = sound_war_industrial ;  
    	} else if (mp3.equals("war_modern.mp3")){
    		showSoundPlaySoundId = sound_war_modern ;  
    	} else {
    		showSoundPlaySoundId = 0 ;
    	}
    	
    	if (showSoundPlaySoundId != 0 && isSound){
    		playSound(showSoundPlaySoundId);
    	}
    	
    	isShowSoundPlay = true ;
    	
    }

}

///////////////////////////////////////////////In-app
// Log identifier
private static final String TAG = "BillingService";

private BillingService mBillingService;

/**
 * Amount last requested through payment.php.
 */
private int paymentData = 0;
private String sendMojo = "";

//결제 요청 처리
public Handler mTransactionHandler = new Handler() 
{
	// Reads the latest purchase from BillingHelper. A purchased item sends an encrypted receipt to
	// mojo.php in the WebView and shows a toast; anything else shows a failure dialog.
	@Override
	public void handleMessage(Message msg) 
	{
		Log.i(TAG, "Transaction complete");
		Log.i(TAG, "Transaction status: " + BillingHelper.latestPurchase.purchaseState);
		Log.i(TAG, "Item purchased is: " + BillingHelper.latestPurchase.productId);
		
		if (BillingHelper.latestPurchase.isPurchased()) {
			//결제 시간 서버 요청 파라미터 생성 
			Date today = new Date(System.currentTimeMillis());
			SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
			date.getTimeZone();
			TimeZone timezone = TimeZone.getTimeZone("GMT+9");
			date.setTimeZone(timezone);
			// Six "::"-joined fields: the transaction ID, AppID, the GMT+9 date (yyyyMMdd), the
			// store tag, the requested amount and the phone number.
			String param = tid + "::" + AppID + "::" + date.format(today) + "::market"+ "::" + sendMojo + "::" + phoneNum ;
			String encryptedPlain = "";
			mcrypt = new MCrypt();

			try {
				// If encryption throws, the receipt parameter is sent empty.
				encryptedPlain = MCrypt.bytesToHex(mcrypt.encrypt(param));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			webView.loadUrl("http://" + serverDNS + "/cwarex_and/mojo.php?receipt="+   encryptedPlain);
			Toast.makeText(getApplicationContext(), "결제 요청 완료", Toast.LENGTH_SHORT).show();
		}else {
			showDialog("RESULT", "아이템 구매 실패");
		}
	}
}; 

//다이얼로그
private void showDialog(String title, String result) 
{
	// In-app payment
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    
    // One neutral OK button only closes the dialog.
    b.setTitle(title);
    b.setMessage(result);
    b.setNeutralButton("OK", new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    });
    b.show();
}
//////////////////////////////////////////////In-app

// >> onStart, onStop
   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }
  
/**
 * Set in webViewContent to "ko" or "en"; null before then and when the WebView was never built.
 */
private String device_language;


/**
 * Sent as the second field of every purchase receipt.
 */
String AppID = "8100EC0F";


}
