package com.hx.hximlib;

/**
 * Shared values of the IM library.
 */
public class HxIMLibUtil {
    public static final String TAG = "HxIMLib";
}
