// Stand-in for the obfuscated photo-picker library: builder that opens PickerActivity.
package o5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** The picker's options: the theme, the title and the detail grid's columns take effect; the rest are
 * accepted and have no effect in this stand-in. */
public class f_2 {
    static final String EXTRA_THEME = "o5.THEME";
    static final String EXTRA_TITLE = "o5.TITLE";
    static final String EXTRA_COLUMNS = "o5.COLUMNS";

    private int themeResId;
    private String title;
    private int detailColumns = 3;

    public static f_2 i() {
        return new f_2();
    }

    public f_2 n(int maxCount) {
        return this;
    }

    public f_2 o(ArrayList<Uri> selected) {
        return this;
    }

    public f_2 k(int themeResId) {
        this.themeResId = themeResId;
        return this;
    }

    public f_2 l(String title) {
        this.title = title;
        return this;
    }

    public f_2 m(int columns) {
        return this;
    }

    public f_2 q(int columns) {
        return this;
    }

    public f_2 p(g_2 span, int columns) {
        if (span == g_2.DETAIL_SPAN) {
            this.detailColumns = columns;
        }
        return this;
    }

    public f_2 h(boolean value) {
        return this;
    }

    public f_2 e(boolean value) {
        return this;
    }

    public f_2 s(boolean value) {
        return this;
    }

    public f_2 r(boolean value) {
        return this;
    }

    public f_2 g(boolean value) {
        return this;
    }

    public f_2 f(boolean value) {
        return this;
    }

    public f_2 y(int placeholder) {
        return this;
    }

    public void j(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(EXTRA_THEME, themeResId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_COLUMNS, detailColumns);
        activity.startActivityForResult(intent, requestCode);
    }
}
