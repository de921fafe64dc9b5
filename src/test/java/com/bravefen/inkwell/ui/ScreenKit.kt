package com.bravefen.inkwell.ui

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf

/** What [BoardKit] and [SyncKit] share: a temp dir, the Compose host activity and the waiting loop. */
abstract class ScreenKit {
    @get:Rule(order = 0) val tmp = TemporaryFolder()

    /** The host activity Compose's rule launches (the build packages the app's manifest alone). */
    @get:Rule(order = 1) val host = object : ExternalResource() {
        override fun before() {
            shadowOf(ctx.packageManager).addActivityIfNotPresent(ComponentName(ctx, ComponentActivity::class.java))
        }
    }
    @get:Rule(order = 2) val ui = createAndroidComposeRule<ComponentActivity>()
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    fun s(id: Int, vararg args: Any): String = ctx.getString(id, *args)
    fun text(t: String): SemanticsNodeInteraction = ui.onNodeWithText(t, substring = true)

    /** Runs the main looper (where the view models resume) until [done] holds, at most [limitMs]. */
    fun settle(limitMs: Long, state: () -> String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + limitMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("never held${state()}")
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
            ui.waitForIdle()
        }
    }
}
