/*
 * Bottom sheet that lists the saved presets and lets the user apply or delete one. It shares
 * EqualizerViewModel with its host activity, so values pushed on a tap reach the activity. Each
 * emission from getAllEntry replaces the adapter with a new one built from the new list. Applying
 * a preset closes the sheet, and deleting closes it once the stored list is empty.
 */
package equalizer.bassbooster.soundbooster.ui.dialog.loadpreset

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel
import app.preset.entity.CustomPreset

class PresetLoadDialog: DialogFragment(),PresetLoadAdapter.PresetClickListener {
    /**
     * adapter is always set by the time this runs, because only an adapter row can call it; each
     * call registers one more observer on this fragment that closes the sheet when the list comes
     * back null or empty.
     */
    override fun onDeleteClick(preset: CustomPreset?) {
        equalizerViewModel.delete(preset)
        adapter.notifyDataSetChanged()

        equalizerViewModel.getAllEntry()?.observe(this, Observer{
            if (it.isNullOrEmpty()){
                dismiss()
            }
        })
    }

    override fun onPresetClick(preset: CustomPreset?) {
            // Every field except reverbPos must be non-null, or the !! throws; reverbPos falls
            // back to 0. The slider array needs at least five values, at indices 0 to 4, and the
            // clicked flag is raised only after all of them are pushed.
            equalizerViewModel.setVirSlider(preset?.virSlider!!)
        equalizerViewModel.setBBSlider(preset.bbSlider!!)
        for (i in 0..4) {
            equalizerViewModel.setSlider(preset.slider!![i], i)
        }
            equalizerViewModel.setBBSwitch(preset.bbSwitch!!)
            equalizerViewModel.setVirSwitch(preset.virSwitch!!)
        equalizerViewModel.setEqSwitch(preset.eqSwitch!!)
            equalizerViewModel.setPresetPos(preset.presetPos!!)
            equalizerViewModel.setReverbPos(preset.reverbPos ?: 0)
            equalizerViewModel.setIsPresetClicked(true)
            dismiss()
    }

    private var presetListRecyclerView: RecyclerView? = null
    private var closeButton: AppCompatTextView?=null
    private lateinit var equalizerViewModel: EqualizerViewModel
    private lateinit var adapter : PresetLoadAdapter

    @SuppressLint("ResourceType")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mDialog = BottomSheetDialog(requireContext())
        val contentView = View.inflate(context, R.layout.load_preset_bottom_sheet, null)
        mDialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        equalizerViewModel = ViewModelProvider(requireActivity()).get(
            EqualizerViewModel::class.java)

        presetListRecyclerView = mDialog.findViewById(R.id.rv_presetList)
        closeButton = mDialog.findViewById(R.id.tv_closeLoadPreset)

        presetListRecyclerView?.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )

        equalizerViewModel.getAllEntry()?.observe(this,Observer{
            adapter = PresetLoadAdapter(it)
            adapter.setOnPresetClickListener(this)
            presetListRecyclerView?.adapter = adapter
        })

        closeButton?.setOnClickListener {
            this.dismiss()
        }

        return mDialog
    }
}
