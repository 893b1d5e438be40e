/*
 * Sends a chosen photo on through shared state, not through intent data. A camera shot is written
 * to the shared temp file and opens the crop screen, flagged with isFromMain. A gallery pick is
 * stored in Best_Photo_CustomUtils.selectedImageUri and opens the editor directly. The static
 * field or the file must be in place before the next screen starts, because that screen reads them
 * in its own onCreate.
 */
package best.entphoto.damalasahibphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Start screen: a photo from the camera goes through the crop screen to the editor, one from the
 * gallery straight to the editor.
 */
public class Best_Photo_AppStartActivity extends Activity implements OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_app_start);
        // As in the editor: file:// Uris are handed to the camera and the share screen.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        findViewById(R.id.btnCamera).setOnClickListener(this);
        findViewById(R.id.btnGallery).setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnCamera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its full-size shot into tempFile, which the crop screen resolves
            // again by the same rule; no image comes back in the result data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Best_Photo_CustomUtils.tempFile(this)));
            startActivityForResult(intent, Best_Photo_Image_EditorActivity.RESULT_FROM_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, Best_Photo_Image_EditorActivity.RESULT_FROM_GALLERY);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or picker returns here without RESULT_OK and leaves everything as it
        // was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Best_Photo_Image_EditorActivity.RESULT_FROM_CAMERA) {
            // Cleared so that a Uri left over from an earlier gallery pick cannot take the place
            // of the camera's temp file.
            Best_Photo_CustomUtils.selectedImageUri = null;
            Intent intent = new Intent(this, Best_Photo_CropPhotoActivity.class);
            intent.putExtra("isFromMain", true);
            startActivity(intent);
        } else {
            // The picker's result Intent carries the chosen image's Uri as its data.
            Best_Photo_CustomUtils.selectedImageUri = data.getData();
            startActivity(new Intent(this, Best_Photo_Image_EditorActivity.class));
        }
    }
}
