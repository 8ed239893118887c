/*
 * Counts resumed activities to tell foreground from background, and starts a service when the
 * first activity resumes. It also initialises the SpHelp store at startup and forwards system
 * memory callbacks to the running MainActivity.
 */
package com.prisaren.familybox.childrentv;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.example.appservicelib.utils.BabyDynamicUtil;
import com.example.appservicelib.utils.SpHelp;

public class MainApplication extends MultiDexApplication {

    /**
     * Number of activities currently resumed: incremented in onActivityResumed and decremented in
     * onActivityPaused; zero means none is in the foreground.
     */
    int mFinalCount;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before any activity is created, so the count starts from the first resume.
        registLifecycle();

        initSp();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("MainApplication", "----onLowMemory----");
        // MainActivity ignores the call when no instance is alive.
        MainActivity.ApplicationOnLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e("MainApplication", "----onTrimMemory----" + level);
        MainActivity.ApplicationOnTrimMemory(level);
    }

    public boolean isBackGround() {
        // True before any activity resumes and again whenever every resumed activity has been
        // paused.
        return mFinalCount == 0;
    }

    private void registLifecycle() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mFinalCount++;
                Log.d("MainApplication", "onActivityResumed : " + mFinalCount);
                // Only the step from 0 to 1 starts the service; switching activities pauses one
                // before resuming the next, so the count passes through 0 and the service is
                // started again.
                if (mFinalCount == 1) {
                    BabyDynamicUtil.startService(activity, false);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mFinalCount--;
                Log.d("MainApplication", "onActivityPaused : " + mFinalCount);
                if (mFinalCount == 0) {
                    boolean debug = "true".equals("false");
                    if (debug) {
                        BabyDynamicUtil.startService(activity, true);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {


            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }


    private void initSp() {
        // Runs once during application start, before any activity exists.
        SpHelp.getInstance().init();
    }

}
