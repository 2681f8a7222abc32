/*
 * Stand-in for kSOAP2's SoapEnvelope (the library is not served by any registry here).
 * Own code, written from the app's callers: only the SOAP version constant is used.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
