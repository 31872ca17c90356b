/*
 * Sets the video layout and points its VideoView at the URI parsed from the launching intent's
 * string extra. Playback starts at once, with no controls or listeners attached.
 */
package org.mf.advancednfcsystem.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import org.mf.advancednfcsystem.R;
import org.mf.advancednfcsystem.constant.AdvancedNfcSystemConstants;

/**
 * Plays the video whose URI comes in the videoUri extra.
 */
public class VideoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(AdvancedNfcSystemConstants.VIDEO_URI_PARAM_NAME)));
        videoView.start();
    }
}
