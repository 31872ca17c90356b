/*
 * Static helpers over Android system services that read and change device settings: Bluetooth,
 * mobile data, Wi-Fi, ringer mode and ring volume, auto-rotation, vibration, app launching, NFC
 * presence and running services. Each call fetches what it needs from the given Context or a
 * default adapter, and the class holds no state beyond its log tag. The Bluetooth, Wi-Fi and
 * mobile-data toggles check the current state first and act only on a change. The mobile-data
 * toggles try two reflective paths and log failures instead of throwing.
 */
package org.mf.advancednfcsystem.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.mf.advancednfcsystem.bean.AppBean;

public class AndroidUtil {

	private static final String className = AndroidUtil.class.getName();

	public static boolean isBluetoothEnabled() {
		
		boolean result=false;
		
		// getDefaultAdapter returns null on devices with no Bluetooth, which then count as off.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			result=true;
		}
		
		return result;
	}
	

	/**
	 * Does nothing without Bluetooth hardware or when already on; enable() only starts the switch
	 * and returns before the adapter is actually on.
	 */
	public static void enableBluetooth() {
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
	}

	public static void disableBluetooth() {

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.disable();
		}
	}
	
	public static boolean isMobileDataEnabled(Context context){
		
		boolean result=false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts data as enabled only while a mobile connection is up or coming up. With data
		// switched on but not connected, or on a device with no mobile network, this returns false.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		
		if(networkInfo!=null && networkInfo.isConnectedOrConnecting()){
			result=true;
		}
		
		return result;
		
	}

	/**
	 * Acts only when isMobileDataEnabled reports no mobile connection, so data that is switched on
	 * but not connected is switched on again. It first looks up
	 * ConnectivityManager.setMobileDataEnabled by reflection. If that lookup fails, dataMtd stays
	 * null and setMobileDataLollipop is used instead. Any failure on either path is logged and
	 * swallowed.
	 */
	public static void enableMobileData(Context context) {
		
		try{
			
			if (!isMobileDataEnabled(context)) {
			
				ConnectivityManager dataManager=null;
				Method dataMtd=null;
				
				// the following is needed to activate the mobile data for pre lollipop devices
				try{
					
					dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				}catch(Throwable e){
					
					MLog.w(className, "Enabling Pre Lollipop Mobile Data Error", e);
				}
				
				if(dataMtd!=null){
			
					dataMtd.setAccessible(true);
					dataMtd.invoke(dataManager, true);
				}else{
					
					setMobileDataLollipop(context, true);
				}
			
			}
	
		}catch(Throwable e){
			
			MLog.e(className, "Enabling Mobile Data Error", e);
		}
	}

	/**
	 * Mirror of enableMobileData with false; because the check looks at the connection, data that
	 * is on but not connected is left on.
	 */
	public static void disableMobileData(Context context) {

		try{
			
			if(isMobileDataEnabled(context)){
				
				ConnectivityManager dataManager=null;
				Method dataMtd=null;
				
				// the following is needed to deactivate the mobile data for pre lollipop devices
				try{
					
					dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				}catch(Throwable e){
					
					MLog.w(className, "Enabling Pre Lollipop Mobile Data Error", e);
				}
				
				if(dataMtd!=null){
			
					dataMtd.setAccessible(true);
					dataMtd.invoke(dataManager, false);
				}else{
					
					setMobileDataLollipop(context, false);
				}
					
					
			}
			
		}catch(Throwable e){
			
			MLog.e(className, "Disabling Mobile Data Error", e);
		}
	}
	
	
	
	/**
	 * Looks up setDataEnabled on the TelephonyManager's runtime class; a missing method or a
	 * failed invoke is thrown to the caller, which logs it.
	 */
	private static void setMobileDataLollipop(Context context, boolean mobileDataEnabled) throws Throwable{
		
		TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Method setMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("setDataEnabled", Boolean.TYPE);

        setMobileDataEnabledMethod.invoke(telephonyService, mobileDataEnabled);
	}
	
	
	
	public static boolean isWifiEnabled(Context context){
		
		boolean result=false;
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	
		if (wifiManager.isWifiEnabled()) {
			result=true;
		}
		
		return result;
	}

	/**
	 * setWifiEnabled is only called when the state differs, so enabling an already-on radio does
	 * nothing.
	 */
	public static void enableWifi(Context context) {
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		if (!wifiManager.isWifiEnabled()) {
			
			wifiManager.setWifiEnabled(true);
		}
	}

	public static void disableWifi(Context context) {
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		if (wifiManager.isWifiEnabled()) {
			
			wifiManager.setWifiEnabled(false);
		}
		
	}
	
	/**
	 * msec is the vibration length in milliseconds.
	 */
	public static void vibrate(long msec, Context context){
		
		Vibrator vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE); 

		vibe.vibrate(msec); 
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException, so name must match a string resource exactly.
	 */
	public static String getStringByName(Context context, String name) {
	    
		int stringIdentifier = context.getResources().getIdentifier(name, "string", context.getPackageName() );
	    
		return context.getString(stringIdentifier);
	}

	
	/**
	 * Keeps only packages without FLAG_SYSTEM; updated system apps still carry that flag and are
	 * left out too.
	 */
	public static List<PackageInfo> getInstalledApps(Context context) {
		
		List<PackageInfo> results = new ArrayList<PackageInfo>();
		
		List<PackageInfo> packList = context.getPackageManager().getInstalledPackages(0);
		
		for (int i = 0; i < packList.size(); i++) {
			
			PackageInfo packInfo = packList.get(i);
			if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				
				results.add(packInfo);
			}
		}
		
		return results;
	}
	
	/**
	 * Starts the first installed app whose getName() equals appName exactly, case included; with
	 * no match it only logs a warning.
	 */
	public static void launchApp(Context context, String appName) {
		
		List<AppBean> installedApps = InstalledAppsSingleton.getInstance(context).getInstalledApps();

		String packageName=null;
		
		for (AppBean installedApp : installedApps) {
			
			if (installedApp.getName().equals(appName)) {
				
				packageName=installedApp.getPackageInfo().packageName;
				
				break;
			}
		}
		
		if(packageName!=null){
			
			// getLaunchIntentForPackage returns null for a package without a launcher activity,
			// which is then not started.
			Intent launchApp = context.getPackageManager().getLaunchIntentForPackage(packageName);
                   
			if(launchApp!=null){
				context.startActivity(launchApp);
			}
			
		}else{
			
			MLog.w(className, "App "+appName+" not found");
		}
		
	}
	
	/**
	 * A null volume means the stream maximum, so with a max of 7 it sets 7. FLAG_PLAY_SOUND plays
	 * a sample at the new level, and FLAG_ALLOW_RINGER_MODES lets the change move the ringer mode.
	 */
	public static void setRingtoneVolume(Context context, Integer volume){
		
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		int maxVolume=AndroidUtil.getRingtoneMaxVolume(context);

		audioManager.setStreamVolume(AudioManager.STREAM_RING, volume==null?maxVolume:volume, AudioManager.FLAG_ALLOW_RINGER_MODES|AudioManager.FLAG_PLAY_SOUND);
	}
	
	public static int getRingtoneMaxVolume(Context context){
		
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	}
	
	public static int getRingtoneVolume(Context context){
		
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		return audioManager.getStreamVolume(AudioManager.STREAM_RING);
	}
	
	
	public static int getRingerMode(Context context){
		
		AudioManager audiomanager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    
		return audiomanager.getRingerMode();
	}
	
	public static void setRingModeSilent(Context context){
		
		((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}
	
	public static void setRingModeVibrate(Context context){
		
		((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}
	
	public static void setRingModeNormal(Context context){
		
		((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
	
	public static void setRingerMode(Context context,int ringerMode){
		
		
		AudioManager audiomanager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				  		        
		audiomanager.setRingerMode(ringerMode);
	}
	
	
	
	/**
	 * True for any connected active network, Wi-Fi included, not just mobile data; a network still
	 * connecting counts as not connected.
	 */
	public static boolean isDataConnectionEnabled (Context context) {
		
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	 
	    if(activeNetworkInfo != null && activeNetworkInfo.isConnected()){
	        
	    	return true;
	    }else{
	        
	    	return false;
	    }
			
		
	}
	
	/**
	 * Both are required: the declared NFC feature and a non-null default adapter.
	 */
	public static boolean isNcfDevicePresent(Context context) {
		
		 return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) 
					&& NfcAdapter.getDefaultAdapter(context)!=null;
	}
	
	/**
	 * getDefaultAdapter returns null without NFC hardware, so call this only after
	 * isNcfDevicePresent returned true.
	 */
	public static boolean isNcfDeviceEnabled(Context context){
		
		return NfcAdapter.getDefaultAdapter(context).isEnabled();
	}
	
	/**
	 * Sets the window to a fixed 600 by 400 pixels whatever the screen size.
	 */
	public static void applyCustomDialogStyle( final AlertDialog alertDialog) {
    	
    	alertDialog.getWindow().setLayout(600, 400);
    }
	
	
	/**
	 * Matches by prefix, not equality, so "a.b.Service" also matches a running
	 * "a.b.ServiceExtended". Integer.MAX_VALUE asks for all running services, and further matches
	 * leave the result unchanged.
	 */
	public static boolean isServiceRunning(Context context, String serviceFullyQualifiedClassName) {
        
		boolean result=false;
		
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        	
            if (service.service.getClassName().startsWith(serviceFullyQualifiedClassName)) {
                
            	result=true;
            }
        }
        
        return result;
    }
	
	/**
	 * Reads ACCELEROMETER_ROTATION, where 1 means auto-rotate is on; a missing setting is logged
	 * and reported as off.
	 */
	public static boolean isRotationEnabled(Context context){
		
		
        int result = 0;
       
        try{
        	
        	result = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            
        }catch(Settings.SettingNotFoundException e){
        
        	MLog.e(className, "Rotation Discovery Error",e);
        }
       
        return result==1;
	}
	
	/**
	 * Writes the system setting directly with no prior check; writing Settings.System values needs
	 * the WRITE_SETTINGS permission.
	 */
	public static void enableRotation(Context context){
		
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1); 
	}
	
	public static void disableRotation(Context context){
		
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0); 
	}
	
}
