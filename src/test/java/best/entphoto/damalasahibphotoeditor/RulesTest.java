/*
 * Runs under Robolectric, so the Bitmap, BitmapFactory and ExifInterface calls work on real pixel
 * data in a JVM test. Each test builds its input in memory, or in the cache directory through
 * UserActionsTest.photo. It then calls one helper and checks sizes and pixel colours that follow
 * from that helper's arithmetic.
 */
package best.entphoto.damalasahibphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The rules that the screens rest on: decoding, trimming and centre-cropping. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void decodeFileSamplesWithinTheLimitsAndTurnsUpright() throws Exception {
        // A 300x200 red JPEG with EXIF orientation 6, a quarter turn.
        File photo = new File(UserActionsTest.photo("big.jpg", 300, 200, "6").getPath());
        // To fit 300 within 100 the sample goes 1, 2, 4, which decodes at 75x50 before the turn.
        Bitmap sampled = Best_Photo_ImageCompression.decodeFile(photo, 100, 100);
        assertTrue(sampled.getWidth() <= 100 && sampled.getHeight() <= 100);
        Bitmap upright = Best_Photo_ImageCompression.adjustImageOrientation(photo, sampled);
        // A quarter turn swaps the sides, so 75x50 becomes 50x75.
        assertEquals(sampled.getHeight(), upright.getWidth());
        assertEquals(sampled.getWidth(), upright.getHeight());
        // A file that does not exist decodes to null instead of throwing.
        assertNull(Best_Photo_ImageCompression.decodeFile(new File(photo.getParent(), "none.jpg"), 100, 100));
    }

    @Test
    public void trimKeepsEveryColumnAndRowOfContent() {
        Bitmap full = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        full.eraseColor(Color.BLACK);
        // An image that is opaque everywhere keeps its full 30x20 size.
        Bitmap trimmed = Best_Photo_Image_EditorActivity.TrimBitmap(full);
        assertEquals(30, trimmed.getWidth());
        assertEquals(20, trimmed.getHeight());

        // The example of TrimBitmap's comment: content in columns and rows 10 to 89.
        Bitmap inset = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        inset.eraseColor(Color.TRANSPARENT);
        for (int x = 10; x <= 89; x++) {
            for (int y = 10; y <= 89; y++) {
                inset.setPixel(x, y, Color.BLUE);
            }
        }
        trimmed = Best_Photo_Image_EditorActivity.TrimBitmap(inset);
        // Columns 10 to 89 inclusive are 80 pixels wide.
        assertEquals(80, trimmed.getWidth());
        assertEquals(80, trimmed.getHeight());
        // The first kept pixel is the content's corner at 10, 10, so no transparent margin is left
        // at any edge.
        assertEquals(Color.BLUE, trimmed.getPixel(0, 0));
        assertEquals(Color.BLUE, trimmed.getPixel(79, 79));
    }

    @Test(expected = IllegalArgumentException.class)
    public void trimOfAnEmptyBitmapThrows() {
        // A new ARGB_8888 bitmap is fully transparent, so there is nothing to keep, and the test
        // requires IllegalArgumentException.
        Best_Photo_Image_EditorActivity.TrimBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void scaleCenterCropCutsTheSidesAsItsCommentSays() {
        // 400x200: red in the outer 100 columns on each side, green between.
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int x = 100; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                source.setPixel(x, y, Color.GREEN);
            }
        }
        Bitmap crop = new Best_Photo_Image_EditorActivity().scaleCenterCrop(source, 100, 100);
        // The scale is the larger of 100/400 and 100/200, which is 0.5, so the height fills
        // exactly and the width overflows to 200.
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        // Scaled to 200x100 at left -50: the red, 50 px a side once scaled, is cut off.
        assertEquals(Color.GREEN, crop.getPixel(0, 0));
        assertEquals(Color.GREEN, crop.getPixel(99, 99));
    }
}
