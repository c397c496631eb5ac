// Stand-in for the Java communications API (javax.comm): thrown when no port has the given name.
package javax.comm;

public class NoSuchPortException extends Exception {
    public NoSuchPortException(String message) {
        super(message);
    }
}
