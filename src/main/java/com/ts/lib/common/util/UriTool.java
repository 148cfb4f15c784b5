package com.ts.lib.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 相关的工具方法。
 */
public final class UriTool {
    private UriTool() {
    }

    /**
     * 查询 Uri 对应的 DATA 列（文件路径），适用于 Android Q 及以上。
     *
     * @param context       上下文对象
     * @param uri           要查询的 Uri
     * @param selection     查询条件，可为 null
     * @param selectionArgs 查询条件的参数，可为 null
     * @return 第一行的 DATA 列，没有时为 null
     */
    public static String getDataColumnV29(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // A null cursor or an empty result both give null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read, even when the selection matches several.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
