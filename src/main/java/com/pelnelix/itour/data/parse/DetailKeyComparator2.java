/*
 * Compares detail keys by the integer remaining once "detail_<identifier>_" for the stored
 * waypoint is stripped, giving numeric rather than text order. A remainder that is not an integer
 * throws.
 */
package com.pelnelix.itour.data.parse;

import com.pelnelix.itour.data.ITWayPoint;

import java.util.Comparator;

class DetailKeyComparator2 implements  Comparator<String> {

	final ITWayPoint       wayPoint;

	DetailKeyComparator2( ITWayPoint point ) {
		wayPoint = point;
	}

	@Override
	public int compare(String entry1, String entry2) {
        // For example, with identifier "3", "detail_3_11" gives 11 and "detail_3_4" gives 4, so
        // the latter sorts first.
        Integer e1 = Integer.parseInt( ( entry1.replace( "detail_" + wayPoint.uniqueidentifier + "_", "" ) ) );
        Integer e2 = Integer.parseInt( ( entry2.replace( "detail_" + wayPoint.uniqueidentifier + "_", "" ) ) );
		return ( e1.compareTo( e2 ) ); 
	}
}
