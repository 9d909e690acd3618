/*
 * Sorts detail keys of the form "detail_<id>_<n>" numerically by n, where id is the waypoint's
 * unique identifier.
 */
package com.pelnelix.itour.data;

import java.util.Comparator;

class DetailKeyComparator implements Comparator<String> {

	final ITWayPoint wayPoint;

	DetailKeyComparator(ITWayPoint point) {
		wayPoint = point;
	}

	@Override
	public int compare(String entry1, String entry2) {
		// For id "7", "detail_7_10" and "detail_7_9" yield 10 and 9, so the second sorts first.
		// Leftover non-digits make parseInt throw.
		Integer e1 = Integer
				.parseInt((entry1.replace("detail_" + wayPoint.uniqueidentifier
						+ "_", "")));
		Integer e2 = Integer
				.parseInt((entry2.replace("detail_" + wayPoint.uniqueidentifier
						+ "_", "")));
		return e1.compareTo(e2);
	}
}
