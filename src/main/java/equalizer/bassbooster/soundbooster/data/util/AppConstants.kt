/*
 * Holds one mutable integer code that any caller can read or reassign.
 */
package equalizer.bassbooster.soundbooster.data.util

object AppConstants {
    var code = 2715
}
