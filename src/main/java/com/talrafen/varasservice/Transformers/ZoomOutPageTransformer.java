package com.talrafen.varasservice.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they move away from the centre, and are drawn toward it so the gap
 * left by the shrinking stays small. Pages further than one page away are hidden.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float SMALLEST_SCALE = 0.85f;
    private static final float FAINTEST_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.abs(position);
        if (distance > 1) {
            page.setAlpha(0);
            return;
        }
        // 1 at the centre, 0 one page away
        float closeness = 1 - distance;
        float scale = SMALLEST_SCALE + (1 - SMALLEST_SCALE) * closeness;
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Shrinking about the page centre leaves a margin on each side; move the page by that
        // margin toward the shown one.
        float margin = page.getWidth() * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? margin : -margin);
        page.setAlpha(FAINTEST_ALPHA + (1 - FAINTEST_ALPHA) * closeness);
    }
}
