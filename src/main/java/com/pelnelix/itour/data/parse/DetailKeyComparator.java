/*
 * Orders key strings by the trailing integer left after removing "detail_<identifier>_" for the
 * waypoint given at construction. Any key whose remainder is not a plain integer throws
 * NumberFormatException.
 */
package com.pelnelix.itour.data.parse;

import com.pelnelix.itour.data.ITWayPoint;

import java.util.Comparator;

class DetailKeyComparator implements  Comparator<String> {

	final ITWayPoint       wayPoint;

	DetailKeyComparator( ITWayPoint point ) {
		wayPoint = point;
	}

	@Override
	public int compare(String entry1, String entry2) {
        // With identifier "12", "detail_12_2" and "detail_12_10" parse to 2 and 10. So "_2" comes
        // first, although it sorts after "_10" as text.
        Integer e1 = Integer.parseInt( ( entry1.replace( "detail_" + wayPoint.uniqueidentifier + "_", "" ) ) );
        Integer e2 = Integer.parseInt( ( entry2.replace( "detail_" + wayPoint.uniqueidentifier + "_", "" ) ) );
		return ( e1.compareTo( e2 ) ); 
	}
}
