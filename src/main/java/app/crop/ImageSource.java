/*
 * The two image origins a user can pick; PickImageAction branches on ordinal, where 0 is CAMERA
 * and 1 is GALLERY.
 */
package app.crop;

public enum ImageSource {
    CAMERA,
    GALLERY
}
