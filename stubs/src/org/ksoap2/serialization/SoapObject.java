/*
 * Stand-in for kSOAP2's SoapObject: an element with its child elements as ordered properties.
 * Own code, written from the app's callers. An element with no content is a SoapObject named
 * "anyType" without properties, so its text is "anyType{}".
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(PropertyInfo property) {
		properties.add(property);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	public Object getProperty(String name) {
		for (PropertyInfo p : properties) {
			if (p.getName().equals(name))
				return p.getValue();
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public void getPropertyInfo(int index, PropertyInfo info) {
		PropertyInfo p = properties.get(index);
		// Sets only name and value; the real SoapObject also sets type and namespace.
		info.setName(p.getName());
		info.setValue(p.getValue());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo p : properties)
			sb.append(p.getName()).append('=').append(p.getValue()).append("; ");
		return sb.append('}').toString();
	}
}
