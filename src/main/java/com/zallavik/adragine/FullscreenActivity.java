package com.zallavik.adragine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.android.vending.billing.InAppBilling;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;

/**
 * Base activity of a game on this engine. onCreate creates the GL view with its renderer, the
 * progress dialog and billing; the game sets the content view. The game assigns the service keys
 * before calling onCreate, because the renderer reads the Chartboost keys when it is constructed.
 */
public class FullscreenActivity extends Activity
{
	public static FullscreenActivity instance;
	public static Context context;
	public static AssetManager assetManager;
	public static String sChartboostAppId;
	public static String sChartboostAppSignature;
	public static String sAdMobBannerId;
	public static String sPushSenderId;
	public static String sInAppPurchasesLicenseKey;

	public ZallavikGLSurfaceView mGLView;
	public AdView mAdView;
	public ProgressDialog mProgressDialog;
	public InAppBilling mInAppBilling;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		mGLView = new ZallavikGLSurfaceView(this);
		mProgressDialog = new ProgressDialog(this);
		mInAppBilling = new InAppBilling(sInAppPurchasesLicenseKey);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mGLView.onPause();
		mGLView.mRenderer.mNextFramePause = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
		mGLView.mRenderer.mNextFrameResume = true;
	}

	/**
	 * The engine decides what the back key does; it is told on the next frame.
	 */
	@Override
	public void onBackPressed()
	{
		mGLView.mRenderer.mCallHardwareBackPressed = true;
	}

	/**
	 * Registers for push messages unless this device already holds a registration id.
	 */
	public void registerGCM(String senderId)
	{
		if (GCMRegistrar.getRegistrationId(this).equals(""))
			GCMRegistrar.register(this, senderId);
	}
}
