/*
 * Shows a splash layout while a background task loads the installed-apps singleton, then opens a
 * configuration activity. onCreate keeps the Tag from the launching intent and starts
 * PrefetchData. The task's background step loads the app list and pads the wait to about
 * splashDelay milliseconds. Its completion step picks the activity class from isProVersion,
 * forwards the tag under the same extra name and finishes the splash. The back button does nothing
 * in the meantime.
 */
package org.mf.advancednfcsystem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Date;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;
import org.mf.advancednfcsystem.util.AdvancedNfcSystemUtil;
import org.mf.advancednfcsystem.util.InstalledAppsSingleton;
import org.mf.advancednfcsystem.util.MLog;

/**
 * This activity is used to show a splash during the pre-fetch of stuff
 */
public class SplashActivity extends Activity {

    private static final String className = SplashActivity.class.getName();
    
    /**
     * Minimum time in milliseconds that the splash stays up, with the prefetch time counted toward
     * it.
     */
    private long splashDelay = 1000; //1 seconds
    /**
     * Received from the launching intent and passed on unchanged to the next activity.
     */
    private Tag tag;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        tag = getIntent().getParcelableExtra(AdvancedNfcSystemConstants.ADVANCED_NFC_SYSTEM_TAG_PARAM_NAME);

        new PrefetchData(this).execute();
    }
    
    /**
     * Override this to disable hardware back button
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Async Task to fill in background the installed apps into the singleton
     */
    private class PrefetchData extends AsyncTask<Void, Void, Void> {
        
        Context context;
        
        public PrefetchData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            
            Date start = new Date();

            // Pre-fetch the installed apps just once
            InstalledAppsSingleton.getInstance(context);
            
            // Here wait until splashDelay milliseconds go away, but time already passed in background 
            // should be subtracted
            Date end = new Date();
            // Only the remainder of the delay is slept. A 300 ms prefetch leaves a 700 ms sleep,
            // while a prefetch of 1000 ms or more gives zero or less and skips the sleep.
            long difference = splashDelay - (end.getTime() - start.getTime());
            if (difference > 0) {
                try {
                    Thread.sleep(difference);
                } catch (InterruptedException e) {
                    MLog.w(className, e.getMessage());
                }
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            Class<?> activityClass;
            try {
                // The target class is loaded by its fully qualified name. If it cannot be found,
                // the ClassNotFoundException is rethrown unchecked and no activity is started.
                if (AdvancedNfcSystemUtil.isProVersion(context)) {
                    // PRO
                    activityClass = Class.forName("org.mf.advancednfcsystem.activity.AdvancedNfcSystemConfigurationActivityExtended");
                } else {
                    // FREE
                    activityClass = Class.forName("org.mf.advancednfcsystem.activity.AdvancedNfcSystemConfigurationActivity");
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            
            Intent mainIntent = new Intent().setClass(context, activityClass);
            mainIntent.putExtra(AdvancedNfcSystemConstants.ADVANCED_NFC_SYSTEM_TAG_PARAM_NAME, tag);
            startActivity(mainIntent);

            finish();
        }
    }

}
