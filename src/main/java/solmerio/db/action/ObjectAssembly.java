/*
 * Represents one physical object in object_assembly with its immediate container (containerId2)
 * and its order within it (numberInContainer2), alongside the descriptive fields inherited from
 * ObjectAssemblyDescription. It can be built from a query row, from explicit ids, or by looking up
 * an object id in the database. The lookup constructor is what the tree-walking methods use to
 * materialize children and containers. The history methods read the history table and render each
 * assembly or removal event as a readable line, newest first. getCompositeActions ties the object
 * to matching composite OutputActions and loads their status through CompleteAction.
 */
package solmerio.db.action;

import solmerio.db.connect.DBConnection;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An object of the object_assembly table, with its container information.
 */
public class ObjectAssembly extends ObjectAssemblyDescription {
    private String objectId;
    private String containerId2;
    /**
     * -1 when the database cell is null.
     */
    private int numberInContainer2;

    public String toString() {
        return "[" + objectName + "," + objectType + ", '" + position + "', ID=" + objectId + ", in ContID=" + containerId2 + "]";
    }

    /**
     * Sets only the ids and position; the inherited name, type and version fields are not assigned
     * here.
     */
    public ObjectAssembly(String objectId, String containerId, int numberInContainer) {
        columnCount = 9;
        tableName = "object_assembly";
        this.objectId = objectId;
        this.containerId2 = containerId;
        this.numberInContainer2 = numberInContainer;
    }

    /**
     * Creates an ObjectAssembly using the information in the Vector.
     *@param v: Vector containing the object information returned from SQL; should contain only the object info in this order: objectId, objectName, objectType, objectVersion, containerId2, numberInContainer2
     *@see solmerio.db.connect.DBConnection#query
     */
    public ObjectAssembly(Vector v) {
        columnCount = 9;

        // The Vector holds six values while columnCount counts nine, hence the offset of three;
        // any other length is rejected.
        if (v.size() + 3 != columnCount) {
            throw new IllegalArgumentException("Expected " + (columnCount - 3) + " values but got " + v.size());
        }

        // Missing ids become empty strings while missing descriptive fields become "unknown".
        objectId = v.elementAt(0) == null ? "" : (String) v.elementAt(0);
        objectName = v.elementAt(1) == null ? "unknown" : (String) v.elementAt(1);
        objectType = v.elementAt(2) == null ? "unknown" : (String) v.elementAt(2);
        version = v.elementAt(3) == null ? "unknown" : (String) v.elementAt(3);
        containerId2 = v.elementAt(4) == null ? "" : (String) v.elementAt(4);
        // A non-numeric number cell throws NumberFormatException from parseInt.
        numberInContainer2 = v.elementAt(5) == null ? -1 : Integer.parseInt((String) v.elementAt(5));

        //ObjectDescription parameters have this as a default
        containerId = "unknown";
        position = "unknown";
        numberInContainer = "unknown";

    }

    public ObjectAssembly(String objectId)throws AssemblyException {
        // Joins object_description with object_assembly on object, type and version to fetch eight
        // columns; single quotes in the id are doubled so it stays a literal. Throws
        // AssemblyException when no row matches, and otherwise reads only the first row.
        Vector query = DBConnection.getConnection().query("select OD.object, OD.description, OD.type, OD.type_description, OD.version, OD.version_description, OA.container_id, OA.number_in_container FROM object_description OD, object_assembly OA WHERE OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND OA.object_id='" + String.valueOf(objectId).replace("'", "''") + "'");

        //There can be only 1 anyway, assuming well-ordered database
        if (query.size() == 0)
            throw new AssemblyException("Object " + objectId + " does not exist");
        else {
            Vector tmp = (Vector) query.get(0);
            this.objectId = objectId;
            // Column order differs from the assignment order: index 1 (description) fills
            // containerId, 3 (type_description) fills position, and 5 (version_description) fills
            // numberInContainer, while 6 and 7 give the immediate container and its number.
            objectName = (String) tmp.get(0);
            objectType = (String) tmp.get(2);
            version = (String) tmp.get(4);
            containerId = (String) tmp.get(1);
            position = (String) tmp.get(3);
            numberInContainer = (String) tmp.get(5);
            containerId2 = (String) tmp.get(6);
            String numInCont = (String) tmp.get(7);
            numberInContainer2 = (numInCont == null) ? -1 : Integer.parseInt(numInCont);
        }
    }

    /**
     * Sets the object ID
     *@param objectId: The object ID
     *@see #getObjectId
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Sets the immediate container's object ID
     *@param containerId: The object ID of the immediate container
     *@see #getContainerId2
     */
    public void setContainerId2(String containerId) {
        this.containerId2 = containerId;
    }

    /**
     * Gets the object ID
     *@return The objectId stored here
     *@see #setObjectId
     */
    public String getObjectId() {
        return (objectId);
    }

    /**
     * Gets the container ID
     *@return The containerId2 stored here
     *@see #setContainerId2
     */
    public String getContainerId2() {
        return (containerId2);
    }

    /**
     * Returns the placement order number, relative to siblings in the same container
     */
    public int getNumberInContainer2() {
        return (numberInContainer2);
    }

    /**
     * Returns an ArrayList of the ObjectAssemblys whose container is this object, ordered by number in container
     */
    public ArrayList<ObjectAssembly> getContainedObjects() {
        // Each child id is reloaded through the lookup constructor, costing one query per child. A
        // child that fails is reported on standard error and left out, so the list may be shorter
        // than the row count.
        Vector query = DBConnection.getConnection().query("select object_id, number_in_container from object_assembly where container_id='" + objectId + "' order by number_in_container");

        ArrayList<ObjectAssembly> list = new ArrayList<ObjectAssembly>();

        if (query.size() == 0)
            return list;
        else {
            Vector tmp = null;

            for (int index = 0; index < query.size(); index++) {
                tmp = (Vector) query.get(index);
                try {
                    list.add(new ObjectAssembly((String) tmp.get(0)));
                } catch (AssemblyException aee) {
                    System.err.println(aee.getMessage());
                }
            }
        }
        return (list);
    }

    /** Returns the history of the containers this object was assembled in or removed from.*/
    public ArrayList<String> getContainerHistory() {
        // The union combines removals (De-Assembly, joined to the old container's description)
        // with assemblies (Assembly, container columns null), both limited to position 'ready' and
        // ordered newest history_id first. Columns: 0 old container id, 1 object, 2 type
        // description, 3 action, 4 sequence, 5 center.
        Vector query = DBConnection.getConnection().query("select old_container_id, object, type_description, current_action, sequence, center, history_id from (select H.old_container_id, OD.object, OD.type_description, H.current_action, H.sequence, H.center, H.history_id" + " from history H, object_assembly OA, object_description OD" + " where H.old_container_id=OA.object_id AND OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND H.object_id='" + objectId + "' AND H.current_action='De-Assembly' AND H.position='ready') UNION" + " (select null, null, null, H.current_action, H.sequence, H.center, H.history_id from history H where current_action='Assembly' AND H.position='ready' AND H.object_id='" + objectId + "') order by history_id desc");

        ArrayList list = new ArrayList();

        // Before anything, compute the name of the current container.
        String previousContainerName = "";
        String previousContainerPosition = "";
        String containerObjectId = "";
        ObjectAssembly oel = null;
        try {
            // Seeds the walk with the current container so the newest Assembly line can name it;
            // if there is none or its lookup fails, the names start empty.
            if (containerId2 != null) {
                oel = new ObjectAssembly(containerId2);
                previousContainerName = oel.getObjectName();
                previousContainerPosition = oel.getPosition();
                containerObjectId = oel.getObjectId();
            }
        } catch (AssemblyException aee) {
            System.err.println(aee.getMessage());
        }

        // Now processing what we have found on the database, from the
        // newest (should correspond to current container) to older.
        if (query.size() == 0)
            return list;
        else {
            Vector tmp = null;

            for (int index = 0; index < query.size(); index++) {
                StringBuffer historyLine = new StringBuffer();
                tmp = (Vector) query.get(index);
                // Walking backwards in time, an Assembly line names the container most recently
                // seen. A removal line both prints its old container and makes it the one the
                // next, older Assembly line names. Example: rows Assembly(5), De-Assembly from
                // C(4), Assembly(2) give 'Assembled in <current>', 'Removed from C', 'Assembled in
                // C'.
                if (((String) tmp.get(3)).equals("Assembly")) {
                    historyLine.append("Assembled in ");
                    historyLine.append("'" + previousContainerName);
                    historyLine.append(" ");
                    historyLine.append(previousContainerPosition + "'");
                    historyLine.append(" '");
                    historyLine.append(containerObjectId + "'");
                } else {
                    // update the container for the next iteration
                    // of this loop
                    historyLine.append("Removed from '");
                    historyLine.append((String) tmp.get(1));
                    previousContainerName = (String) tmp.get(1);
                    historyLine.append(" ");
                    historyLine.append((String) tmp.get(2));
                    previousContainerPosition = (String) tmp.get(2);
                    historyLine.append("' '");
                    historyLine.append((String) tmp.get(0) + "'");
                    containerObjectId = (String) tmp.get(0);
                }
                // Column 4 (sequence) and column 5 (center) close every line.
                historyLine.append(" on ");
                historyLine.append((String) tmp.get(4));
                historyLine.append(" at ");
                historyLine.append((String) tmp.get(5));
                list.add(historyLine.toString());
            }
        }
        return (list);
    }

    /** Returns the history of the assembly, e.g. what has been put inside during the life cycle of the object. */
    public ArrayList<String> getAssemblyHistory() {

        DBConnection dbconn = DBConnection.getConnection();
        // Collects history ids from three sources: every removal out of this object, the latest
        // Assembly of each removed part before its removal, and the latest Assembly of each part
        // still contained.
        Vector query = dbconn.query("select object_id, history_id from history where old_container_id='" + objectId + "'");

        ArrayList<String> list = new ArrayList<String>();

        ArrayList l_id = new ArrayList();

        // First list the history ids of removal operations.
        for (int i = 0; i < query.size(); i++) {
            Vector v = (Vector) query.get(i);
            l_id.add(v.get(1));

            // Now for each of the removal operation, look for the
            // latest Assembly on this component
            String res = dbconn.queryOneWord("select max(history_id) from history H where H.object_id='" + (String) v.get(0) + "' AND H.current_action='Assembly' AND H.position='ready' and H.history_id<" + (String) v.get(1));
            // A result equal to DBConnection.EMPTY means no earlier Assembly was found for that
            // part, so no id is added.
            if (!res.equals(DBConnection.EMPTY)) l_id.add(res);
        }

        // Finally, look for latest assembly of currently assembled
        // components
        query = dbconn.query("select H.object_id, max(history_id) from history H, object_assembly OA where OA.object_id=H.object_id AND OA.container_id='" + objectId + "' AND H.current_action='Assembly' AND H.position='ready' group by H.object_id");
        for (int i = 0; i < query.size(); i++) {
            l_id.add(((Vector) query.get(i)).get(1));
        }

        // If we have no assembly or removal history, we return the
        // whole empty list -> no need to do anything more.
        if (l_id.size() > 0) {
            String str = "select H.object_id, OD.object, OD.type_description, H.current_action, H.sequence, H.center, H.history_id from history H, object_assembly OA, object_description OD where H.object_id=OA.object_id AND OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND H.history_id IN (";
            for (int i = 0; i < l_id.size(); i++) {
                // Ids are cast to String and joined with commas into the IN list; example: ids 12
                // and 15 give 'IN (12,15)'.
                String idval = (String) l_id.get(i);
                str += idval;
                if (i != l_id.size() - 1) str += ',';
            }
            query = dbconn.query(str + ") order by H.history_id desc");
            for (int i = 0; i < query.size(); i++) {
                StringBuffer histLine = new StringBuffer();
                Vector v = (Vector) query.get(i);
                // Any action other than Assembly is rendered as a removal.
                if (((String) v.get(3)).equals("Assembly")) {
                    histLine.append("Add '");
                } else {
                    histLine.append("Remove '");
                }
                histLine.append((String) v.get(1));
                histLine.append(" ");
                histLine.append((String) v.get(2));
                histLine.append("' '");
                histLine.append((String) v.get(0) + "'");
                histLine.append(" on ");
                histLine.append((String) v.get(4));
                histLine.append(" at ");
                histLine.append((String) v.get(5));
                list.add(histLine.toString());
            }
        }
        return (list);
    }

    /**
     * Returns an ArrayList of the composite actions defined for this object that match it, with their status loaded
     */
    public ArrayList<CompleteAction> getCompositeActions() {
        ArrayList<CompleteAction> completeActionArray = new ArrayList<CompleteAction>();

        // Selects every composite action row (COMPOSITE not 0) for this object's name, then keeps
        // only those whose matches check accepts this object.
        Vector query = DBConnection.getConnection().query("select * from ACTION_DESCRIPTION where OBJECT='" + objectName +
            "' and COMPOSITE!=0");
        for (int i = 0; i < query.size(); i++) {
            try {
                OutputAction action = new OutputAction((Vector) query.elementAt(i));
                if (action.matches(this)) {
                    CompleteAction ca = new CompleteAction(action);
                    ca.setObject(this);
                    ca.loadStatus();
                    completeActionArray.add(ca);
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        return completeActionArray;
    }
}
