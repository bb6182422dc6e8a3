package com.drareren.startechup.key4lead.components.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.util.Log
import com.drareren.startechup.key4lead.components.Constants

import java.io.IOException
import java.io.OutputStream
import java.util.UUID

/**
 * Sends plain text to the Bluetooth printer at address over an RFCOMM socket. Set address, open
 * the connection, write, then close and quit.
 */
class BluetoothPrinter {
    var address: String? = null

    private var socket: BluetoothSocket? = null
    private var outputStream: OutputStream? = null

    /**
     * Connects to the device at address with the serial port profile UUID. Returns false when
     * there is no Bluetooth adapter, the address is not valid or the connection fails.
     */
    fun OpenBTConnection(): Boolean {
        val btAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        try {
            val device = btAdapter.getRemoteDevice(address)
            val btSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID)
            // Kept before connecting so CloseBTConnection can release a socket that failed.
            socket = btSocket
            // connect blocks until the link is up or throws IOException.
            btSocket.connect()
            outputStream = btSocket.outputStream
            return btSocket.isConnected
        } catch (e: IOException) {
            Log.d(TAG, "Can not connect to $address", e)
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "Invalid printer address $address", e)
        }
        CloseBTConnection()
        return false
    }

    /**
     * Does nothing when no connection is open.
     */
    fun write(text: String) {
        try {
            outputStream?.write(text.toByteArray())
            outputStream?.flush()
        } catch (e: IOException) {
            Log.d(TAG, "Can not write to $address", e)
        }
    }

    fun CloseBTConnection() {
        try {
            outputStream?.close()
        } catch (e: IOException) {
            Log.d(TAG, "Can not close the output stream", e)
        }
        try {
            socket?.close()
        } catch (e: IOException) {
            Log.d(TAG, "Can not close the socket", e)
        }
        outputStream = null
        socket = null
    }

    /**
     * Closes a connection still open and forgets the address.
     */
    fun quit() {
        CloseBTConnection()
        address = null
    }

    companion object {
        private const val TAG = "BluetoothPrinter"
        private val SERIAL_PORT_UUID = UUID.fromString(Constants.SPP)
    }
}
