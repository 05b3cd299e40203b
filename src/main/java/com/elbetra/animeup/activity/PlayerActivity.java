/*
 * Shows the episode name from the "nome" extra and plays the address from the "url" extra in a
 * VideoView with playback controls, starting as soon as the screen is created.
 */
package com.elbetra.animeup.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elbetra.animeup.R;

/**
 * Plays an episode's "url" in a VideoView and shows its "nome".
 */
public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        ((TextView) findViewById(R.id.player_nome)).setText(getIntent().getStringExtra("nome"));

        VideoView videoView = (VideoView) findViewById(R.id.player_video);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the controls over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
