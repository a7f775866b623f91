/*
 * Holds the source Uri and crop options handed to the crop contract, and gives the pair value
 * equality over both fields.
 */
package app.crop;

import android.net.Uri;

import runtime.Intrinsics;

public final class CropImageContractOptions {

    public final CropOptions cropImageOptions;

    public final Uri uri;

    public CropImageContractOptions(Uri uri, CropOptions cropOptions) {
        this.uri = uri;
        this.cropImageOptions = cropOptions;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CropImageContractOptions)) {
            return false;
        }
        CropImageContractOptions other = (CropImageContractOptions) obj;
        if (!Intrinsics.areEqual((Object) this.uri, (Object) other.uri) || !Intrinsics.areEqual((Object) this.cropImageOptions, (Object) other.cropImageOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Uri uri = this.uri;
        // A null uri counts as 0, while cropImageOptions is dereferenced directly and so must be
        // non-null. The uri hash is multiplied by 31 before the options hash is added, so swapping
        // the two hashes changes the result.
        return this.cropImageOptions.hashCode() + ((uri == null ? 0 : uri.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "CropImageContractOptions(uri=" + this.uri + ", cropImageOptions=" + this.cropImageOptions + ")";
    }
}
