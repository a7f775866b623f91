/* Stand-in for MPAndroidChart (not served by the registries here): a plain class with the members the app calls, keeping what it is given. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mTextSize = 10f;

    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public float getTextSize() { return mTextSize; }
    /**
     * Stored raw here. The library clamps it to 6–24 dp and converts it to pixels.
     */
    public void setTextSize(float size) { mTextSize = size; }
}
