package com.allaria.mpos.business.selector;

import android.widget.TextView;

/**
 * The views of one SortAdapter row.
 */
class SortViewHolder {
	TextView tvLetter;
	TextView tvName;
}
