/*
 * Application subclass that, as the process starts, launches ClipService, puts its own crash
 * handler in front of the platform's default one, and stores itself in two static fields read by
 * getApp and getInstance. The crash handler writes state "failed" and percent 0 through
 * Utility.addToPref before passing the crash on. FBhelper and the Volley RequestQueue are built
 * lazily on first request under the instance lock and then shared by every caller.
 */
package com.torletor.allvideodownloader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class App extends Application {
    public static final String TAG = "TAG";
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    private static App mInstance;
    private static App myApplication;

    public static App getApp() {
        return myApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this,   ClipService.class);
        startService(intent);
        // Setup handler for uncaught exceptions.
        this.androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // Installed only after the old default was saved into androidDefaultUEH above; with the
        // two lines swapped, the handler would forward to itself and recurse.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // getInstance and getApp return null until this assignment has run.
        mInstance = this;
        myApplication = this;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
                // The preferences are written first and the crash is then handed to the saved
                // default handler, so the normal crash handling still runs.
                Context ctx = App.this.getApplicationContext();
            if(ctx != null) {
                    Utility.addToPref(ctx, "state", "failed");
                    Utility.addToPref(ctx, "percent", 0);
                }
            androidDefaultUEH.uncaughtException(thread, ex);
        }
    };

    private FBhelper fBhelper;

    public synchronized FBhelper getHelper() {
        if(fBhelper == null) {
            fBhelper = new FBhelper(getApplicationContext());
        }
        return fBhelper;
    }

    private RequestQueue mRequestQueue;

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public synchronized <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that
        // RequestQueue.cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public synchronized <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Toast.makeText(getApplicationContext(),"app terminated",Toast.LENGTH_LONG).show();
    }
}
