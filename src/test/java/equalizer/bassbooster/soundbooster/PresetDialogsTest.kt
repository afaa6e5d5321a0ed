/*
 * Robolectric tests of the save and load bottom sheets for custom presets, run against the app's
 * database. Saving takes the current model values. Loading lists the stored rows by name and
 * applies the tapped one to the knobs and the audio effects, and each row's delete button removes
 * it. Fixture rows are inserted from a joined background thread before Home opens. The sheets are
 * found through ShadowDialog, and their lists are laid out by hand with rows().
 */
package equalizer.bassbooster.soundbooster

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import app.preset.entity.CustomPreset
import equalizer.bassbooster.soundbooster.db.AppDatabase
import equalizer.bassbooster.soundbooster.util.knobview.KnobView
import kotlinx.android.synthetic.main.activity_home.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

class PresetDialogsTest : AppTest() {

    /**
     * The fourth argument is the bass value, which loading shows as 800 on the bass knob and the
     * bass boost. The array holds the five band levels, of which band 1 (-600) is checked. The
     * position 2 later selects Custom in the spinner.
     */
    private fun preset(name: String, bass: Int) =
        CustomPreset(0, name, 200, bass, intArrayOf(-1500, -600, 0, 600, 1500), 2, 1, true, true, true)

    private fun Dialog.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.rv_presetList)
        // Measures and lays the list out on every call, so it creates a child view for each row
        // that fits in 400×800 and the count reflects the adapter's current contents.
        list.measure(0, 0)
        list.layout(0, 0, 400, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.name() = findViewById<TextView>(R.id.tvItemPresetName)
    private fun View.delete() = findViewById<View>(R.id.imgItemDeletePreset).performClick()

    @Test
    fun saveRefusesABlankNameAndStoresTheCurrentValues() {
        val home = home()
        model(home).apply { bbSlider = 300; virSlider = 400; bbSwitch = true; presetPos = 2; reverbPos = 1 }
        home.imgSaveButton.performClick()
        AppHost.idle()
        val sheet = ShadowDialog.getLatestDialog()
        val name = sheet.findViewById<EditText>(R.id.editTextPresetName)
        // A name of only whitespace counts as blank: the save is refused with a toast and the
        // sheet stays open.
        name.setText("   ")
        sheet.findViewById<Button>(R.id.btnSave).performClick()
        assertEquals(app.getString(R.string.error_save_name), ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.isShowing)
        name.setText("Rock")
        sheet.findViewById<Button>(R.id.btnSave).performClick()
        AppHost.idle()
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        assertFalse(sheet.isShowing)
        val saved = AppHost.presets { it.isNotEmpty() }.single()!!
        // The field order follows the model values set above: virSlider 400 is third, bbSlider 300
        // fourth, presetPos 2 sixth and reverbPos 1 seventh. Of the three flags only the middle
        // one, from bbSwitch, is true. The id is copied from the saved row, so any id the database
        // assigned is accepted.
        assertEquals(CustomPreset(saved.id, "Rock", 400, 300, saved.slider, 2, 1, false, true, false), saved)
        // The band levels were never changed in this test, so all five are stored as 0.
        assertArrayEquals(intArrayOf(0, 0, 0, 0, 0), saved.slider)
    }

    @Test
    fun loadWithNoPresetsSaysSo() {
        home().imgLoadButton.performClick()
        // With no rows stored, the load button shows the toast from R.string.cannot_delete_preset
        // instead of opening a sheet.
        AppHost.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.cannot_delete_preset) }
    }

    @Test
    fun loadListsPresetsByNameAppliesOneAndDeletesThem() {
        val dao = AppDatabase.getDatabase(app).customPresetDao()
        thread { dao.insert(preset("Vocal", 900)); dao.insert(preset("Bass", 800)) }.join()
        val home = home()
        home.imgLoadButton.performClick()
        AppHost.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        AppHost.await { sheet.rows().size == 2 }
        // Vocal was inserted first but Bass is listed first, so the order comes from the names.
        assertEquals(listOf("Bass", "Vocal"), sheet.rows().map { it.name().text.toString() })
        sheet.rows()[0].name().performClick()
        AppHost.idle()
        assertFalse(sheet.isShowing)
        assertEquals(800, home.findViewById<KnobView>(R.id.bassSeekBar).progress)
        // Applying a row also reaches the audio effects: bass boost strength 800, the equalizer
        // enabled, and band 1 set to the row's -600.
        assertEquals(800, EffectInstance.getOrCreateBassBoost()!!.roundedStrength.toInt())
        assertTrue(equalizer.enabled)
        assertEquals(-600, equalizer.getBandLevel(1).toInt())

        home.imgLoadButton.performClick()
        // Each load opens a new dialog, so the wait is for one other than the first sheet.
        AppHost.await { ShadowDialog.getLatestDialog() !== sheet && ShadowDialog.getLatestDialog().isShowing }
        val again = ShadowDialog.getLatestDialog()
        AppHost.await { again.rows().size == 2 }
        again.rows()[1].delete()
        // Deleting the second row, Vocal, removes it from storage; only then does the list shrink
        // to one row.
        assertEquals(listOf("Bass"), AppHost.presets { it.size == 1 }.map { it!!.presetName })
        AppHost.await { again.rows().size == 1 }
        again.rows()[0].delete()
        // Deleting the last row closes the sheet.
        AppHost.await { !again.isShowing }
    }

    @Test
    fun aPresetLoadedWhileTheTabsAreDetachedShowsWhenTheyComeBack() {
        val dao = AppDatabase.getDatabase(app).customPresetDao()
        thread { dao.insert(preset("Bass", 800)) }.join()
        val home = home()
        val manager = home.supportFragmentManager
        val tabs = manager.fragments.toList()
        // As a pager does with a page it lets go: the fragment stays, its view goes.
        tabs.forEach { manager.beginTransaction().detach(it).commitNow() }
        home.imgLoadButton.performClick()
        AppHost.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        AppHost.await { sheet.rows().size == 1 }
        sheet.rows()[0].name().performClick()
        // Reattaching recreates the views, which must show a preset that was loaded while no view
        // existed.
        tabs.forEach { manager.beginTransaction().attach(it).commitNow() }
        AppHost.idle()
        val spinner = home.findViewById<AppCompatSpinner>(R.id.spnPresets)
        // The row's position 2 selects Custom, the third spinner item.
        assertEquals(listOf("Normal", "Rock", "Custom"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertEquals("Custom", spinner.selectedItem)
        assertEquals(800, home.findViewById<KnobView>(R.id.bassSeekBar).progress)
        assertEquals(-600, equalizer.getBandLevel(1).toInt())
    }
}
