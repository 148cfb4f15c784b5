/*
 * Handles media entries before Android Q, where each entry is a real file in a public folder and
 * its MediaStore row points at it by absolute path. The MIME prefix picks both the collection and
 * the public folder. That folder, a subfolder (the package name by default) and the file name make
 * the path that insertNewFile stores in DATA and existV28 matches exactly. copyFile streams a
 * file's bytes into any output stream and closes that stream.
 */
package com.ts.lib.common.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android Q 之前（API 28 及以下）的 MediaStore 操作：文件直接位于公共目录，通过 DATA 列定位。
 */
public class MediaStoreUtilV28 {
    /**
     * 根据 MIME 类型返回旧版的 MediaStore 集合 URI 与公共目录的绝对路径。
     *
     * @param mimeType 文件类型
     * @return first 为集合 URI，second 为公共目录的绝对路径（rootPath）
     */
    public static Pair<Uri, String> getLegacyExternalUri(String mimeType) {
        Uri uri;
        String rootDir;
        // Only the prefix is checked: image/png gives Images and Pictures, while text/plain falls
        // through to the external Files collection and Documents. mimeType must not be null.
        if (mimeType.startsWith("image")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            rootDir = Environment.DIRECTORY_PICTURES;
        } else if (mimeType.startsWith("audio")) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            rootDir = Environment.DIRECTORY_MUSIC;
        } else if (mimeType.startsWith("video")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            rootDir = Environment.DIRECTORY_MOVIES;
        } else {
            uri = MediaStore.Files.getContentUri("external");
            rootDir = Environment.DIRECTORY_DOCUMENTS;
        }
        // The public folder path is returned without being created; getLegacyDirectory creates the
        // subfolder.
        return Pair.create(uri, Environment.getExternalStoragePublicDirectory(rootDir).getAbsolutePath());
    }

    /**
     * 返回公共目录下的子目录，不存在时创建。
     *
     * @param context    上下文对象
     * @param rootPath   公共目录的绝对路径
     * @param subDirName 子目录名称。 如果为空，则使用应用程序包的名称。
     */
    public static File getLegacyDirectory(Context context, String rootPath, String subDirName) {
        if (TextUtils.isEmpty(subDirName)) {
            subDirName = context.getPackageName();
        }
        File dir = new File(rootPath, subDirName);
        // A failed mkdirs is only logged and the directory is still returned, so the failure shows
        // up only when the file is later written.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("TS/store", "无法创建目录--->" + dir);
        }
        return dir;
    }

    /**
     * 在公共目录中登记一个新文件并返回其 URI（Android Q 之前）。
     *
     * @param context    上下文对象
     * @param mimeType   文件的 MIME 类型
     * @param subDirName 子目录名称。 如果为空，则使用应用程序包的名称。
     * @param fileName   新文件名
     * @return 新文件的 URI，失败时为 null
     */
    public static Uri insertNewFile(Context context, String mimeType, String subDirName, String fileName) {
        Pair<Uri, String> pair = getLegacyExternalUri(mimeType);
        // Only the path is built here; no file is created on disk.
        File file = new File(getLegacyDirectory(context, pair.second, subDirName), fileName);
        // DATE_ADDED and DATE_MODIFIED hold seconds, so the milliseconds are divided by 1000:
        // 12,345 ms gives 12.
        long date = System.currentTimeMillis() / 1000;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, date);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        Log.d("TS/store", "save file--->" + file);
        // insert may give null, which is handed straight back to the caller.
        return context.getContentResolver().insert(pair.first, values);
    }

    /**
     * 按文件路径查询 MediaStore 中是否已有该文件（Android Q 之前）。
     *
     * @param context 上下文
     * @param mime    文件类型
     * @param path    文件的绝对路径
     * @return 如果存在该文件，则为该文件的 URI，否则为 null。
     */
    public static Uri existV28(Context context, String mime, String path) {
        // The collection depends on the MIME type, so a lookup must use the same type the file was
        // inserted with.
        Uri uri = getLegacyExternalUri(mime).first;
        String[] cols = {MediaStore.MediaColumns._ID};
        // This is an exact string match, so the path must be in the same absolute form that
        // insertNewFile stored.
        String selection = MediaStore.MediaColumns.DATA + "=?";
        try (Cursor cursor = context.getContentResolver().query(uri, cols, selection, new String[]{path}, null)) {
            // A null cursor or an empty result gives null; if several rows match, only the first
            // is used.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                return ContentUris.withAppendedId(uri, id);
            }
        }
        return null;
    }

    /**
     * 将文件内容写入输出流，写完后关闭输出流。
     *
     * @param srcPath 源文件路径
     * @param os      目标输出流
     */
    public static void copyFile(String srcPath, OutputStream os) throws IOException {
        // Because os is a resource here, it is closed after the copy, even on error. If the source
        // cannot be opened, the exception comes first and os is left open.
        try (InputStream is = new FileInputStream(srcPath); OutputStream out = os) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
