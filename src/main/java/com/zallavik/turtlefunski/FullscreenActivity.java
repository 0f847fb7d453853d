/*
 * Loads the native library, shows a fullscreen landscape window, and decides from the screen size
 * whether to put an AdMob banner at the bottom centre above the GL view or to show the GL view
 * alone. It then registers for push messages; if that fails, the error is only logged.
 */
package com.zallavik.turtlefunski;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class FullscreenActivity extends com.zallavik.adragine.FullscreenActivity {
  static {
    // Runs when the class is initialised, so the native code is loaded before onCreate or any
    // other instance method runs.
    System.loadLibrary("turtlefunski");
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    sChartboostAppId = "YOUR_CHARTBOOST_APP_ID";
    sChartboostAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
    sAdMobBannerId = "YOUR_ADMOB_BANNER_ID";
    sPushSenderId = "YOUR_PUSH_SENDER_ID";
    sInAppPurchasesLicenseKey = "YOUR_IN_APP_PURCHASES_LICENSE_KEY";
    // requestWindowFeature must be called before any setContentView, so the window is set up
    // before super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    assetManager = getAssets();
    Point windowSize = new Point();
    WindowManager mgr = getWindowManager();
    int adMobBannerHeight;
    int windowWidth;
    int windowHeight;
    // Display.getSize exists from API 13 onward; older devices fall back to getWidth and
    // getHeight.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      mgr.getDefaultDisplay().getSize(windowSize);
      windowWidth = windowSize.x;
      windowHeight = windowSize.y;
    } else {
      Display display = mgr.getDefaultDisplay();
      windowWidth = display.getWidth();
      windowHeight = display.getHeight();
    }
    // Vertical space available for the ad: 32/320 of the screen height.
    adMobBannerHeight = windowHeight * 32 / 320;
    int reasonToSuppressAd = 0;
    //Suppress the ad when there is not enough room for a banner.
    if (adMobBannerHeight < 50)
      reasonToSuppressAd = 2;
    if (reasonToSuppressAd == 0) {
      RelativeLayout relativeLayout = new RelativeLayout(instance);
      RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      // Worked sizes: a height of 720 gives 72, which only fits BANNER; 1080 gives 108, which is
      // IAB_BANNER if the width is at least 468; 1440 gives 144, which is IAB_LEADERBOARD if the
      // width is at least 728. A height of 480 gives 48, which is below 50, so no ad is shown.
      AdSize adSize = AdSize.BANNER;
      if (windowWidth >= 468 && adMobBannerHeight >= 90) {
        adSize = AdSize.IAB_BANNER;
      }
      if (windowWidth >= 728 && adMobBannerHeight >= 135) {
        adSize = AdSize.IAB_LEADERBOARD;
      }
      instance.mAdView = new AdView(instance, adSize, sAdMobBannerId);
      // RelativeLayout draws its children in the order they are added, so the banner added next is
      // drawn over the GL view.
      relativeLayout.addView(mGLView);
      relativeLayout.addView(instance.mAdView, relativeLayoutParams);

      instance.mAdView.setVisibility(View.INVISIBLE);
      instance.mAdView.loadAd(new AdRequest());
      instance.setContentView(relativeLayout);
    } else if (reasonToSuppressAd == 1) {
      instance.mAdView = null;
      instance.setContentView(mGLView);
    } else  {
      instance.mAdView = null;
      instance.setContentView(mGLView);
    }

    // Catching here lets onCreate finish even when push registration throws.
    try {
      instance.registerGCM(sPushSenderId);
    } catch (Exception e) {
      Log.v("FullscreenActivity", "registerGCM: " + e.toString());
    }
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }

}
