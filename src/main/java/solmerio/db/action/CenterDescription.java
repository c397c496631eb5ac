/*
 * Wraps one row of the center_description table as eight string fields. The fields are filled
 * either from a query-result Vector or with placeholder defaults, and the object produces no SQL
 * statement of its own.
 */
package solmerio.db.action;

import java.util.Vector;

public class CenterDescription extends TableObject
{
    protected String centerId;
    protected String centerName;
    protected String address;
    protected String region;
    protected String country;
    protected String contact;
    protected String manager;
    protected String notes;

    public CenterDescription(Vector v)
    {
	columnCount = 8;
	tableName = "center_description";
	// Rejects any row whose length differs from eight, so the fixed column positions below always
	// line up; a null cell becomes "unknown".
	if (v.size()!=columnCount)
	{
	    throw new IllegalArgumentException("expected " + columnCount + " columns, got " + v.size());
	}

	centerId = (v.elementAt(0)==null)?"unknown":(String)v.elementAt(0);
	centerName = (v.elementAt(1)==null)?"unknown":(String)v.elementAt(1);
	address = (v.elementAt(2)==null)?"unknown":(String)v.elementAt(2);
	region = (v.elementAt(3)==null)?"unknown":(String)v.elementAt(3);
	country = (v.elementAt(4)==null)?"unknown":(String)v.elementAt(4);
	contact = (v.elementAt(5)==null)?"unknown":(String)v.elementAt(5);
	manager = (v.elementAt(6)==null)?"unknown":(String)v.elementAt(6);
	notes = (v.elementAt(7)==null)?"unknown":(String)v.elementAt(7);
    }

    public CenterDescription()
    {
	columnCount = 8;
	tableName = "center_description";

	centerId = "unknown";
	centerName = "unknown";
	address = "unknown";
	region = "unknown";
	country = "unknown";
	contact = "unknown";
	manager = "unknwon";
	notes = "unknown";
    }

    public String toString()
    {
	// Only the id and address are shown; the other six fields stay out of the text.
	String st="center "+centerId+", address = "+address+"\n";
	return st;
    }

    public String toSql()
    {
	return "not implemented";
    }

}
