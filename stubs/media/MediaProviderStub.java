/*
 * Answers the media URIs used by the tests and the example from one in-memory SQLite table. Each
 * row is tagged with the collection named by the URI's second path segment. Only insert, query,
 * update and openFile do real work here.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 替身（stand-in）：代替设备上的媒体提供者（authority 为 "media" 的 MediaStore），
 * Robolectric 没有它。只在测试与示例中通过
 * {@code Robolectric.setupContentProvider(MediaProviderStub.class, "media")} 注册。
 * 所有集合共用一张内存 SQLite 表，文件是公共目录下的真实文件；
 * 卷 external 与 external_primary 视为同一个。
 */
public class MediaProviderStub extends ContentProvider {
    private static final String TABLE = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " _display_name TEXT, mime_type TEXT, datetaken INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, relative_path TEXT, is_pending INTEGER DEFAULT 0, _data TEXT,"
                + " _size INTEGER, orientation INTEGER, bucket_display_name TEXT, collection TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        ContentValues values = new ContentValues(initial);
        String collection = uri.getPathSegments().get(1);
        // 共享存储的根：公共目录（Pictures 等）所在的目录；Robolectric 中它不是 getExternalStorageDirectory()
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParent() + File.separator;
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null && data.startsWith(root)) {
            if (relativePath == null) {
                relativePath = new File(data).getParent().substring(root.length());
            }
        } else {
            if (relativePath == null) {
                relativePath = defaultFolder(collection);
            }
            data = root + withSlash(relativePath) + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        }
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, withSlash(relativePath));
        values.put(MediaStore.MediaColumns.DATA, data);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, new File(data).getParentFile().getName());
        values.put("collection", collection);
        long id = db.insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        if (!isItem(uri)) {
            where += " AND " + MediaStore.MediaColumns.IS_PENDING + "=0";
        }
        return db.query(TABLE, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.update(TABLE, values, where, args.toArray(new String[0]));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("没有该行--->" + uri);
            }
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always gives null in this stub; the platform media provider reports the MIME type of its
        // media URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows in this stub, while the platform media provider
        // removes matching entries.
        return 0;
    }

    /**
     * Uri 所在集合（file 看到全部）、Uri 末尾的 id 与调用方条件合成的 WHERE 子句。
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder("1");
        String collection = uri.getPathSegments().get(1);
        if (!"file".equals(collection)) {
            where.append(" AND collection=?");
            args.add(collection);
        }
        if (isItem(uri)) {
            where.append(" AND _id=?");
            args.add(uri.getLastPathSegment());
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND (").append(selection).append(')');
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where.toString();
    }

    private static boolean isItem(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    private static String withSlash(String relativePath) {
        return relativePath.endsWith(File.separator) ? relativePath : relativePath + File.separator;
    }

    private static String defaultFolder(String collection) {
        switch (collection) {
            case "images":
                return Environment.DIRECTORY_PICTURES;
            case "audio":
                return Environment.DIRECTORY_MUSIC;
            case "video":
                return Environment.DIRECTORY_MOVIES;
            default:
                return Environment.DIRECTORY_DOCUMENTS;
        }
    }
}
