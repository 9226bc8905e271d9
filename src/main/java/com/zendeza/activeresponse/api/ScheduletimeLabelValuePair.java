/*
 * Holds one label and value and renders them as an XML field element, escaping "&" first so the
 * entities added afterwards are not escaped again: "Bob & Co" gives "Bob &amp; Co".
 */
package com.zendeza.activeresponse.api;

public class ScheduletimeLabelValuePair {

	private final String label;
	private final String value;

	public ScheduletimeLabelValuePair(String pLabel, String pValue) {
		this.label = pLabel;
		this.value = pValue;
	}

	public String toString() {
		return "<field label=\""+escape(label)+"\" value=\""+escape(value)+"\"/>";
	}

	private static String escape(String pText) {
		return pText.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
