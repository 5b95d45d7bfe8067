/*
 * Cancels all notifications the app has posted; when the notification service is unavailable it
 * does nothing.
 */
package pk.brivolia.aldermin.Utilities;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Helpers for the app's push notifications.
 */
public class FirebaseNottUtils {

    public static void clearNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }
}
