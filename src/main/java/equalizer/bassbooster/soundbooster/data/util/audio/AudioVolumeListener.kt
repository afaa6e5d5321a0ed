/*
 * Receives one stream's new volume together with that stream's maximum volume.
 */
package equalizer.bassbooster.soundbooster.data.util.audio

interface AudioVolumeListener {
    fun onAudioVolumeChanged(audioVolume: Int, maxAudioVolume: Int)
}
