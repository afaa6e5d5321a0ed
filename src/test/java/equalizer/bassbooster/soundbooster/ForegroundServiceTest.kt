/*
 * Runs ForegroundService through a start command and a stop command and checks its notification.
 * The start action must put the service in the foreground under AppConstants.code. Its
 * notification must be ongoing, low priority and in the custom layout, open HomeActivity on tap,
 * and sit on a low-importance channel named myChannel. The stop action, sent to the same service,
 * must leave the foreground, remove the notification and stop the service.
 */
package equalizer.bassbooster.soundbooster

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import equalizer.bassbooster.soundbooster.data.util.AppConstants
import equalizer.bassbooster.soundbooster.service.ForegroundService
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ForegroundServiceTest : AppTest() {

    private fun intent(action: String) = Intent(app, ForegroundService::class.java).setAction(action)

    @Test
    fun startPostsAQuietOngoingNotificationThatOpensHomeAndStopRemovesIt() {
        val controller = Robolectric.buildService(ForegroundService::class.java,
            intent("equalizer.soundbooster.foregroundservice.action.startforeground")).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        val notification = service.lastForegroundNotification
        assertEquals(AppConstants.code, service.lastForegroundNotificationId)
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(NotificationCompat.PRIORITY_LOW, notification.priority)
        assertEquals(R.layout.notification_layout, notification.contentView.layoutId)
        assertEquals(HomeActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Low importance lets the notification show without making a sound.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("myChannel").importance)

        controller.withIntent(intent("equalizer.soundbooster.foregroundservice.action.stopforeground")).startCommand(0, 2)
        assertTrue(service.isForegroundStopped)
        assertTrue(service.notificationShouldRemoved)
        assertTrue(service.isStoppedBySelf)
    }
}
