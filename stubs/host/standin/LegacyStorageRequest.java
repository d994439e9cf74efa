// Host adjustment, not app code: Robolectric's DownloadManager.Request shadow refuses any folder
// but the standard ones on SDK 29+, whatever the app targets. A device gives an app that targets
// 28 or less legacy storage and takes any public folder; this shadow does the same.
package standin;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 29) {
            return super.setDestinationInExternalPublicDir(dirType, subPath);
        }
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        // A failed mkdirs is ignored here, unlike the platform method, which throws
        // IllegalStateException when the folder can't be made.
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        return request;
    }
}
