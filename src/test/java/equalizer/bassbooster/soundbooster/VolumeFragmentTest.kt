/*
 * Robolectric tests of Home's volume controls: the music-stream slider, the plain volume buttons,
 * the boost buttons with their one-time confirm sheet, and the loudness knob, where each step is
 * 500 units of loudness gain. The getters audio, music and gain read the AudioManager and the
 * loudness enhancer afresh on every use. click() idles the looper after each tap. lit() lists the
 * selected buttons in the order of buttons.
 */
package equalizer.bassbooster.soundbooster

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import equalizer.bassbooster.soundbooster.util.knobview.KnobView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class VolumeFragmentTest : AppTest() {

    private val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val music get() = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
    private val gain get() = EffectInstance.getOrCreateLoudnessEnhancer()!!.targetGain.toInt()
    private val buttons = listOf(R.id.imgMute, R.id.img30, R.id.img60, R.id.img100, R.id.img125, R.id.img150, R.id.img175, R.id.imgMax)

    private fun HomeActivity.click(id: Int) = findViewById<ImageView>(id).performClick().also { AppHost.idle() }
    private fun HomeActivity.lit() = buttons.filter { findViewById<ImageView>(it).isSelected }
    private val HomeActivity.knob get() = findViewById<KnobView>(R.id.louderProgress)

    @Test
    fun volumeSliderSetsTheMusicVolumeAndFollowsChangesMadeElsewhere() {
        val home = home()
        val slider = home.findViewById<SeekBar>(R.id.volumeProgress)
        assertEquals(15, slider.max)
        slider.progress = 7
        assertEquals(7, music)
        // Elsewhere: the system changes the volume and writes it to its settings.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        // The test sends the settings change notice itself, as the system would after writing the
        // volume. The slider picks it up once the looper is idled.
        app.contentResolver.notifyChange(Uri.withAppendedPath(Settings.System.CONTENT_URI, "volume_music_speaker"), null)
        AppHost.idle()
        assertEquals(3, slider.progress)
    }

    @Test
    fun presetButtonsSetTheVolumeAndLightUp() {
        val home = home()
        // Plain buttons only move the stream on its 0–15 scale: img30 gives 5, img60 gives 10,
        // img100 gives 15 and mute gives 0. The gain stays at 0 for all of them.
        for ((id, volume) in listOf(R.id.img30 to 5, R.id.img60 to 10, R.id.img100 to 15, R.id.imgMute to 0)) {
            home.click(id)
            assertEquals(volume, music)
            assertEquals(0, gain)
            assertEquals(listOf(id), home.lit())
        }
        home.click(R.id.img125)
        assertEquals(15, music)
        // img125 is the first boost: full volume 15 plus gain 2500, which is knob step 5.
        assertEquals(2500, gain)
        assertEquals(listOf(R.id.img125), home.lit())
    }

    @Test
    fun boostButtonsAskOnceInABottomSheetThenApplyDirectly() {
        val home = home()
        home.click(R.id.img150)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<Button>(R.id.btnCancel).performClick()
        AppHost.idle()
        assertFalse(sheet.isShowing)
        // Cancel applies nothing, so the volume stays at 0.
        assertEquals(0, music)
        home.click(R.id.img150)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOK).performClick()
        AppHost.idle()
        assertEquals(15, music)
        assertEquals(5000, gain)
        assertEquals(listOf(R.id.img150), home.lit())
        // Confirming once records isShowPopup. From then on a boost applies without asking, so
        // img175 creates no newer dialog.
        assertTrue(settings().isShowPopup)
        val asked = ShadowDialog.getLatestDialog()
        home.click(R.id.img175)
        assertSame(asked, ShadowDialog.getLatestDialog())
        assertEquals(7500, gain)
        assertEquals(listOf(R.id.img175), home.lit())
        home.click(R.id.imgMax)
        assertEquals(10500, gain)
        // The Max gain, 10500 or step 21, is also stored in settings as loudSlider.
        assertEquals(10500f, settings().loudSlider)
        assertEquals(listOf(R.id.imgMax), home.lit())
    }

    @Test
    fun loudnessKnobSetsTheGainAndLightsTheBandItReaches() {
        val home = home()
        home.click(R.id.img100)
        // At volume 15, step n gives gain n × 500 and lights the band it falls in: steps 5–9 light
        // img125, 10–14 img150, 15–20 img175 and 21 imgMax. Step 4 (gain 2000) lights nothing.
        for ((step, button) in listOf(4 to null, 5 to R.id.img125, 9 to R.id.img125, 10 to R.id.img150,
            14 to R.id.img150, 15 to R.id.img175, 20 to R.id.img175, 21 to R.id.imgMax)) {
            home.knob.progress = step
            assertEquals(step * 500, gain)
            assertEquals(listOfNotNull(button), home.lit())
        }
        // Below full volume no boost button lights.
        home.findViewById<SeekBar>(R.id.volumeProgress).progress = 14
        assertEquals(emptyList<Int>(), home.lit())
    }

    @Test
    fun aStoredGainComesBackAsItsKnobStepOnEveryStart() {
        // Each start goes through the splash and then follows to Home.
        fun start(): HomeActivity = AppHost.launchSplash().let { AppHost.follow() }
        val first = start()
        assertEquals(0, gain)
        assertEquals(0f, settings().loudSlider)
        // Every effect off: the last thing asked of the service is to stop.
        assertEquals("equalizer.soundbooster.foregroundservice.action.stopforeground",
            generateSequence { shadowOf(app).nextStartedService }.last().action)
        first.knob.progress = 8
        // Two restarts in a row: step 8 must come back as 8 both times, with gain and stored
        // loudSlider both 4000 (8 × 500), so restoring does not shift the value.
        repeat(2) {
            AppHost.newProcess()
            AppHost.playDevice()
            assertEquals(8, start().knob.progress)
            assertEquals(4000, gain)
            assertEquals(4000f, settings().loudSlider)
        }
    }

    @Test
    fun everyNthPresetClickAsksForAnInterstitial() {
        val home = home()
        val model = model(home)
        model.isShowAdsClickCount = 3
        home.click(R.id.img30)
        home.click(R.id.img60)
        assertEquals(2, model.isShowAdsCount)
        home.click(R.id.imgMute)
        // With the threshold at 3, the counter reads 2 after two taps and drops back to 0 on the
        // third, where the interstitial is requested.
        assertEquals(0, model.isShowAdsCount)
    }
}
