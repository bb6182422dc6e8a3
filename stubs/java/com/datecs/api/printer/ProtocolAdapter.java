// Stand-in for the Bluetooth printer SDK's protocol adapter: a plain printer link, no protocol mode.
package com.datecs.api.printer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps the streams of a printer connection. The printer behind this stand-in speaks no framed protocol,
 * so isProtocolEnabled() is false and the raw streams are handed back as they were given.
 */
public class ProtocolAdapter {

    /** Printer state events; only a printer in protocol mode sends them. */
    public interface PrinterListener {
        void onThermalHeadStateChanged(boolean overheated);

        void onPaperStateChanged(boolean hasNoPaper);

        void onBatteryStateChanged(boolean lowBattery);
    }

    /** One logical link over the connection, with its own streams. */
    public static class Channel {
        private final InputStream inputStream;
        private final OutputStream outputStream;

        Channel(InputStream inputStream, OutputStream outputStream) {
            this.inputStream = inputStream;
            this.outputStream = outputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public OutputStream getOutputStream() {
            return outputStream;
        }
    }

    private final InputStream rawInputStream;
    private final OutputStream rawOutputStream;
    private PrinterListener printerListener;

    public ProtocolAdapter(InputStream inputStream, OutputStream outputStream) {
        this.rawInputStream = inputStream;
        this.rawOutputStream = outputStream;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    public void setPrinterListener(PrinterListener listener) {
        this.printerListener = listener;
    }

    /** Without the protocol there is a single link: every channel is the raw connection. */
    public Channel getChannel(int channel) {
        return new Channel(rawInputStream, rawOutputStream);
    }

    public InputStream getRawInputStream() {
        return rawInputStream;
    }

    public OutputStream getRawOutputStream() {
        return rawOutputStream;
    }
}
