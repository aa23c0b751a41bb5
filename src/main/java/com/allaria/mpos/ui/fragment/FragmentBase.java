package com.allaria.mpos.ui.fragment;

import android.app.Fragment;

/**
 * Base of the home tab fragments that CommonActivity shows in R.id.body.
 */
public class FragmentBase extends Fragment {
}
