/*
 * Holds the app-wide context and lazily built WeChat and QQ helpers. It also keeps
 * LoadingHelper.currentActivity pointing at the activity in front, so code without an activity of
 * its own, such as BaseDialog.show, has a window to use. onCreate must run before getWxApi,
 * because the WeChat API is built from appContext.
 */
package com.tordanix.mytasklist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.AppConstants;
import unnamed.LoadingHelper;
import unnamed.QqAuthHelper;

public class MyApplication extends Application {
    public static Context appContext;
    private static IWXAPI wxApi;
    private static QqAuthHelper qqAuthHelper;

    /** The WeChat API, registered with AppConstants.WX_APP_ID. */
    public static IWXAPI getWxApi() {
        // The API is built on first use and reused afterwards, so registerApp runs once, together
        // with creation.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(appContext, AppConstants.WX_APP_ID, false);
            wxApi.registerApp(AppConstants.WX_APP_ID);
        }
        return wxApi;
    }

    public static QqAuthHelper getQqAuthHelper() {
        if (qqAuthHelper == null) {
            qqAuthHelper = new QqAuthHelper();
        }
        return qqAuthHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Created and resumed activities both become current, so a newly created screen is
        // recorded even before it resumes.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                LoadingHelper.currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the pausing activity is still the current one, so a pause that
                // arrives after another activity was recorded does not wipe that newer entry.
                if (LoadingHelper.currentActivity == activity) {
                    LoadingHelper.currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LoadingHelper.currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
}
