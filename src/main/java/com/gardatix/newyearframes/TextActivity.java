/*
 * Turns the typed text into a closely sized, transparent bitmap of red 48sp text and returns it
 * through the Global application object instead of an intent result. done rejects empty input,
 * measures the text with the paint's font metrics, draws it, encodes it as PNG and clears the
 * cancelled flag before finishing. Back sets the bytes to null and the flag to true. The caller
 * must read Global after this screen finishes, because both paths write their result there.
 */
package com.gardatix.newyearframes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

/**
 * Types a text for the single editor. Done draws it into a bitmap and leaves its PNG bytes on
 * Global; back leaves the cancelled flag instead.
 */
public class TextActivity extends AppCompatActivity {
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = findViewById(R.id.etText);
        findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    private void done() {
        // Trimming means input made only of spaces counts as empty; the screen stays open and
        // shows a toast.
        String text = textInput.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.empty_text), Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.red_color));
        paint.setTextSize(48 * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int padding = 8;
        // The bitmap is the measured text width and font height plus 8 pixels on each side; with
        // ascent −45 and descent 12, the height is 57 + 16 = 73.
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * padding;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Ascent is negative, so padding − ascent places the baseline low enough for the tallest
        // glyph to start at the top padding; in the example above the baseline is at y = 53.
        new Canvas(bitmap).drawText(text, padding, padding - metrics.ascent, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the transparent background around the letters; the quality argument has no
        // effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        Global global = (Global) getApplication();
        global.setTextBitmapBytes(out.toByteArray());
        // Cleared here so that an earlier back press does not leave this text marked as cancelled.
        global.setTextCanceled(false);
        finish();
    }

    @Override
    public void onBackPressed() {
        Global global = (Global) getApplication();
        // Setting the bytes to null keeps an earlier text from being read again as this screen's
        // result.
        global.setTextBitmapBytes(null);
        global.setTextCanceled(true);
        super.onBackPressed();
    }
}
