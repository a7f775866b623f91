/*
 * Constant state holding the shape model and cutout rectangle for CutoutDrawable; newDrawable
 * builds a drawable and hands it this state.
 */
package app.ui;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import shapes.ShapeDrawableState;
import shapes.ShapeModel;

/** @see CutoutDrawable */
public final class CutoutShapeState extends ShapeDrawableState {

    public final RectF cutoutBounds;

    public CutoutShapeState(final ShapeModel shapeModel, final RectF cutoutBounds) {
        super(shapeModel);
        this.cutoutBounds = cutoutBounds;
    }

    public CutoutShapeState(final CutoutShapeState other) {
        super(other);
        // The copy refers to the same RectF as other; it does not create a new one.
        this.cutoutBounds = other.cutoutBounds;
    }

    @Override
    public final Drawable newDrawable() {
        CutoutDrawable cutoutDrawable = new CutoutDrawable(this);
        // The CutoutDrawable constructor does not set state, so it is assigned here before any
        // draw.
        cutoutDrawable.state = this;
        cutoutDrawable.invalidateSelf();
        return cutoutDrawable;
    }
}
