/*
 * Worker that keeps the tag's settings applied while the NFC tag stays connected, then restores
 * the device once the tag is gone for good. run takes a wake lock, records or reloads the previous
 * Bluetooth, data, Wi-Fi, ringer, volume and rotation state, and polls the Ndef connection. When
 * the connection drops, waitForPhone shows a countdown, holds off during calls, and returns early
 * if setTag, called from the service's thread, delivers the same tag again. Without a fresh tag
 * the loop ends, and the finally block restores the saved state, releases the lock and stops the
 * service.
 */
package org.mf.advancednfcsystem.service;

import android.content.Context;
import android.media.AudioManager;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.HashMap;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;
import org.mf.advancednfcsystem.util.AdvancedNfcSystemUtil;
import org.mf.advancednfcsystem.util.AndroidUtil;
import org.mf.advancednfcsystem.util.MLog;
import org.mf.advancednfcsystem.util.NfcUtil;
import org.mf.advancednfcsystem.util.NotificationUtils;
import org.mf.advancednfcsystem.util.StringUtil;
import org.mf.advancednfcsystem.util.TimedNotificationThread;

public class AdvancedNfcSystemServiceThread extends Thread {
	private static final String className = AdvancedNfcSystemServiceThread.class.getName();
	private Context context = null;
	/**
	 * Written by setTag on the service's thread, then read and cleared by run; volatile so run
	 * sees the new value.
	 */
	private volatile Tag tag = null;
	/**
	 * Loop condition of run; set to false on each lost connection and back to true only after a
	 * successful reconnect.
	 */
	boolean connected = true;
	boolean previouslyBluetoothEnabled = false;
	boolean previouslyMobileDataEnabled = false;
	boolean previouslyWifiEnabled = false;
	boolean previouslyRotationEnabled = false;
	int previousRingerMode;
	int previousRingtoneVolume;
	/**
	 * Set from the service thread in setTag and read in the polling loop; volatile, like tag, so
	 * the loop sees the retag.
	 */
	private volatile boolean retagged = false;
	/**
	 * Id of the first tag; null on a restart from persistence, and then setTag rejects every tag.
	 */
	private String tagId;
	private HashMap<String, String> propertiesMap;
	/**
	 * Countdown notification from the latest waitForPhone; killed when a call starts, a retag
	 * arrives or run ends.
	 */
	private TimedNotificationThread timedNotificationThread;
	private HashMap<String, String> previousDevicesStatus;
	private AdvancedNfcSystemService advancedNfcSystemService;
	
	public AdvancedNfcSystemServiceThread(Context context, Tag tag, HashMap<String, String> propertiesMap, HashMap<String, String> previousDevicesStatus, AdvancedNfcSystemService advancedNfcSystemService) {
		super();
		this.context = context;
		this.tag = tag;
		// No tag when the service is restarted from the persisted status
		this.tagId = tag != null ? NfcUtil.getTagId(tag.getId()) : null;
		this.propertiesMap = propertiesMap;
		this.previousDevicesStatus = previousDevicesStatus;
		this.advancedNfcSystemService = advancedNfcSystemService;
	}

	/**
	 * The service passes this to an executor instead of calling start, so run executes on the
	 * executor's own thread.
	 */
	@Override
	public void run() {
		MLog.d(className, "NEW Thread started");
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl;
        String screenOnPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_SCREEN_ON_NAME);
        // Only the value T selects FULL_WAKE_LOCK; anything else, including a missing value, falls
        // back to SCREEN_DIM_WAKE_LOCK.
        if (StringUtil.isNotNull(screenOnPropertyValue) && screenOnPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)) {
        	wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, className);
        	MLog.d(className, "NEW Thread FULL_WAKE_LOCK");
        } else {
        	wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, className);
        	MLog.d(className, "NEW Thread SCREEN_DIM_WAKE_LOCK");	
        }
        // Acquired without a timeout and released only in the finally block.
        wl.acquire();

        // With a fresh tag, the current device state is saved before the tag's settings change it,
        // so it can be restored later, even after a restart.
        if (tag != null) {
	        previouslyBluetoothEnabled = AndroidUtil.isBluetoothEnabled();
	        previouslyMobileDataEnabled = AndroidUtil.isMobileDataEnabled(context);
	        previouslyWifiEnabled = AndroidUtil.isWifiEnabled(context);
	        previousRingerMode = AndroidUtil.getRingerMode(context);
	        previousRingtoneVolume = AndroidUtil.getRingtoneVolume(context);
	        previouslyRotationEnabled = AndroidUtil.isRotationEnabled(context);
			AdvancedNfcSystemUtil.persistDevicesStatus(context, previouslyBluetoothEnabled, previouslyMobileDataEnabled, 
					previouslyWifiEnabled, previousRingerMode, previousRingtoneVolume, previouslyRotationEnabled);

			// The map is persisted as well, so a restart, which has no tag, can still reload the
			// settings.
			AdvancedNfcSystemUtil.persistPropertiesMap(context, propertiesMap);
			AdvancedNfcSystemUtil.enableAdvancedNfcSystemService(context, previouslyBluetoothEnabled, previouslyMobileDataEnabled, previouslyWifiEnabled,
					previouslyRotationEnabled, propertiesMap);
        } else {
        	// On restart the saved state is used; missing flags default to false, ringer mode to normal
        	// and volume to 0.
        	previouslyBluetoothEnabled = (StringUtil.isNotNull(previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_BLUETOOTH_NAME)) && previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_BLUETOOTH_NAME).equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE));
        	previouslyMobileDataEnabled = (StringUtil.isNotNull(previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_MOBILE_DATA_NAME)) && previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_MOBILE_DATA_NAME).equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE));
        	previouslyWifiEnabled = (StringUtil.isNotNull(previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_WIFI_NAME)) && previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_WIFI_NAME).equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE));
        	previousRingerMode = StringUtil.isNotNull(previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_RINGER_MODE_NAME)) ?  Integer.parseInt(previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_RINGER_MODE_NAME)) : AudioManager.RINGER_MODE_NORMAL;
        	previousRingtoneVolume = StringUtil.isNotNull(previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_RINGTONE_VOLUME_NAME)) ? Integer.parseInt(previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_RINGTONE_VOLUME_NAME)) : 0;
        	previouslyRotationEnabled = (StringUtil.isNotNull(previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_ROTATION_ON_NAME)) && previousDevicesStatus.get(AdvancedNfcSystemConstants.PROPERTY_ROTATION_ON_NAME).equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE));
        }
        
        Ndef ndef = null;
        try {
        // Both timeouts are in ms; the map's own values replace the defaults only when
        // isProVersion is true. A non-numeric value makes parseLong throw, which the catch below
        // logs before the finally block restores the state.
        Long nfcPollingTimeoutValue = AdvancedNfcSystemConstants.NFC_POLLING_TIMEOUT_VALUE;
        if (StringUtil.isNotNull(propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_NFC_POLLING_TIMEOUT_NAME)) && AdvancedNfcSystemUtil.isProVersion(context)) {
        	nfcPollingTimeoutValue = Long.parseLong(propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_NFC_POLLING_TIMEOUT_NAME));
        }

        Long disconnectionTimeoutValue = AdvancedNfcSystemConstants.DISCONNECTION_TIMEOUT_VALUE;
        if (StringUtil.isNotNull(propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_DISCONNECTION_TIMEOUT_NAME)) && AdvancedNfcSystemUtil.isProVersion(context)) {
        	disconnectionTimeoutValue = Long.parseLong(propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_DISCONNECTION_TIMEOUT_NAME));
        }
        	// Connects once to the first tag; on a restart ndef stays null and the loop goes
        	// straight to waiting.
        	if (tag != null) {
        		ndef = Ndef.get(tag);
        		ndef.connect();
        	}
        	// Cleared so any tag seen from here on can only have come through setTag.
        	tag = null;
        	while (connected) {
        		// A lost connection, or no connection at all, ends the loop unless waitForPhone
        		// returns after a retag whose tag connects again. For example, with the defaults,
        		// a tag removed outside a call ends the loop after about 60 one-second checks
        		// unless the same tag is tapped again first.
        		if (ndef == null || !ndef.isConnected()) {
        			if (ndef != null) {
        				ndef.close();
    				}
	        		connected = false;
	        		MLog.d(className, "Verify for disabling Advanced NFC System");
	        		
	        		waitForPhone(nfcPollingTimeoutValue, disconnectionTimeoutValue);
	        		
	        		// Non-null here only if setTag accepted a matching tag during the wait.
	        		if (tag != null) {
	        			try {
			        		ndef = Ndef.get(tag);
			        		ndef.connect();
			        		tag = null;
			        		connected = true;
	        			} catch (IOException e) {
	        				MLog.w(className, "Tag not present");
	        			}
	        		} 
        		} 
        		// Sleeps between connection checks only while still connected, so a final
        		// disconnect leaves the loop at once.
        		if (connected) {
        			Thread.sleep(nfcPollingTimeoutValue);
        		}
        	}
        	MLog.d(className, "AdvancedNFCSystem Disabled");

        } catch (Throwable t) {
        	MLog.e(className, "ERROR " + t.getMessage(), t);
        } finally {
        	MLog.d(className, "finally...");
        	// Still null if waitForPhone never ran.
        	if (timedNotificationThread != null) {
        		timedNotificationThread.kill();
        	}
        	
        	// Runs on every exit, normal or by exception, with the state saved or reloaded at the
        	// start.
        	AdvancedNfcSystemUtil.disableAdvancedNfcSystemService(context, previouslyBluetoothEnabled, previouslyMobileDataEnabled, 
        			previouslyWifiEnabled, previousRingerMode, previousRingtoneVolume, previouslyRotationEnabled);
    		wl.release();
    		MLog.d(className, "releasing lock");
            try {
            	if (ndef != null) {
            		ndef.close();            	
            	}
            } catch (IOException e) {
            	MLog.e(className, "ndef closing error " + e.getMessage());
            }
    		// Last step: clears the service's started flag and stops the service, so a later
    		// enable intent starts a fresh worker.
    		this.advancedNfcSystemService.setStopped();
        }
	}

	/**
	 * Wait for the end of calls till disconnectionTimeoutValue elapsed or the tag is retagged
	 * @param nfcPollingTimeoutValue
	 * @param disconnectionTimeoutValue
	 * @throws InterruptedException 
	 */
	private void waitForPhone(Long nfcPollingTimeoutValue, Long disconnectionTimeoutValue) throws InterruptedException {
		MLog.d(className, "Waiting For Phone Service");
		// Starts true so the second loop runs at least once, even when the first loop saw no call.
		boolean isInCall = true;
		boolean called = false;

		// The countdown ends at now plus the disconnection timeout, the same length as the first
		// loop.
		timedNotificationThread = NotificationUtils.showTimedNotification(context, context.getString(R.string.shutting_down_notification), System.currentTimeMillis() + disconnectionTimeoutValue, AdvancedNfcSystemConstants.notificationId);
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		int counter = 0;
		// First phase: with the defaults, counter runs from 0 to 59, giving 60 checks a second
		// apart; at 60 the product 60000 is no longer below 60000. A retag or a non-idle call
		// state cuts it short.
		while (!retagged && (counter*AdvancedNfcSystemConstants.INTERPOLLING_TIMEOUT) < disconnectionTimeoutValue) {
			if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
		    	NotificationUtils.removeStatusBarNotification(context, AdvancedNfcSystemConstants.notificationId);
				NotificationUtils.showStatusbarNotification(context, context.getString(R.string.on_call_notification_title),"", AdvancedNfcSystemConstants.notificationId);				
				called = true;
				break;
			}
			counter++;
			Thread.sleep(AdvancedNfcSystemConstants.INTERPOLLING_TIMEOUT);
		}
		// Second phase: if the phone is idle and no call was seen, it returns at once. After a
		// call ends it restarts the full countdown, and a call during that countdown sets isInCall
		// again, so this loop repeats.
		while (isInCall) {
			if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				MLog.d(className, "isInCall = false");
				isInCall = false;
				if (called) {
					// Finished the call, wait again	
					timedNotificationThread = NotificationUtils.showTimedNotification(context, context.getString(R.string.shutting_down_notification), System.currentTimeMillis() + disconnectionTimeoutValue, AdvancedNfcSystemConstants.notificationId);
					counter = 0;
					while (!retagged && (counter*AdvancedNfcSystemConstants.INTERPOLLING_TIMEOUT) < disconnectionTimeoutValue) {
						if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
					    	NotificationUtils.removeStatusBarNotification(context, AdvancedNfcSystemConstants.notificationId);
							NotificationUtils.showStatusbarNotification(context, context.getString(R.string.on_call_notification_title),"", AdvancedNfcSystemConstants.notificationId);				
							isInCall= true;
							called = true;
							break;
						}
						counter++;
						Thread.sleep(AdvancedNfcSystemConstants.INTERPOLLING_TIMEOUT);
					}										
				}
			} else {
				// While a call lasts, the countdown is stopped and the call notification is posted
				// again every poll interval.
				called = true;
				MLog.d(className, "isInCall = true");
				if (timedNotificationThread != null) {
					timedNotificationThread.kill();
				}
		    	NotificationUtils.removeStatusBarNotification(context, AdvancedNfcSystemConstants.notificationId);
				NotificationUtils.showStatusbarNotification(context, context.getString(R.string.on_call_notification_title),"", AdvancedNfcSystemConstants.notificationId);				
        		Thread.sleep(nfcPollingTimeoutValue);
			}
		}
		// Reset so the next wait is not cut short by this retag; run then reads the tag that
		// setTag stored.
		retagged = false;
	}

	/**
	 * Called on the service's thread when a later enable intent brings a tag. Only a tag whose id
	 * equals the first tag's id is accepted: it is stored for run to reconnect, the countdown is
	 * stopped, the phone vibrates, and retagged ends the wait in waitForPhone. Any other tag, or
	 * any tag when tagId is null, is only logged.
	 */
	public void setTag(Tag tag) {
    	String newTagId = NfcUtil.getTagId(tag.getId());

		MLog.d(className, "tagId " + tagId);
		MLog.d(className, "retag1 " + newTagId);
        if (tagId != null && tagId.equals(newTagId)) {
			MLog.d(className, "setTag");
			this.tag = tag;
			tagId = newTagId;
			if (timedNotificationThread != null) {
				timedNotificationThread.kill();
			}
	    	NotificationUtils.removeStatusBarNotification(context, AdvancedNfcSystemConstants.notificationId);

	    	AndroidUtil.vibrate(500, context);
			NotificationUtils.showStatusbarNotification(context, context.getString(R.string.enabled_notification_title),"", AdvancedNfcSystemConstants.notificationId);
			// Set last, after the volatile tag is stored, so when the wait loop ends the new tag
			// is already visible to run.
			retagged = true;
		} else {
			MLog.d(className, "Invalid tag " + newTagId);
		}
		
	}
	
}
