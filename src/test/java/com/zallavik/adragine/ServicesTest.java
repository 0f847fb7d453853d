/*
 * Checks, under Robolectric on an 800 by 600 dp landscape screen, how the renderer's bridge
 * methods drive the banner, Chartboost, Facebook, push and billing, reading the results from the
 * state that those SDK classes keep. Each test starts from a freshly launched game. Work that the
 * bridge posts to the main thread is run with Launcher.idle, and dialog buttons are pressed with
 * Launcher.answer, which also idles.
 */
package com.zallavik.adragine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.InAppBilling;
import com.chartboost.sdk.Chartboost;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.ads.AdRequest;
import com.google.android.gcm.GCMRegistrar;
import com.zallavik.turtlefunski.GCMIntentService;
import com.zallavik.turtlefunski.Launcher;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** What the services do, from the launched game through its stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land")
public class ServicesTest
{
	private FullscreenActivity activity;

	@Before
	public void launch()
	{
		activity = Launcher.launch();
	}

	/** Does the host's part for a service that the GCM receiver started. */
	private void runStartedService()
	{
		// Robolectric only records startService calls, so the helper takes the next recorded
		// intent, builds the service itself and delivers the intent with startCommand.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void bannerIsShownHiddenAndRefreshed()
	{
		ZallavikRenderer.adhandlerEnable();
		assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
		ZallavikRenderer.adhandlerDisable();
		assertEquals(View.INVISIBLE, activity.mAdView.getVisibility());
		AdRequest first = activity.mAdView.request;
		ZallavikRenderer.adhandlerRefresh();
		// A refresh loads a new AdRequest instead of reusing the one from launch.
		assertNotSame(first, activity.mAdView.request);
	}

	@Test
	public void chartboostShowsMoreAppsAndInterstitialHidesBanner()
	{
		// The Chartboost instance is a static singleton that lasts across tests, so its record of
		// shown ads is cleared first.
		Chartboost.sharedChartboost().shown.clear();
		ZallavikRenderer.adhandlerEnable();
		ZallavikRenderer.adhandlerShowChartboostMoreApps();
		ZallavikRenderer.showFullscreenBanner();
		// The interstitial hides the banner that adhandlerEnable had just shown.
		assertEquals(View.INVISIBLE, activity.mAdView.getVisibility());
		assertEquals(Arrays.asList("more apps", "interstitial"), Chartboost.sharedChartboost().shown);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void bannerCallsWithoutBannerOnlyShowInterstitial()
	{
		Chartboost.sharedChartboost().shown.clear();
		ZallavikRenderer.adhandlerEnable();
		ZallavikRenderer.adhandlerDisable();
		ZallavikRenderer.adhandlerRefresh();
		ZallavikRenderer.showFullscreenBanner();
		assertNull(activity.mAdView);
		assertEquals(Arrays.asList("interstitial"), Chartboost.sharedChartboost().shown);
	}

	@Test
	public void facebookSignsInReadsUserAndFriendsAndSignsOut()
	{
		Session.signIn(new GraphUser("1", "ann", "Ann A"), Arrays.asList(new GraphUser("2", "bob", "Bob B"), new GraphUser("3", "cy", "Cy C")));
		assertEquals(1, ZallavikRenderer.facebookLogin());
		assertEquals(1, ZallavikRenderer.facebookIsLoggedIn());
		// Login takes effect at once, but the user's data arrives only after the main looper runs
		// the posted request.
		assertEquals(0, ZallavikRenderer.facebookIsDataAvailable());
		Launcher.idle();
		assertEquals(1, ZallavikRenderer.facebookIsDataAvailable());
		assertEquals(Arrays.asList("1", "ann", "Ann A"), Arrays.asList(ZallavikRenderer.facebookGetUserID(), ZallavikRenderer.facebookGetUserName(), ZallavikRenderer.facebookGetRealName()));

		assertEquals(1, ZallavikRenderer.facebookRetrieveFriends());
		assertEquals(0, ZallavikRenderer.facebookWereFriendsRetrieved());
		assertEquals(0, ZallavikRenderer.facebookCountFriends());
		// Until the friends arrive, the count is 0 and the getters return empty strings rather
		// than failing.
		assertEquals("", ZallavikRenderer.facebookGetFriendID(0));
		Launcher.idle();
		assertEquals(1, ZallavikRenderer.facebookWereFriendsRetrieved());
		assertEquals(2, ZallavikRenderer.facebookCountFriends());
		// Friends keep the order they were signed in with: index 0 is bob and index 1 is Cy.
		assertEquals(Arrays.asList("3", "bob", "Cy C"), Arrays.asList(ZallavikRenderer.facebookGetFriendID(1), ZallavikRenderer.facebookGetFriendUserName(0), ZallavikRenderer.facebookGetFriendRealName(1)));
		// Indexes outside the list, either past its end or negative, read as empty strings.
		assertEquals(Arrays.asList("", ""), Arrays.asList(ZallavikRenderer.facebookGetFriendID(2), ZallavikRenderer.facebookGetFriendRealName(-1)));

		ZallavikRenderer.facebookLogout();
		assertEquals(0, ZallavikRenderer.facebookIsLoggedIn());
	}

	@Test
	public void facebookFriendsRequestThatFailsLeavesFriendsUnretrieved()
	{
		// A null friend list makes the request fail; the retrieve call still returns 1, but the
		// friends are never marked as retrieved.
		Session.signIn(new GraphUser("1", "ann", "Ann A"), null);
		assertEquals(1, ZallavikRenderer.facebookRetrieveFriends());
		Launcher.idle();
		assertEquals(0, ZallavikRenderer.facebookWereFriendsRetrieved());
	}

	@Test
	public void facebookWithoutAccountStaysLoggedOut()
	{
		// With no account, login returns 1 yet leaves the game logged out, and a friends request
		// is refused with 0.
		Session.signIn(null, null);
		assertEquals(1, ZallavikRenderer.facebookLogin());
		assertEquals(0, ZallavikRenderer.facebookIsLoggedIn());
		assertEquals(0, ZallavikRenderer.facebookIsDataAvailable());
		assertEquals(0, ZallavikRenderer.facebookRetrieveFriends());
	}

	@Test
	public void facebookInvitesCountSingleAndMultipleOnceCommitted()
	{
		ZallavikRenderer.facebookInviteFriend("42", "Come and play");
		Launcher.answer(AlertDialog.BUTTON_POSITIVE);
		ZallavikRenderer.facebookInviteFriend("0", "");
		Launcher.answer(AlertDialog.BUTTON_NEGATIVE);
		// Invite counts go through the preferences store, so they read 0 until committed; id 42
		// counts as a single invite and id 0 as a multiple one.
		assertEquals("0", ZallavikRenderer.preferencesRestore("__facebookInvitesSingle", "0"));
		ZallavikRenderer.preferencesCommit();
		assertEquals("1", ZallavikRenderer.preferencesRestore("__facebookInvitesSingle", "0"));
		assertEquals("1", ZallavikRenderer.preferencesRestore("__facebookInvitesMultiple", "0"));
	}

	@Test
	public void pushRegistersOnceAndShowsMessageThatOpensGame()
	{
		// Launch starts the registration service; running it stores an id with the asserted
		// prefix.
		runStartedService();
		assertTrue(GCMRegistrar.getRegistrationId(activity).startsWith("YOUR_PUSH_SENDER_ID:"));
		activity.registerGCM(FullscreenActivity.sPushSenderId);
		Launcher.idle();
		// registerGCM sees an id already held, so no second registration service is started.
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());

		// A push as the GCM receiver gets it, limited to this package; the receiver starts the
		// service that posts the notification.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName()).putExtra("message", "A new level"));
		Launcher.idle();
		runStartedService();
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("A new level", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping the notification opens the game's own activity class.
		assertEquals(com.zallavik.turtlefunski.FullscreenActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void onlyPaidPurchaseIsConfirmedToEngineNextFrame()
	{
		// The license key is read from the static field when onCreate builds the billing object.
		assertEquals(FullscreenActivity.sInAppPurchasesLicenseKey, activity.mInAppBilling.licenseKey);
		// Drawn past the blanking so that a confirmed purchase can reach the engine on the
		// following frame.
		ZallavikRenderer renderer = Launcher.drawFrames(activity, 800, 600, 51);
		ShadowLog.reset();
		ZallavikRenderer.androidPurchase("gold");
		renderer.onDrawFrame(Launcher.GL);
		// The default store answers unpaid, so nothing is confirmed to the engine.
		assertFalse(Launcher.engineLog().contains("nativeConfirmPurchase(gold)"));

		// A store that answers paid, for this test alone.
		activity.mInAppBilling = new InAppBilling("test") {
			@Override protected boolean isPaid(String productId)
			{
				return true;
			}
		};
		ShadowLog.reset();
		ZallavikRenderer.androidPurchase("gold");
		renderer.onDrawFrame(Launcher.GL);
		// With a paid answer, the purchase is confirmed to the engine on the next frame.
		assertEquals("nativeConfirmPurchase(gold)", Launcher.engineLog().get(0));
	}
}
