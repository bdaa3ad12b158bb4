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

class ReminderNotificationController @Inject constructor(
    private val context: Context,
    private val database: FitnessDatabase,
) {

    /**
     * Sets one alarm per stored reminder; an alarm set again for the same reminder replaces the old one.
     */
    fun refreshNotifications() {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        database.readableDatabase.rawQuery("SELECT id, time, title FROM reminders", null).use { cursor ->
            while (cursor.moveToNext()) {
                val intent = Intent(context, ReminderReceiver::class.java)
                    .putExtra(EXTRA_ID, cursor.getInt(0))
                    .putExtra(EXTRA_TITLE, cursor.getString(2))
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    cursor.getInt(0),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                alarmManager.set(AlarmManager.RTC_WAKEUP, cursor.getLong(1), pendingIntent)
            }
        }
    }

    companion object {
        const val CHANNEL_ID = "reminders"
        const val EXTRA_ID = "reminder_id"
        const val EXTRA_TITLE = "reminder_title"
    }
}

/**
 * Posts the notification of a reminder whose alarm went off.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notification = NotificationCompat.Builder(context, ReminderNotificationController.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_face)
            .setContentTitle(intent.getStringExtra(ReminderNotificationController.EXTRA_TITLE))
            .setAutoCancel(true)
            .build()
        context.getSystemService(NotificationManager::class.java)
            .notify(intent.getIntExtra(ReminderNotificationController.EXTRA_ID, 0), notification)
    }
}
