package com.bravefen.inkwell

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Starts the app: Robolectric launches the real MainActivity through the real InkwellApplication,
 * prints the texts the screen shows and saves a screenshot. Not a test (the name keeps it out of
 * the normal run); run it with
 *
 *     mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
 *         [-Dinkwell.dataDir=target/inkwell-start] [-Dinkwell.sharedText=...] [-Dinkwell.sharedFile=path] \
 *         [-Dinkwell.processText=...] [-Dinkwell.noteId=...]
 *
 * The app's data dir is the folder inkwell.dataDir (default target/inkwell-start), so notes, the
 * link and the stand-in keystore's key survive between starts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartApp {
    @Test
    fun start() {
        val dataDir = File(System.getProperty("inkwell.dataDir") ?: "target/inkwell-start").absoluteFile
        dataDir.mkdirs()
        System.setProperty("androidkeystore.file", File(dataDir, "androidkeystore.properties").path)
        // The app's data dir is made before the app exists: make it a link to the folder that persists.
        val base = RuntimeEnvironment.getTempDirectory().createIfNotExists("start").parent
        Files.createSymbolicLink(base.resolve("${R::class.java.`package`!!.name}-dataDir"), dataDir.toPath())

        val intent = Intent(Intent.ACTION_MAIN)
        System.getProperty("inkwell.sharedText")?.let {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it)
        }
        System.getProperty("inkwell.sharedFile")?.let {
            intent.setAction(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(it).absoluteFile))
        }
        System.getProperty("inkwell.processText")?.let {
            intent.setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, it)
        }
        System.getProperty("inkwell.noteId")?.let { intent.putExtra(Reminders.EXTRA_NOTE_ID, it) }
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Let the screen settle: the view models load on background threads, and drawing lays out.
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        var shown = emptyList<String>()
        var same = 0
        for (round in 0 until 100) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            root.draw(Canvas(bitmap))
            val now = screenTexts(root)
            same = if (now == shown) same + 1 else 0
            if (same == 10) break
            shown = now
        }
        println("---- Inkwell screen (data dir $dataDir) ----")
        shown.forEach(::println)

        val png = File("target/inkwell-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: $png ----")
        activity.finish()
    }
}

/** The texts in every Compose root under [view], in semantics order. */
internal fun screenTexts(view: View): List<String> = when (view) {
    is ViewRootForTest -> collect(view.semanticsOwner.unmergedRootSemanticsNode, Rect(0f, 0f, view.width.toFloat(), view.height.toFloat()))
    is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Texts of the nodes that lie on the screen (a closed drawer's do not). */
private fun collect(node: SemanticsNode, screen: Rect): List<String> {
    val own = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
    return own.takeIf { node.boundsInWindow.overlaps(screen) }.orEmpty() + node.children.flatMap { collect(it, screen) }
}

