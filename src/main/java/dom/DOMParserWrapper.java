/*
 * Interface for a pluggable DOM parser that takes SAX feature flags and an error handler, and
 * parses a file URL into a Document.
 */
package dom;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public interface DOMParserWrapper {
    /**
     * Declared to throw any Exception, so callers must catch broadly.
     */
    public Document parse(String fileURL) throws Exception;
    public void setFeature(String featureId, boolean state)
            throws SAXNotRecognizedException, SAXNotSupportedException;
    public void setErrorHandler(ErrorHandler errhandler);
}
