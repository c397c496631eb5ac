// Stand-in for the Java communications API (javax.comm): an event of a serial port, such as data
// having arrived.
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
    /** Bytes have arrived and can be read from the port's input stream. */
    public static final int DATA_AVAILABLE = 1;

    private final int eventType;

    /**
     * javax.comm's constructor also takes old and new values.
     */
    public SerialPortEvent(SerialPort source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
