// Stand-in for the FilePicker photo-picker library (not served by a registry): a one-photo grid picker over MediaStore images.
package droidninja.filepicker;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PickerActivity extends AppCompatActivity {
    private final ArrayList<Uri> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(FilePickerBuilder.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setTitle(intent.getStringExtra(FilePickerBuilder.EXTRA_TITLE));
        int columns = intent.getIntExtra(FilePickerBuilder.EXTRA_COLUMNS, 3);

        loadImages();
        float density = getResources().getDisplayMetrics().density;
        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No images found");
            empty.setTextSize(18);
            int pad = (int) (16 * density);
            empty.setPadding(pad, pad, pad, pad);
            setContentView(empty);
            return;
        }

        final int cellHeight = (int) (120 * density);
        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(PickerActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
                }
                Glide.with(PickerActivity.this).load(images.get(position)).override(cellHeight).into(imageView);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Uri> picked = new ArrayList<>();
                picked.add(images.get(position));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", picked));
                finish();
            }
        });
        setContentView(grid);
    }

    private void loadImages() {
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(base,
                new String[] {MediaStore.Images.Media._ID}, null, null, "_id DESC");
        if (cursor == null) {
            return;
        }
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(base, cursor.getLong(column)));
            }
        } finally {
            cursor.close();
        }
    }
}
