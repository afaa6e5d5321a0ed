/*
 * Drives a screen for the music stream's volume plus a LoudnessEnhancer gain knob, and keeps them
 * in step with the shared EqualizerViewModel. The volume SeekBar writes straight to AudioManager,
 * while the knob turns its step into a gain in units of 500 and stores it in the view model as
 * loudSlider. Preset buttons only set the bar and the knob, so the two listeners do the real work
 * and then re-highlight the matching preset. The three loudest presets ask for confirmation once,
 * and preset clicks are counted to show an interstitial ad. A volume observer runs between
 * onResume and onPause so changes made outside the screen move the bar.
 */
package equalizer.bassbooster.soundbooster.ui.volume

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialog
import equalizer.bassbooster.soundbooster.EffectInstance
import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.data.util.AdsManager
import equalizer.bassbooster.soundbooster.data.util.gone
import equalizer.bassbooster.soundbooster.data.util.getColorFromAttr
import equalizer.bassbooster.soundbooster.data.util.audio.AudioVolumeListener
import equalizer.bassbooster.soundbooster.data.util.audio.AudioVolumeObserver
import equalizer.bassbooster.soundbooster.util.knobview.KnobView
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel
import kotlinx.android.synthetic.main.fragment_volume.*

class VolumeFragment : Fragment(), AudioVolumeListener, View.OnClickListener {

    private val TAG = "HomeActivity ->"
    private var audioManager: AudioManager? = null

    private val equalizerViewModel: EqualizerViewModel by activityViewModels()
    private var audioVolumeObserver: AudioVolumeObserver? = null

    // Shared effect taken from the view model in setupUI; it may be null, so gain writes go
    // through a safe call.
    private var louder: LoudnessEnhancer? = null
    private var maxVolume = 0
    private var volumeLevel = 0

    // Last knob step seen, starting at -1 so the first callback always counts as new; it stops
    // repeated callbacks for the same step from vibrating again.
    private var louderProgressTemp = -1

    // Gain per knob step; the fields below are knob steps, not gains: 2500/500 = 5, 5000/500 = 10,
    // 7500/500 = 15.
    private val louder500 = 500
    private val louder2500 = 2500 / louder500
    private val louder5000 = 5000 / louder500
    private val louder7500 = 7500 / louder500
    // (500 + 10000) / 500 = 21, so the top step maps to a gain of 21 * 500 = 10500 and becomes the
    // knob maximum.
    private val louder10000 = (louder500 + 10000) / louder500

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_volume, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
        // Buyers get the ad container hidden; everyone else gets a banner rather than the
        // interstitial.
        if (equalizerViewModel.isPurchased) {
            rvAdViewContainer.gone()
        } else {
            loadAds(isPopup = false)
        }

        // Reads the system volume again on each resume, since it may have changed while the screen
        // was hidden, then restarts the observer that onPause stopped.
        setupVolume()
        audioVolumeObserver()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupUI() {

        // The ad manager is bound to this fragment's container before any ad call in onResume or
        // after a preset click.
        AdsManager.init(
            requireActivity() as AppCompatActivity,
            rvAdViewContainer
        )

        imgMute.setOnClickListener(this)
        img30.setOnClickListener(this)
        img60.setOnClickListener(this)
        img100.setOnClickListener(this)
        img125.setOnClickListener(this)
        img150.setOnClickListener(this)
        img175.setOnClickListener(this)
        imgMax.setOnClickListener(this)

        // The knob range of 0 to 21 steps is set before setupInterface restores the stored step.
        louderProgress.max = louder10000
        louder = equalizerViewModel.loud
        // The shared enhancer is turned on whenever this screen builds its view.
        if (louder != null) {
            louder!!.enabled = true
        }
        setupInterface()

        viewLifecycleOwner.let {
            // The view is the lifecycle owner, so the observer goes with it. The flag is reset
            // after re-applying the interface so each preset click is handled once.
            equalizerViewModel.isPresetClicked!!.observe(it, {
                if (it) {
                    setupInterface()
                    equalizerViewModel.setIsPresetClicked(false)
                }
            })
        }
    }

    // Called from setupUI and again after each preset click seen through the view model. On the
    // first call the volume bar is filled before its listener is attached.
    private fun setupInterface() {
        setupVolume()
        volumeOnProgress()
        louderOnProgress()

        try {
            // Turns a stored gain back into a knob step, so gain 2500 gives 2500/500 = 5.
            louderProgress.progress = equalizerViewModel.loudSlider.toInt() / louder500
        } catch (e: Exception) {
            // A stored gain that fails to convert or apply leaves the knob as it was and only
            // shows a general error.
            Toast.makeText(requireContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show()
        }


    }

    private fun setupVolume() {
        // Fetches the AudioManager and copies the music stream's range and level into the bar, so
        // the bar's scale matches the device's volume steps.
        audioManager = EffectInstance.getOrCreateAudioManager()

        maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        volumeLevel = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)

        volumeProgress.max = maxVolume
        volumeProgress.progress = volumeLevel
    }

    private fun volumeOnProgress() {
        volumeProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Runs for user drags and for programmatic changes alike, including preset clicks and
            // the volume observer, so each path writes the volume, vibrates and updates the
            // highlight.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)!!
                vibrate()
                // The knob step is turned back into a gain so the highlight test sees the same
                // units the knob listener passes.
                changeButtonColor(progress, louderProgress.progress * louder500)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun louderOnProgress() {
        louderProgress.setProgressChangeListener(object : KnobView.ProgressChangeListener {
            override fun onValueChange(louderKnob: KnobView?, value: Int) {
                if (value == 0) {
                    louderProgress.setProgress(0)
                }
            }

            // Every callback applies the gain, but only a new step vibrates; step 0 also pins the
            // knob and re-reads the system volume.
            override fun onProgressChanged(fromUser: Boolean, progress: Int) {
                if (louderProgressTemp != progress) {
                    louderProgressTemp = progress
                    if (progress == 0) {
                        louderProgress.setProgress(0)
                        setupVolume()
                    }
                    vibrate()
                }

                // Maps the knob step to gain: step 21 gives 10500, step 15 gives 7500, step 10
                // gives 5000, step 5 gives 2500, and step 0 gives 0.
                val progressChangedValue = if (progress > 0) progress * louder500 else 0
                try {
                    // The service status flag is raised when no enhancer exists or the gain really
                    // changes.
                    if (louder == null || louder!!.targetGain != progressChangedValue.toFloat()) {
                        equalizerViewModel.setIsServiceStatus(true)
                    }
                    louder?.setTargetGain(progressChangedValue)
                    // Stored as a gain, not a step; setupInterface divides it by 500 to restore
                    // the knob.
                    equalizerViewModel.loudSlider = progressChangedValue.toFloat()
                    changeButtonColor(audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)!!, progressChangedValue)

                } catch (err: Throwable) {
                    err.printStackTrace()
                }
            }

            override fun onStartTracking(knob: KnobView?, progressVolume: Int) {
            }
        })
    }

    // Called by AudioVolumeObserver when the music stream changes outside the screen; setting the
    // bar then passes through the bar listener above.
    override fun onAudioVolumeChanged(audioVolume: Int, maxAudioVolume: Int) {
        volumeProgress.progress = audioVolume
    }

    override fun onClick(v: View?) {
        // Integer division, so with a maximum of 15 the 30 and 60 presets give 5 and 10;
        // changeButtonColor uses the same sums to find them again.
        val maxVolumeDivided = maxVolume / 3
        when (v?.id) {
            R.id.imgMax -> {
                // The three loudest presets go through a confirmation sheet first; 125 applies
                // step 5 at once.
                showMyCustomAlertDialog(R.id.imgMax)
            }
            R.id.img125 -> {
                setupClickButtonAfter(maxVolume, louder2500)
            }
            R.id.img150 -> {
                showMyCustomAlertDialog(R.id.img150)
            }
            R.id.img175 -> {
                showMyCustomAlertDialog(R.id.img175)
            }
            R.id.imgMute -> {
                setupClickButtonAfter(0, 0)
            }
            R.id.img30 -> {
                setupClickButtonAfter(maxVolumeDivided, 0)
            }
            R.id.img60 -> {
                setupClickButtonAfter(maxVolumeDivided * 2, 0)
            }
            R.id.img100 -> {
                setupClickButtonAfter(maxVolume, 0)
            }
        }
    }

    // Setting both controls is enough, since their listeners apply the volume and gain; each call
    // also counts toward the next interstitial.
    private fun setupClickButtonAfter(progressVolume: Int, progressLouder: Int) {
        volumeProgress.progress = progressVolume
        louderProgress.setProgress(progressLouder)

        equalizerViewModel.isShowAdsCount += 1
        // The counter resets after showing, so an interstitial comes once per isShowAdsClickCount
        // preset clicks.
        if (equalizerViewModel.isShowAdsCount >= equalizerViewModel.isShowAdsClickCount) {
            loadAds()
            equalizerViewModel.isShowAdsCount = 0
        }
    }

    private fun loadAds(isPopup: Boolean = true) {
        if (isPopup) {
            AdsManager.loadInterstitial()
        } else {
            AdsManager.loadBanner()
        }
    }

    // Highlights the preset matching the current volume, or the loudness gain range when at full volume
    private fun changeButtonColor(volumeValue: Int, louderValue: Int) {
        // Clearing every icon and label first means an unmatched value leaves nothing highlighted.
        selectVolumeButton()
        selectVolumeButtonText()
        if (louderValue == 0) {
            // Only exact levels match, so a level between presets highlights nothing.
            when (volumeValue) {
                0 -> {
                    selectVolumeButton(imgMute)
                    selectVolumeButtonText(tvMute)
                }
                (maxVolume / 3) * 1 -> {
                    selectVolumeButton(img30)
                    selectVolumeButtonText(tv30)
                }
                (maxVolume / 3) * 2 -> {
                    selectVolumeButton(img60)
                    selectVolumeButtonText(tv60)
                }
                maxVolume -> {
                    selectVolumeButton(img100)
                    selectVolumeButtonText(tv100)
                }
            }
        } else {
            // Gain presets are highlighted only at full volume, taken from the bar, not from
            // volumeValue.
            if (volumeProgress.progress == maxVolume) {
                when {
                    // Checks run from loudest down, and each preset covers gains above the next
                    // threshold minus 500: 10500 gives Max, 10000 fails 10000 > 10000 and falls to
                    // 175, 7000 gives 150, and 2000 matches none.
                    louderValue > louder10000 * louder500 - louder500 || louderValue == louder10000 * louder500 -> {
                        selectVolumeButton(imgMax)
                        selectVolumeButtonText(tvMax)
                    }
                    louderValue > louder7500 * louder500 - louder500 || louderValue == louder7500 * louder500 -> {
                        selectVolumeButton(img175)
                        selectVolumeButtonText(tv175)
                    }
                    louderValue > louder5000 * louder500 - louder500 || louderValue == louder5000 * louder500 -> {
                        selectVolumeButton(img150)
                        selectVolumeButtonText(tv150)
                    }
                    louderValue > louder2500 * louder500 - louder500 || louderValue == louder2500 * louder500 -> {
                        selectVolumeButton(img125)
                        selectVolumeButtonText(tv125)
                    }
                }
            }
        }
    }

    // Called with no argument to clear all eight icons; the selected state is what the icons'
    // drawables respond to.
    private fun selectVolumeButton(view: ImageView? = null) {
        imgMute.isSelected = false
        img30.isSelected = false
        img60.isSelected = false
        img100.isSelected = false
        img125.isSelected = false
        img150.isSelected = false
        img175.isSelected = false
        imgMax.isSelected = false

        if (view != null) {
            view.isSelected = true
        }
    }

    // Resets all eight labels to the theme's normal colour, then gives only the chosen one the
    // primary colour; with no argument none is coloured.
    private fun selectVolumeButtonText(view: TextView? = null) {
        tvMute?.setTextColor(
            requireContext().getColorFromAttr(R.attr.colorCustomNormal)
        )
        tv30?.setTextColor(
            requireContext().getColorFromAttr(R.attr.colorCustomNormal)
        )
        tv60?.setTextColor(
            requireContext().getColorFromAttr(R.attr.colorCustomNormal)
        )
        tv100?.setTextColor(
            requireContext().getColorFromAttr(R.attr.colorCustomNormal)
        )
        tv125?.setTextColor(
            requireContext().getColorFromAttr(R.attr.colorCustomNormal)
        )
        tv150?.setTextColor(
            requireContext().getColorFromAttr(R.attr.colorCustomNormal)
        )
        tv175?.setTextColor(
            requireContext().getColorFromAttr(R.attr.colorCustomNormal)
        )
        tvMax?.setTextColor(
            requireContext().getColorFromAttr(R.attr.colorCustomNormal)
        )


        if (view != null) {
            view.setTextColor(
                requireContext().getColorFromAttr(R.attr.colorPrimary)
            )
        }
    }

    private fun audioVolumeObserver() {
        // One observer is made and reused across resumes; start is called on every onResume and
        // stop in onPause.
        if (audioVolumeObserver == null) {
            audioVolumeObserver = AudioVolumeObserver(requireContext())
        }
        audioVolumeObserver?.start(AudioManager.STREAM_MUSIC, this)
    }

    // Haptic feedback only when the view model's setting allows it; a 200 ms pulse on any API
    // level, through VibrationEffect from API 26.
    private fun vibrate() {
        if (equalizerViewModel.isVibrate) {
            val vibrator =
                requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(200)
            }

        }
    }

    override fun onPause() {
        super.onPause()
        // Stops outside volume changes from reaching the bar while the screen is paused.
        audioVolumeObserver?.stop()
    }

    private fun showMyCustomAlertDialog(id: Int) {
        val dialog = BottomSheetDialog(requireContext())
        val view =
            View.inflate(context, R.layout.dialog_my_custom, null)
        dialog.setContentView(view)
        // The sheet's parent frame is made transparent so the custom layout's own shape and
        // background show.
        val bottomSheet = view.parent as View
        bottomSheet.setBackgroundColor(resources.getColor(android.R.color.transparent))

        val btnOK = dialog.findViewById<Button>(R.id.btnOK)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)

        btnOK?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Starts at step 10, so img150 and any unmatched id use a gain of 5000.
                var louderProgress = louder5000
                when (id) {
                    R.id.img150 -> {
                        louderProgress = louder5000
                    }
                    R.id.img175 -> {
                        louderProgress = louder7500
                    }
                    R.id.imgMax -> {
                        louderProgress = louder10000
                    }
                }
                // Loud presets always set the volume to the maximum, and accepting once turns off
                // the sheet for later clicks.
                setupClickButtonAfter(maxVolume, louderProgress)
                equalizerViewModel.isShowPopup = true
                dialog.dismiss()
            }

        })

        btnCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // After the first OK the sheet is skipped and the same id-to-step mapping is applied
        // directly.
        if (!equalizerViewModel.isShowPopup) {
            dialog.show()
        } else {
            var louderProgress = louder5000
            when (id) {
                R.id.img175 -> louderProgress = louder7500
                R.id.imgMax -> louderProgress = louder10000
            }
            setupClickButtonAfter(maxVolume, louderProgress)
        }
    }
}
