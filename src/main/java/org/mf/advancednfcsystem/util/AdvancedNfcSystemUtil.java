/*
 * Applies the settings stored on a scanned NFC tag, then puts them back.
 * startAdvancedNfcSystemService passes the Tag to a service class that isProVersion picks by name.
 * enableAdvancedNfcSystemService applies a property map: ringer mode and volume, Bluetooth, mobile
 * data, Wi-Fi, rotation and an app launch. It weighs each setting against flags for its earlier
 * state. disableAdvancedNfcSystemService restores that earlier state. Property maps and the
 * earlier state are saved in the database as TAG_CONTENT followed by "key=value;" pairs.
 * deserializePropertyMap turns them back into maps, which is also how a tag's text is read.
 */
package org.mf.advancednfcsystem.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.nfc.Tag;

import java.util.HashMap;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;
import org.mf.advancednfcsystem.activity.ServiceAlreadyStartedActivity;
import org.mf.advancednfcsystem.activity.SplashActivity;
import org.mf.advancednfcsystem.bean.PropertyBean;
import org.mf.advancednfcsystem.db.DBHelper;

public class AdvancedNfcSystemUtil {
	
	/**
	 * Log tag for every MLog call in this class.
	 */
	private static final String className = AdvancedNfcSystemUtil.class.getName();


	/**
	 * Picks the service class by name at run time: AdvancedNfcSystemServiceExtended when
	 * isProVersion is true, otherwise the class named by SERVICE_FULLY_QUALIFIED_NAME. The Intent
	 * carries ENABLE_ADVANCED_NFC_SYSTEM_ACTION and the scanned Tag as a Parcelable extra, so the
	 * service gets both the action and the tag that triggered it.
	 */
	public static void startAdvancedNfcSystemService(Context context, Tag tag){
		
		MLog.d(className, "startAdvancedNfcSystemService");
		
		
		Class serviceClass;
		
		try {
			
			// check if version pro or lite and determine the correct service
			if (isProVersion(context)) {
				serviceClass = Class.forName("org.mf.advancednfcsystem.service.AdvancedNfcSystemServiceExtended");
			} else {
				serviceClass = Class.forName(AdvancedNfcSystemConstants.SERVICE_FULLY_QUALIFIED_NAME);
			}
			
		} catch (ClassNotFoundException e) {
			
			// If the class cannot be loaded, the checked exception is rethrown unchecked and
			// startService is never reached.
			throw new RuntimeException(e);
			
		}
		   
        Intent advancedNfcSystemService = new Intent(context, serviceClass);
        advancedNfcSystemService.setAction(AdvancedNfcSystemConstants.ENABLE_ADVANCED_NFC_SYSTEM_ACTION);
        advancedNfcSystemService.putExtra(AdvancedNfcSystemConstants.ADVANCED_NFC_SYSTEM_TAG_PARAM_NAME, tag);
        
        MLog.d(className, "invoking service:" + advancedNfcSystemService);
        
        context.startService(advancedNfcSystemService);
		
	}
	
	
	/**
	 * Same as the two-argument form with a null tag, so SplashActivity receives the extra key with
	 * no Tag value.
	 */
	public static void startConfigurationActivity(Context context){
		
		startConfigurationActivity(context, null);
	}
	
	public static void startConfigurationActivity(Context context, Tag tag){
		
		
		// isServiceRunning matches by class-name prefix, so any running service whose name starts
		// with SERVICE_FULLY_QUALIFIED_NAME sends the user to ServiceAlreadyStartedActivity
		// instead of the splash screen.
		if (!AndroidUtil.isServiceRunning(context, AdvancedNfcSystemConstants.SERVICE_FULLY_QUALIFIED_NAME)) {

	        Intent advancedNfcSystemConfigurationActivity = new Intent(context, SplashActivity.class );
	        advancedNfcSystemConfigurationActivity.putExtra(AdvancedNfcSystemConstants.ADVANCED_NFC_SYSTEM_TAG_PARAM_NAME, tag);

	        context.startActivity(advancedNfcSystemConfigurationActivity);
	        
		} else {
			
			AdvancedNfcSystemUtil.startServiceAlreadyRunningActivity(context);
		}
		
		
	}
	
	/**
	 * Passes all four earlier-state flags as false, so every on/off property is handled as if that
	 * setting had been off; for Wi-Fi and rotation only the enable branches can then fire.
	 */
	public static void enableAdvancedNfcSystemService(Context context, 
													  HashMap<String, String> propertiesMap){
		
		enableAdvancedNfcSystemService(context, 
									   false, 
			   						   false, 
			   						   false, 
			   						   false,
			   						   propertiesMap);
	}
	
	/**
	 * Applies one property map in a fixed order: ringer mode and volume, Bluetooth, mobile data,
	 * Wi-Fi, rotation, app launch, then a vibration and the status-bar notification. Bluetooth and
	 * mobile data are only ever switched on, and only when their flag says they were off. Wi-Fi
	 * and rotation can also be switched off. A missing or unparsable key just skips its step.
	 */
	public static void enableAdvancedNfcSystemService(Context context, 
						  							  boolean previouslyBluetoothEnabled, 
						  							  boolean previouslyMobileDataEnabled, 
						  							  boolean previouslyWifiEnabled,
						  							  boolean previouslyRotationEnabled,
						  							  HashMap<String, String> propertiesMap){
		
		MLog.d(className, "enableAdvancedNfcSystemService");
		
		String ringerModeValue=propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_RINGER_MODE_NAME);
		// parseInteger yields null for a missing or non-numeric value, so for example "abc" leaves
		// the ringer mode untouched instead of throwing.
		Integer ringerMode=parseInteger(ringerModeValue);
		if(ringerMode!=null){
			
			AndroidUtil.setRingerMode(context, ringerMode);
			
			// The volume key is read only in normal mode; with a stored silent or vibrate mode it
			// is ignored even if present.
			if(ringerMode==AudioManager.RINGER_MODE_NORMAL){
				
				String ringtoneVolumeValue=propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_RINGTONE_VOLUME_NAME);
				Integer ringtoneVolume=parseInteger(ringtoneVolumeValue);
				
				if(ringtoneVolume!=null){
					
					AndroidUtil.setRingtoneVolume(context, ringtoneVolume);
				}
				
			}
			
		}
		
		
		if(!previouslyBluetoothEnabled){
			
			String enableBluetoothPropertyValue=propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_BLUETOOTH_NAME);
		
			// Only the exact PROPERTY_VALUE_TRUE string enables; any other value, or none, leaves
			// Bluetooth as it is.
			if(StringUtil.isNotNull(enableBluetoothPropertyValue)
			   && enableBluetoothPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)){
			
				AndroidUtil.enableBluetooth();
			}
		}
		
		
		
		if(!previouslyMobileDataEnabled){
			
			String enableMobileDataPropertyValue=propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_MOBILE_DATA_NAME);
		
			if(StringUtil.isNotNull(enableMobileDataPropertyValue)
			   && enableMobileDataPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)){
			
				AndroidUtil.enableMobileData(context);
			}
		}
		
		// Read once outside the branches because both the enable and the disable branch need it.
		String enableWifiPropertyValue=propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_WIFI_NAME);
		
		if(!previouslyWifiEnabled){
			
			if(StringUtil.isNotNull(enableWifiPropertyValue)
			   && enableWifiPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)){
			
				AndroidUtil.enableWifi(context);
			}
			
		}else if(previouslyWifiEnabled){
			
			// When Wi-Fi was already on, only an explicit PROPERTY_VALUE_FALSE turns it off;
			// PROPERTY_VALUE_TRUE changes nothing here.
			if(StringUtil.isNotNull(enableWifiPropertyValue)
			   && enableWifiPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE)){
				
				AndroidUtil.disableWifi(context);
			}
			
		}
		
		
		// Rotation uses two keys: ROTATION_ON is consulted only when rotation was off and
		// ROTATION_OFF only when it was on, so at most one of the two branches runs.
		if(!previouslyRotationEnabled){
			
			String enableRotationPropertyValue=propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ROTATION_ON_NAME);
		
			if(StringUtil.isNotNull(enableRotationPropertyValue)
			   && enableRotationPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)){
			
				AndroidUtil.enableRotation(context);
			}
		}
		
		if(previouslyRotationEnabled){
			
			String disableRotationPropertyValue=propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ROTATION_OFF_NAME);
		
			if(StringUtil.isNotNull(disableRotationPropertyValue)
			   && disableRotationPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)){
			
				AndroidUtil.disableRotation(context);
			}
		}
		
		// The value is an app's display name, not a package name; launchApp matches it against the
		// installed-app list and only logs when nothing matches.
		String appOperationPropertyValue=propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_APP_TO_START_NAME);
		
		if(StringUtil.isNotNull(appOperationPropertyValue)){
		
			AndroidUtil.launchApp(context, appOperationPropertyValue);
		}
	
		
		// Reached after every settings step, whatever the map held, as a 500 ms feedback
		// vibration.
		AndroidUtil.vibrate(500, context);
		
		// Enable and disable share notification id notificationId, so each replaces the other's status-bar
		// entry.
		NotificationUtils.showStatusbarNotification(context, 
													context.getString(R.string.enabled_notification_title), 
													"", 
													AdvancedNfcSystemConstants.notificationId);
	    
	    
	}
	
	/**
	 * Puts each setting back to the state given by the arguments. Bluetooth and mobile data are
	 * only turned off when they had been off, never turned back on. Wi-Fi and rotation are forced
	 * to their earlier state either way. Volume and ringer mode are always set from the two ints.
	 */
	public static void disableAdvancedNfcSystemService(Context context,
			 								  		   boolean previouslyBluetoothEnabled, 
			 								  		   boolean previouslyMobileDataEnabled, 
			 								  		   boolean previouslyWifiEnabled, 
			 								  		   int previousRingerMode,
			 								  		   int previousRingtoneVolume,
			 								  		   boolean previouslyRotationEnabled){
		
		MLog.d(className, "disableAdvancedNfcSystemService");
		
		if(!previouslyBluetoothEnabled){
			
			AndroidUtil.disableBluetooth();
			
		}
		
		if(!previouslyMobileDataEnabled){
			
			AndroidUtil.disableMobileData(context);
		}
		
		if(!previouslyWifiEnabled){
			
			AndroidUtil.disableWifi(context);
			
		}else if(previouslyWifiEnabled){
			
			AndroidUtil.enableWifi(context);
		}
		
		if(!previouslyRotationEnabled){
			
			AndroidUtil.disableRotation(context);
		}else{
			
			AndroidUtil.enableRotation(context);
		}
		
		// Volume is restored before the ringer mode so the saved mode is the one that stays:
		// setStreamVolume with FLAG_ALLOW_RINGER_MODES may itself change the ringer mode, for
		// example at volume 0.
		AndroidUtil.setRingtoneVolume(context, previousRingtoneVolume);
		AndroidUtil.setRingerMode(context, previousRingerMode);
				
		NotificationUtils.showStatusbarNotification(context, 
													context.getString(R.string.disabled_notification), 
													"", 
													AdvancedNfcSystemConstants.notificationId);
		
	}
	
	/**
	 * Decided from the localized app_name text with a case-sensitive suffix test: a name ending in
	 * "Pro" counts as Pro, while "pro" or "Pro " with a trailing space does not.
	 */
	public static boolean isProVersion(Context context){
		
		if (context.getText(R.string.app_name).toString().endsWith("Pro")) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same pro/lite selection as the service start, loading the Extended activity class for Pro; a
	 * class that cannot be loaded becomes a RuntimeException.
	 */
	public static void startNoDataConnectionActivity(Context context){
		
		Class noDataConnectionActivityClass;
		
		try {
			
			if (isProVersion(context)) {
				noDataConnectionActivityClass = Class.forName("org.mf.advancednfcsystem.activity.NoDataConnectionActivityExtended");
			} else {
				noDataConnectionActivityClass = Class.forName("org.mf.advancednfcsystem.activity.NoDataConnectionActivity");
			}

		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		Intent noDataConnectionActivity = new Intent(context, noDataConnectionActivityClass );
		
		context.startActivity(noDataConnectionActivity);
	}
	
	/**
	 * Same pattern as startNoDataConnectionActivity, for the screen shown when NFC is missing.
	 */
	public static void startNoNfcDeviceActivity(Context context){
		
		Class noNfcDeviceActivityClass;
		
		try {
			
			if (isProVersion(context)) {
				noNfcDeviceActivityClass = Class.forName("org.mf.advancednfcsystem.activity.NoNfcDeviceActivityExtended");
			} else {
				noNfcDeviceActivityClass = Class.forName("org.mf.advancednfcsystem.activity.NoNfcDeviceActivity");
			}

		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		Intent noNfcDeviceActivity = new Intent(context, noNfcDeviceActivityClass );
		
		context.startActivity(noNfcDeviceActivity);
	}
	
	public static void startServiceAlreadyRunningActivity(Context context){
		
		 Intent serviceAlreadyStartedActivity = new Intent(context, ServiceAlreadyStartedActivity.class );
		 
		 context.startActivity(serviceAlreadyStartedActivity);
	}
	
	/**
	 * Stores the map under PROPERTY_PROPERTIES_MAP as TAG_CONTENT followed by key=value pairs,
	 * replacing any earlier value. Keys and values must not contain '=' or ';' to come back
	 * unchanged through deserializePropertyMap. Errors are logged and swallowed, and the DBHelper
	 * is closed in every case.
	 */
	public static void persistPropertiesMap(Context context, 
											HashMap<String, String> propertiesMap){
		
		MLog.d(className, "persistPropertiesMap");
		
		DBHelper dbHelper = new DBHelper(context);
		
		try{
			
			StringBuffer resultBuffer=new StringBuffer(AdvancedNfcSystemConstants.TAG_CONTENT);
			
			int counter=0;
			
			if((propertiesMap!=null)&&propertiesMap.size()>0){
				
				for(String key:propertiesMap.keySet()){
					
					resultBuffer.append(key)
								.append("=")
								.append(propertiesMap.get(key));
					
					// counter runs from 0 to size-1, so this check always holds and the last pair
					// also gets a ';'. String.split drops the resulting trailing empty token when
					// read back. A null or empty map stores just TAG_CONTENT.
					if(counter<propertiesMap.size()){
						
						resultBuffer.append(";");
					}
					
					counter++;
				}
			}
			
			MLog.d(className, "persistPropertiesMap:"+resultBuffer.toString());
			
			dbHelper.AddOrModifyProperty(AdvancedNfcSystemConstants.PROPERTY_PROPERTIES_MAP, resultBuffer.toString());
			
		}catch(Throwable e){
			
			MLog.e(className, "persistPropertiesMap error",e);
			
		}finally{
			
			dbHelper.close();
		}
	}
	
	/**
	 * Saves the earlier state of six settings under PROPERTY_DEVICES_STATUS in the same format:
	 * booleans as PROPERTY_VALUE_TRUE/FALSE and ints as decimal text, so a ringer mode of 2 is
	 * stored as "2". Rotation goes under the PROPERTY_ROTATION_ON_NAME key. Errors are logged and
	 * swallowed, and the DBHelper is always closed.
	 */
	public static void persistDevicesStatus(Context context, 
											boolean previouslyBluetoothEnabled, 
											boolean previouslyMobileDataEnabled, 
											boolean previouslyWifiEnabled,
											int previousRingerMode,
											int previousRingtoneVolume,
											boolean previouslyRotationEnabled){
		
		MLog.d(className, "persistDevicesStatus");
		
		DBHelper dbHelper = new DBHelper(context);
		
		try{
			
			StringBuffer resultBuffer=new StringBuffer(AdvancedNfcSystemConstants.TAG_CONTENT);
			
			String previouslyBluetoothEnabledString=AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE;
					
			if(previouslyBluetoothEnabled){
				previouslyBluetoothEnabledString=AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE;
			}
			
			resultBuffer.append(AdvancedNfcSystemConstants.PROPERTY_ENABLE_BLUETOOTH_NAME)
				        .append("=")
				        .append(previouslyBluetoothEnabledString)
				        .append(";");
			
			String previouslyMobileDataEnabledString=AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE;
			
			if(previouslyMobileDataEnabled){
				previouslyMobileDataEnabledString=AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE;
			}
			
			resultBuffer.append(AdvancedNfcSystemConstants.PROPERTY_ENABLE_MOBILE_DATA_NAME)
						.append("=")
						.append(previouslyMobileDataEnabledString)
						.append(";");
			
			String previouslyWifiEnabledString=AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE;
			
			if(previouslyWifiEnabled){
				previouslyWifiEnabledString=AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE;
			}
					
			resultBuffer.append(AdvancedNfcSystemConstants.PROPERTY_ENABLE_WIFI_NAME)
						.append("=")
						.append(previouslyWifiEnabledString)
						.append(";");
	
			String previouslyRotationEnabledString=AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE;
			
			if(previouslyRotationEnabled){
				previouslyRotationEnabledString=AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE;
			}
					
			resultBuffer.append(AdvancedNfcSystemConstants.PROPERTY_ROTATION_ON_NAME)
						.append("=")
						.append(previouslyRotationEnabledString)
						.append(";");		
						
			
			
			
			resultBuffer.append(AdvancedNfcSystemConstants.PROPERTY_RINGER_MODE_NAME)
						.append("=")
						.append(Integer.toString(previousRingerMode))
						.append(";");
			
			
			
			resultBuffer.append(AdvancedNfcSystemConstants.PROPERTY_RINGTONE_VOLUME_NAME)
						.append("=")
						.append(Integer.toString(previousRingtoneVolume))
						.append(";");	
			
			
			
			MLog.d(className, "persistDevicesStatus:"+resultBuffer.toString());
			
			dbHelper.AddOrModifyProperty(AdvancedNfcSystemConstants.PROPERTY_DEVICES_STATUS, resultBuffer.toString());
			
		}catch(Throwable e){
			
			MLog.e(className, "persistDevicesStatus error",e);
			
		}finally{
			
			dbHelper.close();
		}
		
		
	}
	
	/**
	 * Returns null when nothing is stored or the read throws. Returns an empty map when the stored
	 * text has no '=', and otherwise the parsed pairs, so callers must handle null.
	 */
	public static HashMap<String, String> getPropertiesMapFromPersistence(Context context){
		
		DBHelper dbHelper = new DBHelper(context);
		
		HashMap<String, String> results=null;
		
		try{
			
			PropertyBean propertiesMapProperty=dbHelper.getProperty(AdvancedNfcSystemConstants.PROPERTY_PROPERTIES_MAP);
			
			if(propertiesMapProperty!=null){
				
				MLog.d(className, "getPropertiesMapFromPersistence:"+propertiesMapProperty.getValue());
				
				results=new HashMap<String, String>();
				
				// Parsed as a tag's content, so the "@AdvNFCSys:" prefix is skipped and the first
				// key is "B", not "@AdvNFCSys:B".
				results.putAll(deserializePropertyMap(propertiesMapProperty.getValue()));
				
			}
			
			
		}catch(Throwable e){
			
			MLog.e(className, "getPropertiesMapFromPersistence error",e);
			
		}finally{
			
			dbHelper.close();
		}
		
		return results;
	}
	
	/**
	 * Same null/empty/parsed contract as getPropertiesMapFromPersistence; booleans come back as
	 * PROPERTY_VALUE_TRUE/FALSE strings and ints as decimal text for the caller to convert.
	 */
	public static HashMap<String, String> getDevicesStatusFromPersistence(Context context){
		
		DBHelper dbHelper = new DBHelper(context);
		
		HashMap<String, String> results=null;
		
		try{
			
			
			
			PropertyBean devicesStatusProperty=dbHelper.getProperty(AdvancedNfcSystemConstants.PROPERTY_DEVICES_STATUS);
			
			if(devicesStatusProperty!=null){
				
				MLog.d(className, "getDevicesStatusFromPersistence:"+devicesStatusProperty.getValue());
				
				results=new HashMap<String, String>();
				
				results.putAll(deserializePropertyMap(devicesStatusProperty.getValue()));
				
			}
			
			
		}catch(Throwable e){
			
			MLog.e(className, "getDevicesStatusFromPersistence error",e);
			
		}finally{
			
			dbHelper.close();
		}
		
		return results;
	}
	
	/**
	 * Parses "prefix:k1=v1;k2=v2;" into a map, so "P:a=1;b=2;" gives {a=1, b=2}. Text that
	 * StringUtil.isNotNull rejects, or that has no '=', gives an empty map, never null.
	 */
	public static HashMap<String, String> deserializePropertyMap(String tagContent){
		
		HashMap<String, String> results=new HashMap<String, String>();
		
		
		// The ':' search runs backwards from the first '=', so colons inside values survive. In
		// "P:a=1" it finds index 1 and keeps "a=1"; with no ':' before the first '=', lastIndexOf
		// gives -1 and the whole text is kept.
		if(StringUtil.isNotNull(tagContent) && tagContent.contains("=")){
			
			// skip the prefix up to its ':', so the first key keeps all its characters
			tagContent=tagContent.substring(tagContent.lastIndexOf(":", tagContent.indexOf("="))+1);
			
			String[] propertiesPartTokens = tagContent.split(";");
			
			for (String propertiesPartToken : propertiesPartTokens) {

				String[] propertiesSubPartTokens = propertiesPartToken.split("=");

				// Tokens with no '=' are skipped, as are "k=" (split drops the empty value) and
				// empty tokens. Extra '=' parts are dropped, so "k=a=b" stores k→"a", and a
				// repeated key keeps its last value.
				if (propertiesSubPartTokens.length < 2) {
					continue;
				}

				results.put(propertiesSubPartTokens[0],
							propertiesSubPartTokens[1]);
			}
				
				
		} 
		
		return results;
	}

	/**
	 * Returns null for a value StringUtil.isNotNull rejects or that Integer.valueOf cannot parse
	 * (logged as a warning), so bad settings act like missing ones: "7" gives 7, "7.5" gives null.
	 */
	private static Integer parseInteger(String value){
		
		if(!StringUtil.isNotNull(value)){
			return null;
		}
		
		try{
			return Integer.valueOf(value);
		}catch(NumberFormatException e){
			MLog.w(className, "Invalid numeric value "+value, e);
			return null;
		}
	}


	
}
