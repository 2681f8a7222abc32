package blim.app.interfaces;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Supplies kSOAP request properties; building them may fail with IOException.
 */
public interface IBaseActivity {
	/**
	 * Return the APPs PropertyInfo via kSOAP
	 */
	PropertyInfo[] getProperties() throws IOException;
}
