/*
 * Delivers a loaded drawable to an icon view only if that view's tag still equals the string this
 * callback was created with, so a view reused for another item keeps its newer image. The type
 * code picks how the target is read: three holder kinds expose their icon view, and any other code
 * treats the target as the view itself. A null drawable is shown as a fixed fallback resource
 * instead.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorvolia.app.SelectableAppViewHolder;
import com.lorvolia.app.util.IconCallback;

public final class TaggedImageTarget implements IconCallback {
    public final Object tag;
    public final Object target;
    public final int type;

    /**
     * Uses type 5, which falls to the default branch of applyDrawable, so the target here must be
     * an ImageView.
     */
    public TaggedImageTarget(Object target, String tag) {
        this.type = 5;
        this.target = target;
        this.tag = tag;
    }

    /**
     * Types 0, 1 and 2 select the holder kinds in applyDrawable; any other value needs an
     * ImageView target. The tag must be a String by the time applyDrawable runs, since it is cast
     * there.
     */
    public TaggedImageTarget(Object tag, Object target, int type) {
        this.type = type;
        this.tag = tag;
        this.target = target;
    }

    // Sets the drawable (or the fallback image) only if the view still carries this target's tag
    public void applyDrawable(Drawable drawable) {
        switch (this.type) {
            case 0:
                AppViewHolder appViewHolder = (AppViewHolder) this.target;
                if (((String) this.tag).equals(appViewHolder.appIcon.getTag())) {
                    ImageView imageView = appViewHolder.appIcon;
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                        return;
                    } else {
                        imageView.setImageResource(2131165414);
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                StatsHolder statsHolder = (StatsHolder) this.target;
                if (((String) this.tag).equals(statsHolder.iconView.getTag())) {
                    ImageView imageView2 = statsHolder.iconView;
                    if (drawable != null) {
                        imageView2.setImageDrawable(drawable);
                        return;
                    } else {
                        imageView2.setImageResource(2131165414);
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                SelectableAppViewHolder appViewHolder3 = (SelectableAppViewHolder) this.target;
                if (((String) this.tag).equals(appViewHolder3.iconView.getTag())) {
                    ImageView imageView3 = appViewHolder3.iconView;
                    if (drawable != null) {
                        imageView3.setImageDrawable(drawable);
                        return;
                    } else {
                        imageView3.setImageResource(2131165414);
                        return;
                    }
                } else {
                    return;
                }
            default:
                ImageView imageView4 = (ImageView) this.target;
                // Comparison calls equals on the stored string, so a view whose tag is null or now
                // names another item is left untouched.
                if (((String) this.tag).equals(imageView4.getTag())) {
                    if (drawable != null) {
                        imageView4.setImageDrawable(drawable);
                        return;
                    } else {
                        imageView4.setImageResource(2131165414);
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
