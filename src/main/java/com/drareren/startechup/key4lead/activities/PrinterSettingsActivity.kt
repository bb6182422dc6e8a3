/*
 * Drives a Bluetooth printer settings screen: it shows prompts to turn Bluetooth on and grant
 * coarse location, lists bonded and newly found devices that pass a printer check, saves the
 * device the user taps and can send it a test page. Each resume registers a Bluetooth state
 * receiver and calls showSettings. showSettings rebuilds visibility from the adapter state, the
 * permission and the enable switch, then either refreshes the paired list and starts a scan or
 * stops scanning. Scan results arrive through an ACTION_FOUND receiver that startDiscovery
 * registers and stopDiscovery unregisters and discards. Pausing undoes both receivers and the
 * scan.
 */
package com.drareren.startechup.key4lead.activities

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.adapters.BluetoothListAdapter
import com.drareren.startechup.key4lead.components.Constants
import com.drareren.startechup.key4lead.components.extensions.beVisible
import com.drareren.startechup.key4lead.components.extensions.hide
import com.drareren.startechup.key4lead.components.extensions.show
import com.drareren.startechup.key4lead.components.models.BTDevice
import com.drareren.startechup.key4lead.components.utils.SystemUtils
import com.drareren.startechup.key4lead.fragments.MessageDialogFragment
import com.drareren.startechup.key4lead.fragments.PrintDialogFragment

import java.util.Date

class PrinterSettingsActivity : BasePageActivity() {

    private val tag = PrinterSettingsActivity::class.java.simpleName
    override fun setPageLayout(): Int = R.layout.activity_printer_settings
    /**
     * Null when the device has no Bluetooth adapter; setupView then returns early, so the list
     * adapters below are never created and showSettings must return before touching them.
     */
    var btAdapter: BluetoothAdapter? = null
    /**
     * Created on the first resume and reused afterwards; registered in onResume and unregistered
     * in onPause.
     */
    private var btStateReceiver: BroadcastReceiver? = null
    /**
     * stopDiscovery sets this to null, so startDiscovery builds a new receiver for the next scan.
     */
    private var btScanReceiver: BroadcastReceiver? = null
    /**
     * Grows only through ACTION_FOUND broadcasts and is not cleared here, so devices found in
     * earlier scans stay listed.
     */
    private val discoveredDevices: MutableList<BluetoothDevice> = mutableListOf()
    /**
     * Rebuilt from the bonded set each time getPairedDevices runs.
     */
    private val pairedDevices: MutableList<BluetoothDevice> = mutableListOf()

    /**
     * Created in initListAdapters and used by getPairedDevices and the scan receiver, which run
     * only when btAdapter is non-null.
     */
    private lateinit var adapterPaired: BluetoothListAdapter
    private lateinit var adapterDiscovered: BluetoothListAdapter

    /**
     * Runs on every return to the screen, so the prompts and lists reflect changes made in system
     * settings while the activity was paused.
     */
    override fun onResume() {
        super.onResume()
        registerBTStateReceiver()
        showSettings()
    }

    /**
     * Stopping discovery also unregisters the scan receiver, so no ACTION_FOUND callback updates
     * views while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        unregisterBTStateReceiver()
        stopDiscovery()
    }

    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        super.onPermissionResult(requestCode, isGranted)
        // 1276 is the request code the location prompt passes to requestPermission; other codes
        // and denials leave the screen unchanged.
        if (requestCode != 1276) return
        if (isGranted) {
            val requestView: TextView = findViewById(R.id.textViewEnableLocation)
            requestView.hide()
            // With location now granted, showSettings passes allowDiscovery as long as Bluetooth
            // is also on.
            showSettings()
        }
    }

    override fun setupView() {
        btAdapter = BluetoothAdapter.getDefaultAdapter()
        btScanReceiver = createReceiver()

        /** BT Adapter not supported */
        val notSupportedMessage: TextView = findViewById(R.id.textViewBTNotSupported)
        notSupportedMessage.beVisible(btAdapter == null)
        // Without an adapter, everything below is skipped, including creating the list adapters.
        if (btAdapter == null) return

        /** BT enable prompt */
        val textViewEnableBT: TextView = findViewById(R.id.textViewEnableBT)
        // Comparing with true makes a null adapter read as off.
        val isBTOn: Boolean = (btAdapter?.isEnabled == true)
        textViewEnableBT.beVisible(!isBTOn)
        val enableButton: TextView = findViewById(R.id.textViewEnableBT)
        enableButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                enableBluetooth()
            }
        })

        /** Location permission */
        val permitted = SystemUtils.isPermitted(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        val requestLocation: TextView = findViewById(R.id.textViewEnableLocation)
        requestLocation.beVisible(!permitted)
        val locationButton: TextView = findViewById(R.id.textViewEnableLocation)
        locationButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                requestPermission(1276, Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        })

        /** Test print button */
        val testPrintButton: TextView = findViewById(R.id.textViewTestPrint)
        testPrintButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Uses the stored printer rather than the current list selection, so the page goes
                // to whatever setPrinter last saved.
                val connectedPrinter = repoManager.pref.getBTPrinter()
                if (connectedPrinter != null) {
                    stopDiscovery()
                    // The page is one string of brace tokens and text, handed unchanged to the
                    // dialog; Date() stamps the moment of the click.
                    val toPrint = StringBuffer()
                        .append("{reset}{center}===================================={br}")
                        .append("{reset}{center}{w}{h}TEST PRINT").append("{br}")
                        .append("{br}")
                        .append("{reset}{center}Selected Printer{br}")
                        .append("{reset}Name: ").append("${connectedPrinter.name}").append("{br}")
                        .append("{reset}MAC Address: ").append("${connectedPrinter.address}").append("{br}")
                        .append("{reset}UUID ").append("${connectedPrinter.uuid}").append("{br}")
                        .append("{br}")
                        .append("{reset}{center}{s}Thank You!{br}")
                        .append("{reset}{center}{s}${Date()}{br}")
                        .append("{reset}{center}===================================={br}")

                    // This listener is installed only after setupView found btAdapter non-null;
                    // the stored MAC address is turned back into a BluetoothDevice for the dialog.
                    val device = btAdapter!!.getRemoteDevice(connectedPrinter.address)
                    val printDialog = PrintDialogFragment.getInstance(device, true)
                    printDialog.setTextToPrint(toPrint.toString())
                    // Discovery is stopped before printing because scanning slows Bluetooth
                    // connections, and resumes once the dialog closes if showSettings allows it.
                    printDialog.setOnDismissListener { showSettings() }
                    printDialog.show(supportFragmentManager)
                } else {
                    val messageDialog = MessageDialogFragment.getInstance()
                    messageDialog.title = "Test Print"
                    messageDialog.message = "No printer selected"
                    messageDialog.show(supportFragmentManager)
                }
            }
        })

        initListAdapters()

        val enableLayout: LinearLayout = findViewById(R.id.linearPrinterEnable)
        enableLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The new state is the opposite of the stored flag and defaults to on when there
                // are no event settings. Example: a stored true gives false, which saves printing
                // as disabled and stops discovery.
                var isEnabled = true
                val settings = repoManager.eventDb?.eventSettings
                if (settings != null) isEnabled = !settings.isPrinterEnabled
                val switchEnable: SwitchCompat = findViewById(R.id.switchEnable)
                // The switch is updated before showSettings runs, because showSettings reads the
                // switch, not the database, to decide whether to scan.
                switchEnable.isChecked = isEnabled

                repoManager.eventDb?.enablePrinting(isEnabled)
                if (isEnabled) {
                    showSettings()
                } else {
                    stopDiscovery()
                }

            }
        })

        // The switch starts from the stored flag, or false when eventDb or its settings are null.
        val isEnabled = repoManager.eventDb?.eventSettings?.isPrinterEnabled ?: false
        val switchEnable: SwitchCompat = findViewById(R.id.switchEnable)
        switchEnable.isChecked = isEnabled
    }

    private fun allowDiscovery(): Boolean {
        val isPermitted = SystemUtils.isPermitted(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        // A null isEnabled counts as false: with no adapter, listOf(null, true) fails the all
        // check.
        return listOf(btAdapter?.isEnabled, isPermitted).all { it == true }
    }

    private fun showSettings() {
        // Returning here keeps the lateinit list adapters untouched, since setupView never creates
        // them without an adapter.
        if (btAdapter == null) {
            // hide bt request
            val notSupportedMessage: TextView = findViewById(R.id.textViewEnableBT)
            notSupportedMessage.hide()
            val settingsView: NestedScrollView = findViewById(R.id.settingsScrollContainer)
            settingsView.hide()
            return
        }

        // show BT enable prompt
        val textViewEnableBT: TextView = findViewById(R.id.textViewEnableBT)
        val isBTOn: Boolean = (btAdapter?.isEnabled == true)
        textViewEnableBT.beVisible(!isBTOn)

        // Covers both Bluetooth being on and location being granted; if either is missing, the
        // whole settings container is hidden and scanning stops.
        val isPermitted = allowDiscovery()
        val settingsView: NestedScrollView = findViewById(R.id.settingsScrollContainer)
        settingsView.beVisible(isPermitted)
        if (isPermitted) {
            val printer = repoManager.pref.getBTPrinter()
            showSelectedPrinter(printer)

            val switchEnable: SwitchCompat = findViewById(R.id.switchEnable)
            // The paired list is refreshed and a scan started only while printing is switched on;
            // otherwise any running scan is stopped.
            if (switchEnable.isChecked) {
                // plot paired and discovered devices
                getPairedDevices()
                // startDiscovery cancels a scan that is already running before starting a new one,
                // so repeated showSettings calls restart the scan rather than stack scans.
                startDiscovery()
            } else stopDiscovery()
        } else stopDiscovery()
    }

    private fun initListAdapters() {
        /** setup adapters */
        adapterPaired = BluetoothListAdapter(pairedDevices)
        adapterDiscovered = BluetoothListAdapter(discoveredDevices)

        val pairedRecycler: RecyclerView = findViewById(R.id.recycleViewPaired)
        pairedRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        pairedRecycler.adapter = adapterPaired

        val discoveredRecycler: RecyclerView = findViewById(R.id.recycleViewDiscovered)
        discoveredRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        discoveredRecycler.adapter = adapterDiscovered

        // Taps in either list go through setPrinter, which saves the device and updates the
        // selected-printer row at once.
        adapterPaired.setOnSelectListener { device ->
            setPrinter(device)
        }

        adapterDiscovered.setOnSelectListener { device ->
            setPrinter(device)
        }
    }

    private fun setPrinter(device: BTDevice) {
        repoManager.pref.setConnectedPrinter(device)
        showSelectedPrinter(device)
    }

    private fun showSelectedPrinter(btPrinter: BTDevice?) {
        // A null printer, for example when none has been saved yet, hides the selected-printer
        // row.
        if (btPrinter == null) {
            val printerLayout: LinearLayout = findViewById(R.id.linearPrinter)
            printerLayout.hide()
        } else {
            val printerLayout: LinearLayout = findViewById(R.id.linearPrinter)
            printerLayout.show()
            val textViewName: TextView = findViewById(R.id.textViewName)
            textViewName.text = btPrinter.name
            val textViewAddress: TextView = findViewById(R.id.textViewAddress)
            textViewAddress.text = btPrinter.address
        }
    }

    private fun enableBluetooth() {
        btAdapter?.enable()
    }

    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (BluetoothDevice.ACTION_FOUND == intent?.action) {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (isPrinter(device)) {
                        // BluetoothDevice equality compares addresses, so a device reported again
                        // during a scan is added only once.
                        if (!discoveredDevices.contains(device)) {
                            discoveredDevices.add(device)
                            adapterDiscovered.notifyDataSetChanged()
                        }
                    }
                    // The empty message and the list visibility are updated on every ACTION_FOUND,
                    // even when isPrinter rejects the device.
                    val hasDevices: Boolean = discoveredDevices.isNotEmpty()
                    val textViewDiscoveryEmpty: TextView = findViewById(R.id.textViewDiscoveryEmpty)
                    textViewDiscoveryEmpty.beVisible(!hasDevices)
                    val discoveredRecycler: RecyclerView = findViewById(R.id.recycleViewDiscovered)
                    discoveredRecycler.beVisible(hasDevices)
                }
            }
        }
    }

    /**
     * A device counts as a printer if any advertised UUID matches Constants.SPP, ignoring case, or
     * if its class is IMAGING with the RENDER service. Example: a device with null uuids and class
     * IMAGING plus RENDER returns true.
     */
    private fun isPrinter(device: BluetoothDevice): Boolean {
        var isPrinterUUID = false
        // uuids may be null when the device has no cached services, and the safe call then skips
        // the UUID test.
        device.uuids?.forEach { parcelUUID ->
            parcelUUID.uuid.apply {
                // Serial Port Profile UUID
                if (toString().equals(Constants.SPP, true)) {
                    isPrinterUUID = true
                }
            }
        }
        var isImagingPrinter = false
        if (device.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.IMAGING) {
            isImagingPrinter = device.bluetoothClass.hasService(BluetoothClass.Service.RENDER)
        }
        return listOf(isPrinterUUID, isImagingPrinter).any { it == true }
    }

    private fun getPairedDevices() {
        // Clearing first means a device that is no longer bonded, or no longer matches, disappears
        // from the list.
        pairedDevices.clear()
        btAdapter?.bondedDevices?.forEach {
            if (isPrinter(it)) pairedDevices.add(it)
        }
        val hasDevices: Boolean = pairedDevices.isNotEmpty()
        val textViewPairedEmpty: TextView = findViewById(R.id.textViewPairedEmpty)
        textViewPairedEmpty.beVisible(!hasDevices)
        val pairedRecycler: RecyclerView = findViewById(R.id.recycleViewPaired)
        pairedRecycler.beVisible(hasDevices)
        adapterPaired.notifyDataSetChanged()
    }

    internal fun startDiscovery() {
        if (btAdapter?.isDiscovering == true) {
            btAdapter?.cancelDiscovery()
        }

        // After a stop, the receiver is null and is rebuilt here; a failed registration is only
        // logged, and the scan still starts.
        if (btScanReceiver == null) btScanReceiver = createReceiver()
        if (btScanReceiver != null) {
            val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
            try {
                registerReceiver(btScanReceiver, filter)
            } catch (e: Exception) {
                Log.d(tag, "register error: ${e.localizedMessage}")
            }
        }
        btAdapter?.startDiscovery()
        Log.d(tag, "Discovery Started")
    }

    internal fun stopDiscovery() {
        // Cancelling is done unconditionally; it makes no difference when no scan is running.
        btAdapter?.cancelDiscovery()
        btScanReceiver?.let {
            try {
                unregisterReceiver(btScanReceiver)
            } catch (e: Exception) {
                Log.d(tag, "unregister error: ${e.localizedMessage}")
            }
        }
        // Set to null even if unregistering threw, so the next start registers a fresh receiver.
        btScanReceiver = null
        Log.d(tag, "Discovery Ended")
    }

    private fun registerBTStateReceiver() {
        // The receiver is built once and reused; each resume registers it and each pause
        // unregisters it, keeping the two calls paired.
        if (btStateReceiver == null) {
            btStateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (BluetoothAdapter.ACTION_STATE_CHANGED == intent?.action) {
                        // The ERROR default matches neither branch, so a missing extra is ignored,
                        // as are the TURNING_ON and TURNING_OFF states.
                        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                        when (state) {
                            BluetoothAdapter.STATE_OFF -> {
                                btTurnedOff()
                            }
                            BluetoothAdapter.STATE_ON -> {
                                btTurnedOn()
                            }
                        }
                    }
                }
            }
        }
        if (btStateReceiver != null) {
            val btStateFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            registerReceiver(btStateReceiver, btStateFilter)
        }
    }

    private fun unregisterBTStateReceiver() {
        btStateReceiver?.let { unregisterReceiver(btStateReceiver) }
    }

    /**
     * Both state handlers rerun showSettings, which reads the adapter state itself to show the
     * prompt and to start or stop the scan.
     */
    private fun btTurnedOff() {
        showSettings()
    }

    private fun btTurnedOn() {
        showSettings()
    }

}
