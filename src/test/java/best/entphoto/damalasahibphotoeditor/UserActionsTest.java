/*
 * Each test starts from openEditor. It presses the start screen's gallery button, answers the
 * picker with a 40x20 photo that EXIF turns a quarter, and launches the editor from the recorded
 * intent. Screens never start by themselves under Robolectric. next builds whatever an activity
 * last asked to start, and back delivers a finished screen's result code to the screen that
 * started it, then idles the main looper. overlay chains these to add a sticker, crown or text and
 * returns the newest child of the editor's flEditor, which later tests touch, draw and save.
 */
package best.entphoto.damalasahibphotoeditor;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.stickers.Best_Photo_AddStickerActivity;
import com.stickers.Best_Photo_SingleFingerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** What a user does in the app, each run from the start screen as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class UserActionsTest {
    /**
     * Replaced by openEditor before each test; tests read its flEditor, ivPhotoImages, viewsList
     * and tsfv fields directly.
     */
    Best_Photo_Image_EditorActivity editor;

    /** The editor, opened by the start screen's gallery choice on a photo turned a quarter by EXIF. */
    @Before
    public void openEditor() throws Exception {
        // Static fields outlive a test, so a crown opacity set by an earlier test is put back
        // first.
        Best_Photo_CustomUtils.StickerOpacity = 1f;
        Activity start = Robolectric.setupActivity(Best_Photo_AppStartActivity.class);
        start.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picker is answered without a real gallery: the result data carries the file Uri as
        // the chosen photo.
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo("photo.jpg", 40, 20, "6")));
        editor = (Best_Photo_Image_EditorActivity) next(start);
    }

    /** A red JPEG with an EXIF orientation, as a camera or gallery leaves it. */
    static Uri photo(String name, int width, int height, String orientation) throws Exception {
        // An absolute name, as the camera test passes from the capture intent, is used as given;
        // any other name lands in the app's cache directory.
        File file = new File(name).isAbsolute() ? new File(name) : new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        // Written after the JPEG so that the orientation sits in the file's own EXIF block, as a
        // camera's would.
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    /** Starts the screen that from started last, as the system would. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Building the screen from the intent itself lets it read the extras it was given, such as
        // folderName or ImagePath.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Hands the result of screen back to from, which started it for a result. */
    static void back(Activity from, Activity screen) {
        // The data Intent is always null here, so only screens that return their result through
        // static fields can be answered this way.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        // Idling runs anything the result handler posted to the main thread before the test checks
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A touch event with a pointer at each x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        // Each pair becomes one pointer in order: touch(ACTION_MOVE, 1, 2, 3, 4) puts pointer 0 at
        // 1,2 and pointer 1 at 3,4.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Both times are 0, and pressure and size are both 1; only the action and the positions
        // vary.
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Adds an overlay through the screen that button opens: its first image, or the text "Hi". */
    Best_Photo_SingleFingerView overlay(int button) throws Exception {
        editor.findViewById(button).performClick();
        Activity screen = next(editor);
        // The text screen needs typed text and its Done button; both sticker screens take a tap on
        // the first grid cell.
        if (button == R.id.btnaddtext) {
            ((EditText) screen.findViewById(R.id.etText)).setText("Hi");
            screen.findViewById(R.id.btnOk).performClick();
        } else {
            ((GridView) screen.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        }
        back(editor, screen);
        // The newest overlay is taken to be the last child of flEditor.
        return (Best_Photo_SingleFingerView) editor.flEditor.getChildAt(editor.flEditor.getChildCount() - 1);
    }

    @Test
    public void launcherOpensTheStartScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Best_Photo_AppStartActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void galleryPhotoOpensUprightWithTheZoomHint() {
        // The stored 40x20 photo has orientation 6, so the editor shows it turned to 20x40.
        assertEquals(20, shown(editor.ivPhotoImages).getWidth());
        assertEquals(40, shown(editor.ivPhotoImages).getHeight());
        // The zoom hint is the latest dialog and is still open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraPhotoIsCroppedThenEdited() throws Exception {
        Activity start = Robolectric.setupActivity(Best_Photo_AppStartActivity.class);
        start.findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(start).getNextStartedActivity();
        Uri temp = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the camera's file itself at the EXTRA_OUTPUT path and checks that this
        // path is the shared temp file; orientation 1 means upright.
        assertEquals(Uri.fromFile(Best_Photo_CustomUtils.tempFile(start)), photo(temp.getPath(), 40, 20, "1"));
        // A camera given EXTRA_OUTPUT returns no data, so null is passed.
        shadowOf(start).receiveResult(capture, Activity.RESULT_OK, null);
        Activity crop = next(start);
        View frame = crop.findViewById(R.id.flEditor);
        crop.findViewById(R.id.btnOk).performClick();
        Bitmap edited = shown(((Best_Photo_Image_EditorActivity) next(crop)).ivPhotoImages);
        // What the frame showed: the photo across its middle, the frame's black above it.
        assertEquals(frame.getWidth(), edited.getWidth());
        assertEquals(frame.getHeight(), edited.getHeight());
        // Red at the centre and dark at the corner show that the frame, not the photo, set the
        // saved size.
        assertTrue(Color.red(edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 2)) > 200);
        assertTrue(Color.red(edited.getPixel(0, 0)) < 50);
    }

    @Test
    public void photoMovesWithOneFingerAndZoomsAndTurnsWithTwo() {
        View photo = editor.ivPhotoImages;
        photo.dispatchTouchEvent(touch(ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(touch(ACTION_MOVE, 40, 30));
        // The second pointer goes down; the pointer index 1 sits in the action's bits from 8 up.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 40, 30, 140, 30));
        // Pointer 1 moves from 100 px right of pointer 0 to 200 px below it, twice as far and a
        // quarter turn on, which should give scale 2 and rotation 90.
        photo.dispatchTouchEvent(touch(ACTION_MOVE, 40, 30, 40, 230));
        // The one-finger move from 10,10 to 40,30 gives the translation 30, 20.
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(20, photo.getTranslationY(), 0.01);
        assertEquals(2, photo.getScaleY(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
    }

    @Test
    public void backReturnsToTheStartScreenAndTheNextEditorStartsWithoutOverlays() throws Exception {
        overlay(R.id.btnaddsticker);
        // imageViewBack should open the start screen and finish the editor.
        editor.findViewById(R.id.imageViewBack).performClick();
        assertEquals(Best_Photo_AppStartActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
        Best_Photo_Image_EditorActivity reopened = Robolectric.setupActivity(Best_Photo_Image_EditorActivity.class);
        // An empty viewsList and a null tsfv show that no overlay state carried over into the new
        // editor.
        assertTrue(reopened.viewsList.isEmpty() && reopened.tsfv == null);
    }

    @Test
    public void crownFromTheFirstFolderLandsAtTheCrownOpacity() throws Exception {
        Best_Photo_CustomUtils.StickerOpacity = 0.5f;
        editor.findViewById(R.id.btnCrown).performClick();
        // peek leaves the intent queued; overlay then presses the button again and starts the
        // first queued screen.
        assertEquals("crowns", shadowOf(editor).peekNextStartedActivity().getStringExtra("folderName"));
        Best_Photo_SingleFingerView crown = overlay(R.id.btnCrown);
        assertSame(Best_Photo_AddStickerActivity.bmp, shown(crown));
        // The opacity 0.5 set above becomes alpha 128 out of 255.
        assertEquals(128, crown.getImageAlpha());
    }

    @Test
    public void gridStickerLandsFromAnyFolder() throws Exception {
        editor.findViewById(R.id.btnaddsticker).performClick();
        // The grid lists every image under every folder of assets/stickers, which is four in the
        // test assets.
        assertEquals(4, ((GridView) next(editor).findViewById(R.id.grid)).getCount());
        Bitmap sticker = shown(overlay(R.id.btnaddsticker));
        // The sticker grid hands its pick on through stickerbitmap, not through the base class's
        // bmp.
        assertSame(Best_Photo_StickerGridActivity.stickerbitmap, sticker);
    }

    @Test
    public void textLandsAndEmptyTextIsRefused() throws Exception {
        Bitmap text = shown(overlay(R.id.btnaddtext));
        assertSame(Best_Photo_AddTextActivity.textbitmap2, text);
        // Started on its own, because no result is needed to check the refusal.
        Activity empty = Robolectric.setupActivity(Best_Photo_AddTextActivity.class);
        empty.findViewById(R.id.btnOk).performClick();
        // Blank text keeps the screen open and shows a toast instead.
        assertFalse(empty.isFinishing());
        assertEquals("Enter some text first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayMovesByItsBodyAndTurnsAndScalesByItsHandle() throws Exception {
        Best_Photo_SingleFingerView sticker = overlay(R.id.btnaddsticker);
        // The overlay starts with an identity matrix, so its centre is at w/2, h/2 and its handle
        // at w, h.
        float w = sticker.getDrawable().getIntrinsicWidth(), h = sticker.getDrawable().getIntrinsicHeight();
        // Touches go to the frame, which passes them to the overlay under them, as a finger's
        // touches would go.
        editor.flEditor.dispatchTouchEvent(touch(ACTION_DOWN, w / 2, h / 2));
        // Dragging the body by 30, 20 moves the centre and the handle by the same amount, putting
        // the handle at w+30, h+20.
        editor.flEditor.dispatchTouchEvent(touch(ACTION_MOVE, w / 2 + 30, h / 2 + 20));
        // The handle, at the lower right corner, is dragged a quarter turn on, twice as far out.
        float cx = w / 2 + 30, cy = h / 2 + 20;
        editor.flEditor.dispatchTouchEvent(touch(ACTION_DOWN, w + 30, h + 20));
        // The corner's offset from the centre goes from (w/2, h/2) to (-h, w), which is turned +90
        // degrees and twice as long, so the image should double and turn a quarter about its
        // centre.
        editor.flEditor.dispatchTouchEvent(touch(ACTION_MOVE, cx - h, cy + w));
        float[] points = {w / 2, h / 2, w, h};
        sticker.getImageMatrix().mapPoints(points);
        // After the turn and the doubling, the centre stays put and the corner lands under the
        // finger.
        float[] expected = {cx, cy, cx - h, cy + w};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], points[i], 0.01);
        }
    }

    @Test
    public void sliderSetsTheNewestOverlaysOpacityAndOnlyItShowsItsHandle() throws Exception {
        // newest is the text overlay, added after the sticker.
        Best_Photo_SingleFingerView older = overlay(R.id.btnaddsticker), newest = overlay(R.id.btnaddtext);
        View slider = editor.findViewById(R.id.Include_opacitySliderview), bottom = editor.findViewById(R.id.ll_bottom);
        editor.findViewById(R.id.btnOpacity).performClick();
        // The opacity button swaps the bottom bar for the slider.
        assertTrue(slider.isShown() && !bottom.isShown());
        ((SeekBar) editor.findViewById(R.id.slider_view_seek_bar)).setProgress(40);
        // Progress 40 of 100 gives alpha 0.4, which is 102 out of 255; the older overlay stays
        // fully opaque.
        assertEquals(102, newest.getImageAlpha());
        assertEquals(255, older.getImageAlpha());
        editor.findViewById(R.id.ib_seekbar_Close).performClick();
        assertTrue(!slider.isShown() && bottom.isShown());
        for (Best_Photo_SingleFingerView overlay : new Best_Photo_SingleFingerView[]{older, newest}) {
            Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
            overlay.draw(new Canvas(drawn));
            // A point 4 px beyond the image's lower right corner in each direction lies within the
            // handle's radius but outside the image.
            int handle = drawn.getPixel(overlay.getDrawable().getIntrinsicWidth() + 4, overlay.getDrawable().getIntrinsicHeight() + 4);
            // Only the newest overlay should draw its handle; the older one has it hidden.
            assertEquals(overlay == newest, handle != Color.TRANSPARENT);
        }
    }

    @Test
    public void popupCameraPhotoGoesToTheCropScreen() {
        editor.findViewById(R.id.btnGallery).performClick();
        // The popup opened by the editor's gallery button offers its own camera and gallery
        // buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // From the editor, as from the start screen, a camera shot should lead to the crop screen.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Best_Photo_CropPhotoActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popupGalleryPhotoIsReplacedByTheTracedCutOut() throws Exception {
        editor.findViewById(R.id.btnGallery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        // A 40x40 upright photo, which the cut screen decodes without turning.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(photo("cut.jpg", 40, 40, "1")));
        Activity cut = next(editor);
        cut.findViewById(R.id.btnOk).performClick();
        // Done before any trace is refused, and the screen stays open.
        assertFalse(cut.isFinishing());
        ImageView photo = cut.findViewById(R.id.ivPhotoImage);
        float[] outline = {10, 10, 30, 10, 30, 30, 10, 30};
        // The square from 10 to 30 is given in photo pixels and mapped to view coordinates, which
        // the cut screen maps back.
        photo.getImageMatrix().mapPoints(outline);
        for (int i = 0; i < outline.length; i += 2) {
            // The first point is a DOWN and the rest are MOVEs along three sides of the square;
            // filling the path closes the fourth side.
            photo.dispatchTouchEvent(touch(i == 0 ? ACTION_DOWN : ACTION_MOVE, outline[i], outline[i + 1]));
        }
        cut.findViewById(R.id.btnOk).performClick();
        back(editor, cut);
        Bitmap shown = shown(editor.ivPhotoImages);
        assertSame(Best_Photo_CutPhotoActivity.CutPhoto, shown);
        // Outside the square the cut is transparent, and inside it keeps the opaque red of the
        // photo.
        assertEquals(Color.TRANSPARENT, shown.getPixel(5, 5));
        assertTrue(Color.alpha(shown.getPixel(20, 20)) == 255 && Color.red(shown.getPixel(20, 20)) > 200);
    }

    @Test
    public void popupCloses() {
        editor.findViewById(R.id.btnGallery).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.close_popup).performClick();
        assertFalse(popup.isShowing());
    }

    /** The share screen that the editor's save leads to. */
    Activity save() throws Exception {
        editor.findViewById(R.id.btnOk).performClick();
        return next(editor);
    }

    @Test
    public void saveWritesThePhotoAndCrownTrimmedWithoutHandlesAndReportsAFailedWrite() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoEditor");
        // The PhotoEditor folder exists and is empty at the start, so deleting it succeeds and
        // makes the next save fail to write.
        assertTrue(folder.delete());
        editor.findViewById(R.id.btnOk).performClick();
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        // A failed save neither opens the share screen nor closes the editor.
        assertTrue(shadowOf(editor).getNextStartedActivity() == null && !editor.isFinishing());
        folder.mkdirs();
        int w = overlay(R.id.btnCrown).getDrawable().getIntrinsicWidth();
        // The photo's on-screen rectangle in the frame's coordinates, used to predict the saved
        // size.
        RectF photo = new RectF(editor.ivPhotoImages.getDrawable().getBounds());
        editor.ivPhotoImages.getImageMatrix().mapRect(photo);
        String path = save().getIntent().getStringExtra("ImagePath");
        // The picture should be saved under external storage as PhotoEditor/Crown_ followed by
        // digits and .jpg.
        assertTrue(path.matches(Environment.getExternalStorageDirectory() + "/PhotoEditor/Crown_\\d+\\.jpg"));
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
        // From the crown at the top left to the photo's lower right corner; where the handle was shown, nothing.
        Bitmap jpeg = BitmapFactory.decodeFile(path);
        // The saved picture runs from the frame's top left to the photo's lower right corner, so
        // its size is photo.right by photo.bottom.
        assertEquals(Math.round(photo.right), jpeg.getWidth());
        assertEquals(Math.round(photo.bottom), jpeg.getHeight());
        // The crown at the top left reads green, while the red photo's centre does not.
        assertTrue(Color.green(jpeg.getPixel(10, 10)) > 100);
        assertTrue(Color.green(jpeg.getPixel((int) photo.centerX(), (int) photo.centerY())) < 50);
        // The crown's width is used on both axes; little blue where the handle was drawn shows
        // that handles are hidden before saving.
        assertTrue(Color.blue(jpeg.getPixel(w + 4, w + 4)) < 100);
        // The saved path goes into MediaStore as the DATA column, and a broadcast carries the
        // file's Uri.
        assertEquals(path, shadowOf(editor.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().get(MediaStore.Images.Media.DATA));
        assertEquals(Uri.fromFile(new File(path)), shadowOf(editor).getBroadcastIntents().get(0).getData());
    }

    @Test
    public void shareSendsTheSavedPicture() throws Exception {
        Activity share = save();
        share.findViewById(R.id.btnShare).performClick();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(share.getIntent().getStringExtra("ImagePath"))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesThePictureAndItsRowAndReturnsToTheStartScreen() throws Exception {
        Activity share = save();
        String path = share.getIntent().getStringExtra("ImagePath");
        share.findViewById(R.id.btnDelete).performClick();
        assertFalse(new File(path).exists());
        // The media row is deleted by matching the path in the DATA column.
        ShadowContentResolver.DeleteStatement delete = shadowOf(share.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Images.Media.DATA + "=?", delete.getWhere());
        assertEquals(path, delete.getSelectionArgs()[0]);
        assertEquals(Best_Photo_AppStartActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}
