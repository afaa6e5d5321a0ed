/*
 * Shows each CustomPreset's name in a row and forwards taps on the name and on the delete icon to
 * one PresetClickListener. The listener must be set through setOnPresetClickListener before the
 * RecyclerView creates its first row. Otherwise onCreateViewHolder reads the lateinit field and
 * throws.
 */
package equalizer.bassbooster.soundbooster.ui.dialog.loadpreset

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.preset.entity.CustomPreset
import equalizer.bassbooster.soundbooster.R

class PresetLoadAdapter(private val presetList: List<CustomPreset?>) :
    RecyclerView.Adapter<PresetLoadAdapter.ModelViewHolder>() {

    override fun getItemCount(): Int {
        return presetList.size
    }
    private lateinit var onPresetClickListener: PresetClickListener

    /**
     * Both callbacks receive the row's preset as it is, which may be null because the list allows
     * null entries.
     */
    interface PresetClickListener{
        fun onPresetClick(preset: CustomPreset?)
        fun onDeleteClick(preset: CustomPreset?)
    }

    fun setOnPresetClickListener(onPresetClickListener: PresetClickListener) {
        this.onPresetClickListener =onPresetClickListener
    }

    override fun onBindViewHolder(holder: ModelViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.bindItems(presetList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
        val inflatedView =
            LayoutInflater.from(parent.context).inflate(R.layout.row_preset_load, parent, false)
        return ModelViewHolder(inflatedView,onPresetClickListener)
    }

    class ModelViewHolder(view: View, private val onPresetClickListener: PresetClickListener) :
        RecyclerView.ViewHolder(view) {

        private val presetName: AppCompatTextView = view.findViewById(R.id.tvItemPresetName)
        private val deletePreset: AppCompatImageView = view.findViewById(R.id.imgItemDeletePreset)

        /**
         * Listeners are attached again on every bind, so a recycled holder reports the preset it
         * now shows rather than the one it held before; a null preset shows an empty name.
         */
        fun bindItems(preset: CustomPreset?) {

            presetName.setOnClickListener {
                onPresetClickListener.onPresetClick(preset)
            }
            deletePreset.setOnClickListener {
                onPresetClickListener.onDeleteClick(preset)
            }
            presetName.text = preset?.presetName
        }
    }
}
