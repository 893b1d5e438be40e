/*
 * All placement lives in matrix, applied through setImageMatrix under ScaleType MATRIX, so the
 * view keeps its layout bounds while the drawn image moves inside them. ACTION_DOWN decides once
 * per gesture whether the handle or the body was hit. The moves that follow either translate the
 * matrix by the finger's step, or scale and rotate it about the image's current centre. lastX and
 * lastY carry the previous point, so each move applies only the change since the last event.
 */
package com.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An overlay on the photo, worked with one finger: dragging the image moves it, dragging the
 * push-view handle at its lower right corner turns and scales it about its centre. Touches that
 * miss both pass on to the views beneath.
 */
public class Best_Photo_SingleFingerView extends ImageView {
    /**
     * Maps the drawable's own pixel space to view coordinates; it starts as the identity, which
     * places the image at the view's top left.
     */
    private final Matrix matrix = new Matrix();
    private final Paint pushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 16 dp, which is 32 px at density 2; it is both the drawn radius of the handle and its hit
     * radius.
     */
    private final float pushRadius = 16 * getResources().getDisplayMetrics().density;
    private boolean pushShown = true, turning;
    private float lastX, lastY;

    public Best_Photo_SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX, the ImageView would not place the image by the matrix set on it.
        setScaleType(ScaleType.MATRIX);
        pushPaint.setColor(0xFF2196F3);
    }

    public void setDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setStickerAlpha(float alpha) {
        // Alpha from 0 to 1 becomes 0 to 255, rounded: 0.5 gives 128 and 0.4 gives 102.
        setImageAlpha(Math.round(alpha * 255));
    }

    public void showPushView() {
        pushShown = true;
        invalidate();
    }

    public void hidePushView() {
        pushShown = false;
        invalidate();
    }

    /** The image's centre, then its lower right corner (the handle), in view coordinates. */
    private float[] centreAndCorner() {
        // The corner is mapped from the drawable's own size, so it follows every move, turn and
        // scale.
        float w = getDrawable().getIntrinsicWidth(), h = getDrawable().getIntrinsicHeight();
        float[] points = {w / 2, h / 2, w, h};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawable is null until setDrawable runs, and centreAndCorner reads it.
        if (pushShown && getDrawable() != null) {
            float[] points = centreAndCorner();
            // The handle is centred on the corner, so part of it lies outside the image.
            canvas.drawCircle(points[2], points[3], pushRadius, pushPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // With no image, returning false lets the touch reach the views beneath.
            return false;
        }
        float x = event.getX(), y = event.getY();
        float[] points = centreAndCorner();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] local = {x, y};
            // The touch is mapped back into drawable pixels, so the hit test follows the turned
            // and scaled image, not its bounding box.
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(local);
            // The handle wins over the body where the two overlap, and it can be grabbed only
            // while shown.
            turning = pushShown && Math.hypot(x - points[2], y - points[3]) <= pushRadius;
            if (!turning && !getDrawable().getBounds().contains((int) local[0], (int) local[1])) {
                // Refusing DOWN means this view gets none of the gesture's later events, so a view
                // beneath can take the gesture instead.
                return false;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (turning) {
                float cx = points[0], cy = points[1];
                // The ratio of the finger's distance from the centre now to its distance before:
                // going from 50 px to 100 px away doubles the size.
                float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                // Scaling and rotating both pivot on the centre, which neither one moves, so the
                // same cx and cy serve for both.
                matrix.postScale(scale, scale, cx, cy);
                // The change in angle about the centre: a finger going from straight right of the
                // centre to straight below it turns the image by +90 degrees.
                matrix.postRotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx)), cx, cy);
            } else {
                matrix.postTranslate(x - lastX, y - lastY);
            }
            setImageMatrix(matrix);
        }
        // Also stored on DOWN, so the first move is measured from where the finger went down.
        lastX = x;
        lastY = y;
        return true;
    }
}
