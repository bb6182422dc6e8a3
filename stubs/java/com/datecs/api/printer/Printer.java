// Stand-in for the Bluetooth printer SDK's printer: sends the print job as bytes over the given streams.
package com.datecs.api.printer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Commands are buffered and go out on flush(): reset() as ESC @, printTaggedText() as the tagged text itself
 * (UTF-8, tags such as {br} kept as written), feedPaper(n) as ESC J n. A write or flush that fails tells the
 * connection listener that the printer is gone before the IOException goes on to the caller.
 */
public class Printer {

    public interface ConnectionListener {
        void onDisconnect();
    }

    private static final int ESC = 0x1B;

    private final InputStream inputStream;
    private final OutputStream outputStream;
    private ConnectionListener connectionListener;

    public Printer(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream == null ? null : new BufferedOutputStream(outputStream);
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void reset() throws IOException {
        send(new byte[]{ESC, '@'});
    }

    public void printTaggedText(String text) throws IOException {
        send(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Feeds the paper by the given number of dots (ESC J takes at most 255 per command). */
    public void feedPaper(int dots) throws IOException {
        for (int left = dots; left > 0; left -= 255) {
            send(new byte[]{ESC, 'J', (byte) Math.min(left, 255)});
        }
    }

    public void flush() throws IOException {
        try {
            out().flush();
        } catch (IOException e) {
            disconnected();
            throw e;
        }
    }

    /** Closes both streams; a connection already gone has nothing more to report. */
    public void close() {
        try {
            if (outputStream != null) outputStream.close();
        } catch (IOException ignored) {
        }
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException ignored) {
        }
    }

    private void send(byte[] bytes) throws IOException {
        try {
            out().write(bytes);
        } catch (IOException e) {
            disconnected();
            throw e;
        }
    }

    private OutputStream out() throws IOException {
        if (outputStream == null) throw new IOException("Printer has no output stream");
        return outputStream;
    }

    private void disconnected() {
        ConnectionListener listener = connectionListener;
        if (listener != null) listener.onDisconnect();
    }
}
