// Stand-in for Firebase's Kotlin entry object, which RemoteConfigs.kt extends with remoteConfig:
// it holds nothing.
package com.google.firebase.ktx

object Firebase
