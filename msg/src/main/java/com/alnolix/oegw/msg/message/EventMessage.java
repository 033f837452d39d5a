/*
 * Builds the XML text of an event. The text is an Envelope holding a Header, with source, action,
 * message id, timestamp and optional user and server group, followed by an optional Body. Each
 * instance gets a random id and its creation time; subclasses set the event type through the
 * public constructor and fill the user and body through setters. generateMessage rebuilds the text
 * from the current fields on every call, so later setter calls change the output. encloseInTag
 * drops elements whose value is blank, and that is how optional header fields disappear.
 */
package com.alnolix.oegw.msg.message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class EventMessage {
    protected static final String sourceApp        = "IncendoOnline";
    /**
     * Shared by all instances and loaded by the first constructor that finds it null.
     */
    protected static String incendoClusterId = null;

    protected String eventType         = null;
    protected String messageId         = null;
    protected String userId            = null;
    protected String regionId          = null;
    protected String sponsorId         = null;
    protected String estateId          = null;
    protected String terminalId        = null;
    protected String terminalSignature = null;

    protected String body              = "";
    protected Calendar timestamp       = null;

    
    protected EventMessage() {
        messageId = UUID.randomUUID().toString();
        timestamp = Calendar.getInstance();
        if ( incendoClusterId == null ) {
        	loadIncendoClusterId();
        }
    }

    /**
     * On an exception the id stays null, so the next construction tries again.
     */
    protected void loadIncendoClusterId() {
    	try {
    		incendoClusterId = getIncendoClusterIdFromServer();
        } catch (Exception e) {
            e.printStackTrace();
        }	
    }
    
    /**
     * Returns the source name constant; it is protected so a subclass can supply another value.
     */
    protected String getIncendoClusterIdFromServer() {
    	return sourceApp;
	}

	public EventMessage(String inEventType) {
        this();
        eventType = inEventType;
    }

    public String getUserId() {
		return userId;
	}

    public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getEstateId() {
        return estateId;
    }

    public void setEstateId(String estateId) {
        this.estateId = estateId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalSignature() {
		return terminalSignature;
	}

	public void setTerminalSignature(String terminalSignature) {
		this.terminalSignature = terminalSignature;
	}

	public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getEventType() {
        return eventType;
    }

    public String getMessageId() {
        return messageId;
    }
    
    public Calendar getTimestamp() {
        return timestamp;
    }
    
    public String getIncendoClusterId() {
    	return incendoClusterId;	
    }

    /**
     * Returns an empty string when the tag or the value is null or blank, so callers can
     * concatenate the result unconditionally. For tag Header version="1.0" and value x the result
     * is <Header version="1.0">x</Header>, with the closing tag cut at the first space. The value
     * is inserted as is, without escaping.
     */
    static public String encloseInTag(String tagName, String value) {
        if (tagName == null || "".equals(tagName.trim()) || value == null || "".equals(value.trim()) ) return "";
        
        tagName = tagName.trim();
        String endTag = tagName;
        // Closing tag drops any attributes
        int pos = endTag.indexOf(' ');
        if ( pos > 0 ) endTag = endTag.substring(0, pos);
        return "<" + tagName + ">" + value + "</" + endTag + ">";
    }

    protected String generateHeader() {
        String header = encloseInTag("Source", sourceApp);
    
        // A null event type makes escapeText return null, and the Action element is then omitted.
        header += encloseInTag("Action", escapeText(eventType));
        header += encloseInTag("MessageId", messageId);
        header += encloseInTag("Timestamp", formatPreciseDate(timestamp));

		if ( userId!= null ) {
    		header += encloseInTag("User", escapeText(userId));
    	}
        
        if ( incendoClusterId != null ) {        	
        	header += encloseInTag("ServerGroup", escapeText(incendoClusterId));	
        }
        return encloseInTag("Header version=\"1.0\"", header);
    }

    /**
     * Replaces the five XML special characters with entities, so a<b becomes a&lt;b; all other
     * characters pass through.
     */
    private static String escapeText(String value) {
        if ( value == null ) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    protected String generateBody() {
        // An empty body yields no Body element; a non-empty body is wrapped without escaping.
        if ( body == null || "".equals(body) ) return body;
        return encloseInTag("Body version=\"1.0\"", body);
    }

    public String generateMessage() {
        String msg = "<?xml version=\"1.0\"?>";
        msg += encloseInTag("Envelope version=\"1.0\"", 
        		generateHeader()+
        		generateBody());

        return msg;
    }

    @Override
    public String toString() {
        return getClass().getName()+"=["+generateMessage()+"]";
    }

    public static String formatPreciseDate(Calendar date) {
        if ( date == null ) {
            return null;
        }

        // This pattern has no T and a compact offset such as +0100; the steps below turn
        // yyyy-MM-ddHH:mm:ss.SSS+0100 into yyyy-MM-ddTHH:mm:ss.SSS+01:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss.SSSZ");
        String initialFormat = sdf.format(date.getTime());
        // Insert a colon into the timezone offset and a 'T' between date and time
        int index = initialFormat.length()-2;
        String timezoneModifiedFormat = initialFormat.substring(0,index)+":"+ initialFormat.substring(index);
        return timezoneModifiedFormat.substring(0,10) + "T"+timezoneModifiedFormat.substring(10);
    }
    
    public static String convertString(String input) {
        if ( input == null ) {
            return null;
        }
    
        // replaceAll takes a regex, but > and < are not special in it; ampersands and quotes are
        // left unchanged.
        input = input.replaceAll(">", "&gt;");
        input = input.replaceAll("<", "&lt;");
    
        return input;
    }
    
    /**
     * Sets only the user id, which later appears as the escaped User header element.
     */
    public void fillUserRelatedHeaderValues(String loginName) {
        setUserId(loginName);
    }
}
