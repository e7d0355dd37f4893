/*
 * Reads the url extra and, when it is null or empty, shows a toast and finishes. Otherwise it
 * attaches the system controls, sets the URI and starts playback once the player reports that it
 * is prepared.
 */
package com.dalnoro.learnremit.view;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;

/**
 * Plays the video at the extra "url" full screen, with the system's play controls.
 */
public class VideoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        VideoView videoView = findViewById(R.id.video_view);
        String url = getIntent().getStringExtra("url");
        if (url == null || url.isEmpty()) {
            showTextToastShort(this, "视频地址不存在");
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        // Playback begins without a tap, as soon as the video is ready.
        videoView.setOnPreparedListener(mp -> videoView.start());
    }
}
