/*
 * Test base and helpers that make each Robolectric test behave like a fresh start of the app on a
 * device. Before each test, newProcess clears the static state Robolectric carries over and
 * installs the Firebase provider. playDevice then gives the shared effects a device's ranges and
 * presets. The helpers start activities, run the main looper, and poll for work that finishes on
 * other threads.
 */
package equalizer.bassbooster.soundbooster

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.media.audiofx.Equalizer
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.provider.FirebaseInitProvider
import app.preset.entity.CustomPreset
import equalizer.bassbooster.soundbooster.data.util.PreferenceHelper
import equalizer.bassbooster.soundbooster.db.AppDatabase
import equalizer.bassbooster.soundbooster.ui.splash.SplashActivity
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Modifier
import java.time.Duration

/** Each test starts the app in a new process, with a device's equalizer. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = AppHost.app
    /**
     * Set before every test; it is the same equalizer object the app gets from EffectInstance.
     */
    lateinit var equalizer: Equalizer

    @Before
    fun newProcess() {
        AppHost.newProcess()
        equalizer = AppHost.playDevice()
    }

    /** The settings as the next start of the app reads them. */
    fun settings() = EqualizerViewModel(app)

    /**
     * setup runs create, start and resume, and idle then lets posted work and animations finish.
     */
    fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { AppHost.idle() }

    /**
     * Scoped to the activity, so every call for that activity returns the same instance.
     */
    fun model(activity: AppCompatActivity): EqualizerViewModel =
        ViewModelProvider(activity).get(EqualizerViewModel::class.java)

    /**
     * Robolectric hands out each recorded start once: a second call gives the next one, or null.
     */
    fun nextActivity(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * With no active network info, connectivity checks in the app see no network.
     */
    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
}

/**
 * The host's part, played for Robolectric: what Android does that Robolectric leaves out, and the
 * equalizer a device has.
 */
object AppHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Robolectric keeps the app's classes between tests: their singletons start afresh, as in a new process. */
    fun newProcess() {
        // The view model factory keeps the first test's Application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        PreferenceHelper.instance = null
        // In the effect and database holders, every static, non-final object field except those
        // named instance goes back to null, so the next getOrCreate or getDatabase call builds
        // afresh.
        for (type in listOf(EffectInstance::class.java, AppDatabase::class.java)) {
            type.declaredFields.filter {
                Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) &&
                    !it.type.isPrimitive && it.name != "instance"
            }.forEach { it.isAccessible = true; it.set(null, null) }
        }
        // Android installs the manifest's content providers at process start; Robolectric doesn't.
        Robolectric.setupContentProvider(
            FirebaseInitProvider::class.java, "equalizer.bassbooster.soundbooster.firebaseinitprovider"
        )
    }

    /**
     * A device's effects: an equalizer with levels -15..15 dB, five centre frequencies and two
     * presets, and effects that report their strengths and levels (Robolectric's have none of this).
     */
    fun playDevice(): Equalizer {
        // Created through EffectInstance, so the values set below are the ones the app will read.
        val equalizer = EffectInstance.getOrCreateEqualizer()!!
        // Levels are in millibels, so -1500..1500 is -15..15 dB.
        equalizer.setParameter(intArrayOf(Equalizer.PARAM_LEVEL_RANGE), shortArrayOf(-1500, 1500))
        // Centre frequencies are given in milliHertz: 60000 is 60 Hz and 14000000 is 14 kHz. Every
        // band starts flat at 0.
        intArrayOf(60000, 230000, 910000, 3600000, 14000000).forEachIndexed { band, milliHz ->
            equalizer.setParameter(intArrayOf(Equalizer.PARAM_CENTER_FREQ, band), intArrayOf(milliHz))
            equalizer.setBandLevel(band.toShort(), 0)
        }
        // The preset count is set both as a parameter and in the object's own fields, along with
        // the names, so the app sees two presets, Normal and Rock, whichever way it asks.
        equalizer.setParameter(intArrayOf(Equalizer.PARAM_GET_NUM_OF_PRESETS), shortArrayOf(2))
        ReflectionHelpers.setField(equalizer, "mNumPresets", 2)
        ReflectionHelpers.setField(equalizer, "mPresetNames", arrayOf("Normal", "Rock"))
        EffectInstance.getOrCreateBassBoost()!!.setStrength(0)
        EffectInstance.getOrCreateVirtualizer()!!.setStrength(0)
        EffectInstance.getOrCreateLoudnessEnhancer()!!.setTargetGain(0)
        return equalizer
    }

    /** Runs what the main thread has waiting, animations included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Waits for work on other threads (Room, coroutines) until [done] holds. */
    fun await(done: () -> Boolean) {
        // Up to 1000 rounds with a 10 ms sleep each, about ten seconds, before failing.
        repeat(1000) {
            // Results posted from background threads, such as LiveData updates, arrive only when
            // the main looper runs.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** The saved presets, once [done] holds for them. */
    fun presets(done: (List<CustomPreset?>) -> Boolean): List<CustomPreset?> {
        var rows: List<CustomPreset?>? = null
        AppDatabase.getDatabase(app).customPresetDao().getPresets().observeForever { rows = it }
        // Keeps waiting while rows is still null or done rejects them.
        await { rows?.let(done) == true }
        return rows!!
    }

    /** Starts the launcher activity as Android does and lets it run. */
    fun launchSplash(): SplashActivity {
        // Uses the launcher intent from the manifest, so the splash screen gets what a real launch
        // passes.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** Opens the next activity that the app asked for, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : AppCompatActivity> follow(): T {
        // Lets pending work run first, so that a start requested from a posted step has been
        // recorded.
        idle()
        val intent: Intent = shadowOf(app).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }
}
