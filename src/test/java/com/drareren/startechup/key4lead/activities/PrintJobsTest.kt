/*
 * Robolectric tests of the Bluetooth printer flows: the printer settings screen, the print prompt
 * after saving a lead, and the free text print page. Devices are built on the shadow adapter with
 * device(), and discovery is simulated by sending ACTION_FOUND broadcasts from found(). Printed
 * output is read back by a Sink attached, before any print starts, to the socket that socketOf
 * returns. Because Robolectric keeps one shared socket, newSocket clears it when a later
 * connection must get a fresh one. Output is text with brace tags such as {reset} and {br}, so
 * checks match substrings of it.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.content.pm.PackageManager
import android.os.ParcelUuid
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drareren.startechup.key4lead.AppTest
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.models.BTDevice
import com.drareren.startechup.key4lead.components.utils.ActivityUtils
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.repository.network.response.ParticipantResponse
import kotlinx.android.synthetic.main.activity_print.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.concurrent.thread

/** Jobs 11 and 12: choosing a Bluetooth printer and printing on it. */
class PrintJobsTest : AppTest() {

    /**
     * The service UUID the printer devices advertise and socketOf connects with.
     */
    private val spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    /**
     * Fetched on every use rather than stored.
     */
    private val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

    @Test
    fun printerSettingsListPrintersRememberTheChoiceAndTestPrint() {
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Only the first bonded device advertises the service UUID, and the paired list checked
        // below shows it alone.
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:33:44:55", "DPP-250", spp), device("00:11:22:33:44:66", "Headset")))
        val settings = openPrinterSettings()
        // The enable switch writes isPrinterEnabled into the event settings.
        settings.findViewById<View>(R.id.linearPrinterEnable).performClick()
        assertTrue(app.repoManager.eventDb!!.eventSettings!!.isPrinterEnabled)
        // Each row yields its name, then its address.
        assertEquals(listOf("DPP-250", "00:11:22:33:44:55"), rows(settings, R.id.recycleViewPaired).flatMap { texts(it) })

        // No printer chosen yet: the test print says so.
        settings.findViewById<View>(R.id.textViewTestPrint).performClick()
        waitUntil { dialogTexts(settings, MessageDialogFragment.TAG) != null }
        assertTrue(dialogTexts(settings, MessageDialogFragment.TAG)!!.contains("No printer selected"))
        (settings.supportFragmentManager.findFragmentByTag(MessageDialogFragment.TAG) as MessageDialogFragment).dismiss()

        // Discovery: an imaging device offering rendering is listed, a phone is not.
        app.sendBroadcast(found(device("00:11:22:33:44:77", "Label printer", cls = 0x040680)))
        app.sendBroadcast(found(device("00:11:22:33:44:88", "Phone", cls = 0x020C)))
        // Broadcasts reach the screen through the main looper, which rows() idles, so the
        // discovered list is polled.
        waitUntil { rows(settings, R.id.recycleViewDiscovered).size == 1 }
        assertEquals(listOf("Label printer", "00:11:22:33:44:77"), rows(settings, R.id.recycleViewDiscovered).flatMap { texts(it) })

        // Tapping the paired row saves it as the printer in preferences and shows its name.
        rows(settings, R.id.recycleViewPaired).single().performClick()
        assertEquals("00:11:22:33:44:55", app.repoManager.pref.getBTPrinter()?.address)
        assertEquals("DPP-250", settings.findViewById<TextView>(R.id.textViewName).text.toString())

        // Attached before printing so everything written to the socket is collected.
        val sink = Sink(socketOf("00:11:22:33:44:55"))
        settings.findViewById<View>(R.id.textViewTestPrint).performClick()
        waitUntil { sink.text().contains("Thank You!") }
        // The output opens with an escape sequence followed by tags, and the test print body lists
        // the chosen printer's name and address.
        assertTrue(sink.text().startsWith("\u001b@{reset}{center}===="))
        assertTrue(sink.text().contains("{reset}Name: DPP-250{br}{reset}MAC Address: 00:11:22:33:44:55{br}"))
        // After a successful print, the print dialog closes by itself.
        waitUntil { settings.supportFragmentManager.findFragmentByTag("print_dialog") == null }
    }

    @Test
    fun failuresStayShownAndTryConnectsAgain() {
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val settings = openPrinterSettings()
        val printer = device("00:11:22:33:44:55", "DPP-250", spp)
        // Saves the printer straight into preferences, skipping the selection screen.
        app.repoManager.pref.setConnectedPrinter(BTDevice(printer.name, printer.address, spp))
        fun dialog() = settings.supportFragmentManager.findFragmentByTag("print_dialog") as DialogFragment
        // Exceptions on background threads would not fail the test, so the default uncaught
        // exception handler is swapped for one that records them; the old handler is put back
        // before the assertion.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // The printer is off: connecting fails.
        socketOf(printer.address).close()
        settings.findViewById<View>(R.id.textViewTestPrint).performClick()
        // Connecting on the closed socket fails, and the dialog shows "Printer not found".
        waitUntil { dialogTexts(settings, "print_dialog")?.contains("Printer not found") == true }
        // Switched on, it takes the new connection Try makes.
        val sink = Sink(newSocket(printer.address))
        dialog().view!!.findViewById<View>(R.id.buttonTry).performClick()
        waitUntil { sink.text().contains("Thank You!") }
        // The dialog is closed before the printing one closes it.
        dialog().dismiss()
        // Idling the looper and waiting a second gives the printing job time to close the already
        // dismissed dialog; no exception may be recorded by then.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(1000)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes)

        // A print that fails keeps its error and the buttons.
        shadowOf(newSocket(printer.address)).outputStreamSink.close()
        settings.findViewById<View>(R.id.textViewTestPrint).performClick()
        waitUntil { dialogTexts(settings, "print_dialog")?.contains("I/O error occur") == true }
        // After a wait and a looper pass the error is still shown and Try is still visible, so
        // nothing closes the failed dialog.
        Thread.sleep(1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(dialogTexts(settings, "print_dialog")!!.contains("I/O error occur"))
        assertTrue(dialog().view!!.findViewById<View>(R.id.buttonTry).isShown)
    }

    @Test
    fun bluetoothOffAndLocationRefusedHideTheSettingsUntilAllowed() {
        shadowOf(adapter).setEnabled(false)
        val settings = openPrinterSettings()
        // With Bluetooth off and no location permission, both enable prompts show and the settings
        // are hidden.
        assertTrue(settings.findViewById<View>(R.id.textViewEnableBT).isShown)
        assertTrue(settings.findViewById<View>(R.id.textViewEnableLocation).isShown)
        assertFalse(settings.findViewById<View>(R.id.settingsScrollContainer).isShown)

        settings.findViewById<View>(R.id.textViewEnableBT).performClick()
        // The shadow adapter turns on when asked.
        assertTrue(adapter.isEnabled)
        settings.findViewById<View>(R.id.textViewEnableLocation).performClick()
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(settings).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // The activity gets the grant result directly; the looper is then idled so the screen
        // refreshes before the checks.
        settings.onRequestPermissionsResult(1276, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(settings.findViewById<View>(R.id.textViewEnableBT).isShown)
        assertFalse(settings.findViewById<View>(R.id.textViewEnableLocation).isShown)
        assertTrue(settings.findViewById<View>(R.id.settingsScrollContainer).isShown)
    }

    @Test
    fun savedLeadIsPrintedAfterThePrompt() {
        val (lead, sink) = savedLeadAtThePrintPrompt()
        lead.supportFragmentManager.fragments.last().view!!.findViewById<View>(R.id.buttonYes).performClick()
        // Waits for the long run of line feeds that ends the print, and for the lead to be stored.
        waitUntil { sink.text().contains("\n\n\n\n\n\n\n\n\n\n\n\n\n") && app.repoManager.eventDb!!.leads.isNotEmpty() }
        assertTrue(sink.text(), sink.text().contains("First name : Claire\nLast name : Martin\n"))
        // The whole output equals the stored lead's print body, so nothing else was sent.
        assertEquals(app.repoManager.eventDb!!.leads.single().toPrintBody(), sink.text())
    }

    @Test
    fun declinedPromptPrintsNothingAndGoesOnToTheSurvey() {
        val (lead, sink) = savedLeadAtThePrintPrompt()
        lead.supportFragmentManager.fragments.last().view!!.findViewById<View>(R.id.buttonNo).performClick()
        // Declining moves on to the form selector; the short sleep gives any print time to arrive
        // before the sink is checked for emptiness.
        waitUntil { dialogTexts(lead, "form_selector_dialog") != null && app.repoManager.eventDb!!.leads.isNotEmpty() }
        Thread.sleep(300)
        assertEquals("", sink.text())
    }

    private fun savedLeadAtThePrintPrompt(): Pair<LeadActivity, Sink> {
        shadowOf(adapter).setEnabled(true)
        val main = dashboard()
        // Printing is enabled for the event and a printer preset in preferences, so saving a lead
        // leads to the print prompt.
        app.repoManager.eventDb!!.enablePrinting(true)
        val printer = device("00:11:22:33:44:55", "DPP-250", spp)
        app.repoManager.pref.setConnectedPrinter(BTDevice(printer.name, printer.address, spp))
        val sink = Sink(socketOf(printer.address))

        // The participant comes from the server, as a badge scan would; the positive button saves
        // the lead and brings up the yes/no print prompt.
        ActivityUtils.startLeadForm(main, participant = participant("3101000123"))
        val lead = Robolectric.buildActivity(LeadActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        lead.findViewById<Button>(R.id.buttonPositive).performClick()
        waitUntil { lead.supportFragmentManager.fragments.any { it.view?.findViewById<View>(R.id.buttonYes) != null } }
        assertTrue(texts(lead.supportFragmentManager.fragments.last().view!!).contains("Do you like to print the lead details?"))
        return lead to sink
    }

    @Test
    fun printPageSendsTypedTextThroughThePrinter() {
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = dashboard()
        ActivityUtils.startPrintPage(main)
        val controller = Robolectric.buildActivity(PrintActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val page = controller.get()
        // Start begins discovery, and a printer found afterwards is listed.
        page.buttonStart.performClick()
        assertTrue(adapter.isDiscovering)
        app.sendBroadcast(found(device("00:11:22:33:44:55", "DPP-250", spp)))
        waitUntil { rows(page, R.id.recycleViewList).size == 1 }
        val sink = Sink(socketOf("00:11:22:33:44:55"))
        rows(page, R.id.recycleViewList).single().performClick()
        // Picking the discovered printer connects to it at once.
        assertTrue(page.textViewConnected.text.endsWith("Status: Connected"))

        page.buttonSend.performClick() // nothing typed: nothing sent
        page.editTextInput.setText("Booth 12")
        page.buttonSend.performClick()
        waitUntil { sink.text().contains("Thank You!") }
        page.editTextInput.setText("Booth 14")
        page.buttonSend.performClick()
        // Two finished jobs leave three pieces when split on the closing text.
        waitUntil { sink.text().split("Thank You!").size == 3 }
        // Each job starts with the same escape sequence, so splitting on it and dropping the empty
        // piece before the first gives one entry per job.
        val jobs = sink.text().split("\u001b@").drop(1)
        assertEquals(2, jobs.size)
        assertTrue(jobs[0].startsWith("{reset}{center}{w}{h}Lead Info{br}{br}{reset}Input: Booth 12{br}"))
        assertTrue(jobs[1].contains("Input: Booth 14") && jobs[1].endsWith("\u001bJ" + 110.toChar()))
        // Paused, the page has closed the socket: sending again says so.
        controller.pause()
        page.buttonSend.performClick()
        waitUntil { page.textViewStatus.text.startsWith("I/O error") }
        // The printer can't be reached now (its socket stays closed): choosing it again says so.
        rows(page, R.id.recycleViewList).single().performClick()
        assertTrue(page.textViewConnected.text.endsWith("Status: Failed"))
    }

    private fun dashboard(): MainActivity {
        signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun openPrinterSettings(): PrinterSettingsActivity {
        val main = dashboard()
        ActivityUtils.startPrinterSettings(main)
        // Builds the settings screen from the intent the dashboard started.
        return Robolectric.buildActivity(PrinterSettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** The participant a scan of that badge finds on the server. */
    private fun participant(barcode: String): ParticipantResponse {
        var answer: ParticipantResponse? = null
        // The answer arrives through a callback, so the result is polled for.
        app.repoManager.api.getParticipantDetails(barcode, 3101) { answer = it }
        waitUntil { answer != null }
        return answer!!
    }

    private fun device(address: String, name: String, uuid: UUID? = null, cls: Int = 0x1F00): BluetoothDevice =
        adapter.getRemoteDevice(address).also {
            shadowOf(it).setName(name)
            if (uuid != null) shadowOf(it).setUuids(arrayOf(ParcelUuid(uuid)))
            shadowOf(it).setBluetoothClass(BluetoothClass(cls))
        }

    private fun found(device: BluetoothDevice) =
        Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)

    private fun rows(activity: android.app.Activity, list: Int): List<View> {
        // Idles the main looper first so pending broadcasts and adapter updates reach the list.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val recycler = activity.findViewById<RecyclerView>(list)
        // measure(0, 0) passes UNSPECIFIED specs, letting the list take its content size before
        // the fixed 1000 by 2000 layout.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 2000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /** The socket the app gets for that device (Robolectric hands every caller the same one). */
    private fun socketOf(address: String): BluetoothSocket =
        adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(spp)

    /** The socket of a next connection: a device hands out a new one each time. */
    private fun newSocket(address: String): BluetoothSocket {
        // Clears the socket Robolectric caches for all devices, so the next request creates a new
        // one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        return socketOf(address)
    }

    /** Collects the bytes arriving at the socket's other end. */
    private class Sink(socket: BluetoothSocket) {
        private val bytes = ByteArrayOutputStream()

        init {
            // outputStreamSink receives what the app writes to the socket.
            val input = shadowOf(socket).outputStreamSink
            // A daemon thread, so a blocked read never keeps the test run alive.
            thread(isDaemon = true) {
                val buffer = ByteArray(512)
                while (true) {
                    // A read error is treated as no data: the loop pauses briefly and tries again,
                    // and only end of stream stops it.
                    val count = try { input.read(buffer) } catch (e: IOException) { Thread.sleep(20); 0 }
                    if (count < 0) break
                    // Locked because text() reads the buffer from the test thread.
                    synchronized(bytes) { bytes.write(buffer, 0, count) }
                }
            }
        }

        /**
         * Decodes everything received so far as UTF-8.
         */
        fun text() = synchronized(bytes) { String(bytes.toByteArray(), Charsets.UTF_8) }
    }
}
