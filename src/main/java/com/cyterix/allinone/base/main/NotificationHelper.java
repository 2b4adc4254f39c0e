/*
 * Posts notifications that open a given activity. Each builder is kept in a static map keyed by
 * notification id, so updateNotification can change the title, text, ongoing and auto-cancel
 * settings and repost under the same id. An update for an id not created earlier in this process
 * does nothing.
 */
package com.cyterix.allinone.base.main;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.HashMap;

public class NotificationHelper {
	private static HashMap<Integer, NotificationCompat.Builder> mapNotifications = new HashMap<Integer, NotificationCompat.Builder>();
	private Context mContext;

	public NotificationHelper(Context mContext) {
		this.mContext = mContext;
	}

	public void createSimpleNotification(int notificationId, String title, String summary, int drawableIcon, Class<?> destinationIntentClass, boolean isCancellable, boolean cancelOnClick) {
		Intent notificationIntent = new Intent(mContext, destinationIntentClass);
		// Brings an existing instance of the destination to the top instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With request code 0, pending intents for the same destination class match;
		// FLAG_CANCEL_CURRENT replaces the earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
		BitmapFactory.decodeResource(mContext.getResources(), drawableIcon);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(drawableIcon).setContentTitle(title)
				.setOngoing(!isCancellable)
				.setContentText(summary).setAutoCancel(cancelOnClick);
		mBuilder.setContentIntent(contentIntent);
		mapNotifications.put(notificationId, mBuilder);
		notificationManager.notify(notificationId, mBuilder.build());
	}

	public void updateNotification(int notificationId, String title, String summary, boolean isCancellable, boolean cancelOnClick) {
		NotificationCompat.Builder mBuilder = mapNotifications.get(notificationId);
		if (mBuilder != null) {
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(summary);
			mBuilder.setOngoing(!isCancellable);
			mBuilder.setAutoCancel(cancelOnClick);
			notificationManager.notify(notificationId, mBuilder.build());
		}
	}
}
