/*
 * Both decoders read the image twice. The first pass reads only its bounds, from which sampleSize
 * picks a power-of-two inSampleSize, and the second pass decodes the pixels at that sample. The
 * Uri path opens a third stream to read EXIF itself. The File path leaves EXIF to
 * adjustImageOrientation as a separate call. Both end in rotate, which handles only plain 90, 180
 * and 270 degree turns.
 */
package best.entphoto.damalasahibphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos sampled down to a size limit and turned upright by their EXIF orientation.
 */
public class Best_Photo_ImageCompression {

    /**
     * The photo at uri, sampled down so neither side passes maxSize, turned upright.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: outWidth and outHeight are filled in and no pixels are allocated.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = sampleSize(options, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        in = context.getContentResolver().openInputStream(uri);
        // A missing tag reads as 0, which rotate treats as no turn.
        int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        in.close();
        return rotate(bitmap, orientation);
    }

    /**
     * The photo in f, sampled down to fit width by height; null when there is no file.
     */
    public static Bitmap decodeFile(File f, int height, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A missing or unreadable file makes both decodes fail, and the second returns null.
        BitmapFactory.decodeFile(f.getPath(), options);
        // The argument order flips here: sampleSize takes the width first.
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(f.getPath(), options);
    }

    /**
     * bitmap, decoded from f, turned upright by the EXIF orientation of f.
     */
    public static Bitmap adjustImageOrientation(File f, Bitmap bitmap) {
        try {
            return rotate(bitmap, new ExifInterface(f.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        } catch (IOException e) {
            return bitmap;
        }
    }

    /** The power of two that the decoder needs to bring both sides within the limits. */
    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // Starts at 1, so an image already within the limits is decoded at full size.
        int sample = 1;
        // Doubles until both sides fit. For a 4000x3000 image with limits 1080x1920, sample goes
        // 1, 2, 4 and stops at 4 because 4000 <= 4320, which decodes the image at 1000x750.
        while (options.outWidth > maxWidth * sample || options.outHeight > maxHeight * sample) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        // Mirrored and transposed orientations fall through to 0 and come back unturned.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        // With no turn the same bitmap object is returned, not a copy.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height, so a stored 40x20 photo with orientation
        // 6 comes out 20x40.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
