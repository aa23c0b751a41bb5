/*
 * Holds one public integer constant, SEARCHDEVICECODE, equal to 100.
 */
package com.allaria.mpos.ui.adapter;

public class ParamSet {

    public static final int SEARCHDEVICECODE = 100;
}
