// Stand-in for the AdMost ad SDK's AdMostInitListener: the init callbacks the app implements.
package admost.sdk.listener;

public interface AdMostInitListener {

    void onInitCompleted();

    void onInitFailed(int statusCode);
}
