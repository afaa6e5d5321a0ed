/*
 * Checks that AdsManager requests banners and interstitials only while ads are on, the app counts
 * as updated, nothing is purchased and a network is up. Each later step changes one setting from
 * the loading case and expects both requests to be skipped.
 */
package equalizer.bassbooster.soundbooster

import android.os.Looper
import android.widget.RelativeLayout
import equalizer.bassbooster.soundbooster.data.util.AdsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AdsManagerTest : AppTest() {

    @Test
    fun bannersAndInterstitialsLoadOnlyWhenAdsApply() {
        val home = home()
        val model = model(home)
        AdsManager.init(home, RelativeLayout(home))
        // The ad network answers every request later on the main thread, so a request leaves it busy.
        fun requests() = listOf(AdsManager::loadBanner, AdsManager::loadInterstitial).map {
            // Runs off whatever the previous request queued, so only this request's work can leave
            // the looper busy.
            AppHost.idle()
            it()
            !shadowOf(Looper.getMainLooper()).isIdle
        }
        model.isShowAds = true
        model.isAppUpdate = true
        assertEquals(listOf(true, true), requests())
        model.isShowAds = false
        assertEquals(listOf(false, false), requests())
        model.isShowAds = true
        model.isAppUpdate = false
        assertEquals(listOf(false, false), requests())
        model.isAppUpdate = true
        model.isPurchased = true
        assertEquals(listOf(false, false), requests())
        model.isPurchased = false
        offline()
        assertEquals(listOf(false, false), requests())
    }
}
