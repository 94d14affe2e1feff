// Stand-in for GifImageView of android-gif-drawable: the served library loads a native GIF decoder
// that cannot load under Robolectric, so this is a plain ImageView that shows its drawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
