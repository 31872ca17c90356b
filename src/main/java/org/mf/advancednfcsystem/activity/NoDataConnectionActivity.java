/*
 * Screen shown when there is no data connection. It offers only an exit button and a button that
 * opens the pro package's store page. Two protected hooks run in fixed places in onCreate: the
 * interstitial hook before any view is bound, and the pro-button hook after both listeners are
 * set. Both are empty here, so a subclass can change the screen without touching onCreate.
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

public class NoDataConnectionActivity extends Activity
{
    private static final String className = NoDataConnectionActivity.class.getName();

	private Button exitButton;
    protected Button getProVersionButton;
    
    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_data_connection);
        
    	// Runs after setContentView but before the buttons are looked up, with this activity as
    	// the context.
    	conditionatedShowAdInterstitial(this);
    	
        exitButton = findViewById(R.id.button_exit);
        // This pro button id belongs to the no_data_connection layout and differs from the one the
        // no-NFC screen uses.
        getProVersionButton = findViewById(R.id.button_getProVersionNoDataConnection);
        
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
    	
		getProVersionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=org.mf.advancednfcsystem.pro"));
				NoDataConnectionActivity.this.startActivity(intent);
			}
		});
        
        // Runs last, so an override sees getProVersionButton already bound to its listener.
        conditionatedHideProButton();
    }

	/** called when user click back button */
    @Override
	public void onBackPressed() {
    	// A single back press closes this screen. There is no double-press check here.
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
     * Receives the activity as context so an override can show something. Nothing happens by
     * default.
     */
    protected void conditionatedShowAdInterstitial(Context context) {
    	// does nothing by default
    }
    
    protected void conditionatedHideProButton() {
    	// does nothing by default
    }

}
