package hep.analysis;

import java.util.Properties;

/**
 * Event data carrying event and run numbers, plus a key/value store of client properties.
 */
public interface EventHeader extends EventData {
    int getEventNumber();
    int getRunNumber();


   /**
	* Sets a client property for a given key.
	*/
	public void put(String key, Object value);


    /**
	 * Retrieves the client property for the given key.
	 * @return the client property, null if not found
	 */
	public Object get(String key);


    /**
	 * Returns this object's properties.
	 * @return the properties for this object
	 */
	public Properties getProperties();

}
