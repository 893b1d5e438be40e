package best.entphoto.damalasahibphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

/**
 * Shows the saved picture at the extra "ImagePath"; shares it, or deletes it and returns to the
 * start screen.
 */
public class Best_Photo_ShareDeleteImageActivity extends Activity implements OnClickListener {
    String path;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_share_delete);
        path = getIntent().getStringExtra("ImagePath");
        ((ImageView) findViewById(R.id.ivPhotoImage)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnShare) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            startActivity(Intent.createChooser(share, "Share Image"));
        } else {
            // The row delete below matches by path alone, so it runs whether or not removing the
            // file succeeded.
            new File(path).delete();
            // The selection DATA = ? with the path as its argument removes the picture's row from
            // the media index.
            getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, Media.DATA + "=?", new String[]{path});
            Toast.makeText(this, "Image Deleted", Toast.LENGTH_SHORT).show();
            Intent start = new Intent(this, Best_Photo_AppStartActivity.class);
            // If the start screen is still in the task, CLEAR_TOP closes the screens above it, so
            // Back cannot return to the deleted picture.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(start);
            finish();
        }
    }
}
