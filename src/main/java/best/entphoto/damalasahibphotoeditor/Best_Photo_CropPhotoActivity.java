/*
 * Loads the camera's temp file at screen size, turned upright, into a zoomable view inside
 * flEditor. On Done it draws flEditor into a bitmap of the frame's own size. Anything the user
 * moved outside the frame is lost, and parts of the frame that the photo does not cover are saved
 * as the frame draws them. The result overwrites the same temp file before the editor starts.
 */
package best.entphoto.damalasahibphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the camera's photo: the user zooms and moves temp.jpg inside the frame, and Done writes
 * what the frame shows back to temp.jpg and opens the editor on it.
 */
public class Best_Photo_CropPhotoActivity extends Activity implements OnClickListener {
    File mFileTemp;
    View flEditor;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_crop_photo);
        mFileTemp = Best_Photo_CustomUtils.tempFile(this);
        int h = getResources().getDisplayMetrics().heightPixels;
        int w = getResources().getDisplayMetrics().widthPixels;
        // decodeFile takes the height before the width; the size limit applies to the stored
        // dimensions, before the EXIF turn.
        Bitmap photo = Best_Photo_ImageCompression.adjustImageOrientation(mFileTemp,
                Best_Photo_ImageCompression.decodeFile(mFileTemp, h, w));
        ((ImageView) findViewById(R.id.ZoomableImageView)).setImageBitmap(photo);
        flEditor = findViewById(R.id.flEditor);
        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    public void onClick(View v) {
        // The saved picture has the frame's size in pixels, not the photo's, so how far the user
        // zoomed sets how much of the photo survives.
        Bitmap cropped = Bitmap.createBitmap(flEditor.getWidth(), flEditor.getHeight(), Bitmap.Config.ARGB_8888);
        flEditor.draw(new Canvas(cropped));
        try {
            // Overwrites the camera's file in place, so the editor, which finds selectedImageUri
            // null, opens the cropped picture.
            FileOutputStream out = new FileOutputStream(mFileTemp);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the photo", Toast.LENGTH_SHORT).show();
            // On a failed write the screen stays open and the editor is not started.
            return;
        }
        startActivity(new Intent(this, Best_Photo_Image_EditorActivity.class));
        finish();
    }
}
