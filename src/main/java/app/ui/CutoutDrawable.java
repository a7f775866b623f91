/*
 * Draws a shape with a rectangle clipped out of it. The rectangle lives in a CutoutShapeState that
 * must be assigned to state before drawing or setting bounds, as CutoutShapeState.newDrawable
 * does.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import shapes.ShapeDrawable;
import shapes.ShapeDrawableState;

/**
 * A ShapeDrawable that can draw with a transparent cutout area: the bounds in
 * {@link CutoutShapeState#cutoutBounds} are clipped out while drawing.
 */
public final class CutoutDrawable extends ShapeDrawable {

    public static final int defaultFlag = 0;

    public CutoutShapeState state;

    public CutoutDrawable(final ShapeDrawableState shapeDrawableState) {
        super(shapeDrawableState);
    }

    @Override
    public final void drawCutout(Canvas canvas) {
        // An empty RectF (left >= right or top >= bottom, e.g. 0,0,0,10) means no cutout, so
        // drawing skips the save and the clip.
        if (state.cutoutBounds.isEmpty()) {
            super.drawCutout(canvas);
            return;
        }
        // save and restore bracket clipOutRect so the clip does not carry into later drawing on
        // the same canvas.
        canvas.save();
        canvas.clipOutRect(state.cutoutBounds);
        super.drawCutout(canvas);
        canvas.restore();
    }

    public final void setCutoutBounds(final float left, final float top, final float right, final float bottom) {
        RectF cutoutBounds = state.cutoutBounds;
        // Bounds equal to the current ones return early, so no redundant invalidate is requested.
        if (left == cutoutBounds.left && top == cutoutBounds.top && right == cutoutBounds.right && bottom == cutoutBounds.bottom) {
            return;
        }
        cutoutBounds.set(left, top, right, bottom);
        invalidateSelf();
    }

    @Override
    public final Drawable mutate() {
        // The drawable gets its own state object, but that state refers to the same RectF as the
        // previous one.
        state = new CutoutShapeState(state);
        return this;
    }
}
