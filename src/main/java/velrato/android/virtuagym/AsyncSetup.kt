/*
 * Creates the reminder notification channel on the IO dispatcher and suspends until that is done;
 * ReminderReceiver posts on this channel id.
 */
package velrato.android.virtuagym

import android.app.NotificationChannel
import android.app.NotificationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import velrato.android.virtuagym.data.notification.reminder.ReminderNotificationController

/** Start-up work that need not hold up the first screen. */
suspend fun runAsyncSetup(app: Virtuagym) = withContext(Dispatchers.IO) {
    // Creating a channel whose id already exists does not add a second one, so repeated calls
    // leave a single channel.
    app.getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel(ReminderNotificationController.CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT),
    )
}
