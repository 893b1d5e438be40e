/*
 * Loads a photo into an editing frame and lets the user layer movable sticker and text overlays on
 * it, fade the newest overlay, swap the base photo, and save the composited frame as a JPEG.
 * onCreate decodes the starting bitmap, either from the URI held in Best_Photo_CustomUtils or from
 * temp.jpg, before FIND_VIEW_BY_ID wires the buttons and the slider. Child screens are started
 * with startActivityForResult, and onActivityResult reads their output from static fields on those
 * activities. For each overlay it inflates a Best_Photo_SingleFingerView into flEditor and records
 * it in viewsList and tsfv. Saving captures flEditor through getFrameBitmap, trims empty edges
 * with TrimBitmap, writes the file and registers it with the media store before opening the share
 * screen.
 */
package best.entphoto.damalasahibphotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.customImageView.Best_Photo_ZoomableImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.stickers.Best_Photo_AddStickerActivity;
import com.stickers.Best_Photo_SingleFingerView;
import com.thuytrinh.android.collageviews.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * <p/>
 * Screen used for editing the image: adding stickers and text on the image,
 * changing sticker opacity, replacing the photo, and saving the result.
 */
public class Best_Photo_Image_EditorActivity extends Activity implements OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the sticker
     * grid and text screens use the literal codes 501 and 502 instead.
     */
    public static final int RESULT_FROM_STICKER = 4;
    public static final int RESULT_FROM_CAMERA = 1;
    public static final int RESULT_FROM_GALLERY = 2;
    /**
     * Request code for the cut screen started after a gallery pick; its result replaces the base
     * photo.
     */
    public static final int BACK_FROM_ACTIVITY = 98;
    String Tag = Best_Photo_Image_EditorActivity.class.getSimpleName();
    ImageButton ib_seekbar_Close;
    SeekBar Opacity_seekBar;
    /**
     * The overlay the opacity slider controls.
     */
    public Best_Photo_SingleFingerView tsfv;
    ImageView btnOpacity, btnGallery, btnCrown, btnSave, btnback;
    /**
     * croppedImage holds the current base photo as a mutable ARGB_8888 copy; croppedEditImage is
     * the intermediate used when a replacement is decoded from temp2.jpg.
     */
    Bitmap croppedImage, croppedEditImage;
    LinearLayout ll_container, Include_LL_Seekbar, llseekbar, ll_bottom;
    ZoomControls ZoomControls;
    Matrix matrix = new Matrix();
    public ImageView ivPhotoImages;
    FrameLayout flEditor;
    FrameLayout.LayoutParams params;
    /**
     * Overlays added through onActivityResult, in insertion order; each view's tag is set to its
     * index here at the moment it is appended.
     */
    public ArrayList<Best_Photo_SingleFingerView> viewsList = new ArrayList<Best_Photo_SingleFingerView>();
    /**
     * Index in viewsList of the most recently added overlay; static, so it is shared by every
     * instance of this screen.
     */
    public static int selectedPos;
    int count = 0;
    /**
     * Last bitmap produced by saveImage, kept statically after the trim step.
     */
    public static Bitmap selectedImg;
    /**
     * Most recently inflated overlay; the save handler also hides its push view.
     */
    Best_Photo_SingleFingerView sfv;
    Button btnEditGallery, btnEditSticker, btnEditStickerOpacity;
    /**
     * mFileTemp is temp.jpg, the camera output and the fallback source for the starting photo;
     * mFileTemp2 is temp2.jpg, read when a replacement photo returns without a gallery URI.
     */
    File mFileTemp, mFileTemp2;
    Best_Photo_ZoomableImageView CustomZoomView;
    String[] StickerFolder;
    DisplayMetrics Dm;
    private ArrayList<View> mViews;
    String path, applicationName, pathsign;
    Uri selectedImageUri, selectedImageUri2;
    Animation Anim;

    /**
     * w and h are the display size in pixels and serve as decode limits; BitWidth and BitHeight
     * describe the starting photo, BitWidth2 and BitHeight2 a replacement.
     */
    int w, h, BitWidth, BitHeight, BitWidth2, BitHeight2;
    File mGalleryFolder;
    public static boolean iseditor = true;
    private ProgressDialog pd;
    private Uri mImageSavedUri;
    File file;
    public ImageView btnaddtext, btnaddsticker, mPushDelete, mPushView;

    /**
     * Rebuilt and reloaded in every onResume; the click handlers show it only when isLoaded
     * reports it ready.
     */
    private InterstitialAd iad;
    TextView textViewTitle;
    String FOLDER_NAME;

    /**
     * Keeps the screen on while this screen is in the foreground; onStop and onDestroy clear the
     * flag again. A new interstitial request is made on each resume, including after returning
     * from a child screen.
     */
    protected void onResume() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        iad = new InterstitialAd(this);
        // Admob Ads Integrate
        iad.setAdUnitId(getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);
        super.onResume();
    }

    /**
     * Order matters: the display size must be known before decoding, because h and w are the
     * decode limits, and the bitmap must be decoded before FIND_VIEW_BY_ID puts croppedImage into
     * ivPhotoImages.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_image_editor_activity);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Log.d(Tag, "Name Of Tag is : " + Tag);
        Dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(Dm);

        // h bounds the decode from a URI; h and w together bound the decode from a file.
        h = Dm.heightPixels;
        w = Dm.widthPixels;

        mViews = new ArrayList<View>();


        btnaddtext = findViewById(R.id.btnaddtext);
        btnaddsticker = findViewById(R.id.btnaddsticker);


        btnaddtext.setOnClickListener(this);
        btnaddsticker.setOnClickListener(this);


        applicationName = getResources().getString(R.string.app_name);
        // Creates the app-named output folder on external storage up front, since getOutPutPath
        // builds save paths inside it.
        mGalleryFolder = createFolders();
        ll_bottom = findViewById(R.id.ll_bottom);

        //******************** Temp2.jpg ************
        String state2 = Environment.getExternalStorageState();

        // Falls back to app-private storage when external storage is not mounted; the same check
        // is repeated for temp.jpg below.
        if (Environment.MEDIA_MOUNTED.equals(state2)) {
            mFileTemp2 = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
        } else {
            mFileTemp2 = new File(getFilesDir(), "temp2.jpg");
        }
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp.jpg");
        }

        // A URI set by an earlier screen takes priority; without one, the photo is read from
        // temp.jpg, where the camera capture in ChoosePhotoFun writes.
        if (Best_Photo_CustomUtils.selectedImageUri != null) {
            selectedImageUri = Best_Photo_CustomUtils.selectedImageUri;
            try {
                croppedImage = Best_Photo_ImageCompression.getCorrectlyOrientedImage(
                        getApplicationContext(), selectedImageUri, h);
                BitWidth = croppedImage.getWidth();
                BitHeight = croppedImage.getHeight();
                Log.d(Tag, "bit width" + BitWidth);
                Log.d(Tag, "bit height" + BitHeight);
                // Scaling a bitmap to its own width and height yields a same-size bitmap; the copy
                // after it makes the result mutable and ARGB_8888 whatever config the decoder
                // chose.
                croppedImage = Bitmap.createScaledBitmap(croppedImage, BitWidth,
                        BitHeight, false);
                croppedImage = croppedImage.copy(
                        Bitmap.Config.ARGB_8888, true);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Image Not Loaded", Toast.LENGTH_SHORT).show();
                // With no base photo the screen cannot work, so it closes; the return keeps
                // onCreate from reaching FIND_VIEW_BY_ID without a bitmap.
                finish();
                return;
            }
        } else {
            // Decodes temp.jpg bounded by the screen size, then rotates it according to the file's
            // orientation data.
            croppedImage = Best_Photo_ImageCompression.decodeFile(mFileTemp, h, w);
            croppedImage = Best_Photo_ImageCompression.adjustImageOrientation(mFileTemp, croppedImage);

            BitWidth = croppedImage.getWidth();
            BitHeight = croppedImage.getHeight();

            croppedImage = Bitmap.createScaledBitmap(croppedImage, BitWidth,
                    BitHeight, false);
            croppedImage = croppedImage.copy(
                    Bitmap.Config.ARGB_8888, true);

        }

        try {
            // Folder names bundled under assets/stickers; if listing fails, StickerFolder stays
            // null.
            StickerFolder = getAssets().list("stickers");
        } catch (IOException e) {
        }

        FIND_VIEW_BY_ID();

        // Hint dialog shown each time this screen is created, about zooming the photo with touch.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(
                Best_Photo_Image_EditorActivity.this);
        builder1.setMessage("Touch to Zoom In and Zoom Out to set Image")
                .setPositiveButton("OK", null);
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Renders the current frame to a PNG named sign followed by a random number from 0 to 99,
     * inside Android/data/<package> on external storage, deleting any existing file of that name
     * first. The full path is stored in pathsign. Because the number comes from only 100 values,
     * repeated calls can land on the same name and replace that file.
     */
    private void savesign() {
        String extStorageDirectory = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName();

        File myDir = new File(extStorageDirectory);
        myDir.mkdirs();

        Random generator = new Random();
        int n = 100;
        n = generator.nextInt(n);
        String fname = "sign" + n + ".png";

        File file = new File(myDir, fname);
        pathsign = extStorageDirectory + "/" + fname;
        if (file.exists()) {
            file.delete();
        }
        try {

            FileOutputStream out = new FileOutputStream(file);
            // getFrameBitmap reads flEditor's drawing cache, so flEditor must already be laid out
            // for the PNG to hold the frame.
            Bitmap bmnew = getFrameBitmap();
            bmnew.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds the editor views and their handlers; it must run after croppedImage is set, because
     * that bitmap is shown straight away.
     */
    private void FIND_VIEW_BY_ID() {


        ll_container = findViewById(R.id.ll_container);
        flEditor = findViewById(R.id.flEditor);
        ivPhotoImages = findViewById(R.id.ivPhotoImage);

        ivPhotoImages.setImageBitmap(croppedImage);
        // The base photo can be dragged, scaled and rotated with multi-touch gestures; the saved
        // image reflects this because saving captures flEditor as drawn.
        ivPhotoImages.setOnTouchListener(new MultiTouchListener());

        // Logged during onCreate, before the first layout pass, so these sizes are normally 0.
        Log.d(Tag, "ivPhotoImages width" + ivPhotoImages.getWidth());
        Log.d(Tag, "ivPhotoImages height" + ivPhotoImages.getHeight());

        btnSave = findViewById(R.id.btnOk);
        btnSave.setOnClickListener(new OnClickListener() {


            // Hides the selection handles on every overlay before capture so they do not appear in
            // the saved picture, then saves and moves to the share screen. An exception in either
            // block is logged and does not stop the steps after it.
            public void onClick(View v) {
                try {
                    if (viewsList.size() > 0) {

                        for (int i = 0; i < viewsList.size(); i++) {
                            if (viewsList.get(i) != null) {
                                viewsList.get(i).hidePushView();
                                sfv.hidePushView();

                            }
                        }

                    }
                } catch (Exception e) {
                    Log.e("err1", e.getMessage() + "-");
                }

                try {

                    // On a failed save the handler returns before the ad check, leaving the user
                    // on this screen with the overlay handles still hidden.
                    if (!saveImage()) {
                        Toast.makeText(getApplicationContext(), "Image Not Saved", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    iseditor = true;
                    Toast.makeText(getApplicationContext(), "Image Saved Successfully", Toast.LENGTH_SHORT).show();
                    // The share screen receives the absolute path of the file saveImage just
                    // wrote, under the extra key ImagePath.
                    Intent nv = new Intent(getApplicationContext(), Best_Photo_ShareDeleteImageActivity.class);
                    nv.putExtra("ImagePath", file.getAbsolutePath());
                    startActivity(nv);
                    finish();
                } catch (Exception e) {
                    Log.e("err2", e.getMessage() + "-");
                }
                // Reached after a successful save and finish, or after an exception in the save
                // block.
                if (iad.isLoaded()) {
                    iad.show();
                }

            }
        });
        btnback = findViewById(R.id.imageViewBack);
        btnback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnCrown = findViewById(R.id.btnCrown);
        btnCrown.setOnClickListener(this);

        btnOpacity = findViewById(R.id.btnOpacity);
        btnOpacity.setOnClickListener(this);

        btnGallery = findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(this);

        CustomZoomView = findViewById(R.id.ZoomableImageView);

        // Full-display-size layout params, centred both horizontally and vertically.
        params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.gravity = Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL;


        ib_seekbar_Close = findViewById(R.id.ib_seekbar_Close);
        ib_seekbar_Close.setOnClickListener(this);


        Include_LL_Seekbar = findViewById(R.id.Include_opacitySliderview);

        llseekbar = findViewById(R.id.ll_slider_view);
        Opacity_seekBar = findViewById(R.id.slider_view_seek_bar);
        // Starts at 70 on a 0 to 100 scale; the listener turns progress p into alpha p/100, so the
        // start value matches alpha 0.7.
        Opacity_seekBar.setProgress(70);
        Opacity_seekBar.setMax(100);

        Opacity_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {


            public void onStopTrackingTouch(SeekBar seekBar) {
            }


            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            // Applies only to tsfv, the most recently added overlay; before any overlay exists,
            // slider moves change nothing. Example: progress 35 sets alpha 0.35 and stores 35 in
            // Best_Photo_CustomUtils.StickerOpaProgsVal.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tsfv != null) {
                    float value = (float) progress / 100;
                    tsfv.setStickerAlpha(value);
                    Best_Photo_CustomUtils.StickerOpaProgsVal = progress;
                }

            }
        });
    }


    /**
     * Shared handler for every button registered with this; the crown, sticker and text screens
     * all report back through onActivityResult, keyed by their request code.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCrown:
                Include_LL_Seekbar.setVisibility(View.GONE);

                Intent it = new Intent(Best_Photo_Image_EditorActivity.this, Best_Photo_AddStickerActivity.class);
                // Requires at least one folder under assets/stickers, since the first listed entry
                // is passed as folderName.
                it.putExtra("folderName", StickerFolder[0]);
                startActivityForResult(it, RESULT_FROM_STICKER);
                // The ad is shown right after the child screen is started, provided one has
                // finished loading.
                if (iad.isLoaded()) {
                    iad.show();
                }
                break;

            case R.id.btnGallery:
                Include_LL_Seekbar.setVisibility(View.GONE);

                ChoosePhotoFun();
                break;

            // Hides the bottom toolbar while the panel toggles; the close button on the panel
            // brings the toolbar back.
            case R.id.btnOpacity:

                ll_bottom.setVisibility(View.GONE);
                Opacity_seekbar_open_close();
                break;

            case R.id.ib_seekbar_Close:

                // Acts only while the panel is open, so tapping close on a hidden panel does
                // nothing.
                if (Include_LL_Seekbar.getVisibility() == View.VISIBLE) {
                    Include_LL_Seekbar.setVisibility(View.GONE);
                    Anim = AnimationUtils.loadAnimation(this, R.anim.close_menu);
                    Anim.setDuration(200);
                    Include_LL_Seekbar.startAnimation(Anim);
                    ll_bottom.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btnaddsticker:
                Intent iAddSticker = new Intent(Best_Photo_Image_EditorActivity.this, Best_Photo_StickerGridActivity.class);
                // 501 and 502 tell onActivityResult to take the bitmap from
                // Best_Photo_StickerGridActivity.stickerbitmap or
                // Best_Photo_AddTextActivity.textbitmap2 respectively.
                startActivityForResult(iAddSticker, 501);
                if (iad.isLoaded()) {
                    iad.show();
                }
                break;

            case R.id.btnaddtext:
                Intent iAddText = new Intent(Best_Photo_Image_EditorActivity.this, Best_Photo_AddTextActivity.class);
                startActivityForResult(iAddText, 502);
                if (iad.isLoaded()) {
                    iad.show();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Toggles the opacity panel between GONE and VISIBLE, with a 200 ms open or close animation;
     * it leaves ll_bottom alone, which the caller hides.
     */
    private void Opacity_seekbar_open_close() {
        if (Include_LL_Seekbar.getVisibility() == View.GONE) {
            Include_LL_Seekbar.setVisibility(View.VISIBLE);
            Anim = AnimationUtils.loadAnimation(this, R.anim.open_menu);
            Anim.setDuration(200);
            Include_LL_Seekbar.startAnimation(Anim);

        } else {
            Include_LL_Seekbar.setVisibility(View.GONE);
            Anim = AnimationUtils.loadAnimation(this, R.anim.close_menu);
            Anim.setDuration(200);
            Include_LL_Seekbar.startAnimation(Anim);

        }
    }


    /**
     * Returns the folder named after the app under external storage, creating it if needed; if
     * mkdirs fails, the external storage root itself is returned.
     */
    private File createFolders() {
        File baseDir;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = Environment.getExternalStorageDirectory();
        }

        File aviaryFolder;

        if (baseDir == null) {
            aviaryFolder = Environment.getExternalStorageDirectory();
        } else {
            aviaryFolder = new File(baseDir, applicationName);
            if (!aviaryFolder.exists())
                if (!aviaryFolder.mkdirs()) {
                    baseDir = Environment.getExternalStorageDirectory();
                    aviaryFolder = baseDir;
                }
        }

        return aviaryFolder;
    }


    /**
     * Captures flEditor, the base photo plus every overlay, as drawn. The copy is made before
     * destroyDrawingCache frees the cache bitmap, so the returned bitmap stays valid.
     * postInvalidate only schedules a redraw, so the capture reflects what buildDrawingCache
     * renders at this moment.
     */
    public Bitmap getFrameBitmap() {

        flEditor.postInvalidate();
        flEditor.setDrawingCacheEnabled(true);
        flEditor.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(flEditor.getDrawingCache());

        flEditor.destroyDrawingCache();

        return bm;
    }
    /**
     * Crops to the box of non-empty pixels, scanning columns inward from the left and right and
     * rows from the top and bottom. Example: content spanning columns 10 to 89 of a 100 px wide
     * bitmap gives startWidth 10, endWidth 89 and a width of 80.
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {
        // A pixel counts as empty only when its ARGB value is 0, fully transparent; each scan
        // stops at the first non-empty pixel met from its side.
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();

        //TRIM WIDTH - LEFT
        int startWidth = -1;
        for(int x = 0; x < imgWidth; x++) {
            if (startWidth == -1) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != 0) {
                        startWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM WIDTH - RIGHT
        int endWidth = 0;
        // Scans from the rightmost column inward; endWidth becomes the last column holding
        // content.
        for(int x = imgWidth - 1; x >= 0; x--) {
            if (endWidth == 0) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != 0) {
                        endWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - TOP
        int startHeight = -1;
        // The same scans over rows give the top and bottom bounds; each side can cost up to width
        // times height getPixel calls.
        for(int y = 0; y < imgHeight; y++) {
            if (startHeight == -1) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != 0) {
                        startHeight = y;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - BOTTOM
        int endHeight = 0;
        for(int y = imgHeight - 1; y >= 0; y--) {
            if (endHeight == 0) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != 0) {
                        endHeight = y;
                        break;
                    }
                }
            } else break;
        }

        // If no pixel is non-empty, the start bounds stay -1 (not found), and createBitmap throws
        // an IllegalArgumentException.
        return Bitmap.createBitmap(
                bmp,
                startWidth,
                startHeight,
                endWidth - startWidth + 1,
                endHeight - startHeight + 1
        );
    }

    /**
     * Builds a new timestamped path and deletes any file already there. It then captures and trims
     * the frame, writes it as a JPEG at quality 80 and registers it with the gallery. Any
     * exception, such as a failed write or a frame with no non-empty pixel, leaves result false.
     */
    private boolean saveImage() {

        path = getOutPutPath();
        file = new File(path);

        if (file.exists()) {

            file.delete();
        }
        boolean result = false;

        try {
            selectedImg = getFrameBitmap();
            // Set before the write starts, so it holds the file URI even when the write then
            // fails.
            mImageSavedUri = Uri.parse("file://" + file.getPath());

            FileOutputStream fos = new FileOutputStream(file);
            // JPEG has no alpha channel, so without this step the transparent margins of flEditor
            // around the photo would be written as solid pixels.
            selectedImg = TrimBitmap(selectedImg); //Trim the Empty Space around Photo
            selectedImg.compress(CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            refreshGallery(file);
            result = true;

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Inserts a media store row pointing at the path field, the same string file was built from,
     * then broadcasts a scan request for the file so gallery apps can list it. It depends on
     * saveImage having set path first.
     */
    private void refreshGallery(File file) {

        ContentValues values = new ContentValues();
        values.put(Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);

    }

    public String getOutPutPath() {
        // Example: with app name MyApp and a time of 123456789 ms, this gives <external
        // root>/MyApp/Crown_123456789.jpg; the millisecond timestamp keeps names distinct between
        // saves.
        return Environment.getExternalStorageDirectory() + "/" + applicationName + "/" + "Crown_" + System.currentTimeMillis() + ".jpg";

    }


    /**
     * Popup with camera and gallery choices; a capture writes to temp.jpg and returns
     * RESULT_FROM_CAMERA, while a pick returns RESULT_FROM_GALLERY with the chosen URI.
     */
    private void ChoosePhotoFun() {

        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.best_photo_choose_photo_popup);

        ImageView close_popup = d.findViewById(R.id.close_popup);
        ImageView btnCamera = d.findViewById(R.id.btnCamera);
        ImageView btnGallery = d.findViewById(R.id.btnGallery);

        close_popup.setOnClickListener(new OnClickListener() {


            public void onClick(View v) {

                d.dismiss();
            }
        });

        btnCamera.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                d.dismiss();
                // Uses the same mounted check as onCreate, so the camera writes where onCreate's
                // file branch reads temp.jpg.
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    mFileTemp = new File(Environment
                            .getExternalStorageDirectory(),
                            "temp.jpg");
                } else {
                    mFileTemp = new File(getFilesDir(),
                            "temp.jpg");
                }
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full-size photo to this file URI instead of returning
                // it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
                startActivityForResult(intent, RESULT_FROM_CAMERA);
            }
        });

        btnGallery.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                d.dismiss();
                Intent it_gallary = new Intent(Intent.ACTION_PICK,
                        Media.EXTERNAL_CONTENT_URI);
                it_gallary.setType("image/*");
                startActivityForResult(it_gallary, RESULT_FROM_GALLERY);
                Log.d(Tag, "RESULT_FROM_GALLERY");

            }
        });

        d.show();

    }


    /**
     * Only RESULT_OK is handled, so a cancelled child screen changes nothing. The overlay cases
     * inflate best_photo_image_sticker with flEditor as root; inflate then attaches the new view
     * and returns flEditor, so the new overlay is its last child.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case RESULT_FROM_CAMERA:

                    // Clearing the shared URI sends onCreate's decode down the temp.jpg branch;
                    // this editor finishes and the crop screen takes over rather than the photo
                    // being updated in place.
                    Best_Photo_CustomUtils.selectedImageUri = null;
                    Intent newIntent1 = new Intent(
                            Best_Photo_Image_EditorActivity.this,
                            Best_Photo_CropPhotoActivity.class);
                    newIntent1.putExtra("isFromMain", true);
                    startActivity(newIntent1);
                    finish();
                    break;

                case RESULT_FROM_GALLERY:

                    // The picked URI is passed through Best_Photo_CustomUtils; the cut screen is
                    // started for BACK_FROM_ACTIVITY, which swaps the base photo when it returns.
                    selectedImageUri2 = data.getData();
                    Best_Photo_CustomUtils.selectedImageUri2 = selectedImageUri2;
                    Intent intent2 = new Intent(
                            getApplicationContext(),
                            Best_Photo_CutPhotoActivity.class);
                    intent2.putExtra("isFromMain2", true);
                    startActivityForResult(intent2, BACK_FROM_ACTIVITY);
                    Log.d(Tag, "BACK_FROM_ACTIVITY");
                    break;

                case BACK_FROM_ACTIVITY:
                    Log.d(Tag, "In BACK_FROM_ACTIVITY Yes*****");
                    // With a gallery URI set, the new base comes from the static
                    // Best_Photo_CutPhotoActivity.CutPhoto. Otherwise it is decoded from temp2.jpg
                    // the same way onCreate decodes temp.jpg, and it becomes croppedImage.
                    if (Best_Photo_CustomUtils.selectedImageUri2 != null) {
                        ivPhotoImages.setImageBitmap(null);
                        ivPhotoImages.setImageBitmap(Best_Photo_CutPhotoActivity.CutPhoto);
                    } else {
                        croppedEditImage = Best_Photo_ImageCompression.decodeFile(mFileTemp2, h, w);
                        croppedEditImage = Best_Photo_ImageCompression.adjustImageOrientation(mFileTemp2, croppedEditImage);
                        BitWidth2 = croppedEditImage.getWidth();
                        BitHeight2 = croppedEditImage.getHeight();
                        croppedEditImage = Bitmap.createScaledBitmap(croppedEditImage, BitWidth2, BitHeight2, false);
                        croppedEditImage = croppedEditImage.copy(Bitmap.Config.ARGB_8888, true);
                        croppedImage = croppedEditImage;
                        ivPhotoImages.setImageBitmap(croppedImage);

                    }

                    break;

                case RESULT_FROM_STICKER:
                    LayoutInflater inflater = LayoutInflater.from(this);
                    FrameLayout frame = (FrameLayout) inflater.inflate(
                            R.layout.best_photo_image_sticker, flEditor);
                    // Its tag is its index in viewsList, so the first overlay gets tag 0 and the
                    // third gets tag 2.
                    sfv = (Best_Photo_SingleFingerView) frame.getChildAt(frame
                            .getChildCount() - 1);
                    sfv.setTag(viewsList.size());
                    viewsList.add(sfv);
                    selectedPos = viewsList.size() - 1;

                    // This case is only reached with RESULT_FROM_STICKER, so the first branch
                    // runs, applying the sticker bitmap and the opacity stored in
                    // Best_Photo_CustomUtils.StickerOpacity.
                    if (requestCode == RESULT_FROM_STICKER) {
                        sfv.setDrawable(new BitmapDrawable(
                                Best_Photo_AddStickerActivity.bmp));
                        sfv.setStickerAlpha(Best_Photo_CustomUtils.StickerOpacity);
                    } else {
                        Best_Photo_AddStickerActivity.bmp = null;
                    }
                    // Handles are hidden on all overlays and then shown only on the new one, so a
                    // single overlay appears selected; assigning tsfv makes it the target of the
                    // opacity slider.
                    for (int i = 0; i < viewsList.size(); i++) {
                        viewsList.get(i).hidePushView();
                    }
                    if (sfv != null) {
                        sfv.hidePushView();
                    }
                    sfv.showPushView();
                    tsfv = sfv;
                    break;


                case 501:
                    LayoutInflater inflater1 = LayoutInflater.from(this);
                    FrameLayout frame1 = (FrameLayout) inflater1.inflate(
                            R.layout.best_photo_image_sticker, flEditor);
                    sfv = (Best_Photo_SingleFingerView) frame1.getChildAt(frame1
                            .getChildCount() - 1);
                    sfv.setTag(viewsList.size());
                    viewsList.add(sfv);
                    selectedPos = viewsList.size() - 1;

                    // Same flow as the sticker case, taking the bitmap from the sticker grid
                    // screen and leaving the overlay's alpha unchanged.
                    sfv.setDrawable(new BitmapDrawable(Best_Photo_StickerGridActivity.stickerbitmap));
                    for (int i = 0; i < viewsList.size(); i++) {
                        viewsList.get(i).hidePushView();
                    }
                    if (sfv != null) {
                        sfv.hidePushView();
                    }
                    sfv.showPushView();
                    tsfv = sfv;
                    break;

                case 502:
                    LayoutInflater inflater2 = LayoutInflater.from(this);
                    FrameLayout frame2 = (FrameLayout) inflater2.inflate(
                            R.layout.best_photo_image_sticker, flEditor);
                    sfv = (Best_Photo_SingleFingerView) frame2.getChildAt(frame2
                            .getChildCount() - 1);
                    sfv.setTag(viewsList.size());
                    viewsList.add(sfv);
                    selectedPos = viewsList.size() - 1;
                    // Text arrives already rendered as a bitmap, so a text overlay is handled like
                    // any sticker: it can be moved, faded with the slider and captured on save.
                    sfv.setDrawable(new BitmapDrawable(Best_Photo_AddTextActivity.textbitmap2));
                    for (int i = 0; i < viewsList.size(); i++) {
                        viewsList.get(i).hidePushView();
                    }
                    if (sfv != null) {
                        sfv.hidePushView();
                    }
                    sfv.showPushView();
                    tsfv = sfv;
                    break;
            }
        }
    }


    /**
     * Scales source uniformly so that it covers a newWidth by newHeight bitmap, cropping the
     * overflow equally on both sides; note that height comes before width in the parameters.
     * Example: a 200x100 source into 100x100 gives scales 0.5 and 1.0. It takes 1.0 and draws the
     * 200x100 image at left -50, so the middle 100 columns remain.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Goes to the start screen instead of the previous one; CLEAR_TOP removes the screens above it
     * in the task, and unsaved edits are lost when this screen finishes.
     */
    public void onBackPressed() {
        Intent newIntent = new Intent(Best_Photo_Image_EditorActivity.this, Best_Photo_AppStartActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Clears the keep-screen-on flag set in onResume once the screen is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
