/*
 * Callback run when an interstitial ad fails or is dismissed.
 */
package equalizer.bassbooster.soundbooster.data.util

interface ThemeSelectionListener {
    fun adsLoaded()
}
