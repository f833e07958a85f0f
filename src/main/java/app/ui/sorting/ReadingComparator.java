/*
 * Sorts Reading objects in descending date order by comparing rhs's date to lhs's; non-Readings
 * throw ClassCastException.
 */
package app.ui.sorting;

import app.drink.Reading;

import java.util.Comparator;

public class ReadingComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		Reading lhs_reading = (Reading) lhs;
		Reading rhs_reading = (Reading) rhs;
		return rhs_reading.date.compareTo(lhs_reading.date);
	}
}
