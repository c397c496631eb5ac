// Stand-in for the Java communications API (javax.comm): thrown for port settings that are not
// supported.
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
