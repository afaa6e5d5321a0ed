/*
 * Room data access for the custom_preset table; both reads are observable LiveData queries sorted
 * by preset name.
 */
package app.preset.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.preset.entity.CustomPreset

@Dao
interface CustomPresetDao {

    /**
     * A preset whose primary key matches an existing row overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(preset: CustomPreset)

    @Delete
    fun delete(preset: CustomPreset)

    @Query("SELECT preset_name FROM custom_preset ORDER BY preset_name ASC")
    fun getPresetNames(): LiveData<List<String?>>

    @Query("SELECT * FROM custom_preset ORDER BY preset_name ASC")
    fun getPresets(): LiveData<List<CustomPreset?>>
}
