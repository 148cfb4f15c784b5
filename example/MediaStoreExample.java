/*
 * Registers MediaProviderStub as the media provider, then copies the file named by the file
 * property into shared storage under subfolder example. It finds the copy again by MIME type,
 * subfolder and name, and prints its URI and path. Finally it counts the entry's bytes by reading
 * back the content URI.
 */
import android.content.Context;
import android.net.Uri;

import com.ts.lib.common.util.MediaStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

import media.MediaProviderStub;

/**
 * 示例：像应用一样使用 MediaStoreUtil，把一个私有文件拷贝到共享存储，再找到它、读回它。
 * 运行：mvn -B test -Dtest=MediaStoreExample -Dfile=PATH -Dmime=TYPE
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreExample {
    @Test
    public void run() throws Exception {
        // 应用的部分：Robolectric 下没有媒体提供者，注册 stubs/ 中的替身
        Robolectric.setupContentProvider(MediaProviderStub.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        // The file property must be set: with a null path, new File(null) throws
        // NullPointerException.
        String path = System.getProperty("file");
        String mime = System.getProperty("mime", "application/octet-stream");
        String name = new File(path).getName();

        MediaStoreUtil.copyPrivateToSharedStorage(context, mime, path, "example", name);
        Uri uri = MediaStoreUtil.exist(context, mime, "example", name);
        System.out.println("uri: " + uri);
        System.out.println("path: " + MediaStoreUtil.getVideoPath(context, uri));
        long count = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            // read returns -1 only at the end, so count sums the bytes actually read.
            for (int n; (n = in.read(buffer)) != -1; ) {
                count += n;
            }
        }
        System.out.println("bytes: " + count);
    }
}
