/*
 * Tests of preset storage below the screens. One test runs CustomPresetRepository against the app
 * database. The other runs IntArrayConverter, which writes the five band levels as JSON text and
 * reads them back as exactly five values.
 */
package equalizer.bassbooster.soundbooster

import app.preset.entity.CustomPreset
import app.preset.repository.CustomPresetRepository
import equalizer.bassbooster.soundbooster.data.util.IntArrayConverter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class PresetStorageTest : AppTest() {

    @Test
    fun repositoryInsertsListsByNameAndDeletes() {
        val repository = CustomPresetRepository(app)
        val levels = intArrayOf(-1500, -300, 0, 700, 1500)
        for (name in listOf("Pop", "Jazz", "Rock")) repository.insert(CustomPreset(0, name, 1, 2, levels, 3, 4, true, false, true))
        val rows = AppHost.presets { it.size == 3 }
        // Pop, Jazz and Rock were inserted in that order and are read back sorted by name.
        assertEquals(listOf("Jazz", "Pop", "Rock"), rows.map { it!!.presetName })
        assertArrayEquals(levels, rows[0]!!.slider)
        // rows[1] is Pop in that sorted order.
        repository.delete(rows[1]!!)
        assertEquals(listOf("Jazz", "Rock"), AppHost.presets { it.size == 2 }.map { it!!.presetName })
        var names: List<String?>? = null
        // observeForever needs no lifecycle owner. The wait ends once the LiveData carries the
        // names left after the delete.
        repository.getPresetNames().observeForever { names = it }
        AppHost.await { names == listOf("Jazz", "Rock") }
    }

    @Test
    fun bandLevelsAreStoredAsJsonAndReadBackAsFiveValues() {
        val converter = IntArrayConverter()
        assertEquals("[1,-2,3,400,-1500]", converter.fromIntArray(intArrayOf(1, -2, 3, 400, -1500)))
        assertArrayEquals(intArrayOf(1, -2, 3, 400, -1500), converter.toIntArray("[1,-2,3,400,-1500]"))
        // A short array is padded with 0, so [3,7] gives 3,7,0,0,0; a long one keeps only its
        // first five values.
        assertArrayEquals(intArrayOf(3, 7, 0, 0, 0), converter.toIntArray("[3,7]"))
        assertArrayEquals(intArrayOf(1, 2, 3, 4, 5), converter.toIntArray("[1,2,3,4,5,6,7]"))
        // Text that is not JSON gives five zeros. An entry that is not a number becomes 0 in its
        // place, as "x" does at index 0.
        assertArrayEquals(intArrayOf(0, 0, 0, 0, 0), converter.toIntArray("not json"))
        assertArrayEquals(intArrayOf(0, 9, 0, 0, 0), converter.toIntArray("[\"x\",9]"))
    }
}
