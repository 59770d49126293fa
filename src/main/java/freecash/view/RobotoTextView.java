package freecash.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the system sans-serif font (Roboto), keeping the style set in the layout.
 */
public class RobotoTextView extends TextView {
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.SANS_SERIF, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }
}
