// Stand-in for the FilePicker photo-picker library (not served by a registry): builder that opens PickerActivity.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** The picker's options: the theme, the title and the detail grid's columns take effect; the rest are
 * accepted and have no effect in this stand-in. */
public class FilePickerBuilder {
    static final String EXTRA_THEME = "droidninja.filepicker.THEME";
    static final String EXTRA_TITLE = "droidninja.filepicker.TITLE";
    static final String EXTRA_COLUMNS = "droidninja.filepicker.COLUMNS";

    private int themeResId;
    private String title;
    private int detailColumns = 3;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> selected) {
        return this;
    }

    public FilePickerBuilder setActivityTheme(int themeResId) {
        this.themeResId = themeResId;
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePickerBuilder setImageSizeLimit(int megabytes) {
        return this;
    }

    public FilePickerBuilder setVideoSizeLimit(int megabytes) {
        return this;
    }

    public FilePickerBuilder setSpan(FilePickerConst.SPAN_TYPE span, int columns) {
        if (span == FilePickerConst.SPAN_TYPE.DETAIL_SPAN) {
            this.detailColumns = columns;
        }
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean value) {
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean value) {
        return this;
    }

    public FilePickerBuilder showGifs(boolean value) {
        return this;
    }

    public FilePickerBuilder showFolderView(boolean value) {
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean value) {
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean value) {
        return this;
    }

    public FilePickerBuilder withOrientation(int orientation) {
        return this;
    }

    public void pickPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(EXTRA_THEME, themeResId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_COLUMNS, detailColumns);
        activity.startActivityForResult(intent, requestCode);
    }
}
