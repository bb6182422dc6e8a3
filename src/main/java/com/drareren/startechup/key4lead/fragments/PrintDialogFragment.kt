/*
 * Runs one print job to a Bluetooth printer from inside a dialog. onViewCreated reads the device
 * from the arguments, initPrinter checks the default adapter, initiateSocket opens an RFCOMM
 * socket, and connectPrinter connects it on a worker thread, wraps its streams in a Printer and
 * prints at once. The text must therefore be set through setTextToPrint before the view is
 * created. The socket and printer fields are shared by the worker threads and the retry button,
 * which restarts the chain at the first step that has not produced its object yet. Each status
 * goes through showMessage, and dismissing closes the socket and the printer.
 */
package com.drareren.startechup.key4lead.fragments

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.datecs.api.printer.Printer
import com.datecs.api.printer.ProtocolAdapter
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.Constants
import com.drareren.startechup.key4lead.components.extensions.beVisible
import kotlinx.android.synthetic.main.dialog_fragment_print.view.*
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * Dialog that connects to a Bluetooth printer given in its arguments and prints the text set
 * through setTextToPrint. It shows progress and errors in its message view and closes itself after
 * each print that went out; after an error it stays open with its buttons.
 */
class PrintDialogFragment : BaseDialogFragment() {

    companion object {
        private const val PRINTER = "bt_printer"
        private const val IS_TEST = "is_test"

        /**
         * Stores the device and flag in the fragment arguments, so onViewCreated can read them
         * back after the fragment is recreated.
         */
        fun getInstance(btPrinter: BluetoothDevice, isTest: Boolean = false) = PrintDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PRINTER, btPrinter)
                putBoolean(IS_TEST, isTest)
            }
        }
    }

    private var onDismiss: (() -> Unit)? = null
    override fun getContentView(): Int = R.layout.dialog_fragment_print
    override fun getDialogTag(): String = "print_dialog"

    internal var bTSocket: BluetoothSocket? = null
    internal var printer: Printer? = null

    private lateinit var contentView: View
    private var textToPrint = ""
    private var btAdapter: BluetoothAdapter? = null
    private var bluetoothDevice: BluetoothDevice? = null

    override fun onViewCreated(view: View) {
        contentView = view
        bluetoothDevice = arguments?.getParcelable(PRINTER)
        bluetoothDevice?.let {
            with(view) {
                textViewName.text = it.name
                textViewAddress.text = it.address
            }
            // Starts connecting as soon as the view exists, with no button press needed.
            initPrinter(it)
        } ?: run {
            showMessage(getString(R.string.invalid_bluetooth_printer), true)
            // Leaving here skips wiring the buttons, so the dialog can then only be closed from
            // outside.
            return
        }

        view.buttonClose.setOnClickListener { dialog.dismiss() }
        view.buttonTry.setOnClickListener {
            beginPrintingSequence()
        }
    }

    private fun initPrinter(btPrinter: BluetoothDevice) {
        btAdapter = BluetoothAdapter.getDefaultAdapter()
        when {
            btAdapter == null -> showMessage(getString(R.string.bluetooth_not_supported), true)
            else -> initiateSocket(btPrinter)
        }
    }

    private fun beginPrintingSequence() {
        // Hides the buttons while an attempt runs; any error message shows them again.
        contentView.linearButtons.beVisible(false)
        when {
            bluetoothDevice == null -> showMessage(getString(R.string.invalid_bluetooth_printer), true)
            // Each branch resumes at the first missing piece. For example, with a socket present
            // but no printer, the old socket is closed and the chain restarts at initiateSocket.
            btAdapter == null -> initPrinter(bluetoothDevice!!)
            bTSocket == null -> initiateSocket(bluetoothDevice!!)
            // A socket cannot connect again after a failed attempt, so a new one is made.
            printer == null -> { bTSocket?.close(); initiateSocket(bluetoothDevice!!) }
            else -> printText(textToPrint)
        }
    }

    private fun initiateSocket(device: BluetoothDevice) {
        try {
            // Falls back to the standard Serial Port Profile UUID
            val uuid = device.uuids?.first()?.uuid ?: UUID.fromString(Constants.SPP)
            // This only creates the socket; no connection is attempted until connectPrinter runs.
            bTSocket = device.createRfcommSocketToServiceRecord(uuid)

            if (bTSocket == null) {
                showMessage("Failed to create a socket ...", true)
            } else {
                connectPrinter()
            }
        } catch (e: Exception) {
            showMessage("Socket creation failed", true)
        }

    }


    private fun connectPrinter() {
        bTSocket?.let { socket ->
            showMessage("Connecting ...")
            // socket.connect() blocks, so it runs off the UI thread; all later UI updates go
            // through showMessage.
            Thread(Runnable {
                try {
                    socket.connect()
                    // This reads the field rather than the captured socket, so a socket closed by
                    // onDismiss meanwhile also ends here.
                    if (bTSocket?.isConnected != true) {
                        showMessage("Failed to connect to printer device", true)
                        return@Runnable
                    }

                    val inputStream = socket.inputStream
                    val outputStream = socket.outputStream
                    printer = createPrinter(inputStream, outputStream)
                    if (printer == null) {
                        showMessage("Cannot connect to printer", true)
                        return@Runnable
                    } else {
                        showMessage("Connected ...")
                        // Printing follows the connection directly, using whatever text was set
                        // beforehand.
                        printText(textToPrint)
                    }
                } catch (e: Exception) {
                    showMessage("Printer not found", true)
                }
            }).start()

        }
    }

    internal fun createPrinter(input: InputStream, output: OutputStream): Printer? {
        try {
            val adapter = ProtocolAdapter(input, output)
            // With the protocol enabled, the printer talks over channel 1 and status events reach
            // the listener. Otherwise it uses the raw socket streams and gets no status callbacks.
            if (adapter.isProtocolEnabled) {
                adapter.setPrinterListener(object : ProtocolAdapter.PrinterListener {
                    override fun onThermalHeadStateChanged(overheated: Boolean) {
                        if (overheated) showMessage("OVERHEATED")
                    }

                    override fun onPaperStateChanged(hasNoPaper: Boolean) {
                        if (hasNoPaper) showMessage("PAPER OUT")
                    }

                    override fun onBatteryStateChanged(lowBattery: Boolean) {
                        if (lowBattery) showMessage("LOW BATTERY")
                    }
                })

                // These listener messages are not errors, so they hide the buttons.
                val channel = adapter.getChannel(1)
                return Printer(channel?.inputStream, channel?.outputStream)
            } else {
                return Printer(adapter.rawInputStream, adapter.rawOutputStream)
            }
        } catch (e: Exception) {
            // Any failure while building the adapter returns null, and connectPrinter reports that
            // as an error.
            return null
        }
    }

    internal fun showMessage(message: String, isError: Boolean? = false) {
        // Worker threads call this, so the view is updated on the UI thread. When activity is null
        // because the fragment is detached, the message is dropped.
        activity?.runOnUiThread({
            contentView.textViewMessage.text = message
            // Buttons show only for errors. A null isError counts as false.
            contentView.linearButtons.beVisible(isError ?: false)
        })
    }

    internal interface PrinterRunnable {
        fun run(printer: Printer)
    }

    internal fun printText(text: String) {
        showMessage("Printing ...")
        printTask(object : PrinterRunnable {
            override fun run(printer: Printer) {
                // Resets the printer before the text and flushes after the paper feed, so the job
                // is sent as one whole.
                printer.reset()
                printer.printTaggedText(text)
                printer.feedPaper(110)
                printer.flush()
            }
        }, "printing_text".hashCode())
    }

    private fun printTask(printerRunnable: PrinterRunnable, msgResId: Int) {
        Thread(Runnable {
            try {
                // With printer null, the block is skipped but the flow still reports success and
                // dismisses.
                printer?.run {
                    printerRunnable.run(this)
                }
                showMessage("Printing finished")
                // The pause keeps "Printing finished" visible before the dialog closes.
                Thread.sleep(700L)
                // Null once the dialog was closed meanwhile.
                dialog?.dismiss()
            } catch (e: IOException) {
                e.printStackTrace()
                showMessage("I/O error occur", true)
            } catch (e: Exception) {
                e.printStackTrace()
                showMessage("Critical error occur", true)
            }
        }).start()
    }

    fun setOnDismissListener(listener: () -> Unit) {
        this.onDismiss = listener
    }

    fun setTextToPrint(text: String) {
        textToPrint = text
    }

    /**
     * Frees the socket and the printer on every dismissal, whether closed by hand or after
     * printing, then notifies the listener.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        bTSocket?.close()
        printer?.close()
        onDismiss?.invoke()
    }

}
