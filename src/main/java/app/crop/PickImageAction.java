package app.crop;

import android.net.Uri;

import com.canhub.cropper.CropImageActivity;

import java.io.File;

import base.Unit;
import functions.Function1;
import runtime.BoundReference;
import runtime.Intrinsics;

public final class PickImageAction extends BoundReference implements Function1 {
    public PickImageAction(int i, Object obj, Class cls, String str, String str2) {
        super(i, obj, cls, str, str2);
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            ImageSource imageSource = (ImageSource) obj;
            Intrinsics.checkNotNullParameter(imageSource, "p0");
            CropImageActivity activity = (CropImageActivity) receiver;
            activity.getClass();
            int ordinal = imageSource.ordinal();
            // The enum has only ordinals 0 and 1, so these two branches cover every ImageSource.
            if (ordinal != 0) {
                if (ordinal == 1) {
                    activity.F.a("image/*");
                }
            } else {
                File file = File.createTempFile("tmp_image_file", ".png", activity.getCacheDir());
                file.createNewFile();
                // The file is marked for deletion when the JVM exits normally, so it lasts only as
                // long as the process.
                file.deleteOnExit();
                Uri uri = activity.E_3 = CropHelper.getCropImageUri(activity, file);
                activity.G.a(uri);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
