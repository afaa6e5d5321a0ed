/*
 * Drives an equalizer screen that binds five vertical sliders, a preset spinner and two rotary
 * knobs to the Equalizer, BassBoost and Virtualizer effects held by an activity-scoped view model.
 * onViewCreated runs setupUI, which reads band count, level range, center frequencies and preset
 * names, then wires the spinner; clickButtons then attaches the on/off toggles. Slider positions
 * are 0–100 percentages mapped linearly onto the band level range in millibels, and the inverse
 * mapping is used wherever stored levels go back into sliders. Switches, preset position, knob
 * strengths and Custom band levels live in the view model, and setupPresetInterface rebuilds the
 * view from them.
 */
package equalizer.bassbooster.soundbooster.ui.eq

import android.annotation.SuppressLint
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import equalizer.bassbooster.soundbooster.data.util.AdsManager
import equalizer.bassbooster.soundbooster.data.util.gone
import equalizer.bassbooster.soundbooster.EffectInstance
import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.util.knobview.KnobView
import equalizer.bassbooster.soundbooster.util.verticalseekbar.VerticalSeekBar
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel

import kotlin.math.min

/**
 * Serves as the single change listener for every band slider, so one callback has to work out
 * which band moved.
 */
class EqFragment : Fragment(), SeekBar.OnSeekBarChangeListener {

    private val equalizerViewModel by activityViewModels<EqualizerViewModel>()

    private var equalizerEffect: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var virtualizerEffect: Virtualizer? = null


    /**
     * Exactly five slots, one per slider in the layout. setupUI fills them and other methods
     * dereference them with !!, so setupUI must run before anything else touches them.
     */
    private var sliders: Array<VerticalSeekBar?> = arrayOfNulls(5)
    private var sliderLabels: Array<AppCompatTextView?> = arrayOfNulls(5)
    private var decibelLabels: Array<AppCompatTextView?> = arrayOfNulls(5)
    /**
     * Band count reported by the equalizer. Only the first min(numSliders, 5) sliders get this
     * fragment as their listener.
     */
    private var numSliders = 0
    private var spinnerPos: Int = 0

    /**
     * Spinner data: system preset names in effect order, then "Custom" last. Every position except
     * the final one is therefore also the effect's preset number.
     */
    private val eqPreset: MutableList<String> = mutableListOf()

    /**
     * Band level bounds in millibels from bandLevelRange; these defaults hold only until setupUI
     * reads the effect. Example: with range -1500..1500, progress 75 gives -1500 + 3000*75/100 =
     * 750.
     */
    private var minLevel = 0
    private var maxLevel = 100

    private val TAG = "HomeActivity ->"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131558481, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()

        clickButtons()
    }

    /**
     * Applies one on/off state everywhere: the view model, the effect's enabled flag, all five
     * sliders and the preset controls. The preset block is dimmed to half opacity when off.
     */
    private fun equalizer(status: Boolean) {
        equalizerViewModel.setEqSwitch(status)

        equalizerEffect?.setEnabled(status)

        for (i in 0 until 5) {
            sliders[i]!!.isEnabled = status
        }

        requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).isEnabled = status
        requireView().findViewById<AppCompatImageButton>(R.id.imgSelectPresetsButton).isEnabled = status
        requireView().findViewById<LinearLayoutCompat>(R.id.rvSelectPresetsButton).isEnabled = status
        if (status) {
            requireView().findViewById<RelativeLayout>(R.id.rvPresets).alpha = 1f
        } else requireView().findViewById<RelativeLayout>(R.id.rvPresets).alpha = .5f
    }

    /**
     * true loads an interstitial and false a banner, both through AdsManager.
     */
    private fun loadAds(status : Boolean) {
        if (status) {
            AdsManager.loadInterstitial()
        } else {
            AdsManager.loadBanner()
        }
    }

    /**
     * Picks one of two string resources for the status label, depending on the switch state.
     */
    private fun eqTextStatus(status: Boolean) {
        if (status) {
            requireView().findViewById<AppCompatTextView>(R.id.eqSwitchStatus).text =
                requireContext().resources.getString(2131820752)
        } else requireView().findViewById<AppCompatTextView>(R.id.eqSwitchStatus).text =
            requireContext().resources.getString(2131820645)
    }

    /**
     * Formats a center frequency given in milliHertz, truncating. For example, 60000 gives "60Hz",
     * 230000 gives "230Hz" and 3600000 gives "3kHz". Anything under 1000 gives an empty string.
     */
    private fun milliHzToString(milliHz: Int): String {
        return if (milliHz < 1000) {
            ""
        } else if (milliHz < 1000000) "${milliHz / 1000}Hz" else "${milliHz / 1000000}kHz"
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun setupUI() {
        // AdsManager receives the host activity and the ad container before any other setup runs.
        AdsManager.init(
            requireActivity() as AppCompatActivity,
            requireView().findViewById<RelativeLayout>(R.id.rvAdViewContainer)
        )
        sliders[0] = requireView().findViewById(R.id.mySeekBar0)
        sliders[1] = requireView().findViewById(R.id.mySeekBar1)
        sliders[2] = requireView().findViewById(R.id.mySeekBar2)
        sliders[3] = requireView().findViewById(R.id.mySeekBar3)
        sliders[4] = requireView().findViewById(R.id.mySeekBar4)


        sliderLabels[0] = requireView().findViewById(R.id.centerFreq0)
        sliderLabels[1] = requireView().findViewById(R.id.centerFreq1)
        sliderLabels[2] = requireView().findViewById(R.id.centerFreq2)
        sliderLabels[3] = requireView().findViewById(R.id.centerFreq3)
        sliderLabels[4] = requireView().findViewById(R.id.centerFreq4)

        decibelLabels[0] = requireView().findViewById(R.id.decibelFreq0)
        decibelLabels[1] = requireView().findViewById(R.id.decibelFreq1)
        decibelLabels[2] = requireView().findViewById(R.id.decibelFreq2)
        decibelLabels[3] = requireView().findViewById(R.id.decibelFreq3)
        decibelLabels[4] = requireView().findViewById(R.id.decibelFreq4)

        // Both knobs span 0–1000, the same scale BassBoost and Virtualizer use for strength, so
        // knob progress goes to setStrength unchanged.
        requireView().findViewById<KnobView>(R.id.bassSeekBar).setMax(1000)

        requireView().findViewById<KnobView>(R.id.virtualizerSeekBar).setMax(1000)


        // The adapter wraps eqPreset itself, so names added further down appear in it. It is
        // attached to the spinner only after the list has been filled.
        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            2131558484,
            eqPreset
        )
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The effects are taken from the activity-scoped view model rather than created here.
        equalizerEffect = equalizerViewModel.equalizer
        bassBoost = equalizerViewModel.bassBoost
        virtualizerEffect = equalizerViewModel.virtualizer


        try {
            numSliders = equalizerEffect!!.numberOfBands.toInt()

            val levelRange = equalizerEffect!!.bandLevelRange
            minLevel = levelRange[0].toInt()
            maxLevel = levelRange[1].toInt()


            // Capped at five because only five sliders exist. Each label gets the band's center
            // frequency and the dB value implied by the slider's current position.
            for (i in 0 until min(numSliders, 5)) {
                val centerFreq = equalizerEffect!!.getCenterFreq(i.toShort())
                sliders[i]!!.setOnSeekBarChangeListener(this)

                sliderLabels[i]!!.text = milliHzToString(centerFreq)
                // Slider progress (0-100) mapped onto the band level range
                val level = minLevel + (maxLevel - minLevel) * sliders[i]!!.progress / 100
                // The label shows whole decibels: millibels / 100, truncated toward zero, so -950
                // shows as -9dB.
                decibelLabels[i]?.text = "${level / 100}dB"
            }

            val numPresets = equalizerEffect!!.numberOfPresets
            // A recreated view refills the list, so it starts empty each time.
            eqPreset.clear()
            for (i in 0 until numPresets) {
                eqPreset.add(equalizerEffect!!.getPresetName(i.toShort()))
            }
            eqPreset.add("Custom")

            requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).adapter = spinnerAdapter

        } catch (e: Exception) {
            // If reading the effect fails, a replacement equalizer comes from EffectInstance and
            // both level bounds drop to 0. The preset list and the spinner adapter stay unset in
            // that case.
            equalizerEffect = EffectInstance.getOrCreateEqualizer()
            minLevel = 0
            maxLevel = 0
        }

        requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // The last entry is the user's custom preset
                if (position < eqPreset.size - 1) {
                    try {
                        // The preset number equals the spinner position because system presets
                        // fill the list first.
                        equalizerEffect?.usePreset(position.toShort())
                        equalizerViewModel.setPresetPos(position)

                        for (i in 0 until 5) {
                            // Inverse of the slider mapping. With range -1500..1500, a band level
                            // of 300 gives (300+1500)*100/3000 = 60.
                            val level = ((equalizerEffect!!.getBandLevel(i.toShort()) - minLevel)
                                    * 100 / (maxLevel - minLevel))
                            // Setting progress fires onProgressChanged, which writes the level
                            // back to the band. Only Custom's levels are saved to the view model.
                            sliders[i]!!.progress = level

                        }
                        // The truncated levels above replaced the preset's own, so it is applied
                        // again.
                        equalizerEffect?.usePreset(position.toShort())

                    } catch (th: Throwable) {
                        // If applying or reading a preset fails, the whole preset block is hidden.
                        requireView().findViewById<RelativeLayout>(R.id.rvPresets).gone()

                    }
                } else {
                    // Custom restores the sliders from levels saved in the view model. Each
                    // progress set pushes its level to the effect through onProgressChanged.
                    equalizerViewModel.setPresetPos(position)
                    for (i in 0 until 5) {

                        val level = ((equalizerViewModel.getSlider(i) - minLevel)
                                * 100 / (maxLevel - minLevel))
                        sliders[i]!!.progress = level
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No action needed
            }
        }

        // Restores all controls from the view model once during setup, and again whenever a preset
        // click is signalled.
        setupPresetInterface()
        viewLifecycleOwner.let {
            // Observed on the view's lifecycle, so the observer goes with the view. The flag is
            // reset after the reload so that one click rebuilds the interface once.
            equalizerViewModel.getIsPresetClicked()!!.observe(it) { isClicked ->
                if (isClicked) {
                    setupPresetInterface()
                    equalizerViewModel.setIsPresetClicked(false)
                }
            }
        }
    }

    private fun clickButtons() {
        // Flips the button's selected state and uses it as the new switch value. The interstitial
        // is loaded only when the equalizer has just been switched off.
        requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).setOnClickListener {

            try {
                requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected =
                    !requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected
                equalizer(requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected)
                eqTextStatus(requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected)
                equalizerViewModel.setIsServiceStatus(
                    requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected
                )
                if (!requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected) {
                    loadAds(true)
                }
            } catch (e: Exception) {
                // On failure the equalizer is fetched again from EffectInstance. The button's
                // already flipped state is not rolled back.
                equalizerEffect = EffectInstance.getOrCreateEqualizer()
            }
        }

        // The icon and its surrounding row both open the spinner dropdown.
        requireView().findViewById<AppCompatImageButton>(R.id.imgSelectPresetsButton).setOnClickListener {
            requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).performClick()
        }
        requireView().findViewById<LinearLayoutCompat>(R.id.rvSelectPresetsButton).setOnClickListener {
            requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).performClick()
        }

        // Same toggle pattern as the equalizer button. bassBooster() then runs again to
        // re-register the knob listener and reapply the saved switch to the knob.
        requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).setOnClickListener {
            requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected =
                !requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected

            try {
                bassBoost?.let {
                    it.setEnabled(requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected)
                }
                equalizerViewModel.setBBSwitch(
                    requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected
                )
            } catch (e: Exception) {
                // A failure while enabling or saving replaces the bass boost instance from
                // EffectInstance.
                bassBoost = EffectInstance.getOrCreateBassBoost()
            }

            bassBooster()
        }
        // Unlike bass boost, the switch is saved to the view model outside the try, so it is
        // stored even when enabling the effect throws.
        requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).setOnClickListener {
            requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected =
                !requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected
            try {
                virtualizerEffect?.let {
                    it.setEnabled(requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected)
                }
            } catch (e: Exception) {
                virtualizerEffect = EffectInstance.getOrCreateVirtualizer()
            }
            equalizerViewModel.setVirSwitch(
                requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected
            )
            virtualizer()

        }
    }

    /**
     * Rebuilds every control from saved state. equalizer(), bassBooster() and virtualizer() each
     * write the service status, so after this method it holds virSwitch. setSelection on the
     * spinner can lead to onItemSelected, which applies the chosen preset or the Custom levels.
     */
    private fun setupPresetInterface() {
        equalizer(equalizerViewModel.eqSwitch)
        bassBooster()
        virtualizer()

        try {
            requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).setSelection(equalizerViewModel.presetPos)
            requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected = equalizerViewModel.eqSwitch
            eqTextStatus(equalizerViewModel.eqSwitch)
            requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected =
                equalizerViewModel.bbSwitch
            requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected =
                equalizerViewModel.virSwitch
            requireView().findViewById<KnobView>(R.id.bassSeekBar).setProgress(equalizerViewModel.bbSlider)
            requireView().findViewById<KnobView>(R.id.virtualizerSeekBar).setProgress(equalizerViewModel.virSlider)
            for (i in 0 until 5) {
                val level = (equalizerViewModel.getSlider(i) - minLevel) * 100 / (maxLevel - minLevel)
                sliders[i]!!.progress = level
            }
        }catch (e :Exception){
            // Any failure while restoring is reported with a long toast from a string resource
            // instead of being propagated.
            Toast.makeText(requireContext(), getString(2131820668), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Installs the bass knob listener, then applies the saved bass switch to the knob's touchable
     * and color settings.
     */
    private fun bassBooster() {
        requireView().findViewById<KnobView>(R.id.bassSeekBar)
            .setProgressChangeListener(object : KnobView.ProgressChangeListener {
            override fun onProgressChanged(fromUser: Boolean, progress: Int) {
                try {
                    // The value is saved only when it differs from the effect's current strength,
                    // but it is applied either way. For example, knob 600 over strength 600 writes
                    // nothing to the view model.
                    if (bassBoost?.roundedStrength != progress.toShort()) {
                        equalizerViewModel.setBBSlider(progress)
                    }
                    bassBoost?.setStrength(progress.toShort())
                    vibrate()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            override fun onStartTracking(knobView: KnobView?, progress: Int) {

            }

            override fun onValueChange(knobView: KnobView?, progress: Int) {
                if (progress == 0) {
                    requireView().findViewById<KnobView>(R.id.bassSeekBar).setProgress(0)
                }
            }

        })
        requireView().findViewById<KnobView>(R.id.bassSeekBar).setTouchable(equalizerViewModel.bbSwitch)
        requireView().findViewById<KnobView>(R.id.bassSeekBar).setProgressColor(equalizerViewModel.bbSwitch)
        equalizerViewModel.setIsServiceStatus(equalizerViewModel.bbSwitch)

    }

    /**
     * Mirrors bassBooster() for the virtualizer knob, its switch and its view-model slider.
     */
    private fun virtualizer() {
        requireView().findViewById<KnobView>(R.id.virtualizerSeekBar)
            .setProgressChangeListener(object : KnobView.ProgressChangeListener {
            override fun onProgressChanged(fromUser: Boolean, progress: Int) {
                try {
                    if (virtualizerEffect?.roundedStrength != progress.toShort()) {
                        equalizerViewModel.setVirSlider(progress)
                    }
                    virtualizerEffect?.setStrength(progress.toShort())
                    vibrate()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }


            override fun onStartTracking(knobView: KnobView?, progress: Int) {

            }

            override fun onValueChange(knobView: KnobView?, progress: Int) {
                if (progress == 0) {
                    requireView().findViewById<KnobView>(R.id.virtualizerSeekBar).setProgress(0)
                }
            }
        })
        requireView().findViewById<KnobView>(R.id.virtualizerSeekBar).setTouchable(equalizerViewModel.virSwitch)
        requireView().findViewById<KnobView>(R.id.virtualizerSeekBar)
            .setProgressColor(equalizerViewModel.virSwitch)
        equalizerViewModel.setIsServiceStatus(equalizerViewModel.virSwitch)

    }

    /**
     * Fires for programmatic progress changes as well as user drags. Preset and restore loops
     * therefore also push levels to the effect. Levels are saved to the view model only while
     * Custom is selected, so a system preset leaves Custom's levels alone.
     */
    override fun onProgressChanged(
        seekBar: SeekBar?, progress: Int, fromUser: Boolean
    ) {
        // Finds the band by reference equality against the five sliders, and stops at the first
        // match that updates without error.
        for (i in 0 until 5) {
            if (sliders[i] === seekBar) {
                try {
                    // Example: with range -1500..1500, progress 20 gives -1500 + 3000*20/100 =
                    // -900, labelled -9dB.
                    val level = minLevel + (maxLevel - minLevel) * progress / 100
                    equalizerEffect?.setBandLevel(i.toShort(), level.toShort())
                    if (requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).selectedItemPosition == eqPreset.size - 1)
                        equalizerViewModel.setSlider(level, i)
                    decibelLabels[i]?.text = "${level / 100}dB"
                    break
                } catch (th: Exception) {
                    // On failure the equalizer is fetched again and the loop moves on, leaving
                    // that band's label unchanged.
                    equalizerEffect = EffectInstance.getOrCreateEqualizer()
                }

            }
        }
        // Runs after every change, matched or not, so each step of a drag or programmatic update
        // vibrates when vibration is enabled.
        vibrate()
    }

    /**
     * Does nothing unless the vibrate setting is on. Otherwise it vibrates once for 200 ms at
     * default amplitude on API 26+, and uses the deprecated duration call below that.
     */
    private fun vibrate() {
        if (equalizerViewModel.getIsVibrate()) {
            val vibrator =
                requireContext().getSystemService(AppCompatActivity.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
                VibrationEffect.createOneShot(
                    200,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
            else {
                @Suppress("DEPRECATION") vibrator.vibrate(200)
            }
        }
    }

    /**
     * Saves all five current positions as the Custom levels before switching the spinner to
     * Custom. Custom's selection handler restores sliders from the view model, so the sliders stay
     * where they are instead of jumping to older Custom values.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        for (i in 0 until 5) {
            val level =
                (minLevel + (maxLevel - minLevel) * sliders[i]!!.progress
                        / 100)
            equalizerViewModel.setSlider(level, i)
        }
        requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).setSelection(eqPreset.size - 1)
        spinnerPos = eqPreset.size - 1
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    /**
     * For purchased users the ad container is hidden; everyone else gets a banner load on every
     * resume.
     */
    override fun onResume() {
        super.onResume()

        if (equalizerViewModel.getIsPurchased())
            requireView().findViewById<RelativeLayout>(R.id.rvAdViewContainer).gone()
        else {
            loadAds(false)
        }

    }

}
