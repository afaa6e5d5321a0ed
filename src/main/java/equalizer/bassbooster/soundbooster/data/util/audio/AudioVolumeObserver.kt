/*
 * Turns changes anywhere in the system settings into volume reports for one audio stream. start
 * registers one content observer over all system settings on a main-thread handler, and stop
 * removes it, so listener calls arrive on the main thread.
 */
package equalizer.bassbooster.soundbooster.data.util.audio

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings

/** Reports volume changes of one audio stream, watched through the system settings. */
class AudioVolumeObserver(private val context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var observer: ContentObserver? = null

    fun start(audioStreamType: Int, listener: AudioVolumeListener) {
        // Dropping the earlier observer first lets a second start replace the first instead of
        // leaving both reporting.
        stop()
        var last = audioManager.getStreamVolume(audioStreamType)
        observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                val volume = audioManager.getStreamVolume(audioStreamType)
                // Unrelated settings changes arrive here too. Comparing with the last level sent
                // filters them out, so a level of 7 followed by 7 calls nothing.
                if (volume != last) {
                    last = volume
                    listener.onAudioVolumeChanged(volume, audioManager.getStreamMaxVolume(audioStreamType))
                }
            }
        }.also { context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, it) }
    }

    fun stop() {
        observer?.let { context.contentResolver.unregisterContentObserver(it) }
        observer = null
    }
}
