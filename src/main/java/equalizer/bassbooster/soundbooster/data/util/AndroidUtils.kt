/*
 * Small Context, View and ImageView extensions for opening URLs, reading theme colors, checking
 * connectivity and switching visibility, plus logging functions that ignore their input.
 */
package equalizer.bassbooster.soundbooster.data.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

fun Context.goUrl(url: String){
    val goIntent = Intent(Intent.ACTION_VIEW)
    goIntent.data = Uri.parse(url)
    // The new-task flag lets this start an activity from a non-activity Context.
    goIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(goIntent)
}

@ColorInt
fun Context.getColorFromAttr(@AttrRes attrColor: Int,
                             typedValue: TypedValue = TypedValue(),
                             resolveRefs: Boolean = true
): Int {
    // With resolveRefs true, a reference attribute is followed through to its final value before
    // data is read.
    theme.resolveAttribute(attrColor, typedValue, resolveRefs)
    return typedValue.data
}

// Logging is disabled: the message is ignored.
fun logMessage(text: String) {
}

// Logging is disabled: the message is ignored.
fun logDebug(text: String) {
}

fun Context.isNetworkConnected(): Boolean {
    val connectivityManager =
        this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Gives true only when there is an active network and it reports connected; no active network
    // gives false.
    return if (connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnected) {
        true
    } else false
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun ImageView.loadImage(drawable: Int) {
    setImageResource(drawable)
}
