/*
 * Keeps the app in the foreground with an ongoing, low-priority notification, driven by two intent
 * actions. onCreate registers the notification channel first, because on Android O and later the
 * channel must exist before startForeground posts to it. The start action builds a notification
 * from a custom layout that opens HomeActivity when tapped. The stop action removes the
 * notification and ends the service, which cannot be bound.
 */
package equalizer.bassbooster.soundbooster.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.data.util.AppConstants
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity

/**
 * A service that runs in the foreground with an ongoing notification.
 */
class ForegroundService : Service() {
    private var channelId: String ="myChannel"

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name = getString(R.string.app_name)
            val description = getString(R.string.eq_is_enabled)
            val importance = NotificationManager.IMPORTANCE_LOW
            // IMPORTANCE_LOW posts without sound; creating a channel with the same id again on a
            // later onCreate does not add a second channel.
            val mChannel = NotificationChannel(channelId, name, importance)
            mChannel.description = description
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager!!.createNotificationChannel(mChannel)
        }
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @SuppressLint("NewApi")
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.action == "equalizer.soundbooster.foregroundservice.action.startforeground") {
            val notificationIntent = Intent(this, HomeActivity::class.java)
            notificationIntent.action = "equalizer.soundbooster.soundbooster.action.home"
            // NEW_TASK together with CLEAR_TASK opens HomeActivity as the only activity of a fresh
            // task, replacing whatever that task held.
            notificationIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0)

            val views = RemoteViews(packageName, R.layout.notification_layout)
            // VISIBILITY_SECRET hides the notification on the lock screen, and setOngoing keeps
            // the user from swiping it away.
            val notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon)
                .setCustomContentView(views)
                .setShowWhen(false)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setOngoing(true)
                .build()
            startForeground(AppConstants.code, notification)
        } else if (intent.action == "equalizer.soundbooster.foregroundservice.action.stopforeground") {
            stopForeground(true)
            stopSelf()
        }
        // Returned for every action, unknown ones included; if the process is killed, the system
        // restarts the service and redelivers the last intent, so a start action is replayed.
        return Service.START_REDELIVER_INTENT
    }

}
