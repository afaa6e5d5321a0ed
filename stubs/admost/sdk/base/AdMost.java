// Stand-in for the AdMost ad SDK's entry point: no ad server here, so init only reports completion
// and every ad request is answered with AD_ERROR_NO_FILL.
package admost.sdk.base;

import admost.sdk.listener.AdMostInitListener;

public final class AdMost {

    public static final int AD_ERROR_NO_FILL = 400;

    private static final AdMost INSTANCE = new AdMost();

    public static AdMost getInstance() {
        return INSTANCE;
    }

    public void init(AdMostConfiguration configuration, AdMostInitListener listener) {
        // Completes at once and never calls onInitFailed, which the real SDK can.
        listener.onInitCompleted();
    }
}
