package com.elretra.manager;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: sets up Fresco, which every avatar and thumbnail view needs.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
