/*
 * Room database holding a single table of CustomPreset rows in the file named custom_preset; its
 * int array values go through IntArrayConverter.
 */
package equalizer.bassbooster.soundbooster.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.preset.dao.CustomPresetDao
import app.preset.entity.CustomPreset
import equalizer.bassbooster.soundbooster.data.util.IntArrayConverter

@Database(entities = [CustomPreset::class],  version = 1)
@TypeConverters(IntArrayConverter::class)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Synchronized, so concurrent first calls build only one database; the singleton holds the
         * application context, so it keeps no activity alive.
         */
        @Synchronized
        fun getDatabase(context: Context): AppDatabase {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "custom_preset").build()
            }
            return INSTANCE!!
        }

    }
    abstract fun customPresetDao() : CustomPresetDao
}
