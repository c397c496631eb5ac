/*
 * Callback for lines of progress and error text; XmlFile implements it for itself.
 */
package solmerio.tbench.util;

/**
 * Receives the progress and error messages of the result-file programs.
 */
public interface MessageSink {
    void say(String message);
}
