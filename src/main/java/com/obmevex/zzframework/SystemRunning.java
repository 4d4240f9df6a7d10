/*
 * Keeps one lazily created shared instance that stores an application context and a main activity
 * context, plus static current width and height values.
 */
package com.obmevex.zzframework;

import android.content.Context;

public class SystemRunning {
    static SystemRunning systemRunning = null;
    /**
     * Both sizes start at 0 and are not set in this class, so they stay 0 until other code assigns
     * them.
     */
    public static int CURRENTWIDTH = 0;
    public static int CURRENTHEIGHT = 0;
    private Context mainActivity=null;
    /**
     * The constructor is public, so instances other than the shared one can be created.
     */
    public SystemRunning()
    {
    }
    public static SystemRunning sharedSystemRunning()
    {
        if (systemRunning==null)
        {
            systemRunning = new SystemRunning();
        }
        return systemRunning;
    }

    public Context getApplicationContext() {
        return m_applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.m_applicationContext = applicationContext;
    }

    /**
     * This field is public, so it can be read or set directly without the accessors above.
     */
    public Context m_applicationContext = null;
    public Context getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Context mainActivity) {
        this.mainActivity = mainActivity;
    }

}
