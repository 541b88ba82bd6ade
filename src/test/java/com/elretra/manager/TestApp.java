package com.elretra.manager;

import com.facebook.soloader.SoLoader;

/** The app under Robolectric, which picks it up by name: Fresco's SoLoader has no native libraries here. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
