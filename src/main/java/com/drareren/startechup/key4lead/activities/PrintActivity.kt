/*
 * Lets the user find nearby Bluetooth devices, connect to one over RFCOMM, and print the typed
 * text on a printer driven by the com.datecs printer library. The Start button begins discovery,
 * and a broadcast receiver adds each found device to discoveredDevices, the list shown by the
 * RecyclerView adapter. Picking a device runs connectToDevice, which on success passes the socket
 * streams to initPrinter to build the ProtocolAdapter and Printer fields. The Send button goes to
 * printText, which prints on a worker thread through runTask and does nothing until a printer has
 * been built. Printer events and errors reach the status line through status, and onPause stops
 * discovery and closes the socket.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import com.datecs.api.printer.Printer
import com.datecs.api.printer.ProtocolAdapter
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.BluetoothListAdapter
import com.drareren.startechup.key4lead.components.Constants
import com.drareren.startechup.key4lead.components.utils.SystemUtils

import kotlinx.android.synthetic.main.activity_print.*

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date
import java.util.UUID

class PrintActivity : BasePageActivity() {
    /**
     * Stays null on a device without Bluetooth, so the scan methods reach it only through safe
     * calls.
     */
    private var btAdapter: BluetoothAdapter? = null
    /**
     * Non-null only while a receiver is registered; stopBTScan clears it so the next scan
     * registers a new one.
     */
    private var btScanReceiver: BroadcastReceiver? = null
    private val discoveredDevices = mutableListOf<BluetoothDevice>()
    private lateinit var adapter: BluetoothListAdapter
    /**
     * The socket, protocol adapter, channel and printer are built in that order, each from the one
     * before it.
     */
    private var bTSocket: BluetoothSocket? = null
    private var protocolAdapter: ProtocolAdapter? = null
    private var printerChannel: ProtocolAdapter.Channel? = null
    private var printer: Printer? = null

    override fun setupView() {
        btAdapter = BluetoothAdapter.getDefaultAdapter()
        if (btAdapter == null) {
            Log.d("PrintActivity", "Bluetooth is not supported")
        } else {
            // If Bluetooth is off, the system dialog asks to turn it on, and onActivityResult
            // starts a scan when the user agrees.
            if (btAdapter != null && !btAdapter!!.isEnabled) {
                Log.d("PrintActivity", "Bluetooth is not enabled")
                enableBluetooth()
            }
        }

        // The adapter gets this same list instance, so devices the receiver adds show up once it
        // is notified.
        adapter = BluetoothListAdapter(discoveredDevices)
        recycleViewList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycleViewList.adapter = adapter
        // The tapped device is looked up again by its address and then connected.
        adapter.setOnSelectListener { device ->
            val remoteDevice = btAdapter!!.getRemoteDevice(device.address)
            connectToDevice(remoteDevice)
        }

        // Android needs location permission to return Bluetooth discovery results;
        // onPermissionResult only calls super, so a grant does not start a scan.
        if (!SystemUtils.isPermitted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermission(1276, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        buttonStart.setOnClickListener {
            scanBTDevices()
        }

        buttonStop.setOnClickListener {
            stopBTScan()
        }

        buttonSend.setOnClickListener {
            val input = editTextInput.text.toString()
            // Empty input is ignored, so nothing is printed.
            if (input.length > 0) printText(input)
        }
    }

    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        super.onPermissionResult(requestCode, isGranted)
    }

    override fun onPause() {
        super.onPause()
        // Stopping the scan also unregisters the receiver, so the activity does not keep receiving
        // discovery broadcasts while paused.
        stopBTScan()
        bTSocket?.outputStream?.close()
        bTSocket?.close()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1287 is the request code used by enableBluetooth, so this runs only after the user turns
        // Bluetooth on.
        if (requestCode == 1287 && resultCode == Activity.RESULT_OK) {
            scanBTDevices()
        }
    }

    private fun enableBluetooth() {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(intent, 1287)
    }

    private fun scanBTDevices() {
        // A discovery already running is cancelled first, so that startDiscovery begins a new one.
        if ((btAdapter != null) && btAdapter!!.isDiscovering) btAdapter?.cancelDiscovery()
        // null when there is no adapter, otherwise whether discovery started; the value is only
        // logged.
        val finding = btAdapter?.startDiscovery()
        // The receiver is created and registered once, until stopBTScan clears it.
        if (btScanReceiver == null) {
            btScanReceiver = createReceiver()
            val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
            registerReceiver(btScanReceiver, filter)
        }
        Log.d("Rhusfer", "scanning started $finding")
    }

    private fun stopBTScan() {
        Log.d("Rhusfer", "stop bt scanning ...")
        // cancelDiscovery is called here for its effect, and its result is only logged.
        Log.d("Rhusfer", "scanning ended ${btAdapter?.cancelDiscovery()}")
        // unregisterReceiver throws for a receiver that is not registered, so this runs only while
        // one is.
        if (btScanReceiver != null) {
            unregisterReceiver(btScanReceiver)
            btScanReceiver = null
        }
    }

    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Intents with no data are ignored.
                if (intent == null) return

                if (BluetoothDevice.ACTION_FOUND == intent.action) {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    val name = device?.name ?: ""
                    val address = device?.address ?: ""
                    // This UUID is only logged; connectToDevice works out its own.
                    val deviceUUID = (device?.uuids?.first()?.uuid?.toString() ?: Constants.SPP)

                    // The adapter holds this same list, so notifying it shows the new device; a
                    // device found again is listed once.
                    if (!discoveredDevices.contains(device)) discoveredDevices.add(device)
                    // notifyDataSetChanged redraws the whole list, even when the device was
                    // already listed.
                    adapter.notifyDataSetChanged()
                    Log.d("Rhusfer", "BT device class ${device.bluetoothClass?.deviceClass}")
                    Log.d("Rhusfer", "BT device major class ${device.bluetoothClass?.majorDeviceClass}")
                    Log.d("Rhusfer", "BT device name ${name}")
                    Log.d("Rhusfer", "BT device address ${address}")
                    Log.d("Rhusfer", "BT device type ${device.type}")
                    Log.d("Rhusfer", "BT device uuid size ${device.uuids?.size}")
                    Log.d("Rhusfer", "BT device deviceUUID ${deviceUUID}")
                }
            }
        }
    }

    private fun connectToDevice(device: BluetoothDevice) {
        // Falls back to the serial port profile UUID when the device reports none
        val deviceUUID = (device.uuids?.first()?.uuid
                ?: UUID.fromString(Constants.SPP))
        // Kept in a field so onPause can close it; a socket from an earlier selection is closed first.
        bTSocket?.close()
        // Opens a secure RFCOMM socket to the service record with the chosen UUID; nothing is sent
        // until connect.
        bTSocket = device.createRfcommSocketToServiceRecord(deviceUUID)
        bTSocket?.let {
            try {
                // connect blocks until the link is up or fails.
                it.connect()
            } catch (e: IOException) {
                // The socket stays unconnected, so the status below shows Failed.
            }
            // On success the status text shows Connected, and the socket streams are handed to
            // initPrinter.
            if (it != null && it.isConnected) {
                Log.d("Rhusfer", "We are now connected to ${device.name} with address of ${device.address}")
                textViewConnected.text = "Device: ${device.name}\nAddress: ${device.address}\nStatus: Connected"
                val inputStream: InputStream = it.inputStream
                val outputStream: OutputStream = it.outputStream
                initPrinter(inputStream, outputStream)
            } else {
                Log.d("Rhusfer", "We failed to connect to ${device.name} with address of ${device.address}")
                textViewConnected.text = "Device: ${device.name}\nAddress: ${device.address}\nStatus: Failed"
            }
        }
    }

    /**
     * Wraps the socket streams in a ProtocolAdapter and builds the Printer that runTask later
     * uses. In protocol mode, printer events come through a listener and printing goes over
     * channel 1. Otherwise the Printer writes straight to the raw streams.
     */
    private fun initPrinter(input: InputStream, output: OutputStream) {
        protocolAdapter = ProtocolAdapter(input, output)
        protocolAdapter?.let {
            if (it.isProtocolEnabled) {
                Log.d("Rhusfer", "Protocol mode is enabled")
                val printerListener = object : ProtocolAdapter.PrinterListener {
                    override fun onThermalHeadStateChanged(overheated: Boolean) {
                        if (overheated) {
                            Log.d("Rhusfer", "Thermal head is overheated")
                            // All three listeners write the same status line, so the latest event
                            // wins; a cleared state shows "-".
                            status("OVERHEATED")
                        } else {
                            status(null)
                        }
                    }

                    override fun onPaperStateChanged(hasNoPaper: Boolean) {
                        if (hasNoPaper) {
                            Log.d("Rhusfer", "Event: Paper out")
                            status("PAPER OUT")
                        } else {
                            status(null)
                        }
                    }

                    override fun onBatteryStateChanged(lowBattery: Boolean) {
                        if (lowBattery) {
                            Log.d("Rhusfer", "Low battery")
                            status("LOW BATTERY")
                        } else {
                            status(null)
                        }
                    }
                }
                it.setPrinterListener(printerListener)
                // The printer is built on the streams of channel 1, not on the raw socket streams.
                printerChannel = it.getChannel(1)
                printer = Printer(printerChannel?.inputStream, printerChannel?.outputStream)
            } else {
                Log.d("Rhusfer", "Protocol mode is disabled")
                printer = Printer(it.rawInputStream, it.rawOutputStream)
            }

            // Both branches set printer, so the disconnect listener is attached in either mode.
            printer?.let { p ->
                val connectionListener = object : Printer.ConnectionListener {
                    override fun onDisconnect() {
                        status("Printer is disconnected")
                        // The first message is soon replaced; the second one depends on whether
                        // the activity is finishing.
                        runOnUiThread {
                            if (!this@PrintActivity.isFinishing) {
                                status("Waiting for connection ...")
                            } else {
                                status("Disconnected ...")
                            }
                        }
                    }
                }
                p.setConnectionListener(connectionListener)
            }
        }
        if (protocolAdapter == null) Log.d("Rhusfer", "Protocol mode is null")
    }

    /**
     * A unit of printer work; runTask calls it with the current printer.
     */
    interface PrinterRunnable {
        fun run(printer: Printer)
    }

    /**
     * The task runs on its own thread so printer I/O stays off the UI thread. With no printer yet
     * it does nothing, and errors are shown in the status line.
     */
    private fun runTask(task: PrinterRunnable, msgResId: Int) {
        val th = Thread {
            try {
                // The field is read when the thread runs, so a task started before connecting
                // finds no printer and does nothing.
                val printer = this.printer
                if (printer != null) task.run(printer)
            } catch (e: IOException) {
                e.printStackTrace()
                status("I/O error occurs: ${e.message}")
            } catch (e: Exception) {
                e.printStackTrace()
                status("Critical error occurs: ${e.message}")
            } finally {
                Log.d("Rhusfer", "Print task done.")
            }

        }
        // Tasks are not queued; each call starts its own thread.
        th.start()
    }

    private fun printText(text: String) {
        Log.d("Rhusfer", "Print Text")
        runTask(object : PrinterRunnable {
            override fun run(printer: Printer) {
                // The braced tags are read by printTaggedText rather than printed; the user's text
                // and the current date go between them.
                val buffer = StringBuffer().append("{reset}{center}{w}{h}Lead Info")
                        .append("{br}")
                        .append("{br}")
                        .append("{reset}Input: ${text}{br}")
                        .append("{br}")
                        .append("{reset}{center}{s}Thank You!{br}")
                        .append("{reset}{center}{s}${Date()}{br}")
                // Reset comes first and flush comes last, so that all the tagged text and the
                // paper feed are sent to the printer.
                printer.reset()
                printer.printTaggedText(buffer.toString())
                printer.feedPaper(110)
                printer.flush()
            }
        }, "printing_text".hashCode())
    }

    /**
     * Posts to the UI thread, so worker threads and printer listeners can call it; a null text
     * shows "-" and also makes the line visible.
     */
    fun status(text: String?) {
        runOnUiThread {
            textViewStatus.visibility = View.VISIBLE
            textViewStatus.text = text ?: "-"
        }
    }

    /**
     * BasePageActivity uses this layout for the page.
     */
    override fun setPageLayout(): Int {
        return R.layout.activity_print
    }

}
