/*
 * Checks the drawer rows on the home screen. Remove Ads opens the purchase screen only with a
 * network and otherwise shows the connection toast. The vibration row toggles a saved setting.
 * Rate Us and Change Theme start the store page and the theme screen.
 */
package equalizer.bassbooster.soundbooster

import android.content.Intent
import android.net.Uri
import android.view.View
import equalizer.bassbooster.soundbooster.ui.purchase.PurchaseActivity
import equalizer.bassbooster.soundbooster.ui.theme.SelectThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class DrawerMenuListFragmentTest : AppTest() {

    @Test
    fun removeAdsOpensThePurchaseScreenOnlyWithANetwork() {
        val home = home()
        home.findViewById<View>(R.id.llRemoveAds).performClick()
        assertEquals(PurchaseActivity::class.java.name, nextActivity()!!.component!!.className)
        offline()
        home.findViewById<View>(R.id.llRemoveAds).performClick()
        // Offline, no activity is started, and the failure toast is the latest one shown.
        assertNull(nextActivity())
        assertEquals(app.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vibrationRowTogglesAndSavesVibration() {
        val home = home()
        home.findViewById<View>(R.id.rvVibrator).performClick()
        assertTrue(home.findViewById<View>(R.id.imgVibrator).isSelected)
        // A new model reads straight from preferences, so this shows the choice was saved and not
        // just displayed.
        assertTrue(settings().isVibrate)
        // The icon itself also toggles, not only the row.
        home.findViewById<View>(R.id.imgVibrator).performClick()
        assertFalse(home.findViewById<View>(R.id.imgVibrator).isSelected)
        assertFalse(settings().isVibrate)
    }

    @Test
    fun rateUsOpensTheStorePageAndChangeThemeTheThemeScreen() {
        val home = home()
        home.findViewById<View>(R.id.rvRateUs).performClick()
        val store = nextActivity()!!
        // The store page opens as a view intent on the app's own package.
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=equalizer.bassbooster.soundbooster"), store.data)
        home.findViewById<View>(R.id.rvChangeTheme).performClick()
        assertEquals(SelectThemeActivity::class.java.name, nextActivity()!!.component!!.className)
    }
}
