/*
 * Checks what launching the game sets up and how the banner depends on screen size. The class has
 * no @Config, so each test sets its screen with RuntimeEnvironment.setQualifiers before calling
 * Launcher.launch.
 */
package com.zallavik.turtlefunski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.google.ads.AdSize;
import com.zallavik.adragine.ZallavikRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchLaysOutGlViewWithHiddenBannerAndStartsServices()
	{
		RuntimeEnvironment.setQualifiers("w800dp-h600dp-land");
		FullscreenActivity activity = Launcher.launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup layout = (ViewGroup) Launcher.content(activity);
		assertSame(activity.mGLView, layout.getChildAt(0));
		// The GL view comes first and the banner second, so the banner is drawn above the GL view.
		assertSame(activity.mAdView, layout.getChildAt(1));
		assertSame(AdSize.BANNER, activity.mAdView.adSize);
		// The banner starts hidden but already holds a request, so enabling it later only has to
		// show it.
		assertEquals(View.INVISIBLE, activity.mAdView.getVisibility());
		assertNotNull(activity.mAdView.request);
		// The renderer's static field points at this GL view's renderer.
		assertSame(activity.mGLView.mRenderer, ZallavikRenderer.sZallavikRenderer);
		Chartboost cb = Chartboost.sharedChartboost();
		assertEquals("YOUR_CHARTBOOST_APP_ID", cb.appId);
		assertEquals("YOUR_CHARTBOOST_APP_SIGNATURE", cb.appSignature);
		assertTrue(cb.sessionStarted);
		// Launching starts the push registration service.
		assertEquals(GCMIntentService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bannerSizeFollowsScreenAndIsLeftOutWhenTooLow()
	{
		String[] screens = { "w1400dp-h900dp-land", "w2000dp-h1400dp-land" };
		// A 1400 by 900 dp screen gets the IAB banner and a 2000 by 1400 dp screen the
		// leaderboard; the 800 by 600 dp screen above gets the plain banner.
		AdSize[] sizes = { AdSize.IAB_BANNER, AdSize.IAB_LEADERBOARD };
		for (int i = 0; i < screens.length; i++)
		{
			RuntimeEnvironment.setQualifiers(screens[i]);
			assertSame(screens[i], sizes[i], Launcher.launch().mAdView.adSize);
		}
		// At 480 dp high there is no banner, so mAdView stays null and the GL view itself is the
		// content, with no layout around it.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
		FullscreenActivity activity = Launcher.launch();
		assertNull(activity.mAdView);
		assertSame(activity.mGLView, Launcher.content(activity));
	}
}
