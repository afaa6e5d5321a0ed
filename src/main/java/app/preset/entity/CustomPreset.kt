/*
 * Room entity holding one saved custom preset: its name, the slider and switch settings, and the
 * selected positions.
 */
package app.preset.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "custom_preset")
data class CustomPreset(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "preset_name") var presetName: String?,
    @ColumnInfo(name = "vir_slider") var virSlider: Int?,
    @ColumnInfo(name = "bb_slider") var bbSlider: Int?,
    @ColumnInfo(name = "slider") var slider: IntArray?,
    @ColumnInfo(name = "preset_pos") var presetPos: Int?,
    @ColumnInfo(name = "reverb_pos") var reverbPos: Int?,
    @ColumnInfo(name = "vir_switch") var virSwitch: Boolean?,
    @ColumnInfo(name = "bb_switch") var bbSwitch: Boolean?,
    @ColumnInfo(name = "eq_switch") var eqSwitch: Boolean?
)
