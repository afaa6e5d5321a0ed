/*
 * Shows a two-column grid of ten theme previews, saves the one the user taps and then opens the
 * home screen. onCreate sets up the ad container and banner, then the back button, then the list.
 * getData must run after equalizerViewModel is created, because it reads the current theme from
 * it. A tap reaches onThemesClick through the adapter's listener and saves the theme number in the
 * view model. It then either opens HomeActivity at once or shows a progress bar and waits for
 * adsLoaded.
 */
package equalizer.bassbooster.soundbooster.ui.theme

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.data.util.AdsManager
import equalizer.bassbooster.soundbooster.data.util.Concept
import equalizer.bassbooster.soundbooster.data.util.ThemeSelectionListener
import equalizer.bassbooster.soundbooster.data.util.gone
import equalizer.bassbooster.soundbooster.data.util.isNetworkConnected
import equalizer.bassbooster.soundbooster.data.util.visible
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel
import equalizer.themes.model.ThemesInformation
import java.util.ArrayList

class SelectThemeActivity : AppCompatActivity(), ThemesAdapter.ThemeClickListener,
  ThemeSelectionListener {

  private lateinit var mFirebaseAnalytics: FirebaseAnalytics
  /**
   * Filled once in getData and handed to ThemesAdapter; it is not changed afterwards, so the
   * adapter is never notified of changes.
   */
  private val themeList = ArrayList<ThemesInformation>()
  private lateinit var adapter: ThemesAdapter
  private lateinit var equalizerViewModel: EqualizerViewModel


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_select_theme)
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    //Ads
    val rlAds = findViewById<RelativeLayout>(R.id.rvAdsContainer)
    // This runs before loadBanner and before any interstitial load on tap; the non-null assertion
    // throws if the layout lacks the container.
    AdsManager.init(this, rlAds!!)

    equalizerViewModel =
      ViewModelProvider(this)[EqualizerViewModel::class.java]

    //Ads Load
    AdsManager.loadBanner()

    previousPage()
    getData()
  }

  /*-------------------------------------------------------------------Get Themes List--------------------------------------------------------------*/
  private fun getData() {
    // The current theme number is given to every entry as its selected value, so the adapter can
    // mark the entry whose number matches.
    val isTheme = equalizerViewModel.isTheme
    themeList.add(ThemesInformation(R.drawable.concept_one, Concept.ConceptOne.value, isTheme))
    themeList.add(ThemesInformation(R.drawable.concept_two, Concept.ConceptTwo.value, isTheme))
    themeList.add(
      ThemesInformation(
        R.drawable.concept_three_three,
        Concept.ConceptThree.value,
        isTheme
      )
    )
    themeList.add(ThemesInformation(R.drawable.concept_four, Concept.ConceptFour.value, isTheme))
    themeList.add(
      ThemesInformation(
        R.drawable.concept_five,
        Concept.ConceptFive.value,
        isTheme
      )
    )
    themeList.add(ThemesInformation(R.drawable.concept_six, Concept.ConceptSix.value, isTheme))
    themeList.add(
      ThemesInformation(
        R.drawable.concept_seven,
        Concept.ConceptSeven.value,
        isTheme
      )
    )
    themeList.add(ThemesInformation(R.drawable.concept_eight, Concept.ConceptEight.value, isTheme))
    themeList.add(
      ThemesInformation(
        R.drawable.concept_nine,
        Concept.ConceptNine.value,
        isTheme
      )
    )
    themeList.add(ThemesInformation(R.drawable.concept_ten, Concept.ConceptTen.value, isTheme))

    // The listener must be set before the RecyclerView creates holders, because each holder
    // captures it when it is constructed.
    adapter = ThemesAdapter(themeList)
    adapter.onThemesClickListener = this
    val layoutManager = GridLayoutManager(this, 2)
    findViewById<RecyclerView>(R.id.rvItemThemesList)?.layoutManager = layoutManager
    findViewById<RecyclerView>(R.id.rvItemThemesList)!!.adapter = adapter

  }

  /*----------------------------------------------------Previous Page Open Method----------------------------------------------------------*/
  private fun previousPage() {
    findViewById<AppCompatImageButton>(R.id.imgPreviousPageButton)!!.setOnClickListener {
      onBackPressed()
    }
  }

  /*-----------------------------------------Try To Open App with And Without Connection------------------------------------------------*/
  private fun tryOpenApp() {
    findViewById<ProgressBar>(R.id.progressBarSelectTheme)!!.gone()
    val newIntent = Intent(this, HomeActivity::class.java)
    // TaskStackBuilder starts HomeActivity as the root of a new, cleared task, so this screen is
    // not left beneath it.
    TaskStackBuilder.create(this)
      .addNextIntent(newIntent)
      .startActivities()
  }

  private fun tryOpenAppWithoutInternet(themeNo: Int) {
    // The choice is stored before branching, so every path, including the delayed ad path, leaves
    // it in the view model.
    equalizerViewModel.isTheme = themeNo
    when (isNetworkConnected()) {

      true -> {

        findViewById<ProgressBar>(R.id.progressBarSelectTheme)!!.visible()

        // An interstitial is requested only when online, isShowAds and isAppUpdate are true and
        // isPurchased is false. For example, online with isPurchased true opens home at once. On
        // the ad path nothing navigates here, and the progress bar stays visible until adsLoaded
        // runs.
        if (equalizerViewModel.isShowAds) {
          if (equalizerViewModel.isAppUpdate) {
            if (!equalizerViewModel.isPurchased) {
              AdsManager.loadInterstitial()
            } else {
              tryOpenApp()
            }
          } else {
            tryOpenApp()
          }
        } else {
          tryOpenApp()
        }
      }
      else -> {
        tryOpenApp()
      }
    }
  }

  /*---------------------------------------------------Ads Manager Interface Method---------------------------------------------------*/
  override fun adsLoaded() {
    // Continues the interstitial path by hiding the progress bar and opening the home screen.
    tryOpenApp()
  }

  /*---------------------------------------------------------Theme Adapter Click Listener-----------------------------------------------------------*/
  override fun onThemesClick(themes: ThemesInformation) {
    tryOpenAppWithoutInternet(themes.themeNo)
  }
}
