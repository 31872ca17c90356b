/*
 * Android service that reads the settings stored on a scanned NFC tag and hands them to one worker
 * thread. On a normal start the tag comes as an intent extra and its message is deserialized into
 * the property map; on a restart with a null intent, the map and the earlier device status are
 * loaded from persistence. The static started flag keeps a single worker: later enable intents
 * only pass their tag to it, and the worker clears the flag through setStopped.
 */
package org.mf.advancednfcsystem.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;
import org.mf.advancednfcsystem.util.AdvancedNfcSystemUtil;
import org.mf.advancednfcsystem.util.MLog;
import org.mf.advancednfcsystem.util.NfcUtil;
import org.mf.advancednfcsystem.util.NotificationUtils;
import org.mf.advancednfcsystem.util.StringUtil;

public class AdvancedNfcSystemService extends Service {
	private static final String className = AdvancedNfcSystemService.class.getName();
	/**
	 * Static flag for a running worker, cleared in onDestroy and setStopped; after the process is
	 * recreated it starts false again.
	 */
	private static Boolean started = false;
	Context context;
	HashMap<String, String> propertiesMap;
	private AdvancedNfcSystemServiceThread advancedNfcSystemServiceThread = null;
	private Tag tag = null;
	HashMap<String, String > previousDevicesStatus;
	
	@Override
	public void onCreate() {
		MLog.d(className, "onCreate");
		context = this;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Toast.makeText(this, "service bind", Toast.LENGTH_LONG).show();
		MLog.d(className, "onBind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
				
		MLog.d(className, "AdvancedNfcSystemService onStartCommand " + intent + "-flags:" + flags + "-startId:" + startId);
		
		// A null intent comes from the system recreating a sticky service; with no worker running,
		// the old notification is removed and state is reloaded from persistence.
		if (intent == null && !AdvancedNfcSystemService.started) {
			NotificationUtils.removeStatusBarNotification(context, AdvancedNfcSystemConstants.notificationId);
			propertiesMap = AdvancedNfcSystemUtil.getPropertiesMapFromPersistence(context);
			previousDevicesStatus = AdvancedNfcSystemUtil.getDevicesStatusFromPersistence(context);
		} else {
			tag = intent.getParcelableExtra(AdvancedNfcSystemConstants.ADVANCED_NFC_SYSTEM_TAG_PARAM_NAME);
		}

		conditionatedShowAd();
		
        try {

    		Log.d(className, "tag:" + tag);

    		if (tag != null) {
	        	String tagMessage = NfcUtil.readFromTag(tag);
	        	propertiesMap = AdvancedNfcSystemUtil.deserializePropertyMap(tagMessage);
    		} 

        	Log.d(className, "propertiesMap:" + propertiesMap);

			// && binds tighter than ||, so this holds for a restart with no worker, or for any
			// intent with the enable action.
			if (intent == null && !AdvancedNfcSystemService.started || AdvancedNfcSystemConstants.ENABLE_ADVANCED_NFC_SYSTEM_ACTION.equals(intent.getAction())) {
				String restoreStatusPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_RESTORE_STATUS_NAME);
				MLog.d(className, "restoreStatusPropertyValue:" + restoreStatusPropertyValue);
				// A present restore-status value other than T only applies the settings through
				// enableAdvancedNfcSystemService, without a worker; T or a missing value goes on
				// to start or retag the worker.
				if (!StringUtil.isNull(restoreStatusPropertyValue) && !restoreStatusPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)) {
					AdvancedNfcSystemUtil.enableAdvancedNfcSystemService(this, propertiesMap);
				} else if (!AdvancedNfcSystemService.started) {
					MLog.d(className, "starting service");
					AdvancedNfcSystemService.started = true;
        	
					advancedNfcSystemServiceThread = new AdvancedNfcSystemServiceThread(this, tag, propertiesMap, previousDevicesStatus, this);
					// A new executor per start; shut down at once, so its single thread ends when
					// run returns.
					ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.execute(advancedNfcSystemServiceThread);
					executor.shutdown();
        	
				} else if (tag != null) {
					// A worker is already running, so the new tag is handed over; setTag accepts
					// it only when its id matches the first tag.
					advancedNfcSystemServiceThread.setTag(tag);
					MLog.d(className, "TAG Setted");
				}				
			} else {
				MLog.d(className, "started=" + AdvancedNfcSystemService.started);
				MLog.d(className, "intent.getAction()=" + intent.getAction());					
			}
        } catch (Throwable t) {
        	MLog.d(className, "SERVICE ERROR", t);
        	NotificationUtils.showStatusbarNotification(context, "AdvancedNfcSystem error", t.getMessage(), AdvancedNfcSystemConstants.notificationId);
        }
        // START_STICKY makes the system recreate the service after a kill and call this again with
        // a null intent, the restart path above.
        return START_STICKY;
	}
	
	protected void conditionatedShowAd() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdvancedNfcSystemService.started = false;
	}

	/**
	 * Called by the worker as its last step, so the next enable intent can start a new worker.
	 */
	public void setStopped() {
		AdvancedNfcSystemService.started = false;
		stopSelf();				
	}
}
