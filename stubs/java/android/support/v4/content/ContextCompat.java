package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the old support library's ContextCompat (com.android.support:support-v4, which no
 * registry serves here): only the drawable lookup the app uses.
 */
public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        // This calls Context.getDrawable on every API level, unlike the support library, which
        // falls back to Resources.getDrawable below API 21.
        return context.getDrawable(id);
    }
}
