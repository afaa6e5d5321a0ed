/*
 * Hosts the main screen: it applies the stored colour theme, starts the AdMost SDK, and fills a
 * two-page pager whose tabs show theme-tinted icons. The EqualizerViewModel created in loadTheme
 * backs every later step, so loadTheme must run first. Service status from the view model drives
 * starting or stopping ForegroundService, and toolbar buttons open the preset dialogs, the drawer
 * and the purchase screen.
 */
package equalizer.bassbooster.soundbooster.ui.home

import admost.sdk.base.AdMost
import admost.sdk.base.AdMostConfiguration
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import d.f.a.a
import equalizer.bassbooster.soundbooster.R
import app.preset.entity.CustomPreset
import equalizer.bassbooster.soundbooster.data.util.Concept
import equalizer.bassbooster.soundbooster.data.util.gone
import equalizer.bassbooster.soundbooster.service.ForegroundService
import equalizer.bassbooster.soundbooster.ui.dialog.loadpreset.PresetLoadDialog
import equalizer.bassbooster.soundbooster.ui.dialog.savepreset.SaveDialog
import equalizer.bassbooster.soundbooster.ui.eq.EqFragment
import equalizer.bassbooster.soundbooster.ui.purchase.PurchaseActivity
import equalizer.bassbooster.soundbooster.ui.volume.VolumeFragment
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : AppCompatActivity() {

    // Assigned in loadTheme; any use before that call throws because the lateinit is still unset.
    private lateinit var equalizerViewModel: EqualizerViewModel

    private fun clickListener() {
        imgSaveButton.setOnClickListener { showSaveDialog() }
        imgLoadButton.setOnClickListener { showLoadDialog() }

    }

    private fun loadTheme() {
        equalizerViewModel = ViewModelProvider(this).get(EqualizerViewModel::class.java)

        // A value matching no Concept falls through with no setTheme call, leaving the activity's
        // default theme in place.
        when (equalizerViewModel.getIsTheme()) {

            Concept.ConceptOne.value -> setTheme(R.style.ConceptOne)

            Concept.ConceptTwo.value -> setTheme(R.style.ConceptTwo)

            Concept.ConceptThree.value -> setTheme(R.style.ConceptThree)

            Concept.ConceptFour.value -> setTheme(R.style.ConceptFour)

            Concept.ConceptFive.value -> setTheme(R.style.ConceptFive)

            Concept.ConceptSix.value -> setTheme(R.style.ConceptSix)

            Concept.ConceptSeven.value -> setTheme(R.style.ConceptSeven)

            Concept.ConceptEight.value -> setTheme(R.style.ConceptEight)

            Concept.ConceptNine.value -> setTheme(R.style.ConceptNine)

            Concept.ConceptTen.value -> setTheme(R.style.ConceptTen)

        }
    }

    // The foreground service runs only while at least one effect is active.
    private fun serviceChecker() {
        // Stop only when all three switches are off and the loudness slider is zero or below; for
        // example, every switch off with the slider at 0 stops the service, while the same
        // switches with the slider at 5 start it.
        if (!equalizerViewModel.getEqSwitch() &&
            !equalizerViewModel.getBBSwitch() &&
            !equalizerViewModel.getVirSwitch() &&
            equalizerViewModel.getLoudSlider() <= 0
        ) {
            val intent = Intent(this, ForegroundService::class.java)
            intent.action = "equalizer.soundbooster.foregroundservice.action.stopforeground"
            // Both branches use startService, and only the action string tells the service which
            // way to go.
            startService(intent)
        } else {
            val intent = Intent(this, ForegroundService::class.java)
            intent.action = "equalizer.soundbooster.foregroundservice.action.startforeground"
            startService(intent)
        }
    }

    private fun setupAdmost() {
        val builder = AdMostConfiguration.Builder(this, getString(R.string.admost_app_id))
        // Disables the SDK's UI warnings for debuggable builds; the init result only reaches the
        // log through AdMostInitCallback.
        builder.showUIWarningsForDebuggableBuild(false)
        AdMost.getInstance().init(builder.build(), AdMostInitCallback())
    }

    private fun setupDrawer() {
        imgDrawerButton.setOnClickListener {
            when {
                drawerLayout.isDrawerOpen(Gravity.LEFT) -> drawerLayout.closeDrawer(
                    Gravity.LEFT
                )
                else -> drawerLayout.openDrawer(Gravity.LEFT)
            }
        }
    }

    private fun setupTabIcons() {
        val tabIcons = intArrayOf(
            R.drawable.ic_tune_black_24dp,
            R.drawable.ic_volume_black_24dp
        )

        // Index 0 is the equalizer page and 1 the volume page, matching setupViewPager; the safe
        // calls skip a tab that does not exist.
        homeTabs.getTabAt(0)?.setIcon(tabIcons[0])
        homeTabs.getTabAt(1)?.setIcon(tabIcons[1])

        val selectedValue = TypedValue()
        val unselectedValue = TypedValue()

        // Tint colours are read from the current theme, so they follow the style chosen in
        // loadTheme; with resolveRefs true, data holds the final colour value.
        theme.resolveAttribute(
            R.attr.tabsTintSelectedColor, selectedValue, true
        )

        theme.resolveAttribute(
            R.attr.tabsTintUnselectedColor, unselectedValue, true
        )


        val selectedColor = selectedValue.data
        val unselectedColor = unselectedValue.data

        // Starts with tab 0 tinted as selected and tab 1 as unselected, the pager's opening state;
        // the listener added below handles later changes.
        homeTabs.getTabAt(0)?.icon?.setColorFilter(
            selectedColor, PorterDuff.Mode.SRC_IN
        )

        homeTabs.getTabAt(1)?.icon?.setColorFilter(
            unselectedColor, PorterDuff.Mode.SRC_IN
        )

        homeTabs.addOnTabSelectedListener(TabSelectionTinter(selectedColor, unselectedColor))
    }

    private fun setupUI() {
        clickListener()
        // Order matters: the adapter must be set before setupWithViewPager creates the tabs, and
        // icons can only be applied once those tabs exist.
        setupViewPager()
        homeTabs.setupWithViewPager(homeViewPager)
        setupTabIcons()
        a.i(this)
        a.o(this)
        equalizerViewModel.setIsServiceStatus(true)
        // Each emission re-runs serviceChecker against the current settings; the !! throws if the
        // getter returns null.
        equalizerViewModel.getIsServiceStatus()!!.observe(this, { serviceChecker() })


    }

    private fun setupViewPager() {
        // Pages appear in insertion order, so the equalizer fragment is page 0 and the volume
        // fragment page 1.
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(EqFragment())
        adapter.addFragment(VolumeFragment())
        homeViewPager.adapter = adapter
    }

    private fun showLoadDialog() {
        val loadAllPresetsFromDb = equalizerViewModel.allEntry
        // A null allEntry does nothing; otherwise the first emission chooses between a toast for a
        // null or empty list and the preset dialog.
        loadAllPresetsFromDb?.observe(this, object : Observer<List<CustomPreset>> {
            override fun onChanged(it: List<CustomPreset>?) {
                if (it.isNullOrEmpty()) {
                    Toast.makeText(
                        this@HomeActivity,
                        getString(R.string.cannot_delete_preset),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val fragment = PresetLoadDialog()
                    fragment.show(supportFragmentManager, "fragment_alert")
                }
                // Removing the observer after the first callback makes this a one-shot check, so
                // later database changes do not open the dialog again.
                loadAllPresetsFromDb.removeObserver(this)
            }

        })

    }

    private fun showSaveDialog() {
        val fragment = SaveDialog()
        fragment.show(supportFragmentManager, "fragment_alert")
    }

    override fun onBackPressed() {
        // Back closes an open left drawer first and only leaves the activity when the drawer is
        // already closed.
        when {
            drawerLayout.isDrawerOpen(Gravity.LEFT) -> drawerLayout.closeDrawer(
                Gravity.LEFT
            )
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView so the chosen style applies to the
        // inflated layout; it also creates the view model the later setup needs.
        loadTheme()

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home)
        setupAdmost()
        setupUI()
        setupDrawer()

        imgPremiumButton.setOnClickListener {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume so a purchase made in PurchaseActivity hides the button on
        // return; nothing here shows it again.
        if (equalizerViewModel.getIsPurchased()) {
            imgPremiumButton.gone()
        }
    }
}
