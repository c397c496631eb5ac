// Stand-in for the Java communications API (javax.comm): finds a port by name and opens it. Here
// a port is a file of this machine: a FIFO, a device such as /dev/ttyS0, or a plain file that
// some other program appends to.
package javax.comm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The identifier of a port. There is one identifier per file, so every opener of a port sees who
 * holds it; a port is held from {@link #open} until the port is closed.
 */
public class CommPortIdentifier {
    private static final Map<Path, CommPortIdentifier> ports = new HashMap<>();

    private final Path path;
    private String owner;

    private CommPortIdentifier(Path path) {
        this.path = path;
    }

    /**
     * Returns the port of the given name: a path to an existing file, or a bare name such as
     * "ttyS0" that is looked up under /dev.
     */
    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        if (portName == null || portName.isEmpty()) {
            throw new NoSuchPortException("No port name given");
        }
        // Any existing file, or a name found under /dev, is a port here, while javax.comm offers
        // only the ports its drivers register.
        Path path = Paths.get(portName);
        if (!Files.exists(path) && !portName.contains("/")) {
            path = Paths.get("/dev", portName);
        }
        if (!Files.exists(path) || Files.isDirectory(path)) {
            throw new NoSuchPortException("No such port: " + portName);
        }
        path = path.toAbsolutePath().normalize();
        synchronized (ports) {
            return ports.computeIfAbsent(path, CommPortIdentifier::new);
        }
    }

    /**
     * Opens the port for the given owner, waiting up to timeout milliseconds for a previous owner
     * to close it.
     */
    public synchronized SerialPort open(String appName, int timeout) throws PortInUseException {
        // The waiting opener sends no ownership-requested event to the holder as javax.comm does;
        // it gets the port only when the holder closes it.
        long deadline = System.currentTimeMillis() + timeout;
        while (owner != null) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw new PortInUseException("Port " + path + " is in use by " + owner);
            }
            try {
                wait(left);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new PortInUseException("Interrupted while waiting for port " + path);
            }
        }
        SerialPort port;
        try {
            port = new SerialPort(this, path);
        }
        catch (IOException e) {
            throw new PortInUseException("Cannot open port " + path + ": " + e.getMessage());
        }
        owner = appName;
        return port;
    }

    /** Called by a port when it is closed, so that the next opener can have it. */
    synchronized void release() {
        owner = null;
        notifyAll();
    }
}
