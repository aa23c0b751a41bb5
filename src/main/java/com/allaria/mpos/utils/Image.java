/*
 * Declares an empty public class with no fields or methods.
 */
package com.allaria.mpos.utils;

public class Image {

}
