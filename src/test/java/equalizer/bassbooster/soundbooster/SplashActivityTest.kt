/*
 * Robolectric tests of the splash screen. After launch and an idle looper it has copied the ad
 * settings from the remote config into settings(), compared the installed version name with the
 * one the config names, and moved on to Home.
 */
package equalizer.bassbooster.soundbooster

import android.view.View
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {

    @Test
    fun readsTheRemoteConfigThenOpensHome() {
        val splash = AppHost.launchSplash()
        AppHost.idle()
        val settings = settings()
        assertTrue(settings.isShowAds)
        assertEquals(3, settings.isShowAdsClickCount)
        // The config names this version (1.0) and holds its ads back.
        assertFalse(settings.isAppUpdate)
        assertEquals(HomeActivity::class.java.name, nextActivity()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun anotherVersionSetsTheUpdateFlag() {
        // Setting the installed versionName to 1.1 through the package manager shadow makes it
        // differ from the config's version, and that sets isAppUpdate.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1"
        AppHost.launchSplash()
        AppHost.idle()
        assertTrue(settings().isAppUpdate)
    }

    @Test
    fun offlineShowsTheIconInsteadOfTheAnimation() {
        // The asserts below run without idling the looper, so the choice between icon and
        // animation is made during launch.
        offline()
        val splash = AppHost.launchSplash()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.llAppIcon).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.animationView).visibility)
    }
}
