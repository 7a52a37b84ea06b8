/*
 * Collects drawables and gives each a level equal to its insertion position, then builds a
 * LevelListDrawable from them and sets it on an ImageView. After three additions, levels 0, 1 and
 * 2 select them through setLevel on the result.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class LevelDrawableBuilder {

    public List<Integer> levelMins = new ArrayList<>();
    public List<Integer> levelMaxs = new ArrayList<>();
    public List<Drawable> drawables = new ArrayList<>();

    public LevelDrawableBuilder() {
    }

    public LevelDrawableBuilder addDrawable(Context context, int drawable) {
        Drawable item = context.getResources().getDrawable(drawable);
        drawables.add(item);
        // The level is the size before adding, so the first drawable gets 0; min equals max, so
        // each range covers one level.
        int level = levelMins.size();
        levelMins.add(level);
        levelMaxs.add(level);
        return this;
    }

    public LevelListDrawable applyTo(ImageView imageView) {
        LevelListDrawable levelListDrawable = new LevelListDrawable();
        int numDrawables = drawables.size();
        for (int i = 0; i < numDrawables; i++) {
            levelListDrawable.addLevel(levelMins.get(i), levelMaxs.get(i), drawables.get(i));
        }
        imageView.setImageDrawable(levelListDrawable);
        return levelListDrawable;
    }
}
