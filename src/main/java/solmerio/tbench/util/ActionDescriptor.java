/*
 * Holds the five strings of one ACTION_DESCRIPTION entry in package-visible fields set once by the
 * constructor. toString renders them as action_version followed by object, type and qualifier,
 * separated by spaces.
 */
package solmerio.tbench.util;

/**
 * <p>Diese Klasse verwaltet einen ACTION_DESCRIPTION Eintrag</p>
 */

class ActionDescriptor {

	String action;
	String version;
	String object;
	String type;
	String qualifier;
	
	public ActionDescriptor(String a_action, String a_version, String a_object, String a_type, String a_qualifier) {
		this.action = a_action;
		this.version = a_version;
		this.object = a_object;
		this.type = a_type;
		this.qualifier = a_qualifier;
	}//constructor
	
	@Override
	public String toString() {
        return action + "_" + version + " " + object + " " + type + " " + qualifier;
    }	
}//ActionDescriptor
