// Stand-in for the Java communications API (javax.comm): an open serial port. The bytes that
// arrive in the port's file are read by a background thread, kept for getInputStream(), and
// announced to the listener with DATA_AVAILABLE events.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.TooManyListenersException;

/**
 * A port opened by {@link CommPortIdentifier#open}. A FIFO or device is opened for reading and
 * writing, so that the port stays open between writers and never reads an end of file. A plain
 * file is read from its current end on, and polled for growth like "tail -f"; if it shrinks it is
 * read again from its start. Only the bytes that arrive after opening are delivered, as on a
 * serial line.
 */
public class SerialPort {
    /**
     * Unlike javax.comm, SerialPort is concrete and not a CommPort, defines only these three line
     * constants and has no getOutputStream, so nothing can be written to the port.
     */
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    /** How long the reader waits before looking again at a plain file that has not grown. */
    private static final long POLL_MILLIS = 50;

    private final CommPortIdentifier id;
    private final FileChannel channel;
    private final boolean plainFile;
    private final PortInputStream input = new PortInputStream();
    private final Thread reader;
    private SerialPortEventListener listener;
    private volatile boolean notifyOnData;
    private volatile boolean closed;

    SerialPort(CommPortIdentifier id, Path path) throws IOException {
        this.id = id;
        plainFile = Files.isRegularFile(path);
        if (plainFile) {
            channel = FileChannel.open(path, StandardOpenOption.READ);
            channel.position(channel.size());
        }
        else {
            channel = FileChannel.open(path, StandardOpenOption.READ, StandardOpenOption.WRITE);
        }
        reader = new Thread(this::readLoop, "Serial port reader " + path);
        reader.setDaemon(true);
        reader.start();
    }

    /** The stream of the bytes received; available() tells how many can be read without waiting. */
    public InputStream getInputStream() throws IOException {
        if (closed) {
            throw new IOException("Port is closed");
        }
        return input;
    }

    /** Checks the line settings. A file has no line, so valid settings have no further effect. */
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (baudRate <= 0) {
            throw new UnsupportedCommOperationException("Unsupported baud rate: " + baudRate);
        }
        if (dataBits < 5 || dataBits > 8) {
            throw new UnsupportedCommOperationException("Unsupported data bits: " + dataBits);
        }
        if (stopBits < 1 || stopBits > 3) {
            throw new UnsupportedCommOperationException("Unsupported stop bits: " + stopBits);
        }
        if (parity < 0 || parity > 4) {
            throw new UnsupportedCommOperationException("Unsupported parity: " + parity);
        }
    }

    /** Sets the one listener of this port. */
    public synchronized void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
        if (listener != null) {
            throw new TooManyListenersException("The port already has a listener");
        }
        listener = l;
    }

    /** Switches DATA_AVAILABLE events on or off. */
    public void notifyOnDataAvailable(boolean enable) {
        notifyOnData = enable;
    }

    /** Stops the reader, closes the file and frees the port for other openers. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        reader.interrupt();
        try {
            channel.close();
        }
        catch (IOException e) {
            // the port is being given up anyway
        }
        input.close();
        id.release();
    }

    /** Runs in the reader thread until the port is closed. */
    private void readLoop() {
        ByteBuffer buffer = ByteBuffer.allocate(4096);
        try {
            while (!closed) {
                buffer.clear();
                int n = channel.read(buffer);
                if (n > 0) {
                    input.append(buffer.array(), n);
                    // DATA_AVAILABLE is the only event ever sent; the other javax.comm event
                    // kinds, such as line-state changes or OUTPUT_BUFFER_EMPTY, never occur here.
                    fireDataAvailable();
                }
                else if (plainFile) {
                    Thread.sleep(POLL_MILLIS);
                    if (channel.size() < channel.position()) {
                        channel.position(0);
                    }
                }
                else if (n < 0) {
                    // A device reported its end; wait rather than spin until it has data again.
                    Thread.sleep(POLL_MILLIS);
                }
            }
        }
        catch (ClosedChannelException | InterruptedException e) {
            // close() was called
        }
        catch (IOException e) {
            if (!closed) {
                System.err.println("Serial port read failed: " + e.getMessage());
            }
        }
    }

    private void fireDataAvailable() {
        SerialPortEventListener l;
        synchronized (this) {
            l = listener;
        }
        if (l == null || !notifyOnData) {
            return;
        }
        try {
            l.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
        }
        catch (RuntimeException e) {
            // A failing listener must not stop the reading of the port.
            e.printStackTrace();
        }
    }

    /**
     * The received bytes, in the order they arrived. Reading waits for data while the port is
     * open; once it is closed and empty, reading gives the end of the stream.
     */
    private static class PortInputStream extends InputStream {
        private byte[] data = new byte[256];
        private int start;
        private int end;
        private boolean ended;

        synchronized void append(byte[] bytes, int length) {
            if (end + length > data.length) {
                int count = end - start;
                byte[] bigger = count + length > data.length ? new byte[2 * (count + length)] : data;
                System.arraycopy(data, start, bigger, 0, count);
                data = bigger;
                start = 0;
                end = count;
            }
            System.arraycopy(bytes, 0, data, end, length);
            end += length;
            notifyAll();
        }

        @Override
        public synchronized int available() {
            return end - start;
        }

        @Override
        public synchronized int read() throws IOException {
            if (!waitForData()) {
                return -1;
            }
            return data[start++] & 0xff;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (!waitForData()) {
                return -1;
            }
            int n = Math.min(len, end - start);
            System.arraycopy(data, start, b, off, n);
            start += n;
            return n;
        }

        @Override
        public synchronized void close() {
            ended = true;
            notifyAll();
        }

        /** Waits until a byte can be read; false when the port was closed and nothing is left. */
        private boolean waitForData() throws IOException {
            while (start == end) {
                if (ended) {
                    return false;
                }
                try {
                    wait();
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new java.io.InterruptedIOException("Interrupted while waiting for data");
                }
            }
            return true;
        }
    }
}
