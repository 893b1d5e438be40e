/*
 * Two bitmaps are kept. photo holds the untouched decode, and traced is a mutable copy shown on
 * screen, to which each finger move adds one red segment. The same touch points build outline in
 * the photo's pixel coordinates. Done fills outline as an opaque mask in a fresh bitmap of the
 * photo's size and draws photo through it with SRC_IN, so only pixels inside the traced shape keep
 * their colour.
 */
package best.entphoto.damalasahibphotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Cuts a part out of the gallery photo of Best_Photo_CustomUtils.selectedImageUri2: the user
 * traces its outline with a finger, and Done leaves CutPhoto with all outside it transparent.
 */
public class Best_Photo_CutPhotoActivity extends Activity implements OnClickListener, View.OnTouchListener {
    public static Bitmap CutPhoto;
    /**
     * photo stays unmarked for the final cut; traced carries the red line and is what the user
     * sees.
     */
    Bitmap photo, traced;
    ImageView ivPhotoImage;
    /**
     * Kept in photo pixel coordinates rather than view coordinates, so it lines up with photo at
     * Done however the ImageView scales the picture.
     */
    Path outline = new Path();
    /**
     * The previous touch point, in photo coordinates, from which the next segment is drawn.
     */
    float[] last;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_cut_photo);
        try {
            // The screen's height in pixels is the size limit for both sides.
            photo = Best_Photo_ImageCompression.getCorrectlyOrientedImage(this,
                    Best_Photo_CustomUtils.selectedImageUri2, getResources().getDisplayMetrics().heightPixels);
        } catch (IOException e) {
            Toast.makeText(this, "Could not open the photo", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A Canvas needs a mutable bitmap and decoded bitmaps are immutable by default, so the
        // trace is drawn on a mutable copy.
        traced = photo.copy(Bitmap.Config.ARGB_8888, true);
        ivPhotoImage = findViewById(R.id.ivPhotoImage);
        ivPhotoImage.setImageBitmap(traced);
        ivPhotoImage.setOnTouchListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // One hundredth of the photo's width plus one pixel: a 40 px wide photo gets a 1.4 px
        // line, and a 1000 px wide photo gets an 11 px line.
        paint.setStrokeWidth(photo.getWidth() / 100f + 1);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // From the view's coordinates to the photo's.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        // Inverting the image matrix maps view touches back to bitmap pixels; with the photo
        // scaled 2x and shifted 10 px, a touch at 30 lands at pixel 10.
        ivPhotoImage.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each new DOWN starts a new contour in the same outline, so every traced region stays
            // in the cut.
            outline.moveTo(point[0], point[1]);
        } else {
            // Every other action, UP included, extends the current contour to the point.
            outline.lineTo(point[0], point[1]);
            // Only the new piece: the earlier ones are on traced already.
            new Canvas(traced).drawLine(last[0], last[1], point[0], point[1], paint);
            ivPhotoImage.invalidate();
        }
        last = point;
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    public void onClick(View v) {
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        // A single tap or a perfectly straight stroke has zero width or height, so Done is refused
        // and the screen stays open.
        if (bounds.isEmpty()) {
            Toast.makeText(this, "Trace around the part to keep first", Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts fully transparent at the photo's size, so the cut lines up pixel for pixel with
        // photo.
        CutPhoto = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(CutPhoto);
        Paint keep = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default fill style closes each contour and fills it opaque, which forms the mask.
        canvas.drawPath(outline, keep);
        // SRC_IN keeps the photo's pixels only where the mask already has alpha, scaled by that
        // alpha, so everything outside the outline stays transparent.
        keep.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(photo, 0, 0, keep);
        setResult(RESULT_OK);
        finish();
    }
}
