/*
 * Stand-in for afinal's FinalBitmap (no registry serves afinal): shows a picture file in an
 * ImageView.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {
    public FinalBitmap(Context context) {
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(View view, String path) {
        ((ImageView) view).setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
