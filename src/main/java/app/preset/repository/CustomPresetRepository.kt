/*
 * Forwards custom preset reads and writes to the DAO, creating the database and DAO lazily on
 * first use.
 */
package app.preset.repository

import android.app.Application
import androidx.lifecycle.LiveData
import app.preset.dao.CustomPresetDao
import app.preset.entity.CustomPreset
import equalizer.bassbooster.soundbooster.db.AppDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CustomPresetRepository(application: Application) {

    /**
     * AppDatabase.getDatabase runs only when dao is first used.
     */
    private val database: Lazy<AppDatabase> = lazy {
        AppDatabase.getDatabase(application)
    }
    private val daoLazy = lazy { database.value.customPresetDao() }
    val dao: CustomPresetDao by daoLazy

    fun delete(preset: CustomPreset) {
        // GlobalScope.launch uses the default dispatcher, so the DAO call runs off the caller's
        // thread and this method returns before the delete finishes.
        GlobalScope.launch {
            dao.delete(preset)
        }
    }

    /**
     * Room runs LiveData queries on its own background thread, so no coroutine is needed here.
     */
    fun getPresets(): LiveData<List<CustomPreset?>> {
        return dao.getPresets()
    }

    fun getPresetNames(): LiveData<List<String?>> {
        return dao.getPresetNames()
    }

    fun insert(preset: CustomPreset) {
        GlobalScope.launch {
            dao.insert(preset)
        }
    }
}
