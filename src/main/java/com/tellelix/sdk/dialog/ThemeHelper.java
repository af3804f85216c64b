/*
 * Builds pixel sizes and rounded, bordered or press-aware backgrounds for dialog views, and
 * reaches named drawables and strings through a ResourceManager. The static helpers need only a
 * Context. An instance binds one Context and the ResourceManager taken for it at construction, so
 * its dp, getDrawable and getString calls all resolve against that same Context.
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.tellelix.common.ResourceManager;

public class ThemeHelper {

    private final Context context;

    private final ResourceManager resourceManager;

    public ThemeHelper(Context context) {
        this.context = context;
        resourceManager = ResourceManager.getInstance(context);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast, which truncates. At density
     * 2.75, 10 dp gives 27.5 + 0.5 = 28.0, which becomes 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static GradientDrawable createRoundDrawable(int color, float radius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(color);
        bg.setCornerRadius(radius);
        return bg;
    }

    /**
     * Only the border width is taken in dp and converted; radius is applied as given, in pixels.
     */
    public static GradientDrawable createStrokedDrawable(Context context, int color, int border,
        int width, float radius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(color);
        bg.setCornerRadius(radius);
        bg.setStroke(dpToPx(context, width), border);
        return bg;
    }

    /**
     * A StateListDrawable uses the first state set that matches, and the empty set matches every
     * state. The fallback must therefore be added after the pressed entry, or the pressed
     * background would never show.
     */
    public static StateListDrawable createStateDrawable(Drawable background, Drawable fallback) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, background);
        drawable.addState(new int[] {}, fallback);
        return drawable;
    }

    public final int dp(float dp) {
        return dpToPx(context, dp);
    }

    public Context getContext() {
        return context;
    }

    public final Drawable getDrawable(String name) {
        return resourceManager.getDrawable(name);
    }

    public final Drawable getDrawable(String name, int width, int height) {
        return resourceManager.getDrawable(name, width, height);
    }

    public final String getString(String name) {
        return resourceManager.getString(name);
    }

}
