/*
 * Lets the user choose which device actions a tag should trigger, and writes those choices to the
 * tag as serialized text. onCreate takes an existing property map and a Tag from the launching
 * intent, builds the form controls and fills them from that map. Where a key is absent, it falls
 * back to defaults or to the device's current ringer mode. While the screen is in the foreground,
 * onResume and onPause turn NFC write mode on and off, and a newly scanned tag arriving through
 * onNewIntent replaces the tag to write to. saveSelections rebuilds the map from the controls,
 * serializes it with NfcUtil and closes the activity only when the write reports success.
 */
package org.mf.advancednfcsystem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;
import org.mf.advancednfcsystem.bean.AppBean;
import org.mf.advancednfcsystem.util.AndroidUtil;
import org.mf.advancednfcsystem.util.InstalledAppsSingleton;
import org.mf.advancednfcsystem.util.MLog;
import org.mf.advancednfcsystem.util.NfcUtil;
import org.mf.advancednfcsystem.util.StringUtil;

public class SelectOperationsActivity extends Activity {

    private static final String className = SelectOperationsActivity.class.getName();
    
    /**
     * Holds this activity so the anonymous listeners and utility calls can use it as a Context,
     * including the builder of the back-press dialog.
     */
    private Context context;

    private Spinner installedAppsSpinner;
    private CheckBox bluetoothCheckBox;
    private CheckBox mobileDataCheckBox;
    private Spinner wifiSpinner;
    private CheckBox screenOnCheckBox;
    private CheckBox rotationOnCheckBox;
    private CheckBox rotationOffCheckBox;
    private RadioGroup ringerModeRadioGroup;
    private LinearLayout ringerModeLinearLayout;
    private CheckBox ringerModeCheckBox;
    private SeekBar ringtoneSeekBar;
    private RadioButton silentRadio;
    private RadioButton vibrateRadio;
    private RadioButton normalRadio;
    private CheckBox restoreStatusCheckBox;
    private LinearLayout advancedSettingsPanel;
    private Button advancedSettingsButton;
    private TextView nfcPollingTimeoutTextBox;
    private TextView diconnectionTimeoutTextBox;
    private Button selectOperationSaveButton;

    /**
     * String keys and values shared between loading and saving. onCreate reads it to preset
     * controls, and the normal-ringer listener reads the stored volume from it. saveSelections
     * replaces it with a fresh map before writing. It starts empty, so lookups return null when no
     * map was passed in.
     */
    private HashMap<String, String> propertiesMap = new HashMap<String, String>();

    /**
     * NFC state handed to NfcUtil for write mode and for writing. adapter, pendingIntent and
     * writeTagFilters are fixed in onCreate, while tag can change when a new tag is scanned.
     */
    NfcAdapter adapter;
    PendingIntent pendingIntent;
    IntentFilter[] writeTagFilters;
    /**
     * Target of the write. It is first taken from the launching intent and is then replaced by
     * resolveIntent whenever a tag-discovered intent arrives.
     */
    Tag tag;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        setContentView(R.layout.activity_select_operations);

        context = this;
        
        Intent intent = getIntent();
        // Both checks cover a launch without extras or without a map. In either case the empty
        // default map stays, so every later lookup yields null and the controls take their
        // defaults.
        if (intent.getExtras() != null && intent.getExtras().get(AdvancedNfcSystemConstants.PROPERTIES_MAP_PARAM_NAME) != null) {
            propertiesMap = (HashMap<String, String>) intent.getExtras().get(AdvancedNfcSystemConstants.PROPERTIES_MAP_PARAM_NAME);
        }

        // Write tag stuff
        tag = getIntent().getParcelableExtra(AdvancedNfcSystemConstants.ADVANCED_NFC_SYSTEM_TAG_PARAM_NAME);
        adapter = NfcAdapter.getDefaultAdapter(this);
        // Reopens this same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a tag scanned while
        // this screen is on top reaches onNewIntent of this instance instead of starting a new
        // one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Only ACTION_TAG_DISCOVERED intents are matched; resolveIntent checks for the same action
        // before taking the tag.
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
        writeTagFilters = new IntentFilter[] { tagDetected };

        installedAppsSpinner = findViewById(R.id.installedAppsSpinner);
        bluetoothCheckBox = findViewById(R.id.bluetoothCheckBox);
        mobileDataCheckBox = findViewById(R.id.mobileDataCheckBox);
        wifiSpinner = findViewById(R.id.wifiSpinner);
        screenOnCheckBox = findViewById(R.id.displayOnCheckBox);
        rotationOnCheckBox = findViewById(R.id.rotationOnCheckBox);
        rotationOffCheckBox = findViewById(R.id.rotationOffCheckBox);
        // The two rotation boxes are kept mutually exclusive: checking one unchecks the other,
        // while unchecking either leaves the other alone. Both may therefore be off, but never
        // both on.
        rotationOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rotationOffCheckBox.setChecked(false);
				}
			}
		});
        rotationOffCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rotationOnCheckBox.setChecked(false);
				}
			}
		});
        ringerModeRadioGroup = findViewById(R.id.ringerModeRadioGroup);
        ringerModeLinearLayout = findViewById(R.id.ringerModeLinearLayout);
        ringerModeCheckBox = findViewById(R.id.ringerModeCheckBox);
        // Shows the ringer options only while this box is checked. saveSelections stores a ringer
        // mode only in that state, so a hidden panel also means no mode goes onto the tag.
        ringerModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked==false) {
                    ringerModeLinearLayout.setVisibility(View.GONE);
                } else {
                	ringerModeLinearLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        
        
        ringtoneSeekBar = findViewById(R.id.ringtoneSeekBar);
        silentRadio = findViewById(R.id.silentRadio);
        vibrateRadio = findViewById(R.id.vibrateRadio);
        normalRadio = findViewById(R.id.normalRadio);

        // Switching to normal enables the volume bar and restores the stored volume if there is
        // one, while silent or vibrate disable the bar and reset it to 0. This fires on every
        // setChecked call on the radios, including those onCreate makes while presetting the form.
        ringerModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.normalRadio) {
					ringtoneSeekBar.setEnabled(true);
					
					// Get the ringtone value from the HashMap
			        String ringtoneVolumePropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_RINGTONE_VOLUME_NAME);
			        if (StringUtil.isNotNull(ringtoneVolumePropertyValue)) {
			            ringtoneSeekBar.setProgress(Integer.parseInt(ringtoneVolumePropertyValue));
			        }
				} else {
					ringtoneSeekBar.setEnabled(false);
					ringtoneSeekBar.setProgress(0);
				}
			}
		});

        ringtoneSeekBar = findViewById(R.id.ringtoneSeekBar);
        // The maximum comes from the device's ringtone volume range, so a stored volume is read on
        // the same scale. It is set before the ringer presets below, which may write a progress
        // value.
        ringtoneSeekBar.setMax(AndroidUtil.getRingtoneMaxVolume(context));
        ringtoneSeekBar.incrementProgressBy(1);

        restoreStatusCheckBox = findViewById(R.id.restoreStatusCheckBox);

        advancedSettingsPanel = findViewById(R.id.advancedSettingsPanel);
        advancedSettingsButton = findViewById(R.id.advancedSettingsButton);
        // Each click flips the advanced panel between visible and gone, whichever state it started
        // in.
        advancedSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advancedSettingsPanel.getVisibility() == View.VISIBLE) {
                    advancedSettingsPanel.setVisibility(View.GONE);
                } else {
                    advancedSettingsPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        nfcPollingTimeoutTextBox = findViewById(R.id.nfcPollingTimeoutTextBox);
        diconnectionTimeoutTextBox = findViewById(R.id.diconnectionTimeoutTextBox);

        selectOperationSaveButton = findViewById(R.id.selectOperationSaveButton);
        // The save button is the only path that writes to the tag.
        selectOperationSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View vw) {
                // Save all selections in nfc tag
                saveSelections();
            }
        });

        // Create the list of installed apps
        List<AppBean> installedApps = InstalledAppsSingleton.getInstance(context).getInstalledApps();
        // Index 0 is a placeholder named NONE with null package info, so by default the spinner
        // selects no app. Installed apps follow in the order the singleton returns them.
        List<AppBean> installedAppsSpinnerArray = new ArrayList<AppBean>();
        installedAppsSpinnerArray.add(new AppBean(AdvancedNfcSystemConstants.NONE, null));
        installedAppsSpinnerArray.addAll(installedApps);
        ArrayAdapter<AppBean> adapter =
                new ArrayAdapter<AppBean>(this, android.R.layout.simple_spinner_item, installedAppsSpinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        installedAppsSpinner.setAdapter(adapter);

        String appOperationPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_APP_TO_START_NAME);
        // The stored app is matched by name, skipping entries with null package info such as the
        // NONE placeholder, and the first match wins. If no name matches, the spinner stays at
        // index 0.
        if (StringUtil.isNotNull(appOperationPropertyValue)) {
            // Iterate through the list of apps and select the one which name
            // matches
            @SuppressWarnings("unchecked")
            ArrayAdapter<AppBean> spinnerAdapter = (ArrayAdapter<AppBean>) installedAppsSpinner.getAdapter();
            for (int position=0; position < spinnerAdapter.getCount(); position++) {

                if (spinnerAdapter.getItem(position).getPackageInfo() != null
                        && spinnerAdapter.getItem(position).getName().equals(appOperationPropertyValue)) {
                    installedAppsSpinner.setSelection(position);
                    break;
                }
            }
        }

        // Create the wifi spinner
        String[] wifiSpinnerArray = new String[3];
        // The three positions form a fixed code shared by loading and saving: 0 means no action, 1
        // enable and 2 disable.
        wifiSpinnerArray[0] = this.getResources().getString(R.string.noAction);
        wifiSpinnerArray[1] = this.getResources().getString(R.string.enable);
        wifiSpinnerArray[2] = this.getResources().getString(R.string.disable);
        ArrayAdapter<String> wifiAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wifiSpinnerArray);
        wifiSpinner.setAdapter(wifiAdapter);

        // Get the enable bluetooth value from the HashMap
        String enableBluetoothPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_BLUETOOTH_NAME);
        // This and the following plain checkbox presets check a box only when its key holds
        // PROPERTY_VALUE_TRUE. A missing key or any other value leaves the box unchecked.
        if (StringUtil.isNotNull(enableBluetoothPropertyValue) && enableBluetoothPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)) {
            bluetoothCheckBox.setChecked(true);
        } else {
            bluetoothCheckBox.setChecked(false);
        }

        // Get the enable mobile data value from the HashMap
        String enableMobileDataPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_MOBILE_DATA_NAME);
        if (StringUtil.isNotNull(enableMobileDataPropertyValue) && enableMobileDataPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)) {
            mobileDataCheckBox.setChecked(true);
        } else {
            mobileDataCheckBox.setChecked(false);
        }

        // Get the enable wifi value from the HashMap
        String enableWifiPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ENABLE_WIFI_NAME);
        // True maps to position 1 and false to position 2. A missing key or any other value, such
        // as the unselected marker written by saveSelections, falls to position 0.
        if (StringUtil.isNotNull(enableWifiPropertyValue) && enableWifiPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)) {
            wifiSpinner.setSelection(1);
        } else if (StringUtil.isNotNull(enableWifiPropertyValue) && enableWifiPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE)) {
            wifiSpinner.setSelection(2);
        } else {
            wifiSpinner.setSelection(0);
        }

        // Get the screen on value from the HashMap
        String screenOnPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_SCREEN_ON_NAME);
        if (StringUtil.isNotNull(screenOnPropertyValue) && screenOnPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)) {
            screenOnCheckBox.setChecked(true);
        } else {
            screenOnCheckBox.setChecked(false);
        }

        // Get the enable rotation on value from the HashMap
        String rotationOnPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ROTATION_ON_NAME);
        if (StringUtil.isNotNull(rotationOnPropertyValue) && rotationOnPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)) {
            rotationOnCheckBox.setChecked(true);
        } else {
            rotationOnCheckBox.setChecked(false);
        }
        
        // Get the enable rotation off value from the HashMap
        String rotationOffPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_ROTATION_OFF_NAME);
        if (StringUtil.isNotNull(rotationOffPropertyValue) && rotationOffPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)) {
            rotationOffCheckBox.setChecked(true);
        } else {
            rotationOffCheckBox.setChecked(false);
        }
        
        // Get the restore status value from the HashMap
        String restoreStatusPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_RESTORE_STATUS_NAME);
        // Unlike the other checkboxes, restore status defaults to checked. A missing key counts as
        // true, and only a stored value other than true unchecks the box.
        if (StringUtil.isNull(restoreStatusPropertyValue) || restoreStatusPropertyValue.equals(AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE)) {
            restoreStatusCheckBox.setChecked(true);
        } else {
            restoreStatusCheckBox.setChecked(false);
        }

        // Get the NFC polling timeout value from the HashMap, otherwise get the
        // default value
        String nfcPollingTimeoutPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_NFC_POLLING_TIMEOUT_NAME);
        // A missing timeout shows the built-in default. Because saveSelections leaves out a
        // timeout equal to the default, a tag saved with the default reopens showing it again.
        if (StringUtil.isNotNull(nfcPollingTimeoutPropertyValue)) {
            nfcPollingTimeoutTextBox.setText(nfcPollingTimeoutPropertyValue);
        } else {
            nfcPollingTimeoutTextBox.setText(Long.toString(AdvancedNfcSystemConstants.NFC_POLLING_TIMEOUT_VALUE));
        }

        // Get the disconnection timeout value from the HashMap
        String diconnectionTimeoutPropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_DISCONNECTION_TIMEOUT_NAME);
        if (StringUtil.isNotNull(diconnectionTimeoutPropertyValue)) {
            diconnectionTimeoutTextBox.setText(diconnectionTimeoutPropertyValue);
        } else {
            diconnectionTimeoutTextBox.setText(Long.toString(AdvancedNfcSystemConstants.DISCONNECTION_TIMEOUT_VALUE));
        }

        // Get the ringer mode value from the HashMap
        String ringerModePropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_RINGER_MODE_NAME);
        // A stored ringer mode must be an integer string. A value matching an AudioManager ringer
        // constant checks that radio and sets the volume bar the way the radio listener would. Any
        // integer then opens the panel and checks the box, even one that checks no radio.
        if (StringUtil.isNotNull(ringerModePropertyValue)) {
            switch (Integer.parseInt(ringerModePropertyValue)) {
            case AudioManager.RINGER_MODE_SILENT:
                silentRadio.setChecked(true);
                ringtoneSeekBar.setEnabled(false);
                ringtoneSeekBar.setProgress(0);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrateRadio.setChecked(true);
                ringtoneSeekBar.setEnabled(false);
                ringtoneSeekBar.setProgress(0);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                normalRadio.setChecked(true);
                ringtoneSeekBar.setEnabled(true);
                break;
            default:
                break;
            }
            ringerModeLinearLayout.setVisibility(View.VISIBLE);
            ringerModeCheckBox.setChecked(true);
        } else {
            // Get current mode and make it checked by default
            switch (AndroidUtil.getRingerMode(context)) {
            // With no stored mode, the device's current ringer mode is preselected, so checking
            // the box later starts from the live setting; the panel stays hidden.
            case AudioManager.RINGER_MODE_SILENT:
                silentRadio.setChecked(true);
                ringtoneSeekBar.setEnabled(false);
                ringtoneSeekBar.setProgress(0);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrateRadio.setChecked(true);
                ringtoneSeekBar.setEnabled(false);
                ringtoneSeekBar.setProgress(0);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                normalRadio.setChecked(true);
                ringtoneSeekBar.setEnabled(true);
                break;
            default:
                break;
            }
            ringerModeLinearLayout.setVisibility(View.GONE);
        }

        // Get the ringtone value from the HashMap
        String ringtoneVolumePropertyValue = propertiesMap.get(AdvancedNfcSystemConstants.PROPERTY_RINGTONE_VOLUME_NAME);
        // Applied after the ringer presets, so a stored volume replaces whatever they left on the
        // bar. The value must be a decimal integer string.
        if (StringUtil.isNotNull(ringtoneVolumePropertyValue)) {
            ringtoneSeekBar.setProgress(Integer.parseInt(ringtoneVolumePropertyValue));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Write mode is tied to the foreground: it is switched off here and back on in onResume,
        // so this screen handles tags only while it is visible.
        NfcUtil.writeModeOff(this, adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        NfcUtil.writeModeOn(this, adapter, pendingIntent, writeTagFilters);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the latest intent from here on, before resolveIntent
        // picks up the tag.
        setIntent(intent);
        resolveIntent(intent);
    }

    private void resolveIntent(Intent intent) {
        MLog.d(className, "intent action " + intent.getAction());
        // Parse the intent
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            // Any other action leaves the current tag as it was, so a save writes to the tag from
            // the launch intent or to the last one discovered.
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
    }

    private void saveSelections() {
        // A fresh map is built on each save, so keys from the loaded map that are not put below
        // are left out of the written text.
        propertiesMap = new HashMap<String, String>();

        // Fill the map

        if (bluetoothCheckBox.isChecked()) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ENABLE_BLUETOOTH_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE);
        } else {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ENABLE_BLUETOOTH_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE);
        }

        if (mobileDataCheckBox.isChecked()) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ENABLE_MOBILE_DATA_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE);
        } else {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ENABLE_MOBILE_DATA_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE);
        }

        // Inverse of the load mapping: position 1 saves true, position 2 saves false and position
        // 0 saves the unselected marker.
        if (wifiSpinner.getSelectedItemPosition() == 1) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ENABLE_WIFI_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE);
        } else if (wifiSpinner.getSelectedItemPosition() == 2) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ENABLE_WIFI_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE);
        } else {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ENABLE_WIFI_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_UNSELECTED);
        }

        if (screenOnCheckBox.isChecked()) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_SCREEN_ON_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE);
        } else {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_SCREEN_ON_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE);
        }

        if (rotationOnCheckBox.isChecked()) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ROTATION_ON_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE);
        } else {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ROTATION_ON_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE);
        }

        if (rotationOffCheckBox.isChecked()) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ROTATION_OFF_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE);
        } else {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_ROTATION_OFF_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE);
        }

        // Silent is the fallback when neither vibrate nor normal is checked, which also covers the
        // case where no radio is checked.
        int ringerMode = AudioManager.RINGER_MODE_SILENT;
        if (vibrateRadio.isChecked()) {
            ringerMode = AudioManager.RINGER_MODE_VIBRATE;
        } else if (normalRadio.isChecked()) {
            ringerMode = AudioManager.RINGER_MODE_NORMAL;
        }

        // With the box checked, the mode is stored as its integer constant and the volume only for
        // normal mode. For example, normal with the bar at 5 stores the normal constant and "5".
        // With the box unchecked, neither key is written.
        if (ringerModeCheckBox.isChecked()) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_RINGER_MODE_NAME, Integer.toString(ringerMode));
            if (normalRadio.isChecked()) {
                propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_RINGTONE_VOLUME_NAME, Integer.toString(ringtoneSeekBar.getProgress()));
            } else {
                propertiesMap.remove(AdvancedNfcSystemConstants.PROPERTY_RINGTONE_VOLUME_NAME);
            }
        } else {
            propertiesMap.remove(AdvancedNfcSystemConstants.PROPERTY_RINGER_MODE_NAME);
        }

        if (restoreStatusCheckBox.isChecked()) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_RESTORE_STATUS_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_TRUE);
        } else {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_RESTORE_STATUS_NAME, AdvancedNfcSystemConstants.PROPERTY_VALUE_FALSE);
        }

        // A timeout is stored only when the text is non-empty and differs from the default's
        // decimal form. Clearing the box or leaving the default omits the key, and onCreate later
        // shows the default again.
        if (nfcPollingTimeoutTextBox.getText() != null && !nfcPollingTimeoutTextBox.getText().toString().equals("")
                && !nfcPollingTimeoutTextBox.getText().toString().equals(Long.toString(AdvancedNfcSystemConstants.NFC_POLLING_TIMEOUT_VALUE))) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_NFC_POLLING_TIMEOUT_NAME, nfcPollingTimeoutTextBox.getText().toString());
        } else {
            propertiesMap.remove(AdvancedNfcSystemConstants.PROPERTY_NFC_POLLING_TIMEOUT_NAME);
        }

        if (diconnectionTimeoutTextBox.getText() != null && !diconnectionTimeoutTextBox.getText().toString().equals("")
                && !diconnectionTimeoutTextBox.getText().toString().equals(Long.toString(AdvancedNfcSystemConstants.DISCONNECTION_TIMEOUT_VALUE))) {
            propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_DISCONNECTION_TIMEOUT_NAME, diconnectionTimeoutTextBox.getText().toString());
        } else {
            propertiesMap.remove(AdvancedNfcSystemConstants.PROPERTY_DISCONNECTION_TIMEOUT_NAME);
        }

        // The NONE placeholder is saved as a null value, so the app key is always put into the
        // map, holding either an app name or null.
        String selectedApp = null;
        AppBean selectedAppItem = (AppBean) installedAppsSpinner.getSelectedItem();
        if (!selectedAppItem.getName().equals(AdvancedNfcSystemConstants.NONE)) {
            selectedApp = selectedAppItem.getName();
        }
        propertiesMap.put(AdvancedNfcSystemConstants.PROPERTY_APP_TO_START_NAME, selectedApp);

        // Serialize the map
        String textToWrite = NfcUtil.serializePropertyMap(propertiesMap);

        // Write to the tag
        if (NfcUtil.writeStringOnTag(this, adapter, pendingIntent, writeTagFilters, tag, textToWrite)) {
            // A failed write keeps the screen open, so the user can scan a tag and press save
            // again; only a successful write closes it.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first. Yes closes the screen without writing anything; no
        // only dismisses the dialog and keeps the unsaved selections on screen.
        AlertDialog.Builder builderConfirmation = new AlertDialog.Builder(context);
        builderConfirmation.setMessage(R.string.exit_without_saving_question).setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertConfirmation = builderConfirmation.create();
        AndroidUtil.applyCustomDialogStyle(alertConfirmation);
        alertConfirmation.show();
    }

}
