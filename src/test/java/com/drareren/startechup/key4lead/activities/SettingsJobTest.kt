/*
 * Opens the settings screen from the dashboard's drawer and checks its rows, its picker dialog,
 * what each pick stores, and the links and pages the drawer opens. drawer taps a menu item and
 * returns the intent it started, and open builds the settings screen from that intent, so every
 * check starts where a user would. Rows are read by laying the list out at a fixed size and taking
 * the texts of its children. pick taps a row, reads the picker's texts, then taps either an item
 * or Close.
 */
package com.drareren.startechup.key4lead.activities

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.models.BTDevice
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

/**
 * Each test signs in first, so the drawer, the settings rows and the event database all have a
 * session to work on.
 */
class SettingsJobTest : AppTest() {

    private fun dashboard(intent: Intent? = null): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Two stored survey forms mark the end of the dashboard's startup fetch, so drawer taps
        // come after it.
        waitUntil { app.repoManager.eventDb?.getSurveyForms()?.size == 2 }
        return main
    }

    /** Taps a drawer item and returns the intent it started. */
    private fun drawer(main: MainActivity, item: Int): Intent {
        main.navigationViewMain.menu.performIdentifierAction(item, 0)
        // Each call consumes the next started intent, so a tap that starts nothing leaves null.
        return shadowOf(main).nextStartedActivity
    }

    private fun open(intent: Intent): SettingsActivity {
        assertEquals(SettingsActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    /**
     * Lays the list out at 480x800 on every call and returns its children in layout order; rows
     * that do not fit are not returned.
     */
    private fun laidOut(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rows(settings: SettingsActivity) = laidOut(settings.recycleViewSettings).map { texts(it) }

    /** Taps a settings row, then the picker's item [choice] (or Close when null); returns the picker's texts. */
    private fun pick(settings: SettingsActivity, row: Int, choice: Int?): List<String> {
        // The row is taken from a fresh layout, so positions match what the screen shows now.
        laidOut(settings.recycleViewSettings)[row].performClick()
        waitUntil { dialogTexts(settings, "picker_dialog") != null }
        val picker = settings.supportFragmentManager.findFragmentByTag("picker_dialog")!!.view!!
        val shown = dialogTexts(settings, "picker_dialog")!!
        // When choice is null, Close is tapped instead of an item.
        if (choice == null) picker.findViewById<View>(R.id.buttonClose).performClick()
        else laidOut(picker.findViewById(R.id.recycleViewPicker))[choice].performClick()
        // Gives the work posted by the tap a chance to run before the caller checks the stored
        // settings.
        waitUntil { true }
        return shown
    }

    @Test
    fun scanModeAndLanguageAreStoredAndHomeComesBackInFrench() {
        signIn()
        val main = dashboard()
        var settings = open(drawer(main, R.id.action_settings))
        assertEquals("Settings", settings.findViewById<TextView>(R.id.textViewTitle).text.toString())
        // The first two rows are language, then scan mode, each with its current value.
        assertEquals(listOf(listOf("Language", "English"), listOf("Scan mode", "Classic")), rows(settings).take(2))

        // Closing the picker changes nothing; picking Fast scan stores it in the event settings.
        assertEquals(listOf("Scan mode", "Classic", "Fast scan", "Close"), pick(settings, 1, null))
        // Closing the picker left the stored mode as classic.
        assertEquals("classic", app.repoManager.eventDb!!.eventSettings!!.scanMode)
        // Index 1 in the picker is Fast scan, because index 0 is Classic.
        pick(settings, 1, 1)
        assertEquals("fast_scan", app.repoManager.eventDb!!.eventSettings!!.scanMode)
        // A pick finishes the settings screen.
        assertTrue(settings.isFinishing)

        settings = open(drawer(main, R.id.action_settings))
        assertEquals(listOf("Scan mode", "Fast scan"), rows(settings)[1])
        // Index 1 in the language picker is French.
        assertEquals(listOf("Language", "English", "French", "Close"), pick(settings, 0, 1))
        // The chosen language is stored as a French-France tag.
        assertEquals("fr-FR", LocaleUtils.getTag(app.repoManager.pref.appLanguage))
        assertTrue(settings.isFinishing)
        val home = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component?.className)
        // The flags are exactly CLEAR_TOP, so the dashboard comes back rather than a new one being
        // stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags)

        // The dashboard built from that intent shows its drawer in French.
        val french = dashboard(home)
        assertEquals("Réglages", french.navigationViewMain.menu.findItem(R.id.action_settings).title.toString())
        assertEquals("Se déconnecter", french.navigationViewMain.menu.findItem(R.id.action_logout).title.toString())
        settings = open(drawer(french, R.id.action_settings))
        assertEquals("Réglages", settings.findViewById<TextView>(R.id.textViewTitle).text.toString())
        // After the switch, the language row keeps its value in English, and the scan-mode row
        // keeps its English label while showing its value in French.
        assertEquals(listOf(listOf("Langue", "French"), listOf("Scan mode", "Scan rapide")), rows(settings).take(2))
    }

    @Test
    fun appInfoAndPrivacyPolicyOpenTheirPageInTheAppLanguage() {
        signIn()
        val main = dashboard()
        // Each drawer link must start a view action; the helper returns only its data.
        fun page(item: Int) = drawer(main, item).also { assertEquals(Intent.ACTION_VIEW, it.action) }.data.toString()
        assertEquals("http://m.leadvendor.example/lead/1.0/app.html", page(R.id.action_app_info))
        assertEquals("http://m.leadvendor.example/lead/privacy.html", page(R.id.action_privacy_policy))
        // Setting the language on the preferences alone is enough to change both links.
        app.repoManager.pref.setAppLanguage("fr-FR")
        // With French, each page name gets a language suffix before its extension.
        assertEquals("http://m.leadvendor.example/lead/1.0/app-fr.html", page(R.id.action_app_info))
        assertEquals("http://m.leadvendor.example/lead/privacy-fr.html", page(R.id.action_privacy_policy))

        // Both pages are built with a title extra, which each one shows as its first text.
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
        val main = dashboard()
        // The controller is kept so the screen can be paused and resumed later.
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, drawer(main, R.id.action_settings)).setup()
        val settings = screen.get()
        fun row(position: Int) = laidOut(settings.recycleViewSettings)[position]
        fun started() = shadowOf(settings).nextStartedActivity.component?.className

        val printing = row(2)
        // Before a printer is set, the printing row shows only its title and its switch is off.
        assertEquals(listOf("Printer settings") to false, texts(printing) to printing.rowSwitch.isChecked)
        assertEquals(View.VISIBLE, printing.rowSwitch.visibility)
        printing.performClick()
        // Tapping the row opens the printer settings screen.
        assertEquals(PrinterSettingsActivity::class.java.name, started())

        // What the printer screen stores shows once Settings is back.
        app.repoManager.pref.setConnectedPrinter(BTDevice("Zebra ZQ520", "00:11:22:33:44:55", UUID.randomUUID()))
        // Printing is enabled in the event database, which is what the row's switch shows.
        app.repoManager.eventDb!!.enablePrinting(true)
        // The pause and resume make the screen read the stored state again.
        screen.pause().resume()
        val printer = row(2)
        // The connected printer's name is now a second text, and the switch is on.
        assertEquals(listOf("Printer settings", "Zebra ZQ520") to true, texts(printer) to printer.rowSwitch.isChecked)

        val event = row(3)
        // The switch-event row shows the current event's name and has no switch.
        assertEquals(listOf("Switch event", "MedTech Expo Lyon 2024") to View.GONE, texts(event) to event.rowSwitch.visibility)
        event.performClick()
        assertEquals(SwitchEventActivity::class.java.name, started())
    }
}
