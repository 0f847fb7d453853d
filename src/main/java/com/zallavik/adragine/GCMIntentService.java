/*
 * Handles push events for the game: a registration id is only logged, and each received message is
 * posted as a notification that carries the intent's "message" extra and opens the app when
 * tapped.
 */
package com.zallavik.adragine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Base of the game's push service. A received message is shown as a notification with the
 * message's text that opens the game.
 */
public class GCMIntentService extends GCMBaseIntentService
{
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.v("GCMIntentService", "registered: " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		// The package's own launch intent, so a tap opens whichever activity the app starts with;
		// ServicesTest checks that this is the game's FullscreenActivity.
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Every message is posted with notification id 0, so a newer message replaces the one
		// still shown instead of adding another, and setAutoCancel removes it once tapped.
		Notification notification = new Notification.Builder(context)
			.setSmallIcon(context.getApplicationInfo().icon)
			.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
			.setContentText(intent.getStringExtra("message"))
			.setContentIntent(PendingIntent.getActivity(context, 0, open, 0))
			.setAutoCancel(true)
			.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
	}
}
