/*
 * Handles the intent that launched this screen and then closes itself 3 seconds after each
 * onStart. If NFC hardware is missing or disabled, or the pro check fails with no data connection,
 * it opens the matching error screen instead. Otherwise the time of this intent is stored in the
 * property table, and intents arriving within 5 seconds of the last handled one are ignored. A
 * discovered tag whose text starts with the app's tag prefix starts the service; other tags and
 * other actions open configuration, and an intent with no action removes the status bar
 * notification.
 */
package org.mf.advancednfcsystem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;

import java.util.Date;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;
import org.mf.advancednfcsystem.bean.PropertyBean;
import org.mf.advancednfcsystem.db.DBHelper;
import org.mf.advancednfcsystem.util.AdvancedNfcSystemUtil;
import org.mf.advancednfcsystem.util.AndroidUtil;
import org.mf.advancednfcsystem.util.MLog;
import org.mf.advancednfcsystem.util.NfcUtil;
import org.mf.advancednfcsystem.util.NotificationUtils;

public class AdvancedNfcSystem extends Activity {
	private static final String className=AdvancedNfcSystem.class.getName();
	/**
	 * Set in onCreate, which the lifecycle runs before onStart, so resolveIntent can rely on it.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_nfc);
        context = this;
	}

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // Runs on every onStart, so coming back to this screen processes the same intent again;
        // the 5-second window below absorbs such repeats.
        resolveIntent(intent);

        Handler h = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        // Fires even when resolveIntent has already called finish, so finish can run twice.
        h.postDelayed(run, 3000);
    }

    private synchronized void resolveIntent(Intent intent){
		if((!AdvancedNfcSystemUtil.isProVersion(context)&&!AndroidUtil.isDataConnectionEnabled(context))||
				!AndroidUtil.isNcfDevicePresent(context)||!AndroidUtil.isNcfDeviceEnabled(context)){
			// Branch order picks the screen: missing hardware first, then disabled NFC (both open
			// the no-NFC screen), and only then the data-connection screen.
			if (!AndroidUtil.isNcfDevicePresent(context)) {
				AdvancedNfcSystemUtil.startNoNfcDeviceActivity(context);
				finish();
			} else if (!AndroidUtil.isNcfDeviceEnabled(context)) {
				AdvancedNfcSystemUtil.startNoNfcDeviceActivity(context);
				finish();
			} else {
				AdvancedNfcSystemUtil.startNoDataConnectionActivity(context);
				finish();
			}
		}else{
			// the received intent has been already processed in the last seconds?
			Date currentIntentDate = new Date();
			DBHelper dbHelper = new DBHelper(context);
			
			Long lastIntentDate = null;
			
			PropertyBean lastIntentDateProperty = dbHelper.getProperty(AdvancedNfcSystemConstants.PROPERTY_LAST_INTENT_DATE);
			// A missing, null or empty stored value leaves lastIntentDate null, so the first
			// intent is always processed; a non-numeric value makes parseLong throw.
			if(lastIntentDateProperty != null && lastIntentDateProperty.getValue() != null && !lastIntentDateProperty.getValue().equals(""))
				lastIntentDate = Long.parseLong(lastIntentDateProperty.getValue());
			
			// If the intent already processed in the last 5 seconds we skip the elaboration
			if(lastIntentDate != null && (currentIntentDate.getTime() - lastIntentDate <= 5000))
				MLog.d(className, "Skipped");
			else{
				// Stored before routing, so a repeat that arrives while this intent is being
				// handled is skipped.
				dbHelper.AddOrModifyProperty(AdvancedNfcSystemConstants.PROPERTY_LAST_INTENT_DATE, Long.toString(currentIntentDate.getTime()));
				
                MLog.d(className, "received intent "+intent.getAction());

                // it is an NFC intent?
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                    Tag mytag = NfcUtil.getConnectedTag(intent.getExtras());
                    String readTagValue = null;
                    if (mytag != null)
                        readTagValue = NfcUtil.readFromTag(intent);

                    // it's an AdvancedNfcSystem Tag?
                    if (readTagValue != null && readTagValue.startsWith(AdvancedNfcSystemConstants.TAG_CONTENT)) {
                        MLog.d(className, "AdvancedNFCSystem Tag detected");
                        AdvancedNfcSystemUtil.startAdvancedNfcSystemService(context, mytag);
                    } else {
                        MLog.d(className, "unrecognized tag " + readTagValue);
                        // When no tag could be extracted, mytag is null here.
                        AdvancedNfcSystemUtil.startConfigurationActivity(context, mytag);
                    }
                }
                // for any other reason this intent has been received
                else
                    if (intent.getAction() != null) {
                        AdvancedNfcSystemUtil.startConfigurationActivity(context);
                    }
                    // intent without action: remove the status bar notification
                    else {
                        // Removes the status bar notification posted with id notificationId.
                        NotificationUtils.removeStatusBarNotification(context, AdvancedNfcSystemConstants.notificationId);
                    }
			}
			
			// Reached on both the skipped and the processed path.
			dbHelper.close();
		}
	}
}
