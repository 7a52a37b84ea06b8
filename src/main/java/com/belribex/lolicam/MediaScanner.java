/*
 * Queries the MediaStore for external images through a support-library loader, groups the rows
 * into one album per bucket plus an all-images album, and hands the list to a listener. loadAlbums
 * starts the loader with MediaLoaderCallbacks. Its onCreateLoader builds an ImageCursorLoader from
 * queryParams, and its onLoadFinished builds the albums from the returned cursor.
 * copyImageToAppDir copies a file into AppStorage's save directory and, like scanFile, ends in
 * broadcastMediaScan, which asks the media scanner to scan that file.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner {

    public interface OnAlbumsLoadedListener {
        public void onAlbumsLoaded(List<Album> albums);
    }

    /**
     * Holder for the query parts; selectionArgs fill the ? placeholders in selection in order.
     */
    public static class QueryParams {
        public String[] projection;
        public String sortOrder;
        public String selection;
        public String[] selectionArgs;
        public QueryParams(String[] projection, String sortOrder, String selection, String[] selectionArgs) {
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
        }
    }

    public static class ImageCursorLoader extends CursorLoader {

        public ImageCursorLoader(Context context, QueryParams queryParams) {
            super(context);
            // A null argument selects the defaults: the imageProjection columns, newest first by
            // date_added, limited to four image MIME types.
            if (queryParams == null) {
                queryParams = new QueryParams(imageProjection, "date_added DESC", "mime_type=? or mime_type=? or mime_type=? or mime_type=?", new String[]{"image/jpg", "image/jpeg", "image/png", "image/webp"});
            }
            this.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            this.setProjection(queryParams.projection);
            this.setSortOrder(queryParams.sortOrder);
            this.setSelection(queryParams.selection);
            this.setSelectionArgs(queryParams.selectionArgs);
        }
    }

    public static class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        public Context context;
        public OnAlbumsLoadedListener listener;
        /**
         * Left null by the constructor; unless it is assigned before the loader is created,
         * ImageCursorLoader falls back to its defaults.
         */
        public QueryParams queryParams;
        public MediaLoaderCallbacks(Context context, OnAlbumsLoadedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new ImageCursorLoader(context, queryParams);
        }

        public void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor) data;
            if (cursor != null) {
                List<Album> albumList = new ArrayList();
                Album allImagesAlbum = new Album();
                allImagesAlbum.setName("All Image");
                allImagesAlbum.setId("ALL");
                // Rewinds to before the first row so the loop visits every row even if this cursor
                // was read before.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String bucketId = cursor.getString(cursor.getColumnIndexOrThrow("bucket_id"));
                    String bucketName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    Album album = new Album();
                    album.setId(bucketId);
                    album.setName(bucketName);
                    // Whether a row joins an existing entry depends on Album.equals for the id and
                    // name set above; a first-seen bucket takes this row's path as cover and its
                    // date_added, which under the default newest-first order is its newest image.
                    if (!albumList.contains(album)) {
                        album.setCoverPath(path);
                        album.addPhoto(_id, path);
                        album.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow("date_added")));
                        albumList.add(album);
                    } else {
                        albumList.get(albumList.indexOf(album)).addPhoto(_id, path);
                    }
                    // Every row also goes into the all-images album, so it holds one entry per
                    // cursor row.
                    allImagesAlbum.addPhoto(_id, path);
                }
                if (allImagesAlbum.getPhotoPaths().size() > 0) {
                    // The cover is the first photo added, which comes from the cursor's first row.
                    allImagesAlbum.setCoverPath(allImagesAlbum.getPhotoPaths().get(0));
                }
                albumList.add(0, allImagesAlbum); // 添加全部图片
                List<Album> albums = new ArrayList<>();
                for (Album a : albumList) {
                    if (a.getPhotoPaths() != null && !a.getPhotoPaths().isEmpty()) {
                        if (TextUtils.isEmpty(a.getName())) {
                            albums.add(a);
                        } else if (TextUtils.isEmpty(a.getId())) {
                            // This changes the listed albums themselves, so a named album with no bucket id
                            // reaches the listener with the name's hashCode as its id.
                            a.setId("" + a.getName().hashCode());
                        }
                    } else {
                        albums.add(a);
                    }
                }
                // The listener receives albumList with the all-images album at index 0 and buckets
                // in first-seen order; nothing is delivered when the cursor is null.
                if (this.listener != null) {
                    this.listener.onAlbumsLoaded(albumList);
                }
            }
        }

        /**
         * Albums keep only copied ids and paths, not the cursor, so nothing is released on reset.
         */
        public void onLoaderReset(Loader loader) { }
    }

    /**
     * onLoadFinished reads these columns by name; a custom projection lacking _id, _data,
     * bucket_id, bucket_display_name or date_added makes getColumnIndexOrThrow throw.
     */
    public static String[] imageProjection = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    public static void loadAlbums(FragmentActivity activity, OnAlbumsLoadedListener listener) {
        // Uses loader id 0 with no arguments; initLoader reuses an existing loader with that id in
        // this activity instead of starting a new one.
        activity.getSupportLoaderManager().initLoader(0, null, new MediaScanner.MediaLoaderCallbacks(activity, listener));
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     */
    public static void copyImageToAppDir(Context context, String oldPath) {
        // A null, empty or missing source returns without copying or broadcasting.
        if (oldPath == null || "".equals(oldPath) || !(new File(oldPath).exists())) {
            return;
        }
        String filename = new File(oldPath).getName();
        if ("".equals(oldPath) || !(new File(oldPath).exists())) {
            return;
        }
        // The destination keeps the source file name, so an existing file of that name in the save
        // directory is overwritten.
        String newPath = AppStorage.getSaveDir(context) + "/" + filename;
        try {
            File oldfile = new File(oldPath);
            File newfile = new File(newPath);
            if (!newfile.exists()) {
                // 创建文件
                newfile.createNewFile();
            }
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                // Nested finally blocks close the output and then the input even when a read or
                // write throws.
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        // Copies in chunks of up to 1444 bytes, writing only the count each read
                        // returned.
                        byte[] buffer = new byte[1444];
                        int length;
                        while ((length = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, length);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, and the method still falls through to the
            // broadcast below.
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
        broadcastMediaScan(context, new File(newPath));
    }

    public static void broadcastMediaScan(Context context, File file) {
        // Requests a scan of one file through a broadcast carrying its file URI.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * 扫描文件，该文件才会立即显示在相册中
     */
    public static void scanFile(Context context, String filepath) {
        // Only null is rejected; any other path is broadcast whether or not the file exists.
        if (filepath == null)
            return;
        broadcastMediaScan(context, new File(filepath));
    }
}
