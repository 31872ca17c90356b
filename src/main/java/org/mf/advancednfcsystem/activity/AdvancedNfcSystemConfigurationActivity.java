/*
 * Main screen for preparing NFC tags: its buttons and options menu lead to a guide video, to
 * reading a tag's text into PopupActivity, to resetting a tag, or to configuring one through
 * SelectOperationsActivity. The current Tag comes either as an extra on the launching intent or
 * later through onNewIntent, and every action works on that one shared field. Every write first
 * asks for yes/no confirmation and then goes to NfcUtil, which receives the adapter, pending
 * intent and filters built in onCreate. onResume and onPause switch NfcUtil's write mode on and
 * off around the time the screen is visible.
 */
package org.mf.advancednfcsystem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;
import org.mf.advancednfcsystem.util.AdvancedNfcSystemUtil;
import org.mf.advancednfcsystem.util.AndroidUtil;
import org.mf.advancednfcsystem.util.MLog;
import org.mf.advancednfcsystem.util.NfcUtil;
import org.mf.advancednfcsystem.util.StringUtil;

/**
 * Advanced NFC System configuration activity
 */
public class AdvancedNfcSystemConfigurationActivity  extends Activity {

	/**
	 * Used as the log tag for every MLog call in this class.
	 */
	private static final String className = AdvancedNfcSystemConfigurationActivity.class.getName();
	 
	/** a tag instance */
	Tag tag;
	
	/** NFC adapter */
	NfcAdapter adapter;
	
	/** NFC adapter intent */
	PendingIntent pendingIntent;
	
	/** intent filter */
	IntentFilter[] writeTagFilters;
	
	// activity
	Context context;
	
	private Button guideButton;
    private Button configTagButton;
    private Button resetTagButton;
    private Button readTagButton;
    protected Button getProVersionButton;

    // quit on double back press
    private long lastBackPressTime;
    /**
     * Milliseconds allowed between two back presses for the second one to close the screen.
     */
    private static final long DOUBLE_BACK_PRESS_INTERVAL = 5000L;
    
    // indicates whether a programmed or non-programmed tag is present
    boolean programmed=false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AdvancedNfcSystemConfigurationActivity.this;
        
        setContentView(R.layout.activity_car_configuration);
        
        // Hook that runs before any view is looked up. It is empty here, and subclasses may
        // override it.
        conditionatedShowAd();
        
        // gets the tag that we had used to start this activity - if any
        tag = getIntent().getParcelableExtra(AdvancedNfcSystemConstants.ADVANCED_NFC_SYSTEM_TAG_PARAM_NAME);
       
    	// These ids must exist in the activity_car_configuration layout, or the setOnClickListener
    	// calls below fail.
    	guideButton = findViewById(R.id.button_guide);
    	configTagButton = findViewById(R.id.button_configTag);
    	resetTagButton = findViewById(R.id.button_resetTag);
    	readTagButton = findViewById(R.id.button_readTag);
    	getProVersionButton = findViewById(R.id.button_getProVersion);
    	
		guideButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				viewGuide();
			}
		});

		configTagButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				configTag();
			}
		});

		resetTagButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				resetTag();
			}
		});

		// Captured as final so the anonymous listener can hand it to Toast. Reading with no tag
		// shows the error toast and never calls NfcUtil.
		final Activity activity = this;
		readTagButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (tag == null) {
					Toast.makeText(activity, R.string.error_detected,
							Toast.LENGTH_SHORT).show();
				} else {
					showTagContent();
				}
			}
		});
		
		getProVersionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the pro package's store page through a view intent. The same block appears
				// in both error screens.
				intent.setData(Uri.parse("market://details?id=org.mf.advancednfcsystem.pro"));
				startActivity(intent);
			}
		});
		
        // get the default adapter
        adapter = NfcAdapter.getDefaultAdapter(this);

        // create an intent with tag data and deliver to this activity
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        
        // set an intent filter for discovered tags
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        // Only ACTION_TAG_DISCOVERED with the default category is listed, so resolveIntent below
        // only needs to handle that action.
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
        // This array and pendingIntent are kept in fields because onResume, writeStringOnTag and
        // configTag all pass them to NfcUtil.
        writeTagFilters = new IntentFilter[] { tagDetected };
        
        // programmed is still false when onCreate runs, so the question appears whenever a tag
        // came in the launching extra. Answering yes goes through initTag, which asks for a
        // second, override confirmation before writing.
        if (tag!=null && !programmed) {
        	// when a tag is passed in, the user chooses whether to initialize it or not
	        AlertDialog.Builder builderConfirmation = new AlertDialog.Builder(context);
	        builderConfirmation.setMessage(R.string.empty_tag_found_init_it_question).setCancelable(
	                false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	initTag();
	            }
	        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	            }
	        });
	        AlertDialog alertConfirmation = builderConfirmation.create();
	        
	        // Style is applied after create() and before show(), the same order every dialog in
	        // this class uses.
	        AndroidUtil.applyCustomDialogStyle(alertConfirmation);
	        alertConfirmation.show();
        }
        
        // Hook that runs after all buttons are bound, so an override can hide getProVersionButton.
        // It is empty here.
        conditionatedHideProButton();
    }

    /**
     * Protected so a subclass can show something at startup. Nothing happens by default.
     */
    protected void conditionatedShowAd() {
    	// does nothing by default
	}
    
	/**
     * showTagContent
     */
    private void showTagContent() {
		// Reads the tag text through NfcUtil and shows it in PopupActivity. A result that
		// StringUtil.isNull rejects becomes a placeholder, so the popup never gets a null extra.
		// An IOException and any other failure are each logged and shown as a toast, each with its
		// own message.
		try {
			// reads from the current Tag 
			String stringToPrint = NfcUtil.readFromTag(tag);

			if(StringUtil.isNull(stringToPrint)) {
				stringToPrint = "<empty>";
			}
			// The action string is only a label, because setClass names PopupActivity explicitly.
			Intent intent = new Intent().setAction(AdvancedNfcSystemConstants.WRITE_TAG_ACTION).setClass(context, PopupActivity.class);
			intent.putExtra(AdvancedNfcSystemConstants.STRING_TO_PRINT_PARAM_NAME, stringToPrint);
			startActivity(intent);
		} catch (IOException e) {
			MLog.e(className, AndroidUtil.getStringByName(context, "error_detected"),
					e);
			Toast.makeText(this,
					R.string.error_detected, Toast.LENGTH_SHORT).show();
		} catch (Throwable t) {
			MLog.e(className,
					AndroidUtil.getStringByName(context, "ndef_reading_error"), t);
			Toast.makeText(
					this,
					R.string.ndef_reading_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
     * Writes the string toWrite on the Tag
     * @param toWrite The string to put in the Tag
     */
    private void writeStringOnTag(final String toWrite) {
    	// Nothing is written until the user taps yes. The callback reads the tag field at click
    	// time, so a tag delivered while the dialog is open is the one that gets written.
    	final Activity activity = this;
        AlertDialog.Builder builderConfirmation = new AlertDialog.Builder(context);
        builderConfirmation.setMessage(R.string.override_tag_data_confirmation).setCancelable(
                false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	NfcUtil.writeStringOnTag(activity, adapter, pendingIntent, writeTagFilters, tag, toWrite);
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
    
    @Override
    public void onPause() {
        super.onPause();
        // Write mode is switched off whenever the screen leaves the foreground, matching the
        // writeModeOn in onResume.
        NfcUtil.writeModeOff(this, adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the pending intent built with FLAG_ACTIVITY_SINGLE_TOP, so tag intents reach this
        // running instance through onNewIntent instead of creating a new one.
        NfcUtil.writeModeOn(this, adapter, pendingIntent, writeTagFilters);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the newest intent. resolveIntent then replaces
        // the tag field only for ACTION_TAG_DISCOVERED and leaves it as it was for any other
        // action.
        setIntent(intent);
        resolveIntent(intent);
    }

    
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        MLog.d(className, "intent action "+action);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
        	tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
    }

    /** called when user click menu button */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids must match the case labels in onOptionsItemSelected.
        menu.add(AdvancedNfcSystemConstants.MAIN_GROUP_ID, AdvancedNfcSystemConstants.OPTION_INSTRUCTIONS, 0, R.string.help);
        menu.add(AdvancedNfcSystemConstants.MAIN_GROUP_ID, AdvancedNfcSystemConstants.OPTION_CONFIG_TAG, 1, R.string.menu_config_tag);
        menu.add(AdvancedNfcSystemConstants.MAIN_GROUP_ID, AdvancedNfcSystemConstants.OPTION_RESET_TAG, 2, R.string.menu_resetTag);
        menu.add(AdvancedNfcSystemConstants.MAIN_GROUP_ID, AdvancedNfcSystemConstants.OPTION_READ_TAG, 3, R.string.menu_readTag);
        menu.add(AdvancedNfcSystemConstants.MAIN_GROUP_ID, AdvancedNfcSystemConstants.OPTION_EXIT, 4, R.string.menu_exit);
        
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();
        switch (menuItemId) {
            case AdvancedNfcSystemConstants.OPTION_INSTRUCTIONS:
                viewGuide();
                break;
            case AdvancedNfcSystemConstants.OPTION_CONFIG_TAG:
                configTag();
                break;
            case AdvancedNfcSystemConstants.OPTION_RESET_TAG:
                resetTag();
                break;
            case AdvancedNfcSystemConstants.OPTION_READ_TAG:
            	// Same null check as readTagButton's listener, so the menu and the button behave
            	// the same way.
            	if (tag == null) {
					Toast.makeText(this,
							R.string.error_detected, Toast.LENGTH_SHORT).show();
				} else {
					showTagContent();
				}
            	break;
            case AdvancedNfcSystemConstants.OPTION_EXIT:
            	finish();
            	break;
            default:
        }

        // Returns true for every id, including ids that match no case.
        return true;
    } 

    @Override
    public void onDestroy() {

    	// Any exception thrown during teardown is only logged with its message.
    	try {
            super.onDestroy();

            finish();
            
        } catch (Exception ex) {
        	MLog.e(className, ex.getMessage());
        }
    }

    /** called when user click back button */
    @Override
    public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// lastBackPressTime starts at 0, so the first press always gives a huge interval and shows
		// the toast. Example: presses at 10000 ms and 13000 ms differ by 3000, which is at most
		// 5000, so the second one finishes the activity.
		long backPressInterval = currentTime - lastBackPressTime;
		if (backPressInterval <= DOUBLE_BACK_PRESS_INTERVAL) {
			finish();
		} else {
			lastBackPressTime = currentTime;
            Toast.makeText(this, R.string.backOneMoreTimeForExit,
					Toast.LENGTH_LONG).show();
		}
	}

    private void viewGuide() {
        // The video is addressed as an android.resource URI built from the package name and the
        // raw resource id.
        Intent intent = new Intent().setAction(AdvancedNfcSystemConstants.WRITE_TAG_ACTION).setClass(context, VideoActivity.class);
        intent.putExtra(AdvancedNfcSystemConstants.VIDEO_URI_PARAM_NAME,
                "android.resource://" + getPackageName() + "/" + R.raw.help_video);
        startActivity(intent);
	}

    /**
     * initTag, writes an 'empty' Tag.
     */
    private void initTag() {
		// The opener string on its own marks an initialized tag with no operations. configTag
		// compares tag content against exactly this value.
		writeStringOnTag(AdvancedNfcSystemConstants.TAG_CONTENT);
	}

    /**
     * Resets the Tag, it deletes the User-generated content
     */
    private void resetTag() {
        // Writes an empty string, so the tag no longer carries the opener that configTag checks
        // for.
        writeStringOnTag("");
	}
    
    /**
     * configTag
     */
    private void configTag() {
    	final Activity activity = this;
		AlertDialog.Builder builderConfirmation = new AlertDialog.Builder(context);
		builderConfirmation.setMessage(R.string.override_tag_data_confirmation)
				.setCancelable(false).setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// With no tag, confirming only ends in the error toast.
								if (tag != null) {
									try {
										String stringFromTag = null;
	
										// An IOException stops the whole configuration. Any other
										// exception leaves stringFromTag null, and the next check
										// treats that like a tag without the opener.
										try {
											stringFromTag = NfcUtil
													.readFromTag(tag);
										} catch (IOException e) {
											// we came here because the tag is empty?
											MLog.d(className, "Tag is empty");
											Toast.makeText(
													context,
													context.getString(R.string.error_writing),
													Toast.LENGTH_SHORT).show();
											return;
										} catch (Exception e) {
											// we came here because the tag is empty?
											MLog.d(className, "Tag is empty");
										}
	
										// this will be the opener
										String toWrite = AdvancedNfcSystemConstants.TAG_CONTENT;
										// When the content is null or lacks the opener, the opener
										// is written first, programmed is set, and stringFromTag
										// becomes the bare opener, so no property map is passed
										// on.
										if (StringUtil.isNull(stringFromTag)
												|| !stringFromTag
														.startsWith(AdvancedNfcSystemConstants.TAG_CONTENT)) {
											// if the tag doesn't contain our opener
											// write the needed opener
											NfcUtil.writeStringOnTag(activity,
													adapter, pendingIntent,
													writeTagFilters, tag, toWrite);
	
											programmed = true;
											stringFromTag = toWrite;
										}
	
										// start the activity for selecting the operations for the tag
										Intent intent = new Intent()
												.setAction(
														AdvancedNfcSystemConstants.SELECT_OPERATIONS_ACTION)
												.setClass(
														context,
														SelectOperationsActivity.class);
										
										// Example: content exactly equal to the opener skips the
										// extra, and the next screen starts with no operations.
										// Longer content that starts with the opener is turned
										// into the propertiesMap extra by AdvancedNfcSystemUtil.
										if(!stringFromTag.equals(AdvancedNfcSystemConstants.TAG_CONTENT)) {
											// if the tag is not empty of operations, load the operations from the 
											// Tag and pass them as the propertiesMap extra
											HashMap<String, String> propertiesMap = AdvancedNfcSystemUtil.deserializePropertyMap(stringFromTag);
											intent.putExtra(AdvancedNfcSystemConstants.PROPERTIES_MAP_PARAM_NAME, propertiesMap);
										}
										
										// start the Activity
										intent.putExtra(AdvancedNfcSystemConstants.ADVANCED_NFC_SYSTEM_TAG_PARAM_NAME, tag);
										// The tag travels under the same extra key that onCreate
										// reads, so the next screen gets the same Tag object.
										startActivity(intent);
									} catch (Throwable t) {
										// Any failure after the read, including the write or
										// deserialization, ends in a logged error and a toast, and
										// the next screen is not started.
										MLog.e(className,
												"Tag writing error",
												t);
										Toast.makeText(
												context,
												context.getString(R.string.error_writing),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											context,
											context.getString(R.string.error_writing),
											Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
    	AlertDialog alertConfirmation = builderConfirmation.create();

    	AndroidUtil.applyCustomDialogStyle(alertConfirmation);
    	alertConfirmation.show();
    }
    
    /**
     * Protected so a subclass can hide getProVersionButton. Nothing happens by default.
     */
    protected void conditionatedHideProButton() {
    	// does nothing by default
	}
}
