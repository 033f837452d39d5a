package com.alnolix.oegw.msg.data;

import com.alnolix.oegw.msg.message.EventMessage;

/**
 * Terminal fields, rendered by getDescription into the nested tag form used in event messages.
 */
public class TerminalHandler {
	private String itid;
	private String serial;
	private String partNumber;
	private String status;
	private String terminalmodel;
	private String palette;
	
	/**
	 * @return the itid
	 */
	public String getItid() {
		return itid;
	}
	/**
	 * @param itid the itid to set
	 */
	public void setItid(String itid) {
		this.itid = itid;
	}
	/**
	 * @return the serial
	 */
	public String getSerial() {
		return serial;
	}
	/**
	 * @param serial the serial to set
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}
	/**
	 * @return the partNumber
	 */
	public String getPartNumber() {
		return partNumber;
	}
	/**
	 * @param partNumber the partNumber to set
	 */
	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the terminalmodel
	 */
	public String getTerminalmodel() {
		return terminalmodel;
	}
	/**
	 * @param terminalmodel the terminalmodel to set
	 */
	public void setTerminalmodel(String terminalmodel) {
		this.terminalmodel = terminalmodel;
	}
	/**
	 * @return the palette
	 */
	public String getPalette() {
		return palette;
	}
	/**
	 * @param palette the palette to set
	 */
	public void setPalette(String palette) {
		this.palette = palette;
	}

	/**
	 * A null terminal gives an empty string rather than an empty Terminal element.
	 */
	public static String getDescription(TerminalHandler terminal) {
		String result = "";
		
		if(terminal == null) return result;
		
		// The children are always written in this fixed order: itid, part, serial, model, palette,
		// status.
		result += EventMessage.encloseInTag("itid", terminal.getItid());
		result += EventMessage.encloseInTag("part", terminal.getPartNumber());
		result += EventMessage.encloseInTag("serial", terminal.getSerial());
		result += EventMessage.encloseInTag("model", terminal.getTerminalmodel());
		result += EventMessage.encloseInTag("palette", terminal.getPalette());
		result += EventMessage.encloseInTag("status", terminal.getStatus());
		
		// The version attribute is passed as part of the tag name given to encloseInTag.
		return EventMessage.encloseInTag("Terminal version=\"1.0\"", result);
	}
}
