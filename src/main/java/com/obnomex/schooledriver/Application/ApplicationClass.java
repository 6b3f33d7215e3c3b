/*
 * Tracks whether the whole app is in the foreground and, at startup, stores the AppData instance
 * in Constants.appdata, where the fragments read the tokens and session code.
 */
package com.obnomex.schooledriver.Application;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.obnomex.schooledriver.Utils.AppData;
import com.obnomex.schooledriver.Utils.Constants;

public class ApplicationClass extends Application implements LifecycleObserver {

    /**
     * Starts true and becomes false only on the first process-level ON_RESUME, so it reads as
     * background until an activity is shown.
     */
    public static boolean isAppBackground = true;

    public ApplicationClass() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onAppResumed() {
        isAppBackground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppStopped() {
        isAppBackground = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Constants.appdata = AppData.getInstance(getApplicationContext());

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
}
