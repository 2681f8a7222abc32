/*
 * Orders ParkhausItem objects by ascending getEntfernung distance, using Float.compareTo on the
 * boxed values.
 */
package de.dralalor.cityguide;

import java.util.Comparator;

public class CustomCompare implements Comparator<ParkhausItem> {
	public CustomCompare() {

	}

	@Override
	public int compare(ParkhausItem item1, ParkhausItem item2) {

		Float entfernung1 = item1.getEntfernung();
		Float entfernung2 = item2.getEntfernung();
		return entfernung1.compareTo(entfernung2);
	}
}
