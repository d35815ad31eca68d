/*
 * Application class based on MultiDexApplication that logs a debug message at start-up and returns
 * the application context through getAppContext.
 */
package ng.gov.von;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import ng.gov.von.util.VONLog;

public class VONApplication extends MultiDexApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        VONLog.debug("Application Started.");
    }

    public Context getAppContext(){
        return getApplicationContext();
    }

}
