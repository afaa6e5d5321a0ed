/*
 * show() and printViews() turn a screen into text and an image. The test asserts nothing and
 * passes unless some step throws.
 */
package equalizer.bassbooster.soundbooster

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import equalizer.bassbooster.soundbooster.ui.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start: Robolectric plays Android, creating the Application from the manifest and opening the
 * launcher activity; the splash goes on to Home by itself. Prints each screen and saves it as a PNG
 * under target/screens. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp")
class StartApp {

    @Test
    fun start() {
        AppHost.newProcess()
        AppHost.playDevice()
        show(AppHost.launchSplash())
        show(AppHost.follow<HomeActivity>())
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        printViews(activity.window.decorView, "")
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out when show() runs.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Under the class's NATIVE graphics mode, this paints real pixels into the bitmap.
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved: $file")
    }

    private fun printViews(view: View, indent: String) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown) return
        // Android keeps the package in an id's top byte and gives the app's own resources 0x7f.
        // Other ids, such as framework ones or generated ones with top byte 0, are printed without
        // a name.
        val id = if (view.id > 0 && view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        var next = indent
        if (id != null || text != null) {
            println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
            // Only children of a printed view get two more spaces, so unnamed wrappers add no
            // depth.
            next = "$indent  "
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), next)
    }
}
