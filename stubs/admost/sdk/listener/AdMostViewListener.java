// Stand-in for the AdMost ad SDK's AdMostViewListener: the banner callbacks the app implements.
package admost.sdk.listener;

import android.view.View;

public interface AdMostViewListener {

    void onReady(String network, int index, View adView);

    void onFail(int errorCode);

    void onClick(String network);
}
