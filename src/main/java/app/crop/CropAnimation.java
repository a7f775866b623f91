/*
 * Animates an image view and its crop overlay together from one state to another. Callers fill the
 * public start and end arrays and rectangles before the animation runs, because this class only
 * reads them. On each frame applyTransformation derives an in-between crop rectangle, eight point
 * values and a nine-value image matrix from those pairs with Utils.lerp. It pushes the results to
 * the overlay and the image view and invalidates both. The class is its own listener, so when the
 * animation ends it clears the image view's animation.
 */
package app.crop;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.canhub.cropper.CropOverlayView;

import common.Utils;
import runtime.Intrinsics;

public final class CropAnimation extends Animation implements Animation.AnimationListener {
    /**
     * Nine values in the layout that Matrix.setValues expects; startMatrix holds the first frame's
     * values and endMatrix the last frame's.
     */
    public final float[] startMatrix = new float[9];
    public final float[] endMatrix = new float[9];
    public final ImageView imageView;
    public final CropOverlayView cropOverlayView;
    public final float[] startPoints = new float[8];
    public final float[] endPoints = new float[8];
    public final RectF startRect = new RectF();
    public final RectF endRect = new RectF();

    public CropAnimation(ImageView imageView, CropOverlayView cropOverlayView) {
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        Intrinsics.checkNotNullParameter(cropOverlayView, "cropOverlayView");
        this.imageView = imageView;
        this.cropOverlayView = cropOverlayView;
        // The animation runs for 300 ms, keeps its last frame once it finishes, eases in and out,
        // and reports to itself so onAnimationEnd can run.
        setDuration(300);
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        Intrinsics.checkNotNullParameter(transformation, "t");
        // A new RectF and new arrays are built on every frame, so the start and end fields are
        // never changed and the same object can be run again.
        RectF rectF = new RectF();
        RectF rectF2 = this.startRect;
        float f4 = rectF2.left;
        RectF rectF3 = this.endRect;
        // Each edge is passed to Utils.lerp as the end value, the start value, interpolatedTime
        // and the start value again; the point and matrix loops below follow the same pattern.
        rectF.left = Utils.lerp(rectF3.left, f4, interpolatedTime, f4);
        rectF.top = Utils.lerp(rectF3.top, rectF2.top, interpolatedTime, rectF2.top);
        rectF.right = Utils.lerp(rectF3.right, rectF2.right, interpolatedTime, rectF2.right);
        rectF.bottom = Utils.lerp(rectF3.bottom, rectF2.bottom, interpolatedTime, rectF2.bottom);
        float[] fArr = new float[8];
        for (int i2 = 0; i2 < 8; i2++) {
            float f5 = this.startPoints[i2];
            fArr[i2] = Utils.lerp(this.endPoints[i2], f5, interpolatedTime, f5);
        }
        this.cropOverlayView.setCropWindowRect(rectF);
        CropOverlayView cropOverlayView2 = this.cropOverlayView;
        ImageView imageView2 = this.imageView;
        cropOverlayView2.i(fArr, imageView2.getWidth(), imageView2.getHeight());
        this.cropOverlayView.invalidate();
        float[] fArr2 = new float[9];
        for (int i3 = 0; i3 < 9; i3++) {
            float f6 = this.startMatrix[i3];
            fArr2[i3] = Utils.lerp(this.endMatrix[i3], f6, interpolatedTime, f6);
        }
        // The blended values are written into the image view's own image matrix, and invalidate
        // makes the view redraw with them.
        this.imageView.getImageMatrix().setValues(fArr2);
        this.imageView.invalidate();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        // The overlay rectangle and image matrix were set on the views directly on each frame, so
        // they keep their last values after the animation is cleared.
        this.imageView.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }
}
