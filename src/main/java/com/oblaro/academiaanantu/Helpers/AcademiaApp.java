package com.oblaro.academiaanantu.Helpers;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;

/**
 * The application. Holds the flags that one screen sets and another reads on resume.
 */
public class AcademiaApp extends Application {

    /** Set by detail and add screens so the list screen reloads on resume. */
    public static boolean IS_UPDATE = false;
    public static boolean SELECT_ALL = false;
    public static boolean IS_PAYMENT_PLAN_DONE = false;
    public static boolean IS_FEE_PAYER_DONE = false;
    public static boolean IS_MEDICAL_DETAILS_DONE = false;
    /** -1 while nothing changed, else 0 or 1. */
    public static int DATA_UPDATE = -1;
    /** This application, for code that has no Context of its own (ProjectUtils' date conversions). */
    public static AcademiaApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AndroidNetworking.initialize(getApplicationContext());
    }
}
