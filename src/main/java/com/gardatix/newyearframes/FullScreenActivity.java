/*
 * Shows one image over the whole screen by passing the "image" extra string straight to Glide,
 * which loads it into the layout's single ImageView and ties the request to this activity.
 */
package com.gardatix.newyearframes;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows a saved image, the path in extra "image", over the whole screen.
 */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        ImageView imageView = findViewById(R.id.ivFullScreen);
        Glide.with(this).load(getIntent().getStringExtra("image")).into(imageView);
    }
}
