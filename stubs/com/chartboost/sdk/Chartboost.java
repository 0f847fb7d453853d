/*
 * Stand-in for the Chartboost SDK: no ad is fetched or shown. It keeps the app id and signature it
 * was created with, whether a session started, and what it was asked to show.
 */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
  private static Chartboost sharedInstance;

  public String appId;
  public String appSignature;
  public boolean sessionStarted;
  public final List<String> shown = new ArrayList<String>();

  public static synchronized Chartboost sharedChartboost() {
    if (sharedInstance == null)
      sharedInstance = new Chartboost();
    return sharedInstance;
  }

  public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
    this.appId = appId;
    this.appSignature = appSignature;
  }

  public void startSession() {
    sessionStarted = true;
  }

  public void showMoreApps() {
    shown.add("more apps");
  }

  public void showInterstitial() {
    shown.add("interstitial");
  }
}
