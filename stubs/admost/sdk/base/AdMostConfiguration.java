// Stand-in for the AdMost ad SDK's AdMostConfiguration: no ad server here, so the settings are
// accepted and not kept.
package admost.sdk.base;

import android.app.Activity;

public final class AdMostConfiguration {

    public static final class Builder {

        public Builder(Activity activity, String appId) {
        }

        public Builder showUIWarningsForDebuggableBuild(boolean show) {
            return this;
        }

        public AdMostConfiguration build() {
            return new AdMostConfiguration();
        }
    }
}
