/*
 * Holds one sample row as seven strings, filled from a TransferRecord, from the fields of an open
 * TransferDialog, or one at a time through the setters. Each constructor maps its source onto
 * these fields in a fixed order: from a TransferRecord, the transfer id goes to barcode, from to
 * sentOn, by to receivedOn, to to center, issuedAt to kind and arrivedAt to status.
 */
package solmerio.swing;

import solmerio.db.action.TransferRecord;

public class SampleRecord {

	private String barcode;
	private String sentOn;
	private String receivedOn;
	private String center;
	private String kind;
	private String status;
	private String comment;

	public SampleRecord() {
	}
	
	public SampleRecord(TransferRecord tr) {
		setBarcode(tr.getTransferId());
		setSentOn(tr.getFrom());
		setReceivedOn(tr.getBy());
		setCenter(tr.getTo());
		setKind(tr.getIssuedAt());
		setStatus(tr.getArrivedAt());
		// A null comment becomes "", so a record built from a TransferRecord never returns null
		// from getComment unless setComment is called later.
		if(tr.getComment() == null) {
			setComment("");
		} else {
			setComment(tr.getComment());
		}
	}
	
	public SampleRecord(TransferDialog td) {
		setBarcode(td.getDialogTitle());
		setSentOn(td.getRouteFields().getFrom());
		setReceivedOn(td.getRouteFields().getBy());
		setCenter(td.getRouteFields().getTo());
		setKind(td.getDatePanel().getSent());
		setStatus(td.getDatePanel().getReceived());
		// The comment is taken as returned, with no replacement for null, unlike the
		// TransferRecord constructor.
		setComment(td.getDatePanel().getComment());
	}
	
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getSentOn() {
		return sentOn;
	}
	public void setSentOn(String sentOn) {
		this.sentOn = sentOn;
	}
	public String getReceivedOn() {
		return receivedOn;
	}
	public void setReceivedOn(String receivedOn) {
		this.receivedOn = receivedOn;
	}
	public String getCenter() {
		return center;
	}
	public void setCenter(String center) {
		this.center = center;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
}
