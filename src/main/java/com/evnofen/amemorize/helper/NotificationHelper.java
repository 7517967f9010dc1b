/*
 * Posts status-bar notifications for app events: a deleted card, an exported, deleted or imported
 * category or course, and a finished learning session. Each public static method builds a
 * Notification with the legacy constructor, sets its title and text through setLatestEventInfo,
 * and attaches a PendingIntent that wraps an empty Intent. It then plays the default notification
 * sound and posts the notification under a fixed ID for that event kind. The methods share only
 * the ID constants, and any of them may be called on its own in any order.
 */
package com.evnofen.amemorize.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.evnofen.amemorize.R;

public class NotificationHelper extends Activity {

	/**
	 * Each event kind has its own ID. Posting the same kind again replaces the earlier
	 * notification of that kind instead of stacking it, while notifications of different kinds can
	 * be shown together.
	 */
	private static final int			DISCARD_CARD_ID	= 0;
	private static final int			EXPORT_CAT_COURSE_ID = 1;
	private static final int			DISCARD_CAT_COURSE_ID = 2;
	private static final int			IMPORT_CAT_COURSE_ID = 3;
	private static final int			FINISH_LEARN_ID = 4;

	public static void discardCardNotify(Context context, String frontside) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notify = new Notification(R.drawable.dark_content_discard, "Card Deleted",
				System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification from the status bar once the user taps it.
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = "One card was deleted";
		CharSequence contentText = "Frontside: " + frontside;

		// The Intent names no component or action. It is wrapped only so that the notification has
		// a content intent to pass to setLatestEventInfo.
		Intent intent = new Intent();

		// Every method uses request code 0 with an equal empty Intent, so the system may hand back
		// the same PendingIntent for each call.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		// The sound is played directly rather than through the notification. Any exception, for
		// example when no default sound can be resolved, is only printed, so the notification is
		// still posted.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This must run before nm.notify so that the posted notification carries this title, text
		// and content intent.
		notify.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		nm.notify(DISCARD_CARD_ID /*
								 * ID of notification
								 */, notify);
	}

	public static void exportCatCourseNotify(Context context, String catCourseName, String type) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The type fills both the ticker and the title. For example, type "Category" gives the
		// ticker "Category Exported" and the title "One Category was exported".
		Notification notify = new Notification(R.drawable.up,
				String.format("%s Exported", type),
				System.currentTimeMillis());
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = String.format("One %s was exported", type);
		// The name is shown with ".aml" appended. For example, "Barrons 800" is shown as "Name:
		// Barrons 800.aml".
		CharSequence contentText = "Name: " + catCourseName + ".aml";

		Intent intent = new Intent();

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

		notify.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		nm.notify(EXPORT_CAT_COURSE_ID /*
								 * ID of notification
								 */, notify);
		
	}
	
	@SuppressLint("DefaultLocale")
	public static void discardCatCourseNotify(Context context, String catCourseName, String type) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notify = new Notification(R.drawable.dark_content_discard,
				String.format("%s Deleted", type),
				System.currentTimeMillis());
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		// Only the title lowercases the type, and the ticker keeps its case. For example, type
		// "Course" gives the ticker "Course Deleted" and the title "One course was deleted".
		// toLowerCase uses the default locale, which is what the DefaultLocale suppression covers.
		CharSequence contentTitle = String.format("One %s was deleted", type.toLowerCase());
		CharSequence contentText = "Name: " + catCourseName;

		Intent intent = new Intent();

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

		notify.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		nm.notify(DISCARD_CAT_COURSE_ID /*
								 * ID of notification
								 */, notify);
	}
	
	
	@SuppressLint("DefaultLocale")
	public static void importNewCourse(Context context, String catCourseName) {
		// The type is fixed, so the ticker is always "Course Imported" and the title is always
		// "One course was imported".
		String type = "Course";
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notify = new Notification(R.drawable.down,
				String.format("%s Imported", type),
				System.currentTimeMillis());
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = String.format("One %s was imported", type.toLowerCase());
		CharSequence contentText = "Name: " + catCourseName;

		Intent intent = new Intent();

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

		notify.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		nm.notify(IMPORT_CAT_COURSE_ID /*
								 * ID of notification
								 */, notify);
	}
	
	
	@SuppressLint("DefaultLocale")
	public static void finishLearn(Context context, CharSequence contentText) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notify = new Notification(R.drawable.dark_av_play_over_video,
				"Learn Finished",
				System.currentTimeMillis());
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = "Statistic";

		Intent intent = new Intent();

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

		notify.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		nm.notify(FINISH_LEARN_ID /*
								 * ID of notification
								 */, notify);
	}
}
