/*
 * Robolectric tests of the home screen. Each test opens HomeActivity through helpers such as
 * home() and model() and checks one of these: the saved theme, the tabs, the drawer, the premium
 * button, or the intents sent to the foreground service. The drawer's slide is stepped by hand
 * with slide(). The service test drains the queue of started services so that only the latest
 * request counts.
 */
package equalizer.bassbooster.soundbooster

import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageButton
import equalizer.bassbooster.soundbooster.data.util.Concept
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import equalizer.bassbooster.soundbooster.ui.purchase.PurchaseActivity
import kotlinx.android.synthetic.main.activity_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeActivityTest : AppTest() {

    /**
     * Resolves the attribute through references and returns TypedValue.data, which for a color is
     * the ARGB int, so two themes can be compared by their primary color.
     */
    private fun colorPrimary(theme: android.content.res.Resources.Theme): Int =
        TypedValue().also { theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data

    @Test
    fun appliesTheSavedThemeAndShowsTwoTintedTabs() {
        settings().isTheme = Concept.ConceptSeven.value
        val home = home()
        // The reference theme is built directly from R.style.ConceptSeven, so this passes only if
        // the saved value chose that style.
        assertEquals(colorPrimary(ContextThemeWrapper(app, R.style.ConceptSeven).theme), colorPrimary(home.theme))
        assertEquals(2, home.homeTabs.tabCount)
        for (i in 0..1) assertNotNull(home.homeTabs.getTabAt(i)!!.icon!!.colorFilter)
    }

    /** The drawer slides frame by frame as it is drawn: runs those frames until it settles. */
    private fun slide(home: HomeActivity) = repeat(30) {
        home.drawerLayout.computeScroll()
        // 30 rounds of 50 ms give the slide 1.5 s of looper time, and computeScroll moves the
        // drawer one step per round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    @Test
    fun drawerOpensFromItsButtonAndBackClosesItFirst() {
        val home = home()
        home.imgDrawerButton.performClick()
        slide(home)
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.LEFT))
        home.onBackPressed()
        slide(home)
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.LEFT))
        assertFalse(home.isFinishing)
    }

    @Test
    fun premiumButtonOpensPurchaseAndHidesOncePurchased() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        home.imgPremiumButton.performClick()
        assertEquals(PurchaseActivity::class.java.name, nextActivity()!!.component!!.className)
        model(home).isPurchased = true
        // Pausing and resuming makes the activity read the purchase flag again, so the button
        // hides without the activity being created anew.
        controller.pause().resume()
        assertEquals(View.GONE, home.imgPremiumButton.visibility)
    }

    @Test
    fun serviceFollowsTheEffectsAndLoudness() {
        val home = home()
        val model = model(home)
        fun lastAction(): String? {
            var action: String? = null
            // Drains every queued service start and returns the action of the last one, or null
            // when none was queued.
            while (true) action = (shadowOf(app).nextStartedService ?: return action).action
        }
        model.loudSlider = 0f
        // Discards the service starts queued while Home opened.
        lastAction()
        // Every effect off and no loudness: the service stops.
        model.setIsServiceStatus(false)
        assertEquals("equalizer.soundbooster.foregroundservice.action.stopforeground", lastAction())
        // Loudness alone keeps it running.
        model.loudSlider = 500f
        model.setIsServiceStatus(true)
        assertEquals("equalizer.soundbooster.foregroundservice.action.startforeground", lastAction())
        model.loudSlider = 0f
        // With loudness back at 0, turning the equalizer on with its button is enough to start the
        // service again.
        home.findViewById<AppCompatImageButton>(R.id.btnEqOnOff).performClick()
        assertEquals("equalizer.soundbooster.foregroundservice.action.startforeground", lastAction())
    }
}
