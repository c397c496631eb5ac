/*
 * Holds one transfer entry (transferId, from, to, by, issuedAt, arrivedAt and comment) plus notes
 * and flags collected in lists. Values can come from a seven-element row list, from explicit
 * arguments, or from setters. Every setter except setTransferId passes text through
 * Sanitizer.sanitize. The from, to and by getters return upper-cased text.
 */
package solmerio.db.action;

import java.util.ArrayList;
import java.util.List;

public class TransferRecord
{
    private String transferId;
    private String from;
    private String to;
    private String by;
    private String issuedAt;
    private String arrivedAt;
    private String comment;
    /**
     * Both lists stay empty until addNote or addFlag is called; no constructor fills them.
     */
    private List notes=new ArrayList();
    private List flags=new ArrayList();

    private void resetDefaults()
    {
	transferId="0";
	from="unknown";
	to="unknown";
	by="unknown";
	issuedAt="unknown";
	arrivedAt="unknown";
	comment="unknown";
    }

    public TransferRecord()
    {
	this.resetDefaults();
    }

    public TransferRecord(String transferId,
			  String from,
			  String to,
			  String by,
			  String issuedAt,
			  String arrivedAt,
			  String comment)
    {
	// The id is stored as given, possibly null, while every other null argument becomes "unknown".
	this.transferId=transferId;
	this.from=(from==null)?"unknown":from;
	this.to=(to==null)?"unknown":to;
	this.by=(by==null)?"unknown":by;
	this.issuedAt=(issuedAt==null)?"unknown":issuedAt;
	this.arrivedAt=(arrivedAt==null)?"unknown":arrivedAt;
	this.comment=(comment==null)?"unknown":comment;
    }

    public TransferRecord(List v)
    {
	// A list of any other length leaves every field at its default rather than failing;
	// String.valueOf turns a null element into the text "null".
	if (v.size()!=7) 
	{
	    this.resetDefaults();
	}
	else
	{
	    transferId=String.valueOf(v.get(0));
	    from=String.valueOf(v.get(1));
	    to=String.valueOf(v.get(2));
	    by=String.valueOf(v.get(3));
	    issuedAt=String.valueOf(v.get(4));
	    arrivedAt=String.valueOf(v.get(5));
	    comment=String.valueOf(v.get(6));
	}
    }

    public String toString()
    {
	return "************************\nTransferId = "+transferId+
	    "\n   From "+from+
	    "\n   To " +to+
	    "\n   By " +by+
	    "\n   issued at "+issuedAt+
	    "\n   Arrived at "+ arrivedAt+
	    "\n   Comment : "+comment+
	    "\n*************************";
    }

    public void addNote(String n)
    {
	notes.add(n);
    }

    public int getNoteCount()
    {
	return notes.size();
    }

    public void addFlag(String b)
    {
	flags.add(b);
    }

    public String[] getNotes()
    {
	int sz = notes.size();
	String[] result = new String[sz];
	for (int i=0; i<sz; i++)
	{
	    result[i]=notes.get(i).toString();
	}
	return result;
    }

    public boolean[] getFlags()
    {
	int sz = flags.size();
	boolean[] result = new boolean[sz];
	for (int i=0; i<sz; i++)
	{
	    // Any flag whose text is not exactly "false" counts as true, so "False" or "no" give true.
	    result[i]=(!flags.get(i).toString().equals("false"));
	}
	return result;
    }

    public void setTransferId(String i) {transferId=i;}
    public void setFrom(String tc) {from=Sanitizer.sanitize(tc);}
    public void setTo(String tc) {to=Sanitizer.sanitize(tc);}
    public void setBy(String sl) {by=Sanitizer.sanitize(sl);}
    public void setIssuedAt(String issue) {issuedAt=Sanitizer.sanitize(issue);}
    public void setArrivedAt(String arr) {arrivedAt=Sanitizer.sanitize(arr);}
    public void setComment(String s) {comment=Sanitizer.sanitize(s);}
    public String getTransferId() {return transferId;}
    public String getFrom() {return from.toUpperCase();}
    public String getTo() {return to.toUpperCase();}
    public String getBy() {return by.toUpperCase();}
    public String getIssuedAt() {return issuedAt;}
    public String getArrivedAt() {
	// A null or "0" arrival is replaced by an empty string and stored back into the field.
	if (arrivedAt==null||arrivedAt.equals("0")) arrivedAt="";
	return arrivedAt;
    }
    public String getComment() {return comment;}
}
