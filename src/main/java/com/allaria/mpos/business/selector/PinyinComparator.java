package com.allaria.mpos.business.selector;

import java.util.Comparator;

/**
 * Orders SortModels by their letter, with "#" last, then by name.
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetter().equals(o2.getSortLetter())) {
			return o1.getName().compareTo(o2.getName());
		} else if (o1.getSortLetter().equals("#")) {
			return 1;
		} else if (o2.getSortLetter().equals("#")) {
			return -1;
		}
		return o1.getSortLetter().compareTo(o2.getSortLetter());
	}
}
