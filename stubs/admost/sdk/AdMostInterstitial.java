// Stand-in for the AdMost ad SDK's AdMostInterstitial: no ad server here, so refreshAd() answers
// with onFail(AD_ERROR_NO_FILL), posted on the main thread; nothing ever loads or shows.
package admost.sdk;

import admost.sdk.base.AdMost;
import admost.sdk.listener.AdMostAdListener;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdMostInterstitial {

    private final AdMostAdListener listener;

    /**
     * Activity and zoneId go unused here; the real SDK requests its ad for that zone.
     */
    public AdMostInterstitial(Activity activity, String zoneId, AdMostAdListener listener) {
        this.listener = listener;
    }

    public void refreshAd(boolean autoShow) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFail(AdMost.AD_ERROR_NO_FILL));
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
