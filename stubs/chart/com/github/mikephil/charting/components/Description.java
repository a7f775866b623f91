/* Stand-in for MPAndroidChart (not served by the registries here): a plain class with the members the app calls, keeping what it is given. */
package com.github.mikephil.charting.components;

/**
 * Holds no label text here, unlike the library's Description.
 */
public class Description extends ComponentBase {
}
