/*
 * Schedules one wake-up alarm per row of the reminders table and posts a notification when an
 * alarm fires. refreshNotifications sends each reminder's id and title to ReminderReceiver in a
 * broadcast intent. The receiver shows the title on CHANNEL_ID and uses the id as the notification
 * id.
 */
package velrato.android.virtuagym.data.notification.reminder

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import velrato.android.virtuagym.domain.db.FitnessDatabase
import velrato.virtuagym.client.android.R
import javax.inject.Inject

class ReminderNotificationController @Inject constructor(private val context: Context, private val database: FitnessDatabase) {

    /** Sets an alarm for each stored reminder, in place of the one set before. */
    fun refreshNotifications() = database.readableDatabase.rawQuery("SELECT id, time, title FROM reminders", null).use {
        while (it.moveToNext()) {
            val intent = Intent(context, ReminderReceiver::class.java).putExtra("id", it.getInt(0)).putExtra("title", it.getString(2))
            // Using the reminder id as the request code with FLAG_UPDATE_CURRENT gives each
            // reminder one PendingIntent, so a later run updates its extras and re-sets its alarm
            // instead of adding one.
            val alarm = PendingIntent.getBroadcast(context, it.getInt(0), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // Column 1 must hold a wall-clock time in epoch milliseconds, as RTC_WAKEUP expects;
            // the alarm wakes the device when due.
            context.getSystemService(AlarmManager::class.java).set(AlarmManager.RTC_WAKEUP, it.getLong(1), alarm)
        }
    }

    companion object {
        const val CHANNEL_ID = "reminders"
    }
}

/** Posts the notification of a reminder whose alarm went off. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notification = NotificationCompat.Builder(context, ReminderNotificationController.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_face).setContentTitle(intent.getStringExtra("title")).setAutoCancel(true).build()
        // A missing id extra falls back to 0.
        context.getSystemService(NotificationManager::class.java).notify(intent.getIntExtra("id", 0), notification)
    }
}
