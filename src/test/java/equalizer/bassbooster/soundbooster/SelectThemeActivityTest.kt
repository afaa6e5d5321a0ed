/*
 * Robolectric tests of the theme picker. open() starts SelectThemeActivity and lays its list out
 * by hand so that every item has a view holder, and tap() clicks an item's image. Tapping saves
 * the theme to settings and opens Home: at once without ads, and with ads only after the
 * interstitial ends or fails.
 */
package equalizer.bassbooster.soundbooster

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import equalizer.bassbooster.soundbooster.data.util.Concept
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import equalizer.bassbooster.soundbooster.ui.theme.SelectThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class SelectThemeActivityTest : AppTest() {

    private fun open(): RecyclerView {
        val themes = Robolectric.buildActivity(SelectThemeActivity::class.java).setup().get()
        AppHost.idle()
        // The 400×4000 box holds all ten items in two columns. findViewHolderForAdapterPosition
        // gives null for an item that was not laid out.
        return themes.findViewById<RecyclerView>(R.id.rvItemThemesList).apply { measure(0, 0); layout(0, 0, 400, 4000) }
    }

    private fun RecyclerView.tap(position: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.imgThemeImage).performClick()

    @Test
    fun twoColumnGridOfTheTenThemesMarksTheCurrentOne() {
        settings().isTheme = Concept.ConceptFour.value
        val list = open()
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(10, list.adapter!!.itemCount)
        val marked = (0 until 10).filter {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.rvSelectedTheme).visibility == View.VISIBLE
        }
        // Saved ConceptFour marks position 3 alone. Since tap(6) gives ConceptSeven and tap(1)
        // gives ConceptTwo, positions run one behind the Concept numbering.
        assertEquals(listOf(3), marked)
    }

    @Test
    fun tappingAThemeSavesItAndReopensHome() {
        open().tap(6)
        assertEquals(Concept.ConceptSeven.value, settings().isTheme)
        assertEquals(HomeActivity::class.java.name, nextActivity()!!.component!!.className)
    }

    @Test
    fun withAdsHomeReopensOnceTheInterstitialEndsOrFails() {
        settings().apply { isShowAds = true; isAppUpdate = true }
        val list = open()
        list.tap(1)
        assertNull(nextActivity())
        val progress = (list.context as SelectThemeActivity).findViewById<ProgressBar>(R.id.progressBarSelectTheme)
        assertEquals(View.VISIBLE, progress.visibility)
        AppHost.idle()
        assertEquals(HomeActivity::class.java.name, nextActivity()!!.component!!.className)
        assertEquals(Concept.ConceptTwo.value, settings().isTheme)
    }
}
