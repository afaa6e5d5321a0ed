/*
 * Acts as the application object and keeps one process-wide audio effect of each kind, plus the
 * AudioManager, in companion fields, so every caller shares the same objects. Each getOrCreate
 * method builds its object on the first call and returns the cached one after that. If a
 * constructor throws, the field stays null, that call returns null and the next call tries again.
 * The AudioManager is looked up through the application context, which comes from the instance
 * stored when the object is constructed.
 */
package equalizer.bassbooster.soundbooster

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import com.google.firebase.analytics.FirebaseAnalytics

class EffectInstance : Application() {
    private val TAG = "EffectInstance"

    /**
     * Runs when the system constructs the application, before onCreate, so getAppContext works
     * from then on; calling it earlier throws through the !! on a null instance.
     */
    init {
        instance = this
    }

    companion object {
        private var instance: EffectInstance? = null
        private var audioManager: AudioManager? = null
        private var equalizer: Equalizer? = null
        private var bassBoost: BassBoost? = null
        private var loudnessEnhancer: LoudnessEnhancer? = null
        private var presetReverb: PresetReverb? = null
        private var virtualizer: Virtualizer? = null
        /**
         * Equalizer, BassBoost and Virtualizer read this id only when they are first created; set
         * it before their first getOrCreate call, because changing it later does not rebind an
         * effect that is already cached.
         */
        var audioSessionId: Int = Integer.MAX_VALUE

        fun getAppContext(): Context {
            return instance!!.applicationContext
        }

        fun getOrCreateBassBoost(): BassBoost? {
            if (bassBoost == null) {
                try {
                    bassBoost = BassBoost(audioSessionId, 0)
                } catch (e: RuntimeException) {
                    bassBoost = null
                    e.printStackTrace()
                }

            }
            return bassBoost
        }

        fun getOrCreateEqualizer(): Equalizer? {
            if (equalizer == null) {
                try {
                    equalizer = Equalizer(audioSessionId, 0)
                } catch (e: RuntimeException) {
                    equalizer = null
                    e.printStackTrace()
                }

            }
            return equalizer
        }

        fun getOrCreateLoudnessEnhancer(): LoudnessEnhancer? {
            if (loudnessEnhancer == null) {
                try {
                    loudnessEnhancer = LoudnessEnhancer(0)
                } catch (e: RuntimeException) {
                    loudnessEnhancer = null
                    e.printStackTrace()
                }

            }
            return loudnessEnhancer
        }

        fun getOrCreatePresetReverb(): PresetReverb? {
            if (presetReverb == null) {
                try {
                    presetReverb = PresetReverb(0, 0)
                } catch (e: RuntimeException) {
                    presetReverb = null
                    e.printStackTrace()
                }

            }
            return presetReverb
        }

        fun getOrCreateVirtualizer(): Virtualizer? {
            if (virtualizer == null) {
                try {
                    virtualizer = Virtualizer(audioSessionId, 0)
                } catch (e: RuntimeException) {
                    virtualizer = null
                    e.printStackTrace()
                }

            }
            return virtualizer
        }

        fun getOrCreateAudioManager(): AudioManager? {
            if (audioManager == null) {
                // The cast does not accept null, so a null service result throws here instead of
                // reaching the return as null.
                audioManager = getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            }
            return audioManager
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Gets the analytics instance with this context as soon as the base context is attached,
        // ahead of onCreate.
        FirebaseAnalytics.getInstance(this)

    }

    override fun onCreate() {
        super.onCreate()
    }
}
