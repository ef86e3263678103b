/*
 * Touches build a Path, and when the finger lifts, that path is drawn into an offscreen bitmap the
 * size of the view and then reset. onDraw paints that bitmap and then the live path. Erase mode
 * switches the one shared Paint to CLEAR and writes the path into the bitmap on every move. The
 * setters change that same Paint, so they affect strokes not yet laid and never the bitmap.
 * onSizeChanged has to run first, because drawCanvas is null until it does.
 */
package com.fensazo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The canvas. Strokes are kept in a transparent bitmap drawn above the view's background
 * (template, photo or white), so the background shows under and around them, and the drawing
 * cache holds both together.
 */
public class DrawingView extends View {

    private final Path drawPath = new Path ();
    private final Paint drawPaint = new Paint ();
    private Canvas drawCanvas;
    private Bitmap canvasBitmap;
    // Brush sizes are in dp, as the integer resources give them.
    private float lastBrushSize;
    private boolean erase = false;

    public DrawingView(Context context, AttributeSet attrs) {
        super (context, attrs);
        // The first swatch's colour, and the fine brush that MainActivity starts with.
        drawPaint.setColor (Color.BLACK);
        drawPaint.setAntiAlias (true);
        drawPaint.setStyle (Paint.Style.STROKE);
        drawPaint.setStrokeJoin (Paint.Join.ROUND);
        drawPaint.setStrokeCap (Paint.Cap.ROUND);
        lastBrushSize = getResources ().getInteger (R.integer.fine_size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged (w, h, oldw, oldh);
        // Every size change makes a new, empty bitmap, so strokes laid before it are not carried
        // over.
        canvasBitmap = Bitmap.createBitmap (w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas (canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap (canvasBitmap, 0, 0, null);
        // The eraser clears the strokes as it moves; only a paint stroke is shown before it is laid.
        if (!erase) {
            canvas.drawPath (drawPath, drawPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX (), y = event.getY ();
        switch (event.getAction ()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo (x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo (x, y);
                if (erase) {
                    // While erasing, the whole path so far is cleared into the bitmap on each
                    // move, so strokes vanish under the finger rather than when it lifts.
                    drawCanvas.drawPath (drawPath, drawPaint);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawPath.lineTo (x, y);
                drawCanvas.drawPath (drawPath, drawPaint);
                // Reset once the stroke is laid, so the next ACTION_DOWN's moveTo starts a fresh
                // path.
                drawPath.reset ();
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        invalidate ();
        return true;
    }

    public void setColor(String newColor) {
        drawPaint.setColor (Color.parseColor (newColor));
    }

    public void setBrushSize(float newSize) {
        // Converts dp to pixels: at density 2, a size of 20 gives a 40 px stroke.
        drawPaint.setStrokeWidth (TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP,
                newSize, getResources ().getDisplayMetrics ()));
    }

    public void setLastBrushSize(float lastSize) {
        lastBrushSize = lastSize;
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    public void setErase(boolean isErase) {
        erase = isErase;
        // CLEAR makes every pixel the path covers transparent in the bitmap, letting the
        // background through; null restores normal painting.
        drawPaint.setXfermode (isErase ? new PorterDuffXfermode (PorterDuff.Mode.CLEAR) : null);
    }

    public void startNew() {
        // Clears only the stroke bitmap; the view's background is left as it is.
        drawCanvas.drawColor (Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate ();
    }
}
