// Start command (the host's part): with the REST server stand-in running, Robolectric launches the manifest's LAUNCHER
// activity, logs in with -Dlicence and -Dusername on the login screen and prints the screen it reaches and its texts.
package com.drareren.startechup.key4lead.stubs

import android.app.Activity
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drareren.startechup.key4lead.stubs.server.ApiServer
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dlicence=KEY -Dusername=NAME
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private lateinit var screen: Activity

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        screen = Robolectric.buildActivity(launcher, launch).setup().get()

        // The splash screen's timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        follow()

        val loginScreen = screen
        val username = screen.field("editTextUsername")
        val licence = screen.field("editTextLicenseKey")
        if (username is TextView && licence is TextView) {
            username.text = System.getProperty("username", "")
            licence.text = System.getProperty("licence", "")
            screen.field("buttonLogin")!!.performClick()
        }

        // Waits until the screen has moved on or shows a dialog, and the server has had no call for a second.
        val server = ApiServer.start()
        var quietSince = System.currentTimeMillis()
        var calls = server.calls().size
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            follow()
            if (server.calls().size != calls) {
                calls = server.calls().size
                quietSince = System.currentTimeMillis()
            }
            val settled = System.currentTimeMillis() - quietSince > 1000
            if (settled && (screen !== loginScreen || dialogs().isNotEmpty())) break
            Thread.sleep(100)
        }

        println("\nScreen: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
        dialogs().forEach { dialog ->
            println("Dialog: ${dialog.javaClass.simpleName}")
            dialog.dialog?.window?.decorView?.let { texts(it) }?.forEach { println("  $it") }
        }
    }

    /** Opens the activity the current one started, as the system would. */
    private fun follow() {
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(next.component!!.className) as Class<out Activity>
        screen = Robolectric.buildActivity(activity, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogs(): List<DialogFragment> =
        (screen as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<DialogFragment>()?.filter { it.dialog?.isShowing == true }.orEmpty()

    private fun Activity.field(name: String): View? =
        findViewById(resources.getIdentifier(name, "id", packageName))

    /** The shown texts under a view, each with its view's id name. */
    private fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) {
            if (view.text.isNullOrBlank()) return emptyList()
            val id = if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) + ": " }.getOrDefault("")
            return listOf(id + view.text.toString().replace("\n", " | "))
        }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    companion object {
        /** Before the application and its HTTP client are made. */
        @BeforeClass
        @JvmStatic
        fun serve() {
            ApiServer.start()
        }
    }
}
