/*
 * onCreate fills paths through the overridable listStickers and addFolder, then shows them in a
 * GridView. The grid's adapter decodes the asset again each time a cell is drawn. A tap decodes
 * the asset once more and passes it to picked, whose override chooses the static field that
 * receives it. The screen then finishes with RESULT_OK.
 */
package com.stickers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import best.entphoto.damalasahibphotoeditor.R;

/**
 * A grid of the images in the folder of assets/stickers that the extra folderName names; a tap
 * hands the image on in bmp.
 */
public class Best_Photo_AddStickerActivity extends Activity implements AdapterView.OnItemClickListener {
    public static Bitmap bmp;
    /**
     * Asset paths relative to the assets root, in the order the folders list them.
     */
    ArrayList<String> paths = new ArrayList<String>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_sticker_grid);
        try {
            // If listing fails, paths keeps whatever was added before the failure, and the grid
            // shows only those.
            listStickers();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GridView grid = findViewById(R.id.grid);
        // Layout id 0 is never inflated because getView is overridden; each call builds a fresh
        // ImageView and does not reuse convertView.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(load(position));
                return image;
            }
        });
        grid.setOnItemClickListener(this);
    }

    protected void listStickers() throws IOException {
        addFolder(getIntent().getStringExtra("folderName"));
    }

    protected void addFolder(String folder) throws IOException {
        // AssetManager.list returns bare entry names, so the folder prefix is added back: folder
        // crowns and name a.png give stickers/crowns/a.png.
        for (String name : getAssets().list("stickers/" + folder)) {
            paths.add("stickers/" + folder + "/" + name);
        }
    }

    /** Hands the tapped image on to the editor. */
    protected void picked(Bitmap sticker) {
        bmp = sticker;
    }

    Bitmap load(int position) {
        try {
            InputStream in = getAssets().open(paths.get(position));
            Bitmap sticker = BitmapFactory.decodeStream(in);
            in.close();
            return sticker;
        } catch (IOException e) {
            // A failed open gives null, which leaves the cell empty and is passed on as the pick
            // if that cell is tapped.
            return null;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // picked runs before finish, so the static field is set by the time the caller sees
        // RESULT_OK.
        picked(load(position));
        setResult(RESULT_OK);
        finish();
    }
}
