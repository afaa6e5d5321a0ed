/*
 * Shows the launch screen while Firebase Remote Config is fetched, copies the ad and update
 * settings it carries into EqualizerViewModel, and then hands over to HomeActivity. onCreate
 * applies the theme, gets the view model and calls setupRemoteConfig, which sets the fetch
 * interval and defaults before getData starts fetchAndActivate. The completion listener parses a
 * JSON object out of the AdsSettings string, pushes its values into the view model and opens
 * HomeActivity. A failed fetch opens HomeActivity straight away, so both paths end the splash.
 */
package equalizer.bassbooster.soundbooster.ui.splash

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel

import equalizer.bassbooster.soundbooster.data.util.gone
import equalizer.bassbooster.soundbooster.data.util.isNetworkConnected
import equalizer.bassbooster.soundbooster.data.util.logDebug
import equalizer.bassbooster.soundbooster.data.util.visible

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    private lateinit var remoteConfig: FirebaseRemoteConfig

    /**
     * Minimum fetch interval in seconds: 3600 means a cached config younger than one hour is
     * reused instead of being fetched again.
     */
    private var cacheExpiration: Long = 3600L

    private lateinit var equalizerViewModel: EqualizerViewModel

    private val REMOTE_CONFIG_APP_SETTINGS = "AdsSettings"
    private val REMOTE_CONFIG_IS_APP_VERSION = "IsAppVersion"
    private val REMOTE_CONFIG_IS_APP_UPDATE = "IsAppUpdated"
    private val REMOTE_CONFIG_IS_SHOW_ADS = "IsShowAds"
    private val REMOTE_CONFIG_IS_CLICK_SHOW_ADS = "IsClickShowAds"

    private fun getData() {
        this.remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val json = remoteConfig.getString(REMOTE_CONFIG_APP_SETTINGS)
                    // Keeps only the text from the first opening brace through the last closing
                    // brace, so characters around the JSON object are dropped before parsing.
                    val jsonObject = JSONObject(json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1))

                    val isAppVersion = jsonObject.getString(REMOTE_CONFIG_IS_APP_VERSION)
                    val isAppUpdate = jsonObject.getBoolean(REMOTE_CONFIG_IS_APP_UPDATE)
                    val isShowAds = jsonObject.getBoolean(REMOTE_CONFIG_IS_SHOW_ADS)
                    val isClickShowAds = jsonObject.getInt(REMOTE_CONFIG_IS_CLICK_SHOW_ADS)

                    logDebug("IsAppVersion: $isAppVersion")
                    logDebug("IsShowAds: $isShowAds")
                    logDebug("IsClickShowAds: $isClickShowAds")
                    logDebug("IsAppUpdate:${isShowAdsWithUpdate(isAppVersion, isAppUpdate)}")

                    equalizerViewModel.setIsShowAds(isShowAds); equalizerViewModel.setIsShowAdsClickCount(isClickShowAds)
                    isShowAdsWithUpdate(isAppVersion, isAppUpdate)?.let {
                        equalizerViewModel.setIsAppUpdate(it)
                    }

                    openHomeActivity()
                } else {
                    openHomeActivity()
                }
            }
    }


    /**
     * Compares the installed versionName with the remote version. With installed "1.2" and remote
     * "1.2" it returns the remote isAppUpdate value, while installed "1.1" returns true whatever
     * the flag says.
     */
    private fun isShowAdsWithUpdate(isAppVersion: String, isAppUpdate: Boolean?): Boolean? =
        if(packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName == isAppVersion) isAppUpdate else true


    private fun openHomeActivity() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    private fun setupRemoteConfig() {
        remoteConfig = Firebase.remoteConfig
        val configSettings: FirebaseRemoteConfigSettings = remoteConfigSettings { setMinimumFetchIntervalInSeconds(cacheExpiration) }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.default_config)
        getData()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the layout is inflated with
        // it.
        setTheme(R.style.Theme_Equalizer)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        equalizerViewModel = ViewModelProvider(this).get(EqualizerViewModel::class.java)

        setupRemoteConfig()

        // Without a network the static app icon replaces the animation; navigation still happens
        // from the fetch callback.
        if(!isNetworkConnected()){
            findViewById<View>(R.id.llAppIcon).visible()
            findViewById<View>(R.id.animationView).gone()
        }

    }

}
