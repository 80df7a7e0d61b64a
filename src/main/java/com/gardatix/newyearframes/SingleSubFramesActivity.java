/*
 * Lists the image files of an asset folder, sorted by name, in a grid of frame previews; a tap
 * either starts the editor or returns a result. Subclasses change behaviour only through
 * frameFolder and editorClass, which onCreate and the click listener call each time. The frames
 * list is built once in onCreate and is the single source for the adapter's count, the previews
 * and the path sent on a tap, so a grid position and a list index always agree.
 */
package com.gardatix.newyearframes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The frame grid of the single editor. A tap opens the editor with the frame's path ("image")
 * and its place in the grid ("position"); opened with "key" "1" by the editor's Frame button, it
 * hands the chosen path back as the result's "image" instead.
 */
public class SingleSubFramesActivity extends AppCompatActivity {
    private final ArrayList<String> frames = new ArrayList<>();

    protected String frameFolder() {
        return "frames/single";
    }

    protected Class<?> editorClass() {
        return SingleFrameEdit.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_frames);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            String[] names = getAssets().list(frameFolder());
            // Sorting by file name fixes the grid order, so the "position" sent to the editor
            // points at the same frame on every run.
            Arrays.sort(names);
            for (String name : names) {
                frames.add("file:///android_asset/" + frameFolder() + "/" + name);
            }
        } catch (IOException e) {
            // A listing failure is only printed; the screen still opens, with no frames.
            e.printStackTrace();
        }
        GridView grid = findViewById(R.id.gridFrames);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return frames.size();
            }

            @Override
            public Object getItem(int position) {
                return frames.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled ImageViews are reused; Glide replaces the earlier request on a reused
                // view.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(SingleSubFramesActivity.this);
                // Each cell is 160 dp tall and spans the column's full width; at density 3.0 that
                // is 480 pixels.
                int height = (int) (160 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // override(height) makes Glide decode the frame to fit a height-by-height box, so
                // a large frame asset is not loaded at full size for a thumbnail.
                Glide.with(SingleSubFramesActivity.this).load(frames.get(position)).override(height).into(view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A caller that wants a result marks its intent with key "1"; the chosen path then
                // goes back to it and this screen closes. Any other key value, or none, starts a
                // new editor.
                if ("1".equals(getIntent().getStringExtra("key"))) {
                    setResult(RESULT_OK, new Intent().putExtra("image", frames.get(position)));
                    finish();
                } else {
                    Intent intent = new Intent(SingleSubFramesActivity.this, editorClass());
                    intent.putExtra("image", frames.get(position));
                    // The grid index is sent as "position" and follows the sorted order built in
                    // onCreate.
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        });
    }
}
