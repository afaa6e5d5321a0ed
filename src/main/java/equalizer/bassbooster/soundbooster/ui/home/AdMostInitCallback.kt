/*
 * Receives the result of AdMost SDK initialization and only logs it, putting the failure status
 * code into the message.
 */
package equalizer.bassbooster.soundbooster.ui.home

import admost.sdk.listener.AdMostInitListener
import equalizer.bassbooster.soundbooster.data.util.logMessage

class AdMostInitCallback : AdMostInitListener {

    override fun onInitCompleted() {
        logMessage("AdMost onInitCompleted")
    }

    override fun onInitFailed(statusCode: Int) {
        logMessage("AdMost onInitFailed: status code $statusCode")
    }
}
