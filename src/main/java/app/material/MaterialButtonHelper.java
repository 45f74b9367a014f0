/*
 * Builds and adjusts a MaterialButton's background from the settings stored in its fields: insets,
 * stroke, tints, ripple colour, shape and elevation. updateBackground assembles a RippleDrawable
 * whose content is an InsetDrawable around a two-layer stack: a transparent surface-stroke shape
 * under the main tinted shape, plus a third shape used as the ripple mask. The getters walk that
 * exact nesting and return null until updateBackground has run. setShapeAppearance and
 * updateColors change the existing layers in place, while updateInsets rebuilds the whole
 * background unless backgroundOverwritten is set.
 */
package app.material;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import androidx.core.graphics.drawable.DrawableCompat;

public final class MaterialButtonHelper {
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public int strokeWidth;
    public int cornerRadius;
    public PorterDuff.Mode backgroundTintMode;
    public ColorStateList backgroundTint;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public MaterialShapeDrawable rippleMask;
    public boolean useTransparentStroke;
    public RippleDrawable rippleDrawable;
    public int elevation;
    public boolean shouldDrawSurfaceColorStroke = false;
    public boolean backgroundOverwritten = false;
    public boolean toggleCheckedStateOnClick = false;
    public boolean useMaterialThemeColors = true;
    public final MaterialButton button;
    public ShapeAppearanceModel shapeAppearanceModel;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeAppearanceModel = shapeAppearanceModel;
    }

    /**
     * With more than two ripple layers the inner shape is taken from index 2, otherwise from index
     * 1. In the ripple built by updateBackground, the content is at index 0 and the mask at index
     * 1, so this returns the mask.
     */
    public final Shapeable getInnerShape() {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 1) {
            return this.rippleDrawable.getNumberOfLayers() > 2 ? (Shapeable) this.rippleDrawable.getDrawable(2) : (Shapeable) this.rippleDrawable.getDrawable(1);
        }
        return null;
    }

    // The surface layer sits at index 0 of the inset layer stack, the main shape at index 1.
    public final MaterialShapeDrawable getShapeDrawable(boolean surfaceLayer) {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        // Unwraps ripple layer 0 as the InsetDrawable and then its LayerDrawable. If the
        // background was built any other way, these casts throw ClassCastException.
        return (MaterialShapeDrawable) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surfaceLayer ? 1 : 0);
    }

    /**
     * Stores the model for later rebuilds and pushes it to the main, surface and inner layers that
     * already exist, so the outline and the ripple mask keep the same shape.
     */
    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        MaterialShapeDrawable shapeDrawable = getShapeDrawable(false);
        if (shapeDrawable != null) {
            shapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
        }
        MaterialShapeDrawable shapeDrawable2 = getShapeDrawable(true);
        if (shapeDrawable2 != null) {
            shapeDrawable2.setShapeAppearanceModel(shapeAppearanceModel);
        }
        Shapeable innerShape = getInnerShape();
        if (innerShape != null) {
            innerShape.setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    public final void updateInsets(int newInsetTop, int newInsetBottom) {
        MaterialButton materialButton = this.button;
        int paddingStart = materialButton.getPaddingStart();
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = materialButton.getPaddingEnd();
        int paddingBottom = materialButton.getPaddingBottom();
        // The old insets are kept because the padding below is shifted by the difference between
        // the new and old values.
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        // The new insets are stored before updateBackground, which reads them when it builds the
        // InsetDrawable.
        this.insetTop = newInsetTop;
        if (!this.backgroundOverwritten) {
            updateBackground();
        }
        // Padding was read before the background changed and is shifted by the change in inset.
        // For example, a top padding of 20 with the inset going from 6 to 10 becomes 24, so the
        // content keeps its place against the background.
        materialButton.setPaddingRelative(paddingStart, (paddingTop + newInsetTop) - oldInsetTop, paddingEnd, (paddingBottom + newInsetBottom) - oldInsetBottom);
    }

    /**
     * Rebuilds the whole drawable tree from the current fields, replaces rippleMask and
     * rippleDrawable, and installs the result as the button's background.
     */
    public final void updateBackground() {
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(this.shapeAppearanceModel);
        MaterialButton materialButton = this.button;
        materialShapeDrawable.initializeElevationOverlay(materialButton.getContext());
        // The main shape takes the background tint list, and the tint mode only when one is set.
        DrawableCompat.setTintList(materialShapeDrawable, this.backgroundTint);
        PorterDuff.Mode mode = this.backgroundTintMode;
        if (mode != null) {
            DrawableCompat.setTintMode(materialShapeDrawable, mode);
        }
        materialShapeDrawable.setStrokeWidth(this.strokeWidth);
        materialShapeDrawable.invalidateSelf();
        materialShapeDrawable.setStrokeColor(this.strokeColor);
        MaterialShapeDrawable materialShapeDrawable2 = new MaterialShapeDrawable(this.shapeAppearanceModel);
        // The surface layer has a transparent fill and only a stroke. That stroke is colorSurface
        // when shouldDrawSurfaceColorStroke is set and fully transparent otherwise.
        materialShapeDrawable2.setTint(0);
        int themeColor = this.shouldDrawSurfaceColorStroke ? MaterialColors.getColor(materialButton, R.attr.colorSurface) : 0;
        materialShapeDrawable2.setStrokeWidth(this.strokeWidth);
        materialShapeDrawable2.invalidateSelf();
        materialShapeDrawable2.setStrokeColor(ColorStateList.valueOf(themeColor));
        MaterialShapeDrawable materialShapeDrawable3 = new MaterialShapeDrawable(this.shapeAppearanceModel);
        // The mask shares the shape model, so the ripple is clipped to the button's outline.
        this.rippleMask = materialShapeDrawable3;
        DrawableCompat.setTint(materialShapeDrawable3, -1);
        ColorStateList sanitizedRippleColor = RippleUtils.sanitizeRippleDrawableColor(this.rippleColor);
        // The surface layer comes first so it is drawn under the main shape. getShapeDrawable
        // relies on this index order.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{materialShapeDrawable2, materialShapeDrawable});
        int left = this.insetLeft;
        int top = this.insetTop;
        int right = this.insetRight;
        int bottom = this.insetBottom;
        // The inset drawable shrinks the painted background by the four insets while the button's
        // bounds stay the same.
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, left, top, right, bottom);
        RippleDrawable ripple = new RippleDrawable(sanitizedRippleColor, insetDrawable, this.rippleMask);
        this.rippleDrawable = ripple;
        // MaterialButton's setInternalBackground is package-private. setBackground sets the same
        // ripple, and the button then treats its own background as overwritten.
        materialButton.setBackground(ripple);
        // Elevation and the button's current drawable state are applied after installation, to the
        // main shape that was just built.
        MaterialShapeDrawable shapeDrawable = getShapeDrawable(false);
        if (shapeDrawable != null) {
            shapeDrawable.setElevation(this.elevation);
            shapeDrawable.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Reapplies the stroke width and colours to the existing layers without a rebuild. It does
     * nothing before updateBackground has run, and the surface layer is changed only when the main
     * layer exists.
     */
    public final void updateColors() {
        int surfaceColor = 0;
        MaterialShapeDrawable shapeDrawable = getShapeDrawable(false);
        MaterialShapeDrawable shapeDrawable2 = getShapeDrawable(true);
        if (shapeDrawable != null) {
            shapeDrawable.setStrokeWidth(this.strokeWidth);
            shapeDrawable.invalidateSelf();
            shapeDrawable.setStrokeColor(this.strokeColor);
            if (shapeDrawable2 != null) {
                // The surface stroke stays transparent (0) unless shouldDrawSurfaceColorStroke is
                // set, which matches what updateBackground does.
                if (this.shouldDrawSurfaceColorStroke) {
                    surfaceColor = MaterialColors.getColor(this.button, R.attr.colorSurface);
                }
                shapeDrawable2.setStrokeWidth(this.strokeWidth);
                shapeDrawable2.invalidateSelf();
                shapeDrawable2.setStrokeColor(ColorStateList.valueOf(surfaceColor));
            }
        }
    }
}
