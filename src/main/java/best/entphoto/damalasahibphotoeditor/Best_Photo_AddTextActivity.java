/*
 * Renders the typed text into a bitmap that fits it exactly and leaves it in the static
 * textbitmap2. It then ends with RESULT_OK, so the screen that started this one for a result can
 * take the bitmap from there. Blank or whitespace-only text is refused with a toast, and the
 * screen stays open.
 */
package best.entphoto.damalasahibphotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Text for the photo: Done renders the typed text into textbitmap2, just big enough for it.
 */
public class Best_Photo_AddTextActivity extends Activity implements OnClickListener {
    /**
     * Read by the starting screen once RESULT_OK arrives; each Done replaces the previous bitmap.
     */
    public static Bitmap textbitmap2;
    EditText etText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_add_text);
        etText = findViewById(R.id.etText);
        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    public void onClick(View v) {
        String text = etText.getText().toString();
        if (text.trim().isEmpty()) {
            Toast.makeText(this, "Enter some text first", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // 40 density-independent pixels, so the size is 80 px on a screen of density 2.
        paint.setTextSize(40 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The width is the text's advance and the height runs from ascent to descent; ascent is
        // negative, so ascent -30 and descent 8 give a height of 38.
        textbitmap2 = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        // The baseline sits at -ascent so that the tallest glyphs touch the top edge instead of
        // being cut off above it.
        new Canvas(textbitmap2).drawText(text, 0, -metrics.ascent, paint);
        setResult(RESULT_OK);
        finish();
    }
}
