/*
 * Shows a screen telling the user the service is already running, with a single way out: the exit
 * button and the back button both just finish the activity.
 */
package org.mf.advancednfcsystem.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.util.MLog;

/**
 * Shows that the service is already started and lets the user exit.
 */
public class ServiceAlreadyStartedActivity extends Activity {

    private static final String className = ServiceAlreadyStartedActivity.class.getName();
    
    private Button exitButton;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_already_started);

        exitButton = findViewById(R.id.button_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vw) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    
    @Override
    public void onDestroy() {
        // Any exception during teardown, including one from super.onDestroy, is caught and logged
        // by its message instead of propagating.
        try {
            super.onDestroy();
            finish();
        } catch (Exception e) {
            MLog.e(className, e.getMessage());
        }
    }
}
