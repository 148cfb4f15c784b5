/*
 * Registers, looks up and copies files in Android's shared media storage. Each call picks between
 * the scoped MediaStore API on Android 10 (Q) and later and a path-based route on older releases,
 * and hands some of the older work to the parent MediaStoreUtilV28. getSharedExternalUri maps a
 * MIME type to a collection URI and a public top-level folder, and most methods build their target
 * folder from that pair. On Q and later, a caller writes content through the URI from
 * insertNewFile and then calls triggerScanMediaStore to publish it. All methods are static and
 * share no state.
 */
package com.ts.lib.common.util;

import static android.os.Build.VERSION.SDK_INT;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ts.lib.common.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class MediaStoreUtil extends MediaStoreUtilV28 {
    /**
     * 在共享存储中创建一个新文件并返回其 URI。
     *
     * @param context    上下文对象
     * @param fileName   新文件名是什么？
     * @param mimeType   文件的 MIME 类型是什么？
     * @param subDirName 文件位置的子目录名称。 如果为 NULL，
     *                   则使用应用程序包的名称。
     * @return 如果创建了新文件，则为新文件的 URI，否则为 null。
     */
    public static Uri insertNewFile(Context context, String mimeType, String subDirName, String fileName) {
        // Starts null and is replaced either by the row URI from the Q insert or by the parent's
        // result, so null at the end means no row was created.
        Uri externalUri = null;
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            //noinspection UnusedAssignment
            Pair<Uri, String> pair = getSharedExternalUri(mimeType);
            // This collection URI is only the insert target; it is overwritten below by the URI of
            // the newly inserted row.
            externalUri = pair.first;
            String rootDir = pair.second;
            final ContentValues values = new ContentValues();
            // Seconds, because DATE_ADDED and DATE_MODIFIED are stored in seconds while DATE_TAKEN
            // is in milliseconds. For example, 5,432 ms gives date 5 and DATE_TAKEN 5000, so the
            // sub-second part is dropped.
            long date = System.currentTimeMillis() / 1000;
            // 标题
            values.put(MediaStore.MediaColumns.TITLE, fileName);
            // 文件名
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // 创建时间
            values.put(MediaStore.MediaColumns.DATE_TAKEN, date * 1000);
            values.put(MediaStore.MediaColumns.DATE_ADDED, date);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
            // A null or empty subdirectory falls back to the package name, so the folder is never
            // just the bare root.
            if (TextUtils.isEmpty(subDirName)) {
                subDirName = context.getPackageName();
            }
            // For example, "image/png" with subDirName "shots" gives RELATIVE_PATH
            // "Pictures/shots".
            String relativePath = rootDir + File.separator + subDirName;
            Log.d("TS/store", "save file--->" + relativePath + File.separator + fileName);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            // IS_PENDING 1 keeps the new entry hidden from other apps until triggerScanMediaStore
            // sets it back to 0 after the caller has written the data.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            externalUri = context.getContentResolver().insert(externalUri, values);
        } else {
            // Below Q, creation is handed to the parent with the same arguments, and its result
            // goes through the same null check and log.
            externalUri = MediaStoreUtilV28.insertNewFile(context, mimeType, subDirName, fileName);
        }
        if (externalUri == null) {
            Log.e("TS/store", "insert: error: uri == null");
        } else {
            Log.d("TS/store", "insert uri--->" + externalUri);
        }
        return externalUri;
    }

    /**
     * 将已存在的文件插入到 MediaStore 中。
     * 这个方法只能用来向 SharedStorage 中，添加已有文件的 Meta信息，
     * 并不会在 SharedStorage 中创建新的媒体文件，也不会拷贝媒体文件到 SharedStorage 中。
     *
     * @param context  上下文对象
     * @param mimeType 文件类型
     * @param oldPath  文件路径
     * @return 若插入成功，返回true，否则返回 false
     */
    public static boolean insertExistedSharedFile(Context context, String mimeType, String oldPath) {
        // Stays false when the file does not exist, so a missing file is reported as failure
        // without calling the resolver.
        boolean success = false;
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(oldPath);
            if (!file.exists()) {
                Logger.w("无法访问File-->" + oldPath);
            } else {
                long lastModified = file.lastModified();
                long date = lastModified / 1000;
                Pair<Uri, String> pair = getSharedExternalUri(mimeType);

                String rootDir = pair.second;

                // relativePath runs from the first occurrence of the root folder name in oldPath
                // up to, but not including, the last separator. For example,
                // "/storage/emulated/0/Pictures/a/b.jpg" with root "Pictures" gives "Pictures/a".
                // If either index is missing, relativePath stays null and is stored as null.
                StringBuilder builder = new StringBuilder(oldPath);
                int startIndex = builder.indexOf(rootDir);
                int endIndex = builder.lastIndexOf(File.separator);
                String relativePath = null;
                if (startIndex != -1 && endIndex != -1) {
                    relativePath = builder.substring(startIndex, endIndex);
                }
                Logger.d(oldPath + "--> RELATIVE_PATH -->" + relativePath);
                ContentValues values = new ContentValues();
                // insert
                values.put(MediaStore.Files.FileColumns.TITLE, file.getName());
                // 文件类型
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
                // DATE_TAKEN gets the raw millisecond modification time, while DATE_ADDED and
                // DATE_MODIFIED get it in seconds.
                values.put(MediaStore.Files.FileColumns.DATE_TAKEN, lastModified);
                values.put(MediaStore.Files.FileColumns.DATE_ADDED, date);
                //最后被修改过的时间戳
                values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, date);
                //前端展示的名称,相册中等等....
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath);
                // IS_PENDING 0 makes the row visible at once, since the content already exists on
                // disk.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                Uri uri = context.getContentResolver().insert(pair.first, values);
                // Success depends only on whether the resolver returned a row URI.
                success = uri != null;
            }
        } else {
            //Android Q 之前的版本，仍然用之前的方法插入
            File file = new File(oldPath);
            if (!file.exists()) {
                Logger.w("无法访问的File-->" + oldPath);
            } else {
                long lastModified = file.lastModified();
                long date = lastModified / 1000;
                // Only the title gets the "ts-" prefix; DISPLAY_NAME keeps the plain file name.
                String title = "ts-" + file.getName();

                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.TITLE, title);
                //前端展示的名称,相册中等等....
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Files.FileColumns.DATE_TAKEN, lastModified);
                values.put(MediaStore.Files.FileColumns.DATE_ADDED, date);
                //最后被修改过的时间戳
                values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, date);
                // 文件类型
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
                // Before Q the row points at the existing file through its absolute DATA path
                // instead of a relative folder, and SIZE is read from the file on disk.
                values.put(MediaStore.Files.FileColumns.DATA, oldPath);
                values.put(MediaStore.Files.FileColumns.SIZE, file.length());
                //相当于扫描这个文件
                Pair<Uri, String> pair = getLegacyExternalUri(mimeType);
                Uri uri = context.getContentResolver().insert(pair.first, values);
                // The scan broadcast carries the URI of the newly inserted row.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                success = uri != null;
            }
        }
        return success;
    }

    /**
     * Turns a URI into a filesystem path. On Q and later, file URIs return their path and every
     * other scheme goes to UriTool.getDataColumnV29. Before Q, content URIs are queried for the
     * DATA column. An empty cursor or any other scheme yields the URI string itself, and a null
     * scheme yields null.
     */
    public static String getVideoPath(Context context, Uri uri) {
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            } else {
                return UriTool.getDataColumnV29(context, uri, null, null);
            }
        } else {
            String scheme = uri.getScheme();
            String data = null;
            if (scheme != null) {
                if (scheme.equals("file")) {
                    data = uri.getPath();
                } else if (scheme.equals("content")) {
                    String[] filePathColumns = {MediaStore.Images.ImageColumns.DATA};
                    Cursor cursor = context.getContentResolver().query(uri, filePathColumns, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // A missing DATA column returns null after closing the cursor. This
                        // differs from an empty result, which falls back to the URI string.
                        if (columnIndex < 0) {
                            cursor.close();
                            return null;
                        }
                        data = cursor.getString(columnIndex);
                    } else {
                        data = uri.toString();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    data = uri.toString();
                }
            }
            return data;
        }
    }

    /**
     * 查询共享存储中是否已存在该文件。
     *
     * @param context  上下文
     * @param mime     文件类型
     * @param sub      文件位置的子目录名称。 如果为NULL，则使用应用程序包的名称。
     * @param fileName 文件名
     * @return 如果存在该文件，则为该文件的 URI，否则为 null。
     */
    public static Uri exist(Context context, String mime, String sub, String fileName) {
        // An empty sub falls back to the package name, matching insertNewFile, so files created
        // there without a subdirectory can be found.
        if (TextUtils.isEmpty(sub)) {
            sub = context.getPackageName();
        }

        if (SDK_INT >= Build.VERSION_CODES.Q) {
            String[] cols = new String[]{MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.MediaColumns.DATE_MODIFIED};
            Pair<Uri, String> pair = getSharedExternalUri(mime);
            StringBuilder builder = new StringBuilder();
            builder.append(MediaStore.MediaColumns.RELATIVE_PATH)
                    .append("=? AND ")
                    .append(MediaStore.MediaColumns.DISPLAY_NAME)
                    .append("=?");
            // MediaStore keeps RELATIVE_PATH with a trailing separator, so the argument adds one.
            // For example, image MIME and sub "shots" query "Pictures/shots/" with the exact
            // display name.
            String[] selectionArgs = {pair.second + File.separator + sub + File.separator, fileName};
            Uri uri = pair.first;
            String selection = builder.toString();
            Cursor cursor = context.getContentResolver().query(uri, cols, selection, selectionArgs, null);
            if (cursor != null) {
                // Only the first matching row is used; no sort order is given, so when several
                // rows match, which one is returned is up to the provider.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    // The result is the collection URI with the row id appended, for example
                    // ".../images/media/42".
                    Uri contentUri = ContentUris.withAppendedId(uri, id);
                    cursor.close();
                    return contentUri;
                }
                cursor.close();

            }
            return null;

        } else {
            // Before Q the absolute path is rebuilt from the legacy root and subdirectory, and the
            // lookup is done by the parent's existV28.
            Pair<Uri, String> pair = getLegacyExternalUri(mime);
            File dir = getLegacyDirectory(context, pair.second, sub);
            return MediaStoreUtilV28.existV28(context, mime, new File(dir, fileName).getAbsolutePath());
        }
    }

    /**
     * 触发媒体扫描
     */
    public static void triggerScanMediaStore(Context context, Uri uri, String path) {
        // Completes a write started by insertNewFile. Before Q, an empty path does nothing, and a
        // path that is not an existing regular file only logs a warning.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        if (SDK_INT < Build.VERSION_CODES.Q) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    // The size on disk is written to the row first, so the record matches the
                    // written content before the scan broadcast for the row URI is sent.
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    resolver.update(uri, values, null, null);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } else {
                    Logger.w("非有效的文件路径-->" + path);
                }
            }
        } else {
            // On Q and later the path is ignored; clearing IS_PENDING publishes the row that
            // insertNewFile created as pending.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
    }

    /**
     * Matches on the start of the MIME type: "image" gives the Images collection and Pictures,
     * "audio" gives Audio and Music, "video" gives Video and Movies, and anything else, such as
     * "application/pdf", gives the Files collection and Documents. Every collection is on the
     * primary external volume. Below Q the choice is delegated to getLegacyExternalUri.
     */
    public static Pair<Uri, String> getSharedExternalUri(String mimeType) {
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri;
            String rootDir;
            if (mimeType.startsWith("image")) {
                uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                rootDir = Environment.DIRECTORY_PICTURES;
            } else if (mimeType.startsWith("audio")) {
                uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                rootDir = Environment.DIRECTORY_MUSIC;
            } else if (mimeType.startsWith("video")) {
                uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                rootDir = Environment.DIRECTORY_MOVIES;
            } else {
                uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                rootDir = Environment.DIRECTORY_DOCUMENTS;
            }
            return Pair.create(uri, rootDir);
        } else {
            return getLegacyExternalUri(mimeType);
        }
    }

    /**
     * @param folderName 相册名
     */
    public static List<InputStream> getImageIns(Context context, String folderName) {
        // Opens one stream per image whose bucket display name equals folderName, newest
        // DATE_MODIFIED first. The caller receives the open streams and must close them.
        List<InputStream> list = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?";
        String[] selectionArgs = {folderName};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            // Each row's _ID is appended to the images content URI to build the URI that the
            // stream is opened from.
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            do {
                int imgId = cursor.getInt(idIndex);
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imgId));
                try {
                    InputStream ins = resolver.openInputStream(uri);
                    list.add(ins);
                } catch (FileNotFoundException e) {
                    // An image that cannot be opened is skipped after its trace is printed, so the
                    // list can be shorter than the number of matching rows.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 拷贝内部文件到SharedStorage
     * 1. 将Uri保存在SharedStorage中
     * 2. 将文件拷贝到SharedStorage指定的Uri中
     *
     * @param mimeType   文件类型
     * @param srcPath    内部文件的路径
     * @param subDirName 子目录名称：SubDirectory
     * @param fileName   文件名
     */
    public static void copyPrivateToSharedStorage(Context context, String mimeType, String srcPath, String subDirName, String fileName) {
        File srcFile = new File(srcPath);
        // An unreadable or missing source only logs and returns, so the caller gets no signal of
        // failure.
        if (!srcFile.canRead() || !srcFile.exists()) {
            Log.e("TS/store", "无法读取或者不存在的源文件--->" + srcPath);
            return;
        }
        // An empty fileName falls back to the source file's own name.
        String displayName = TextUtils.isEmpty(fileName) ? srcFile.getName() : fileName;
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            Pair<Uri, String> pair = getSharedExternalUri(mimeType);
            //准备ContentResolver
            final ContentValues values = new ContentValues();
            // 文件名
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.TITLE, displayName);
            // subDirName is used as given here; unlike insertNewFile, there is no package-name
            // fallback.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, pair.second + File.separator + subDirName);
            // IS_PENDING is 0 from the insert, so the entry is visible before the copy below has
            // finished.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = contentResolver.insert(pair.first, values);
            if (uri == null) {
                // On Q a failed insert throws IllegalArgumentException, whereas the legacy branch
                // below only logs and returns.
                throw new IllegalArgumentException("ContentResolver insert 返回null-->" + pair.first);
            }
            // try-with-resources closes the output stream. An IOException during the copy is
            // printed and swallowed, and the inserted row is kept.
            try (OutputStream os = contentResolver.openOutputStream(uri)) {
                if (SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and later java.nio Files.copy streams the source; otherwise the
                    // parent's copyFile does the copy.
                    Files.copy(Paths.get(srcPath), os);
                } else {
                    copyFile(srcPath, os);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            /*
             1、私有文件copy到共享目录
             */
            Pair<Uri, String> pair = getLegacyExternalUri(mimeType);
            String rootPath = pair.second;
            // Before Q the target is a real file in the public folder chosen by
            // getLegacyDirectory. DATA records its absolute path and SIZE the source length before
            // any bytes are written.
            File dir = getLegacyDirectory(context, rootPath, subDirName);
            File newFile = new File(dir, displayName);
            File oldFile = new File(srcPath);
            //1、获取文件的信息，先加入到多媒体数据库中
            long date = System.currentTimeMillis() / 1000;
            final ContentValues values = new ContentValues();
            // 文件名
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, date * 1000);
            values.put(MediaStore.MediaColumns.DATE_ADDED, date);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.SIZE, oldFile.length());
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = contentResolver.insert(pair.first, values);
            if (uri == null) {
                Log.e("TS/store", "ContentResolver insert 返回null-->" + pair.first);
                return;
            }
            try (OutputStream os = contentResolver.openOutputStream(uri)) {
                if (SDK_INT >= Build.VERSION_CODES.O) {
                    Files.copy(Paths.get(srcPath), os);
                } else {
                    copyFile(srcPath, os);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 生成 JPG 图像文件的 ContentValues。
     * @param imagePath 图片全路径名
     * @param time      当前时间毫秒数
     */
    public static ContentValues getImageContentValues(File imagePath, long time) {
        // Describes an existing file as a JPEG row whatever its content, with MIME "image/jpeg"
        // and orientation 0. time is in milliseconds and goes unchanged into DATE_TAKEN and
        // divided by 1000 into the others; for example, 1,234,567 gives 1234. SIZE comes from
        // File.length, which is 0 for a missing file.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, imagePath.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imagePath.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED,time / 1000);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, imagePath.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, imagePath.length());
        return values;
    }

    /**
     * @param path  图片的路径
     */
    public static boolean saveImgToSystemAlbum(Context context, String path) {
        // Registers an existing image in the external images collection, then broadcasts a scan
        // for the row URI. Any exception returns false; otherwise true is returned.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues newValues = getImageContentValues(new File(path), System.currentTimeMillis());
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);

            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 生成 视频文件的 ContentValues。
     * @param videoPath 视频全路径名
     * @param time  当前时间毫秒数
     */
    public static ContentValues getVideoContentValues(File videoPath, long time) {
        // The video counterpart of getImageContentValues, with MIME always "video/mp4" and the
        // same millisecond and second split of time.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoPath.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoPath.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED,time / 1000);
        values.put(MediaStore.Video.Media.DATA, videoPath.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, videoPath.length());
        return values;
    }

    /**
     * @param filePath  视频的路径
     */
    public static boolean saveVideoToSystemAlbum(Context context, String filePath){
        // Registers an existing video file in the external video collection and broadcasts a scan
        // for the row URI. Any exception returns false; otherwise true is returned.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues newValues = getVideoContentValues(new File(filePath), System.currentTimeMillis());
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newValues);
            // Only when both the device and the app's target SDK are Q or later are the file's
            // bytes copied into the new row. Otherwise the row has only its DATA path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                //targetSdkVersion>=29，需要处理  MediaStore 兼容问题
                try {
                    OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                    MediaStoreUtilV28.copyFile(filePath, outputStream);
                } catch (IOException e) {
                    // A copy failure is printed here and does not change the true result.
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
