/*
 * Application subclass that fills process-wide statics in onCreate: it initialises ViewUtils, then
 * sets the language code, the main-thread Handler and the app font. Until onCreate has run, the
 * getters return an empty language code and null for the handler and the font. getLocale does not
 * use the stored code; it builds a Locale from LanguageUtils instead.
 */
package com.bramevik.inshop.core;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.content.res.ResourcesCompat;

import com.androidineh.instafollowerplus.R;

import info.bramevik.framework.lib.NBlib;

import java.util.Locale;

import util.ViewUtils;

import session.LanguageUtils;

public class ApplicationLoader extends Application {

    /**
     * Starts empty and is replaced in onCreate or by setLanguageCode.
     */
    private static String languageCode ="";
    private static Handler mainHandler;
    private static Typeface appFont;

    public static String getLanguageCode() {
        return languageCode;
    }



    public static Handler getMainHandler() {
        return mainHandler;
    }
    public static Locale getLocale(Context context) {
        return new Locale(LanguageUtils.getLanguage(context));
    }

    public static Typeface getAppFont() {
        return appFont;
    }

    public static void setLanguageCode(String languageCode) {
        ApplicationLoader.languageCode = languageCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ViewUtils.init(getApplicationContext());

        // ViewUtils.init must run first, because the value passed through NBlib.nl comes from
        // ViewUtils.
        setLanguageCode(NBlib.nl(ViewUtils.getStringValue(6, 8)));
        // Created in onCreate, so this handler is bound to the main thread's looper.
        mainHandler=new Handler();
        appFont= ResourcesCompat.getFont(ApplicationLoader.this, R.font.iransans);

    }
}
