// Stand-in for the obfuscated photo-picker library: builder that opens PickerActivity.
package o5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class f_2 {
    static final String EXTRA_THEME = "o5.THEME";
    static final String EXTRA_TITLE = "o5.TITLE";
    static final String EXTRA_COLUMNS = "o5.COLUMNS";

    private int maxCount;
    private ArrayList<Uri> selected;
    private int themeResId;
    private String title;
    private int columnsM;
    private int columnsQ;
    private int detailColumns = 3;
    private boolean switchH;
    private boolean switchE;
    private boolean switchS;
    private boolean switchR;
    private boolean switchG;
    private boolean switchF;
    private int cameraPlaceholder;

    public static f_2 i() {
        return new f_2();
    }

    public f_2 n(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public f_2 o(ArrayList<Uri> selected) {
        this.selected = selected;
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
        this.columnsM = columns;
        return this;
    }

    public f_2 q(int columns) {
        this.columnsQ = columns;
        return this;
    }

    public f_2 p(g_2 span, int columns) {
        if (span == g_2.DETAIL_SPAN) {
            this.detailColumns = columns;
        }
        return this;
    }

    public f_2 h(boolean value) {
        this.switchH = value;
        return this;
    }

    public f_2 e(boolean value) {
        this.switchE = value;
        return this;
    }

    public f_2 s(boolean value) {
        this.switchS = value;
        return this;
    }

    public f_2 r(boolean value) {
        this.switchR = value;
        return this;
    }

    public f_2 g(boolean value) {
        this.switchG = value;
        return this;
    }

    public f_2 f(boolean value) {
        this.switchF = value;
        return this;
    }

    public f_2 y(int placeholder) {
        this.cameraPlaceholder = placeholder;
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
