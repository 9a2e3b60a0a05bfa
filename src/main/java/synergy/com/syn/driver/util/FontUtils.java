/*
 * Loads Roboto typefaces from the app's assets and applies one typeface to every text-showing view
 * under a view group, walking nested groups recursively. getRootViewGroup supplies the top of a
 * view's window hierarchy as the starting point.
 */
package synergy.com.syn.driver.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtils {
    /**
     * Each call reads the font asset and builds a new Typeface, since nothing is cached here.
     */
    public static Typeface getMediumTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public static Typeface getLightTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }


    public static ViewGroup getRootViewGroup(View view) {
        // A null view gives null, which applyTypeface accepts and ignores. The root is cast to
        // ViewGroup, so a root that is not one throws ClassCastException.
        return (view != null) ? (ViewGroup) view.getRootView() : null;
    }

    public static void applyTypeface(ViewGroup viewGroup, Typeface typeface) {
        if (viewGroup != null) {
            for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; ++i) {
                if (viewGroup.getChildAt(i) != null) {
                    // Nested groups are descended into before the loop moves on, so the whole
                    // subtree is covered depth-first.
                    if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                        applyTypeface((ViewGroup) viewGroup.getChildAt(i), typeface);
                    } else {
                        View v = viewGroup.getChildAt(i);
                        if (v instanceof TextView) {
                            ((TextView) v).setTypeface(typeface);
                        } else if (v instanceof Button) {
                            ((Button) v).setTypeface(typeface);
                        } else if (v instanceof EditText) {
                            ((EditText) v).setTypeface(typeface);
                        }
                    }
                }
            }
        }
    }
}
