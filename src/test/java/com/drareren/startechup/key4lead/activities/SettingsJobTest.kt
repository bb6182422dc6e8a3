package com.drareren.startechup.key4lead.activities

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.SettingsAdapter
import com.drareren.startechup.key4lead.components.models.BTDevice
import com.drareren.startechup.key4lead.components.models.Defaults
import com.drareren.startechup.key4lead.components.models.Setting
import com.drareren.startechup.key4lead.components.models.SettingType
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.components.utils.LocaleUtils
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.row_settings.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

class SettingsJobTest : AppTest() {

    private fun dashboard(intent: Intent? = null): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitUntil { app.repoManager.eventDb?.getSurveyForms()?.size == 2 }
        return main
    }

    /** Taps a drawer item and returns the intent it started. */
    private fun drawer(main: MainActivity, item: Int): Intent {
        main.navigationViewMain.menu.performIdentifierAction(item, 0)
        return shadowOf(main).nextStartedActivity
    }

    private fun open(intent: Intent): SettingsActivity {
        assertEquals(SettingsActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    private fun laidOut(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rows(settings: SettingsActivity) = laidOut(settings.recycleViewSettings).map { texts(it) }

    /** Taps a settings row, then the picker's item [choice] (or Close when null); returns the picker's texts. */
    private fun pick(settings: SettingsActivity, row: Int, choice: Int?): List<String> {
        laidOut(settings.recycleViewSettings)[row].performClick()
        waitUntil { dialogTexts(settings, "picker_dialog") != null }
        val picker = settings.supportFragmentManager.findFragmentByTag("picker_dialog")!!.view!!
        val shown = dialogTexts(settings, "picker_dialog")!!
        if (choice == null) picker.findViewById<View>(R.id.buttonClose).performClick()
        else laidOut(picker.findViewById(R.id.recycleViewPicker))[choice].performClick()
        waitUntil { true }
        return shown
    }

    @Test
    fun scanModeAndLanguageAreStoredAndHomeComesBackInFrench() {
        signIn()
        val main = dashboard()
        var settings = open(drawer(main, R.id.action_settings))
        assertEquals("Settings", settings.findViewById<TextView>(R.id.textViewTitle).text.toString())
        assertEquals(listOf(listOf("Language", "English"), listOf("Scan mode", "Classic")), rows(settings))

        // Closing the picker changes nothing; picking Fast scan stores it in the event settings.
        assertEquals(listOf("Scan mode", "Classic", "Fast scan", "Close"), pick(settings, 1, null))
        assertEquals("classic", app.repoManager.eventDb!!.eventSettings!!.scanMode)
        pick(settings, 1, 1)
        assertEquals("fast_scan", app.repoManager.eventDb!!.eventSettings!!.scanMode)
        assertTrue(settings.isFinishing)

        settings = open(drawer(main, R.id.action_settings))
        assertEquals(listOf("Scan mode", "Fast scan"), rows(settings)[1])
        assertEquals(listOf("Language", "English", "French", "Close"), pick(settings, 0, 1))
        assertEquals("fr-FR", LocaleUtils.getTag(app.repoManager.pref.appLanguage))
        assertTrue(settings.isFinishing)
        val home = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags)

        val french = dashboard(home)
        assertEquals("Réglages", french.navigationViewMain.menu.findItem(R.id.action_settings).title.toString())
        assertEquals("Se déconnecter", french.navigationViewMain.menu.findItem(R.id.action_logout).title.toString())
        settings = open(drawer(french, R.id.action_settings))
        assertEquals("Réglages", settings.findViewById<TextView>(R.id.textViewTitle).text.toString())
        assertEquals(listOf(listOf("Langue", "French"), listOf("Scan mode", "Scan rapide")), rows(settings))
    }

    @Test
    fun appInfoAndPrivacyPolicyOpenTheirPageInTheAppLanguage() {
        signIn()
        val main = dashboard()
        fun page(item: Int) = drawer(main, item).also { assertEquals(Intent.ACTION_VIEW, it.action) }.data.toString()
        assertEquals("http://m.leadvendor.example/lead/1.0/app.html", page(R.id.action_app_info))
        assertEquals("http://m.leadvendor.example/lead/privacy.html", page(R.id.action_privacy_policy))
        app.repoManager.pref.setAppLanguage("fr-FR")
        assertEquals("http://m.leadvendor.example/lead/1.0/app-fr.html", page(R.id.action_app_info))
        assertEquals("http://m.leadvendor.example/lead/privacy-fr.html", page(R.id.action_privacy_policy))

        for ((screen, text) in listOf(AppInfoActivity::class.java to "Capture exhibition leads", PrivacyPolicyActivity::class.java to "Privacy policy")) {
            val intent = Intent(app, screen).putExtra(ActivityUtils.KEY_TITLE, "About")
            val page = Robolectric.buildActivity(screen, intent).setup().get()
            val shown = texts(page.window.decorView)
            assertEquals("About", shown.first())
            assertTrue(shown.any { it.startsWith(text) })
        }
    }

    @Test
    fun printingAndSwitchEventRowsShowTheirStateAndReportTaps() {
        signIn()
        val settings = open(drawer(dashboard(), R.id.action_settings))
        val rows = listOf(
            Setting(SettingType.PRINTING_OPTION.value, "Printing", emptyList(), Defaults(false, "No printer")),
            Setting(SettingType.SWITCH_EVENT.value, "Event", emptyList(), Defaults(false, "")))
        val adapter = SettingsAdapter(rows, app.repoManager.eventDb!!.eventSettings)
        val tapped = mutableListOf<String>()
        adapter.setOnItemTapListener { tapped.add(it.id) }
        settings.recycleViewSettings.adapter = adapter
        fun bind(position: Int) = laidOut(settings.recycleViewSettings)[position]

        val printing = bind(0)
        assertEquals(listOf("Printing", "No printer") to false, texts(printing).take(2) to printing.rowSwitch.isChecked)
        assertEquals(View.VISIBLE, printing.rowSwitch.visibility)
        app.repoManager.eventDb!!.enablePrinting(true)
        app.repoManager.pref.setConnectedPrinter(BTDevice("Zebra ZQ520", "00:11:22:33:44:55", UUID.randomUUID()))
        adapter.notifyDataSetChanged()
        val printer = bind(0)
        assertEquals(listOf("Printing", "Zebra ZQ520") to true, texts(printer).take(2) to printer.rowSwitch.isChecked)

        val event = bind(1)
        assertEquals(listOf("Event", "MedTech Expo Lyon 2024"), texts(event))
        assertEquals(View.GONE, event.rowSwitch.visibility)
        printer.performClick()
        event.performClick()
        assertEquals(listOf("printing_options", "switch_event"), tapped)
    }
}
