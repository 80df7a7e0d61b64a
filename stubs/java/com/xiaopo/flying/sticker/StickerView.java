// Stand-in for the sticker library's StickerView, written for this app (only the members the app calls).
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    private static class Sticker {
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();

        Sticker(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker current;
    private Sticker dragging;
    private boolean locked;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
        framePaint.setColor(Color.MAGENTA);
    }

    public void addSticker(Bitmap bitmap) {
        Sticker sticker = new Sticker(bitmap);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float viewW = getWidth();
        float viewH = getHeight();
        if (viewW > 0 && viewH > 0) {
            float scale = 1f;
            if (w > viewW / 2f || h > viewH / 2f) {
                scale = Math.min(viewW / 2f / w, viewH / 2f / h);
            }
            sticker.matrix.postScale(scale, scale);
            sticker.matrix.postTranslate((viewW - w * scale) / 2f, (viewH - h * scale) / 2f);
        }
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    public void setLooked(boolean locked) {
        this.locked = locked;
        if (locked) {
            dragging = null;
        }
    }

    public void clearSelection() {
        current = null;
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = findSticker(event.getX(), event.getY());
                if (dragging == null) {
                    return false;
                }
                current = dragging;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == null) {
                    return false;
                }
                dragging.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragging != null;
                dragging = null;
                return handled;
            default:
                return dragging != null;
        }
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            Matrix inverse = new Matrix();
            if (!sticker.matrix.invert(inverse)) {
                continue;
            }
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[0] < sticker.bitmap.getWidth()
                    && point[1] >= 0 && point[1] < sticker.bitmap.getHeight()) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, bitmapPaint);
        }
        if (current != null) {
            RectF bounds = new RectF(0, 0, current.bitmap.getWidth(), current.bitmap.getHeight());
            current.matrix.mapRect(bounds);
            canvas.drawRect(bounds, framePaint);
        }
    }
}
