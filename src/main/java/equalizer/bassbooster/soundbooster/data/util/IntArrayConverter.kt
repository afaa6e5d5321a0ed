/*
 * Room converter that stores an IntArray as JSON array text and always reads back exactly five
 * ints.
 */
package equalizer.bassbooster.soundbooster.data.util

import androidx.room.TypeConverter
import com.google.android.gms.common.util.ArrayUtils
import org.json.JSONArray
import org.json.JSONException

class IntArrayConverter {

    @TypeConverter
    fun fromIntArray(value: IntArray?): String{
        return JSONArray(ArrayUtils.toWrapperArray(value).toList()).toString()
    }

    @TypeConverter
    fun toIntArray(value: String?): IntArray{
        // The result always has five slots. Unparsable text, missing entries or non-int entries
        // become 0, and entries past index 4 are dropped; for example, "[3,7]" gives [3,7,0,0,0].
        val intArray = IntArray(5)
        var jsonArray: JSONArray? = null
        try {
            jsonArray = JSONArray(value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        for (i in 0 .. 4){
            try {
                intArray[i] = jsonArray?.getInt(i) ?: 0
            }catch (e: JSONException){
                intArray[i] = 0
            }
        }
        return  intArray
    }
}
