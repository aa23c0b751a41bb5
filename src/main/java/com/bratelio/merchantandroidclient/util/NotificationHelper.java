/*
 * Posts a legacy status-bar notification that shows the logo icon, uses subTitle as both ticker
 * and content text, and opens contentIntent when tapped. The public method builds the notification
 * and hands it to the private one for LED, sound and vibration setup, and any exception along the
 * way is only printed.
 */
package com.bratelio.merchantandroidclient.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.bratelio.merchantandroidclient.R;

import java.util.Random;

public class NotificationHelper {
	public static void showMessageNotification(Context context , String tickerText , NotificationManager manager , String title , String subTitle , PendingIntent contentIntent){
		try {
			Notification notification = new Notification( R.drawable.ic_logo , subTitle, System.currentTimeMillis() );
			// A random id makes each call post a separate notification rather than replacing an
			// earlier one, unless two ids collide.
			int notifyId = new Random().nextInt();
			notification.setLatestEventInfo(context , title, subTitle, contentIntent);
			showMessageNotificationLocal(context , manager, notification , notifyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void showMessageNotificationLocal(Context context , NotificationManager notificationManager , Notification notification , int notificationId){
		notification.ledARGB = 0xff00ff00;
		// Green LED, on for 300 ms and off for 1000 ms.
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Plain assignment replaces any earlier defaults with sound and vibration only.
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		notificationManager.notify(notificationId, notification);
	}
}
