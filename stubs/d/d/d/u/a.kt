// Stand-in for an outside library's entry object that RemoteConfigs.kt extends with a.a(): it
// holds nothing.
package d.d.d.u

object a
