/*
 * Stand-in for kSOAP2's PropertyInfo: a named value of a SOAP request or answer.
 * Own code, written from the app's callers.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	private String name;
	private Object value;
	private Object type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
