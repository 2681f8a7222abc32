package blim.app.interfaces;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Same role as IBaseActivity, but getProperties declares no checked exception.
 */
public interface IDataHelper {
	/**
	 * Returns the PropertyInfo array.
	 */
	PropertyInfo[] getProperties();
}
