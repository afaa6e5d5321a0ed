// Stand-in for the AdMost ad SDK's AdMostView (banner): no ad server here, so load() answers with
// onFail(AD_ERROR_NO_FILL), posted on the main thread.
package admost.sdk;

import admost.sdk.base.AdMost;
import admost.sdk.listener.AdMostViewListener;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdMostView {

    private final AdMostViewListener listener;

    /**
     * Activity, zoneId and layout go unused here, unlike the real SDK.
     */
    public AdMostView(Activity activity, String zoneId, AdMostViewListener listener, View layout) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFail(AdMost.AD_ERROR_NO_FILL));
    }
}
