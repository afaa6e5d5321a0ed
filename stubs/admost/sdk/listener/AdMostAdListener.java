// Stand-in for the AdMost ad SDK's AdMostAdListener: the interstitial callbacks the app implements.
package admost.sdk.listener;

public interface AdMostAdListener {

    void onReady(String network, int index);

    void onFail(int errorCode);

    void onDismiss(String message);

    void onComplete(String network);

    void onShown(String network);

    void onClicked(String network);

    void onStatusChanged(int status);
}
