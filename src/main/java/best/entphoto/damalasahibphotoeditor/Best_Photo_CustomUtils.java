/*
 * Static fields that live for the whole process. One screen writes each of them before the next
 * screen starts, and that screen reads it.
 */
package best.entphoto.damalasahibphotoeditor;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Values the screens hand to one another.
 */
public class Best_Photo_CustomUtils {
    /** The gallery photo the editor opens; null makes it read temp.jpg, the camera's file. */
    public static Uri selectedImageUri;
    /** The gallery photo that replaces the editor's one, through the cut screen. */
    public static Uri selectedImageUri2;
    /** The opacity slider's last progress, 0 to 100. */
    public static int StickerOpaProgsVal;
    /** The alpha, 0 to 1, that a new crown starts with. */
    public static float StickerOpacity = 1f;

    /**
     * temp.jpg, the camera's file, by the editor's rule: at the external storage root when it is
     * mounted, otherwise in app-private storage.
     */
    public static File tempFile(Context context) {
        // The storage state is checked on every call, so the camera screen and the crop screen
        // resolve the same file only while that state stays the same between the two calls.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        }
        // Falls back to app-private storage when external storage is not mounted.
        return new File(context.getFilesDir(), "temp.jpg");
    }
}
