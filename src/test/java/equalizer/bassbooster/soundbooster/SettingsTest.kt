/*
 * Checks that every value set through settings() is read back unchanged after
 * AppHost.newProcess(): the booleans, the integers, the float loudSlider and the five band levels.
 */
package equalizer.bassbooster.soundbooster

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : AppTest() {

    @Test
    fun everySettingIsKeptAcrossLaunches() {
        settings().apply {
            isPurchased = true; isVibrate = true; isShowAds = true; isAppUpdate = true; isShowPopup = true
            eqSwitch = true; bbSwitch = true; virSwitch = true
            isTheme = 5; isShowAdsClickCount = 4; isShowAdsCount = 2; bbSlider = 10; virSlider = 20
            presetPos = 1; reverbPos = 3; loudSlider = 2500f
            (0..4).forEach { setSlider(100 * it - 200, it) }
        }
        AppHost.newProcess()
        settings().apply {
            assertTrue(isPurchased && isVibrate && isShowAds && isAppUpdate && isShowPopup && eqSwitch && bbSwitch && virSwitch)
            // The integers are all different, so a value read back under the wrong key fails.
            assertEquals(listOf(5, 4, 2, 10, 20, 1, 3), listOf(isTheme, isShowAdsClickCount, isShowAdsCount, bbSlider, virSlider, presetPos, reverbPos))
            assertEquals(2500f, loudSlider)
            assertEquals(listOf(-200, -100, 0, 100, 200), (0..4).map { getSlider(it) })
        }
    }
}
