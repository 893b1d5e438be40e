/*
 * Widens the base sticker grid from the one folder named by an extra to every folder under
 * assets/stickers. It stores the pick in its own static field instead of the base class's bmp.
 */
package best.entphoto.damalasahibphotoeditor;

import android.graphics.Bitmap;

import com.stickers.Best_Photo_AddStickerActivity;

import java.io.IOException;

/**
 * The grid of every sticker in assets/stickers; a tap hands the image on in stickerbitmap.
 */
public class Best_Photo_StickerGridActivity extends Best_Photo_AddStickerActivity {
    public static Bitmap stickerbitmap;

    protected void listStickers() throws IOException {
        for (String folder : getAssets().list("stickers")) {
            addFolder(folder);
        }
    }

    protected void picked(Bitmap sticker) {
        stickerbitmap = sticker;
    }
}
