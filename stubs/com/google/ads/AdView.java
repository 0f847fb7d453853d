/*
 * Stand-in for the legacy AdMob SDK's banner view: a plain grey placeholder of the banner's size.
 * No ad is fetched; loadAd keeps the request.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
  public final AdSize adSize;
  public AdRequest request;

  public AdView(Activity activity, AdSize adSize, String adUnitId) {
    super(activity);
    this.adSize = adSize;
    setBackgroundColor(Color.LTGRAY);
  }

  public void loadAd(AdRequest request) {
    this.request = request;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
  }
}
