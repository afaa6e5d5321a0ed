package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Returns the shared remote config instance.
 */
val Firebase.remoteConfig: FirebaseRemoteConfig
    // Returns the process-wide default FirebaseRemoteConfig instance.
    get() = FirebaseRemoteConfig.getInstance()

/**
 * Builds remote config settings by applying [init] to a new builder.
 */
fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings {
    // Each call starts from a fresh builder, so settings never carry over between calls.
    val builder = FirebaseRemoteConfigSettings.Builder()
    init(builder)
    return builder.build()
}
