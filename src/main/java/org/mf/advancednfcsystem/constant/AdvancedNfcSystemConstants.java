/*
 * Shared constant values: menu option codes, intent action and extra names, the one-letter keys of
 * the property map read from a tag and of the saved device status, the strings used as their true,
 * false and unselected values, and the millisecond timings used by the service thread's polling
 * loops.
 */
package org.mf.advancednfcsystem.constant;

public interface AdvancedNfcSystemConstants {

	public static final int OPTION_INSTRUCTIONS = 0;
	public static final int OPTION_CONFIG_TAG = 1;
	public static final int OPTION_RESET_TAG = 2;
	public static final int OPTION_READ_TAG = 3;
	public static final int OPTION_EXIT = 4;
	public static final int MAIN_GROUP_ID = 0;
	/**
	 * Every status bar notification that the service and its thread post or remove uses this one
	 * id.
	 */
	public static final int notificationId = 123456;
	public static final String VIDEO_URI_PARAM_NAME = "videoUri";
	public static final String STRING_TO_PRINT_PARAM_NAME = "stringToPrint";
	public static final String PROPERTIES_MAP_PARAM_NAME = "propertiesMap";
	public static final String NONE = "NONE";
	public static final String TAG = "AdvancedNFCSystem";
	public static final String TAG_CONTENT = "@AdvNFCSys:";
	public static final String ADVANCED_NFC_SYSTEM_TAG_PARAM_NAME = "advanced_nfc_system_tag";
	public static final long TNOTIFICATION_STEPS = 50;
	/**
	 * Milliseconds slept between call-state checks in the thread's wait loops; the two timeouts
	 * below are multiples of it.
	 */
	public static final long INTERPOLLING_TIMEOUT = 1000;
	/**
	 * Default sleep in ms between connection checks, used unless the map has a value for key K and
	 * isProVersion returns true.
	 */
	public static final long NFC_POLLING_TIMEOUT_VALUE = 10 * INTERPOLLING_TIMEOUT; // 10sec
	/**
	 * Default wait in ms after the tag is lost: with the defaults, 60 checks one second apart in
	 * waitForPhone.
	 */
	public static final long DISCONNECTION_TIMEOUT_VALUE = 60 * INTERPOLLING_TIMEOUT; // 60sec
	public static final String ENABLE_ADVANCED_NFC_SYSTEM_ACTION = "ADVANCED_NFC_SYSTEM_ENABLE_ACTION";
	public static final String WRITE_TAG_ACTION = "WRITE_TAG_ACTION";
	public static final String SELECT_OPERATIONS_ACTION = "SELECT_OPERATIONS_ACTION";
	public static final String PROPERTY_PROPERTIES_MAP = "PROPERTIES_MAP";
	public static final String PROPERTY_DEVICES_STATUS = "DEVICES_STATUS";
	public static final String PROPERTY_ENABLE_BLUETOOTH_NAME = "B";
	/**
	 * Same letter as PROPERTY_VALUE_FALSE, but used as a map key, not as a value.
	 */
	public static final String PROPERTY_ENABLE_MOBILE_DATA_NAME = "F";
	public static final String PROPERTY_ENABLE_WIFI_NAME = "G";
	public static final String PROPERTY_SCREEN_ON_NAME = "E";
	public static final String PROPERTY_ROTATION_OFF_NAME = "N";
	public static final String PROPERTY_ROTATION_ON_NAME = "M";
	public static final String PROPERTY_LAST_INTENT_DATE = "J";
	public static final String PROPERTY_RINGER_MODE_NAME = "C";
	public static final String PROPERTY_RINGTONE_VOLUME_NAME = "D";
	public static final String PROPERTY_RESTORE_STATUS_NAME = "I";
	public static final String PROPERTY_NFC_POLLING_TIMEOUT_NAME = "K";
	public static final String PROPERTY_DISCONNECTION_TIMEOUT_NAME = "L";
	public static final String PROPERTY_ENABLE_DISABLE_KEEP_DISPLAY_ON_NAME = "H";
	public static final String PROPERTY_APP_TO_START_NAME = "A";
	/**
	 * Flags are compared with equals against this string; in the thread, any other value or a
	 * missing one counts as false.
	 */
	public static final String PROPERTY_VALUE_TRUE = "T";
	public static final String PROPERTY_VALUE_FALSE = "F";
	public static final String PROPERTY_VALUE_UNSELECTED = "N";
	public static final String SERVICE_FULLY_QUALIFIED_NAME = "org.mf.advancednfcsystem.service.AdvancedNfcSystemService";
	
	
}
