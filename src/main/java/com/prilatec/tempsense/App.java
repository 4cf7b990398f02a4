package com.prilatec.tempsense;

import android.app.Application;

import com.prilatec.tempsense.utils.Utils;

/**
 * Where the app starts: hands the application context to Utils, whose toasts take none.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
