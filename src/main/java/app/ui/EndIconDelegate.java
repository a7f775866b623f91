/*
 * Minimal end icon delegate whose only behaviour is in setUp, selected by kind.
 */
package app.ui;

import com.google.android.material.internal.CheckableImageButton;

import accessibility.IconAccessibility;

/**
 * 尾部图标代理；{@link #kind} 为 0 时在 setUp 中清除图标的长按监听。
 */
public final class EndIconDelegate extends BaseEndIconDelegate {

    /** 分发类型（switch case） */
    public final int kind;

    public EndIconDelegate(EndIconLayout endIconLayout, final int kind){
        super(endIconLayout);
        this.kind = kind;

    }

    @Override
    public void setUp() {
        switch (kind) {
            case 0 -> {
                EndIconLayout self = this.endLayout;
                {
                    // The long-click listener is cleared in three places (the layout's stored
                    // field, the button itself and IconAccessibility), so none of them keeps the
                    // old listener.
                    self.longClickListener = null;
                    CheckableImageButton button = self.endIconView;
                    button.setOnLongClickListener(null);
                    IconAccessibility.updateLongClick(button, null);
                }
            }
            // Any other kind leaves the icon untouched.
            default -> {
            }
        }
    }
}
