// Stand-in for the Java communications API (javax.comm): thrown when a port cannot be opened,
// because another owner holds it or the system refuses to open it.
package javax.comm;

/**
 * No public currentOwner field here, unlike javax.comm.
 */
public class PortInUseException extends Exception {
    public PortInUseException(String message) {
        super(message);
    }
}
