/*
 * Callback for a bounds result: a rectangle with its corner points, or an error flag.
 */
package com.peldatec.chinascanandtranslate.customview.bounds;

import android.graphics.Point;
import android.graphics.Rect;

public interface BoundsViewInterface {
    void onBounds(Rect bounds, Point[] cornerPoints);
    void onBoundsError(boolean isOutOfBounds);
}
