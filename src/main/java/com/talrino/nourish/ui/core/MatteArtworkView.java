/*
 * Paints a rounded background in stages: a tone-dependent field color, then an optional bitmap
 * anchored to the end side and faded toward the start by a gradient mask, then four faint ribbon
 * curves. The tone and the first bitmap come from the same attribute array that ChapterHeaderView
 * reads. setImageDrawable and setImageBitmap replace the bitmap and request a redraw. In
 * right-to-left layouts everything drawn after the fill is mirrored, and the one Paint is reset
 * and reconfigured for each stage.
 */
package com.talrino.nourish.ui.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.nourish.aiconnect.ToneColors;

import app.listeners.AttrIds;

/** Painted matte field with a generated ribbon motif. */
public class MatteArtworkView extends View {
    /**
     * Read from attribute index 1, defaulting to 0; it selects the field and stroke colors and
     * tilts the end point of each ribbon.
     */
    public final int tone;
    public final Paint artworkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * May be null; onDraw skips the bitmap stage when it is null or recycled.
     */
    public Bitmap artwork;

    public MatteArtworkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AttrIds.attrIds);
        tone = typedArray.getInt(1, 0);
        int artworkId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        if (artworkId != 0) {
            // Decode at half size to keep the bitmap's memory small.
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            // Each dimension is halved, so a 1200x800 resource decodes to 600x400, a quarter of
            // the pixels.
            options.inSampleSize = 2;
            artwork = android.graphics.BitmapFactory.decodeResource(getResources(), artworkId, options);
        }
        // The view is decorative, so accessibility services skip it.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void setImageDrawable(Drawable drawable) {
        // Any drawable that is not a BitmapDrawable clears the artwork, because null is passed on.
        Bitmap bitmap = drawable instanceof BitmapDrawable
                ? ((BitmapDrawable) drawable).getBitmap() : null;
        setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap) {
        artwork = bitmap;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Nothing is drawn before the view has a size, so no empty clip path is built.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Corner radius of 16 dp.
        float radius = getResources().getDisplayMetrics().density * 16f;
        Path clip = new Path();
        clip.addRoundRect(
                new android.graphics.RectF(0, 0, width, height),
                radius, radius, Path.Direction.CW);
        // This saved count lets the final restore undo both the clip and the RTL mirror in one
        // step.
        int clipSave = canvas.save();
        canvas.clipPath(clip);

        // Fill the clipped area with the tone's field color.
        canvas.drawColor(ToneColors.fieldColor(
                getContext(), tone));
        // Flipping around the vertical axis moves the right-anchored bitmap to the left edge and
        // mirrors the ribbons.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            canvas.translate(width, 0);
            canvas.scale(-1f, 1f);
        }
        if (artwork != null && !artwork.isRecycled()) {
            // The offscreen layer confines the DST_IN mask to the bitmap, so the field color
            // beneath is untouched.
            int layer = canvas.saveLayer(0, 0, width, height, null);
            // Cover scale: the bitmap fills at least 76% of the width and the full height. For a
            // 400x160 view and a 300x100 bitmap, max(304/300, 160/100) = 1.6, giving 480x160
            // placed from x = -80 to 400.
            float scale = Math.max((width - width * 0.24f) / artwork.getWidth(),
                    height / artwork.getHeight());
            float renderedWidth = artwork.getWidth() * scale;
            float renderedHeight = artwork.getHeight() * scale;
            android.graphics.RectF target = new android.graphics.RectF(
                    width - renderedWidth,
                    (height - renderedHeight) / 2f,
                    width,
                    (height + renderedHeight) / 2f);
            artworkPaint.reset();
            artworkPaint.setFilterBitmap(true);
            canvas.drawBitmap(artwork, null, target, artworkPaint);
            // Mask alpha is 0 from the start edge to 24% of the width (CLAMP) and stays 0 through
            // the first fifth of the gradient span, then rises to opaque at the end edge; DST_IN
            // keeps bitmap pixels only in proportion to that alpha.
            artworkPaint.setShader(new android.graphics.LinearGradient(
                    width * 0.24f, 0, width, 0,
                    new int[]{0x00000000, 0x00000000, 0x30FFFFFF, 0xB0FFFFFF, 0xFFFFFFFF},
                    new float[]{0f, 0.20f, 0.50f, 0.80f, 1f},
                    android.graphics.Shader.TileMode.CLAMP));
            artworkPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                    android.graphics.PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, width, height, artworkPaint);
            // Clearing the mode and shader before the reset below keeps them out of the ribbon
            // stage.
            artworkPaint.setXfermode(null);
            artworkPaint.setShader(null);
            canvas.restoreToCount(layer);
        }

        artworkPaint.reset();
        artworkPaint.setAntiAlias(true);
        artworkPaint.setStyle(Paint.Style.STROKE);
        artworkPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        artworkPaint.setColor(ToneColors.strokeColor(
                getContext(), tone));
        // Alpha 35 of 255 overrides the stroke color's own alpha, keeping the 1 dp ribbons faint.
        artworkPaint.setAlpha(35);

        // Four ribbon curves; the end height of each depends on the tone.
        for (int i = 0; i < 4; i++) {
            android.graphics.Path ribbon = new android.graphics.Path();
            // Baselines fall at 64%, 73%, 82% and 91% of the height. Each curve runs from 10%
            // before the start edge to 10% past the end edge, and its end rises 2.5% of the height
            // per tone step; tone 2 ends 15% of the height above its start.
            float y = height * (0.64f + i * 0.09f);
            ribbon.moveTo(-width * 0.10f, y);
            ribbon.cubicTo(width * 0.20f, y - height * 0.35f,
                    width * 0.55f, y + height * 0.30f,
                    width * 1.10f, y - height * (0.10f + tone * 0.025f));
            canvas.drawPath(ribbon, artworkPaint);
        }
        // Resetting before restoring the canvas leaves no paint state for the next frame.
        artworkPaint.reset();
        canvas.restoreToCount(clipSave);
    }
}
