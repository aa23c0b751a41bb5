package com.allaria.mpos.business.selector;

/**
 * One row of the pickers' sorted lists: a name, its code and the letter it is filed under.
 */
public class SortModel {
	private String name;
	private String code;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortLetter() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
