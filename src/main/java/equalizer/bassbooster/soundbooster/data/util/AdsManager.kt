/*
 * Loads a banner ad and an interstitial ad through the AdMost SDK for the current activity, but
 * only when the view-model flags and connectivity allow it. init must run before either load call.
 * It stores the activity, the banner container and that activity's EqualizerViewModel in companion
 * fields that both listeners share. A loaded banner is placed into the stored container, and a
 * ready interstitial is shown at once. When the activity is a SelectThemeActivity, an interstitial
 * failure or dismissal calls adsLoaded on it so the theme screen can go on.
 */
package equalizer.bassbooster.soundbooster.data.util

import admost.sdk.AdMostInterstitial
import admost.sdk.AdMostView
import admost.sdk.listener.AdMostAdListener
import admost.sdk.listener.AdMostViewListener
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.ui.theme.SelectThemeActivity
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel

class AdsManager {

    companion object {

        /**
         * Each init call overwrites these fields, so the listeners always act on whichever
         * activity called init last.
         */
        lateinit var appcompatActivity: AppCompatActivity
        lateinit var rvAdViewContainer: RelativeLayout
        lateinit var equalizerViewModel: EqualizerViewModel
        private lateinit var interstitial: AdMostInterstitial
        /**
         * Set only when init receives a SelectThemeActivity; the interstitial listener checks for
         * that same type before reading it.
         */
        lateinit var iSelectTheme: ThemeSelectionListener

        fun init(activity: AppCompatActivity, layout: RelativeLayout) {
            this.appcompatActivity = activity
            this.rvAdViewContainer = layout
            // The view model is scoped to the activity, so the flags read by the loaders come from
            // that activity's instance.
            this.equalizerViewModel = ViewModelProvider(activity).get(EqualizerViewModel::class.java)
            if (activity is SelectThemeActivity){
                iSelectTheme = activity
            }
        }

        fun loadBanner() {
            // A banner is requested only when ads are on, isAppUpdate is true, a network is
            // connected and nothing is purchased.
            if (equalizerViewModel.isShowAds) {
                if (equalizerViewModel.isAppUpdate) {
                    if (appcompatActivity.isNetworkConnected()) {
                        if (!equalizerViewModel.isPurchased) {
                            val listener = BannerAdListener()
                            // The view is not kept here; it reaches the screen only through
                            // BannerAdListener.onReady.
                            AdMostView(appcompatActivity, appcompatActivity.getString(R.string.banner_ad), listener, null).load()
                        }
                    }
                }
            }
        }

        fun loadInterstitial() {
            if (equalizerViewModel.isShowAds) {
                if (equalizerViewModel.isAppUpdate) {
                    if (appcompatActivity.isNetworkConnected()) {
                        if (!equalizerViewModel.isPurchased) {
                            val listener = InterstitialAdListener()
                            // Each call replaces the stored interstitial, so onReady checks and
                            // shows the newest one.
                            interstitial = AdMostInterstitial(appcompatActivity, appcompatActivity.getString(R.string.interstitial_ad), listener)
                            interstitial.refreshAd(false)
                        }
                    }
                }
            }
        }

        private class BannerAdListener : AdMostViewListener {

            override fun onFail(errorCode: Int) {
                logMessage("errorCode :  " + errorCode)
            }

            override fun onReady(network: String, index: Int, adView: View) {
                logMessage("onReady : " + network + " - " + index)
                // Clearing the container keeps one banner at a time, and detaching adView from any
                // earlier parent avoids addView rejecting a view that already has one.
                rvAdViewContainer.removeAllViews()
                if (adView.parent != null && adView.parent is ViewGroup) {
                    (adView.parent as ViewGroup).removeAllViews()
                }
                rvAdViewContainer.addView(adView)

            }

            override fun onClick(network: String) {
            }
        }

        private class InterstitialAdListener : AdMostAdListener {

            override fun onFail(errorCode: Int) {
                logMessage("Ads_Status_Interstitial_onFail")
                // A failure also releases the theme screen, so it does not wait on an ad that
                // never arrives.
                if (appcompatActivity is SelectThemeActivity){
                    iSelectTheme.adsLoaded()
                }
            }

            override fun onClicked(s: String) {
                logMessage("Ads_Status_Interstitial_onClicked")
            }

            override fun onComplete(s: String) {
                logMessage("Ads_Status_Interstitial_onComplete")
            }

            override fun onDismiss(message: String) {
                logMessage("Ads_Status_Interstitial_onDismiss")
                if (appcompatActivity is SelectThemeActivity){
                    iSelectTheme.adsLoaded()
                }
            }

            override fun onReady(network: String, index: Int) {
                logMessage("Ads_Status_Interstitial_onReady - $network")
                // The ad is shown as soon as it is ready rather than held for later.
                if (interstitial.isLoaded) {
                    interstitial.show()
                }
            }

            override fun onShown(network: String) {
                logMessage("Ads_Status_Interstitial_onShown - $network")
            }

            override fun onStatusChanged(status: Int) {
                logMessage("Ads_Status_Interstitial_onStatusChanged")
            }
        }

    }

}
