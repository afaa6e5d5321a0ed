@file:JvmName("a")

package d.d.d.w.s

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import d.d.d.u.a

/**
 * Returns the shared remote config instance.
 */
fun a.a(): FirebaseRemoteConfig {
    // Returns the process-wide default FirebaseRemoteConfig instance.
    val remoteConfig = FirebaseRemoteConfig.getInstance()
    return remoteConfig
}

/**
 * Builds remote config settings by applying [init] to a new builder.
 */
fun b(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings {
    // Each call starts from a fresh builder, so settings never carry over between calls.
    val builder = FirebaseRemoteConfigSettings.Builder()
    init(builder)
    val settings = builder.build()
    return settings
}
