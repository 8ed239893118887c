/*
 * Lazily created singleton that holds the app's SharedPreferences. init finds the running
 * Application by reflection and opens the preferences. Until a call to init succeeds, sp stays
 * null; any failure is printed and then swallowed.
 */
package com.example.appservicelib.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

/**
 * Holds the app's SharedPreferences. init takes no Context: it reaches the Application through
 * ActivityThread.currentApplication, as VideoDataService.initAres does.
 */
public class SpHelp {

    private static final String SP_NAME = "appservicelib";
    private static SpHelp instance;
    private SharedPreferences sp;

    public static synchronized SpHelp getInstance() {
        if (instance == null) {
            instance = new SpHelp();
        }
        return instance;
    }

    public void init() {
        try {
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            // null is passed as the target because the method is static; if no Application exists
            // yet, getSharedPreferences throws and the catch swallows it.
            Application app = (Application) method.invoke(null);
            sp = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
