/*
 * Screen shown when the device has no NFC. It offers an exit button and a button that opens the
 * pro package's store page. Its layout is no_nfc_device, and it has its own pro-button id.
 * Protected hooks run before the views are bound and after the listeners are set. Both are empty
 * here, so a subclass decides whether to show an interstitial or hide the pro button.
 */
package org.mf.advancednfcsystem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.util.MLog;

public class NoNfcDeviceActivity extends Activity
{
    private static final String className = NoNfcDeviceActivity.class.getName();

	private Button exitButton;
    protected Button getProVersionButton;
    
    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_nfc_device);
    	
    	// Called right after the layout is set and before any button lookup, with this activity as
    	// the context.
    	conditionatedShowAdInterstitial(this);
    	
        exitButton = findViewById(R.id.button_exit);
        getProVersionButton = findViewById(R.id.button_getProVersionNoNfcDevice);
        
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		getProVersionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=org.mf.advancednfcsystem.pro"));
				NoNfcDeviceActivity.this.startActivity(intent);
			}
		});
        
        // Last step of onCreate, so an override can hide getProVersionButton after its listener is
        // attached.
        conditionatedHideProButton();
    }

	/** called when user click back button */
    @Override
	public void onBackPressed() {
    	// Back closes the screen at once, unlike the configuration screen's double press.
    	finish();
	}

    @Override
    public void onDestroy() {

    	try {
            super.onDestroy();

            finish();
            
        } catch (Exception ex) {
        	MLog.e(className, ex.getMessage());
        }
    }
    
    /**
     * Overridable hook that receives this activity as context. It is empty by default.
     */
    protected void conditionatedShowAdInterstitial(Context context) {
    	// does nothing by default
    }

    protected void conditionatedHideProButton() {
    	// does nothing by default
    }

}
