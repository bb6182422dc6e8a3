package com.drareren.startechup.key4lead

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.widget.TextView
import com.drareren.startechup.key4lead.components.utils.AppActivityState
import com.drareren.startechup.key4lead.components.utils.AppState
import com.drareren.startechup.key4lead.repository.network.RequestLogs
import com.drareren.startechup.key4lead.stubs.server.ApiServer
import com.drareren.startechup.key4lead.activities.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host of a job test: the REST server stand-in, Retrofit delivering its callbacks on the main
 * looper as on a device, and an app whose process-wide state starts clean in every test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var server: ApiServer
    protected val app: LeadApp get() = RuntimeEnvironment.getApplication() as LeadApp

    @Before
    fun startHost() {
        server = ApiServer.start()
        server.reset()
    }

    @After
    fun clearProcess() {
        for ((owner, field) in SINGLETONS) clearStatic(Class.forName(owner), field)
        val stores = Class.forName("io.realm.Store").getDeclaredField("STORES").apply { isAccessible = true }
        (stores.get(null) as MutableMap<*, *>).clear()
        RequestLogs.requests.clear()
        AppActivityState.setState(AppState.ON_LAUNCHED)
    }

    /** Logs in on the login screen as a user would, and waits for the dashboard to be started. */
    protected fun signIn(licence: String = "MEDX-4721-NOVA", username: String = "anna") {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.editTextUsername.setText(username)
        login.editTextLicenseKey.setText(licence)
        login.buttonLogin.performClick()
        waitUntil { login.isFinishing }
    }

    /** Runs the main looper until [done] holds, while the network answers on its own threads. */
    protected fun waitUntil(timeoutMillis: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The texts of the dialog fragment shown under [tag], or null when none is shown. */
    protected fun dialogTexts(activity: FragmentActivity, tag: String): List<String>? {
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment ?: return null
        val root = dialog.view ?: dialog.dialog?.window?.decorView ?: return null
        return texts(root)
    }

    protected fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        val SINGLETONS = listOf(
            "com.drareren.startechup.key4lead.repository.managers.SharedPrefManager" to "INSTANCE",
            "com.drareren.startechup.key4lead.repository.network.ApiClient" to "instance",
            "com.drareren.startechup.key4lead.repository.network.ApiInterface\$Companion" to "INSTANCE",
            "com.drareren.startechup.key4lead.repository.database.AppDatabase" to "database",
            "com.drareren.startechup.key4lead.repository.database.EventDatabase" to "database"
        )

        fun clearStatic(owner: Class<*>, name: String) {
            val field = (owner.declaredFields + (owner.enclosingClass?.declaredFields ?: emptyArray()))
                .first { it.name == name }
            field.isAccessible = true
            field.set(null, null)
        }
    }
}
