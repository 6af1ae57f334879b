package com.ralrozo.facebook;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
public class ValueComparator implements Comparator {

	public ValueComparator() {
	}

	// Note: this comparator imposes orderings that are inconsistent with equals.    
	@SuppressWarnings("unchecked")
	public int compare(Object fr1, Object fr2) {

		return compareByValue((Friend)fr1, (Friend)fr2);
	} 

	// Orders friends by descending score.
	@SuppressWarnings("unchecked")
	public int compareByValue(Friend fr1, Friend fr2) {
		// The comparison is made in reverse order, so higher scores sort first; scores 5 and 8 put
		// 8 before 5.
		Float f2 = (float) fr1.timestamp;
		return Float.valueOf(fr2.timestamp).compareTo(f2);
	}
}
