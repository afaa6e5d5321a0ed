/*
 * Drives the equalizer screen of HomeActivity against the device effects AppHost prepares. It
 * checks what reaches the effects, the saved settings and the labels. Sliders run 0..100 over the
 * device range of -1500..1500 millibels, 30 millibels a step with 50 as flat. The preset spinner
 * lists the device presets followed by Custom.
 */
package equalizer.bassbooster.soundbooster

import android.content.Context
import android.os.Vibrator
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import equalizer.bassbooster.soundbooster.util.knobview.KnobView
import equalizer.bassbooster.soundbooster.util.verticalseekbar.VerticalSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EqFragmentTest : AppTest() {

    private val HomeActivity.spinner get() = findViewById<AppCompatSpinner>(R.id.spnPresets)
    /**
     * Band sliders and labels are found by name: mySeekBar0 to mySeekBar4, centerFreq0 and so on.
     */
    private fun HomeActivity.slider(i: Int) = findViewById<VerticalSeekBar>(resources.getIdentifier("mySeekBar$i", "id", packageName))
    private fun HomeActivity.label(name: String) = findViewById<TextView>(resources.getIdentifier(name, "id", packageName)).text.toString()
    /**
     * Idling after a click lets posted work and animations finish before the asserts.
     */
    private fun HomeActivity.click(id: Int) = findViewById<AppCompatImageButton>(id).performClick().also { AppHost.idle() }

    @Test
    fun onOffButtonSwitchesTheEqualizerAndItsControls() {
        val home = home()
        home.click(R.id.btnEqOnOff)
        assertTrue(equalizer.enabled)
        assertTrue(home.slider(4).isEnabled && home.spinner.isEnabled)
        assertEquals("ON", home.label("eqSwitchStatus"))
        assertTrue(settings().eqSwitch)
        home.click(R.id.btnEqOnOff)
        assertFalse(equalizer.enabled)
        assertFalse(home.slider(4).isEnabled || home.spinner.isEnabled)
        assertEquals("OFF", home.label("eqSwitchStatus"))
        assertFalse(settings().eqSwitch)
    }

    @Test
    fun slidersMapOntoTheLevelRangeAndLabelsShowHzOrKHz() {
        val home = home()
        // The 3600000 milliHertz band shows as 3kHz, so the kHz label drops the fraction instead
        // of rounding.
        assertEquals(listOf("60Hz", "230Hz", "910Hz", "3kHz", "14kHz"), (0..4).map { home.label("centerFreq$it") })
        // Selects Custom, which is index 2 after the two device presets.
        home.spinner.setSelection(2)
        AppHost.idle()
        home.slider(1).progress = 50
        assertEquals(0, equalizer.getBandLevel(1).toInt())
        // 65 is 15 steps above flat: 15 × 30 = 450 millibels, labelled 4dB because the fraction of
        // a decibel is dropped.
        home.slider(1).progress = 65
        assertEquals(450, equalizer.getBandLevel(1).toInt())
        assertEquals("4dB", home.label("decibelFreq1"))
        assertEquals(450, settings().getSlider(1))
        // 0 is the bottom of the range, -1500 millibels.
        home.slider(1).progress = 0
        assertEquals(-1500, equalizer.getBandLevel(1).toInt())
        assertEquals("-15dB", home.label("decibelFreq1"))
    }

    @Test
    fun draggingABandSetsItsLevelAndSwitchesToCustom() {
        val home = home()
        home.click(R.id.btnEqOnOff)
        val slider = home.slider(3)
        // A touch at y = 0, the very top, sets the slider to its max of 100, which is the top
        // level of 1500.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 0f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5f, 0f, 0))
        AppHost.idle()
        assertEquals(100, slider.progress)
        assertEquals(1500, equalizer.getBandLevel(3).toInt())
        assertEquals("15dB", home.label("decibelFreq3"))
        // Moving a band by hand switches the preset spinner to Custom.
        assertEquals("Custom", home.spinner.selectedItem)
    }

    @Test
    fun presetSpinnerUsesTheDevicePresetsAndCustomRestoresSavedLevels() {
        val home = home()
        home.click(R.id.btnEqOnOff)
        assertEquals(listOf("Normal", "Rock", "Custom"), (0..2).map { home.spinner.adapter.getItem(it) })
        home.spinner.setSelection(1)
        AppHost.idle()
        assertEquals(1, equalizer.currentPreset.toInt())
        assertEquals(1, settings().presetPos)
        val model = model(home)
        (0..4).forEach { model.setSlider(300 * it - 600, it) }
        home.spinner.setSelection(2)
        AppHost.idle()
        assertEquals(2, settings().presetPos)
        // Each level maps back as (level + 1500) / 30, so -600 gives 30 and 600 gives 70.
        assertEquals(listOf(30, 40, 50, 60, 70), (0..4).map { home.slider(it).progress })
        assertEquals(600, equalizer.getBandLevel(4).toInt())
    }

    @Test
    fun aSystemPresetLeavesTheSavedCustomLevelsToCustom() {
        // Saved before the activity starts, as an earlier run would have left them.
        settings().apply { presetPos = 2; (0..4).forEach { setSlider(300 * it - 600, it) } }
        val home = home()
        home.click(R.id.btnEqOnOff)
        // Robolectric's usePreset leaves the levels as they are: these play Rock's.
        (0..4).forEach { equalizer.setBandLevel(it.toShort(), 900) }
        home.spinner.setSelection(1)
        AppHost.idle()
        // 900 millibels reads back as (900 + 1500) / 30 = 80 on every slider.
        assertEquals(listOf(80, 80, 80, 80, 80), (0..4).map { home.slider(it).progress })
        home.spinner.setSelection(2)
        AppHost.idle()
        // Custom comes back from the saved levels, not from what the Rock selection showed.
        assertEquals(listOf(30, 40, 50, 60, 70), (0..4).map { home.slider(it).progress })
        assertEquals(-600, equalizer.getBandLevel(0).toInt())
    }

    @Test
    fun bassBoostAndVirtualizerSwitchAndKnobsSetTheirStrength() {
        val home = home()
        val bassBoost = EffectInstance.getOrCreateBassBoost()!!
        val virtualizer = EffectInstance.getOrCreateVirtualizer()!!
        home.click(R.id.btnBassBoosterOnOff)
        home.click(R.id.btnVirtualizerOnOff)
        assertTrue(bassBoost.enabled && virtualizer.enabled)
        assertTrue(settings().bbSwitch && settings().virSwitch)
        // Knob progress reaches the strength unchanged, so 600 becomes 600.
        home.findViewById<KnobView>(R.id.bassSeekBar).progress = 600
        home.findViewById<KnobView>(R.id.virtualizerSeekBar).progress = 250
        assertEquals(600, bassBoost.roundedStrength.toInt())
        assertEquals(250, virtualizer.roundedStrength.toInt())
        assertEquals(600, settings().bbSlider)
        assertEquals(250, settings().virSlider)
        home.click(R.id.btnBassBoosterOnOff)
        assertFalse(bassBoost.enabled || settings().bbSwitch)
    }

    @Test
    fun aKnobFollowsADragRoundItOnlyWhileItsEffectIsOn() {
        val home = home()
        val knob = home.findViewById<KnobView>(R.id.bassSeekBar)
        // Sends only a touch-down at (x, y), which is enough for the knob to set its value.
        fun touch(x: Float, y: Float) = knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        val centre = knob.width / 2f
        // While bass boost is off the knob ignores touches, so progress stays 0.
        touch(centre, 0f)
        assertEquals(0, knob.progress)
        home.click(R.id.btnBassBoosterOnOff)
        // The sweep runs 300 degrees clockwise from the lower left: the top is half way, the lower right is the end.
        touch(centre, 0f)
        assertEquals(500, knob.progress)
        assertEquals(500, EffectInstance.getOrCreateBassBoost()!!.roundedStrength.toInt())
        // Taking the centre as (centre, centre), this point is 20 right and 35 down, about 60° on
        // the canvas. That puts d near 300.3, just inside the bottom gap and nearer its end, so it
        // snaps to the full 1000.
        touch(centre + 20f, centre + 35f)
        assertEquals(1000, knob.progress)
    }

    @Test
    fun everyStateIsRestoredOnTheNextStart() {
        settings().apply {
            eqSwitch = true; bbSwitch = true; virSwitch = true
            bbSlider = 300; virSlider = 700; presetPos = 2
            (0..4).forEach { setSlider(1500 - 600 * it, it) }
        }
        val home = home()
        assertTrue(home.findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected)
        assertEquals("ON", home.label("eqSwitchStatus"))
        assertTrue(home.findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected)
        assertTrue(home.findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected)
        // The saved bass boost strength is applied to the effect at start, not only shown on the
        // knob.
        assertEquals(300, EffectInstance.getOrCreateBassBoost()!!.roundedStrength.toInt())
        assertEquals(700, home.findViewById<KnobView>(R.id.virtualizerSeekBar).progress)
        assertEquals("Custom", home.spinner.selectedItem)
        assertEquals(listOf(100, 80, 60, 40, 20), (0..4).map { home.slider(it).progress })
        assertEquals(-900, equalizer.getBandLevel(4).toInt())
    }

    @Test
    fun aChangeVibratesOnlyWhenVibrationIsOn() {
        val home = home()
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // Vibration is off by default, so moving a slider does not vibrate.
        home.slider(0).progress = 10
        assertFalse(vibrator.isVibrating)
        model(home).isVibrate = true
        home.slider(0).progress = 20
        assertTrue(vibrator.isVibrating)
        // Each change vibrates for 200 ms.
        assertEquals(200, vibrator.milliseconds)
    }
}
