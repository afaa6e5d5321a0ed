/*
 * Shows a bottom sheet where the user names the current equalizer setup and saves it as a custom
 * preset. onCreateDialog inflates the layout, wires the buttons and focuses the name field. The
 * save button refuses a blank name with a toast; otherwise savePreset copies the state held by the
 * activity-scoped EqualizerViewModel into one CustomPreset, inserts it and dismisses the sheet.
 */
package equalizer.bassbooster.soundbooster.ui.dialog.savepreset

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import app.preset.entity.CustomPreset
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel

class SaveDialog : BottomSheetDialogFragment() {
    var cancelButton: AppCompatButton? = null
    var equalizerViewModel: EqualizerViewModel? = null
    var presetNameEditText: AppCompatEditText? = null
    private var saveButton: AppCompatButton? = null
    /**
     * Fetches the ViewModel from the activity on every call, so it reads the same instance the
     * equalizer screens write to. The non-null assertions throw if any value read is null.
     */
    private fun savePreset() {
        val customPresetEntity: CustomPreset
        equalizerViewModel =
            ViewModelProvider(this.requireActivity()).get(EqualizerViewModel::class.java)
        val presetName = presetNameEditText?.text.toString()
        val virSlider = equalizerViewModel?.virSlider!!
        val bbSlider = equalizerViewModel?.bbSlider!!
        var i = 0
        val slider = intArrayOf(0, 0, 0, 0, 0)
        // Reads bands 0 through 4 into slider. On the sixth pass it builds and stores the preset
        // and returns, so exactly five band values are read.
        while (true) {
            if (i < 5) {
                slider[i] = equalizerViewModel?.getSlider(i)!!
                i++
            } else {
                customPresetEntity = CustomPreset(
                    0,
                    presetName,
                    virSlider,
                    bbSlider,
                    slider,
                    equalizerViewModel?.presetPos!!,
                    equalizerViewModel?.reverbPos!!,
                    equalizerViewModel?.virSwitch!!,
                    equalizerViewModel?.bbSwitch!!,
                    equalizerViewModel?.eqSwitch!!
                )
                equalizerViewModel!!.insert(customPresetEntity)
                dismiss()
                return
            }
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext())
        val view = View.inflate(context, R.layout.fragment_custom, null)
        dialog.setContentView(view)
        (view.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
        this.presetNameEditText = dialog.findViewById(R.id.editTextPresetName)
        this.saveButton = dialog.findViewById(R.id.btnSave)
        this.cancelButton = dialog.findViewById(R.id.cancel_button)
        this.presetNameEditText?.requestFocus()
        this.saveButton?.setOnClickListener {
            // The trim drops leading and trailing spaces and control characters, so a name of only
            // spaces, such as "   ", counts as empty and is refused.
            if (presetNameEditText?.text.toString().trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(context, getString(R.string.error_save_name), Toast.LENGTH_SHORT).show()
            } else {
                savePreset()
                Toast.makeText(context, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
            }
        }
        this.cancelButton?.setOnClickListener { dismiss() }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
