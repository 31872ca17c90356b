/*
 * Shows one piece of text passed in the stringToPrint extra. The value is first tried as the name
 * of a string resource. If that lookup throws or gives no text, the value itself is displayed.
 */
package org.mf.advancednfcsystem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;
import org.mf.advancednfcsystem.util.AndroidUtil;
import org.mf.advancednfcsystem.util.StringUtil;

/**
 * Pop up window activity
 */
public class PopupActivity extends Activity
{

    // activity
    private Context context;

	private TextView popupText;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        context = PopupActivity.this;

        popupText = findViewById(R.id.popupText);

        Intent intent = getIntent();
        // Reads the extra that the configuration screen sets, which holds either tag text or a
        // placeholder.
        String stringToPrintName = (String) intent.getExtras().get(AdvancedNfcSystemConstants.STRING_TO_PRINT_PARAM_NAME);
        String popupTextContent = null;
		try {
			popupTextContent = AndroidUtil.getStringByName(context, stringToPrintName);
		} catch (Throwable t) {
			// not a string resource name; the raw text is shown instead
		}
        // Example: tag text with no matching resource name falls through to the raw string. A name
        // that does match a resource shows that resource's text instead.
        popupText.setText(StringUtil.isNotNull(popupTextContent) ? popupTextContent : stringToPrintName);
    }

}
