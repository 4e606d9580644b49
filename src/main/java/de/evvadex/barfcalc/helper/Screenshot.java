package de.evvadex.barfcalc.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a bitmap of the view's size.
 */
public class Screenshot {

    private final View view;

    public Screenshot(View view) {
        this.view = view;
    }

    public Bitmap snap() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
