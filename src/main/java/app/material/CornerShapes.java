/*
 * Immutable holder of four corner sizes, one for each corner, with a shared zero-size corner
 * constant.
 */
package app.material;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;

public final class CornerShapes {
    public static final AbsoluteCornerSize ZERO_CORNER = new AbsoluteCornerSize(0.0f);
    public final CornerSize topLeft;
    public final CornerSize topRight;
    public final CornerSize bottomRight;
    public final CornerSize bottomLeft;

    /**
     * The parameter order differs from the field order (bottomLeft comes second), so callers must
     * pass the corners in this order.
     */
    public CornerShapes(CornerSize topLeft, CornerSize bottomLeft, CornerSize topRight, CornerSize bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }
}
