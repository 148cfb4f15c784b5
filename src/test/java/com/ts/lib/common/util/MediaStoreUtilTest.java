/*
 * Tests MediaStoreUtil against MediaProviderStub, registered afresh in setUp. Each test starts
 * with an empty table and row ids from 1. One test lowers SDK_INT to P to reach the legacy
 * public-folder branches, and tearDown raises it again. Helpers write private source files holding
 * BYTES, or shared files holding their own relative path with a chosen modification time.
 * assertDateUnits checks the units of a row's date columns.
 */
package com.ts.lib.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import media.MediaProviderStub;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilTest {
    /**
     * The 14 UTF-8 bytes written into every private source file; copies and the SIZE column are
     * checked against them.
     */
    private static final byte[] BYTES = "ts-media-bytes".getBytes(StandardCharsets.UTF_8);
    private Application context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // A new provider instance means a new in-memory table, so the first inserted row gets id
        // 1, as the first test expects.
        Robolectric.setupContentProvider(MediaProviderStub.class, "media");
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @After
    public void tearDown() {
        // Restores the static SDK_INT to VANILLA_ICE_CREAM (API 35) after the pre-Q test lowers it
        // to P.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }

    @Test
    public void insertNewFileCreatesPendingEntry() {
        Uri uri = MediaStoreUtil.insertNewFile(context, "audio/mpeg", "sub", "a.mp3");
        // The provider appends the new id to the insert URI, so this shows the external_primary
        // audio collection was used.
        assertEquals("content://media/external_primary/audio/media/1", uri.toString());
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The provider stores RELATIVE_PATH with a trailing separator, so Music plus sub reads
            // back as Music/sub/.
            assertEquals("Music/sub/", column(c, MediaStore.MediaColumns.RELATIVE_PATH));
            assertEquals("a.mp3", column(c, MediaStore.MediaColumns.DISPLAY_NAME));
            // The entry must still be pending. It is visible here only because the provider does
            // not hide pending rows from item-URI queries.
            assertEquals("1", column(c, MediaStore.MediaColumns.IS_PENDING));
        }
        assertDateUnits(uri);
    }

    @Test
    public void insertExistedSharedFileRegistersFile() throws IOException {
        File file = sharedFile(Environment.DIRECTORY_PICTURES + "/album/p.jpg", 1000);
        assertTrue(MediaStoreUtil.insertExistedSharedFile(context, "image/jpeg", file.getPath()));
        Uri uri = MediaStoreUtil.exist(context, "image/jpeg", "album", "p.jpg");
        // The DATA lies under the shared root, so the provider keeps it, and getVideoPath must
        // return the file's own path.
        assertEquals(file.getPath(), MediaStoreUtil.getVideoPath(context, uri));
        assertDateUnits(uri);
    }

    @Test
    public void getVideoPathReadsFileAndContentUris() throws IOException {
        assertEquals("/x/v.mp4", MediaStoreUtil.getVideoPath(context, Uri.parse("file:///x/v.mp4")));
        Uri uri = MediaStoreUtil.insertNewFile(context, "video/mp4", "clips", "v.mp4");
        // The expected DATA is the Movies folder plus clips/v.mp4, matching the RELATIVE_PATH and
        // display name given at insert.
        String expected = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/clips/v.mp4";
        assertEquals(expected, MediaStoreUtil.getVideoPath(context, uri));
    }

    @Test
    public void existFindsPublishedFileOnly() throws IOException {
        MediaStoreUtil.copyPrivateToSharedStorage(context, "text/plain", privateFile("d.txt").getPath(), "docs", "d.txt");
        assertNotNull(MediaStoreUtil.exist(context, "text/plain", "docs", "d.txt"));
        // A match needs both the subfolder and the name to agree; changing either one gives null.
        assertNull(MediaStoreUtil.exist(context, "text/plain", "docs", "other.txt"));
        assertNull(MediaStoreUtil.exist(context, "text/plain", "other", "d.txt"));
    }

    @Test
    public void triggerScanMediaStorePublishesPendingEntry() {
        Uri uri = MediaStoreUtil.insertNewFile(context, "image/png", "shots", "s.png");
        // The new row is still pending, and exist queries a collection, which hides pending rows.
        assertNull(MediaStoreUtil.exist(context, "image/png", "shots", "s.png"));
        // With a null path the pending flag is expected to clear, so exist then returns the same
        // URI.
        MediaStoreUtil.triggerScanMediaStore(context, uri, null);
        assertEquals(uri, MediaStoreUtil.exist(context, "image/png", "shots", "s.png"));
    }

    @Test
    public void getSharedExternalUriChoosesCollectionByMime() {
        // Each MIME prefix picks a collection on external_primary and a bare folder name, not an
        // absolute path; application/pdf falls back to Files and Documents.
        assertPair(MediaStore.Images.Media.getContentUri("external_primary"), "Pictures",
                MediaStoreUtil.getSharedExternalUri("image/jpeg"));
        assertPair(MediaStore.Audio.Media.getContentUri("external_primary"), "Music",
                MediaStoreUtil.getSharedExternalUri("audio/mpeg"));
        assertPair(MediaStore.Video.Media.getContentUri("external_primary"), "Movies",
                MediaStoreUtil.getSharedExternalUri("video/mp4"));
        assertPair(MediaStore.Files.getContentUri("external_primary"), "Documents",
                MediaStoreUtil.getSharedExternalUri("application/pdf"));
    }

    @Test
    public void getImageInsOpensAlbumImagesNewestFirst() throws IOException {
        // Modification times are 1,000,000, 2,000,000 and 3,000,000 ms. The newest file lies in
        // Other, so it shows that filtering is by folder and not only by order.
        File old = sharedFile("Pictures/Camera/old.jpg", 1_000_000);
        File recent = sharedFile("Pictures/Camera/new.jpg", 2_000_000);
        File elsewhere = sharedFile("Pictures/Other/x.jpg", 3_000_000);
        for (File f : new File[]{old, recent, elsewhere}) {
            MediaStoreUtil.insertExistedSharedFile(context, "image/jpeg", f.getPath());
        }
        List<InputStream> list = MediaStoreUtil.getImageIns(context, "Camera");
        // new.jpg (2,000,000 ms) must come before old.jpg (1,000,000 ms); each stream reads back
        // its own relative path.
        assertEquals(2, list.size());
        assertEquals("Pictures/Camera/new.jpg", read(list.get(0)));
        assertEquals("Pictures/Camera/old.jpg", read(list.get(1)));
    }

    @Test
    public void copyPrivateToSharedStorageCopiesBytes() throws IOException {
        // A null target name is expected to fall back to the source name, c.jpg.
        MediaStoreUtil.copyPrivateToSharedStorage(context, "image/jpeg", privateFile("c.jpg").getPath(), "copies", null);
        Uri uri = MediaStoreUtil.exist(context, "image/jpeg", "copies", "c.jpg");
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(BYTES, in.readAllBytes());
        }
    }

    @Test
    public void saveImgToSystemAlbumInsertsAndBroadcasts() throws IOException {
        assertTrue(MediaStoreUtil.saveImgToSystemAlbum(context, privateFile("i.jpg").getPath()));
        Intent intent = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, intent.getAction());
        try (Cursor c = resolver.query(intent.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("i.jpg", column(c, MediaStore.MediaColumns.DISPLAY_NAME));
            assertEquals("image/jpeg", column(c, MediaStore.MediaColumns.MIME_TYPE));
            // SIZE must equal the 14 bytes of BYTES, read back as text.
            assertEquals(String.valueOf(BYTES.length), column(c, MediaStore.MediaColumns.SIZE));
        }
        assertDateUnits(intent.getData());
    }

    @Test
    public void saveVideoToSystemAlbumCopiesBytes() throws IOException {
        assertTrue(MediaStoreUtil.saveVideoToSystemAlbum(context, privateFile("v.mp4").getPath()));
        Uri uri = shadowOf(context).getBroadcastIntents().get(0).getData();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/v.mp4",
                MediaStoreUtil.getVideoPath(context, uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(BYTES, in.readAllBytes());
        }
        assertDateUnits(uri);
    }

    @Test
    public void preQBranchesUseLegacyPublicFolders() throws IOException {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/old";
        Uri uri = MediaStoreUtil.insertNewFile(context, "image/jpeg", "old", "n.jpg");
        assertEquals(folder + "/n.jpg", MediaStoreUtil.getVideoPath(context, uri));
        assertEquals(uri, MediaStoreUtil.exist(context, "image/jpeg", "old", "n.jpg"));
        // A content URI that no registered provider answers is expected back as its own string.
        assertEquals("content://none/1", MediaStoreUtil.getVideoPath(context, Uri.parse("content://none/1")));

        // Writing the 14 bytes first lets the scan with an explicit path record a SIZE of 14.
        Files.write(new File(folder, "n.jpg").toPath(), BYTES);
        MediaStoreUtil.triggerScanMediaStore(context, uri, folder + "/n.jpg");
        assertEquals(uri, shadowOf(context).getBroadcastIntents().get(0).getData());
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(String.valueOf(BYTES.length), column(c, MediaStore.MediaColumns.SIZE));
        }

        MediaStoreUtil.copyPrivateToSharedStorage(context, "image/jpeg", privateFile("c.jpg").getPath(), "old", null);
        assertArrayEquals(BYTES, Files.readAllBytes(new File(folder, "c.jpg").toPath()));
        assertDateUnits(MediaStoreUtil.exist(context, "image/jpeg", "old", "c.jpg"));

        assertTrue(MediaStoreUtil.insertExistedSharedFile(context, "image/jpeg", sharedFile("Pictures/old/e.jpg", 1000).getPath()));
        assertDateUnits(MediaStoreUtil.exist(context, "image/jpeg", "old", "e.jpg"));
    }

    @Test
    public void errorPathsAndDefaultSubFolder() throws IOException {
        assertFalse(MediaStoreUtil.insertExistedSharedFile(context, "image/jpeg", "/no/such/file.jpg"));
        MediaStoreUtil.copyPrivateToSharedStorage(context, "image/jpeg", "/no/such/file.jpg", "sub", null);
        // The files collection sees the rows of every collection but hides pending ones, so 0
        // means nothing was published.
        try (Cursor c = resolver.query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }

        // An empty subfolder is expected to mean the package name.
        File file = sharedFile("Documents/" + context.getPackageName() + "/f.txt", 1000);
        MediaStoreUtil.insertExistedSharedFile(context, "text/plain", file.getPath());
        assertNotNull(MediaStoreUtil.exist(context, "text/plain", "", "f.txt"));
    }

    private File privateFile(String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), BYTES);
        return file;
    }

    /** 在共享存储（公共目录所在的目录）中写一个文件，内容为它的相对路径。 */
    private static File sharedFile(String relative, long modified) throws IOException {
        // The shared root is the parent of the Pictures folder, the same root the provider uses,
        // so these relative paths match RELATIVE_PATH values.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
        File file = new File(root, relative);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), relative.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(modified);
        return file;
    }

    private static String read(InputStream in) throws IOException {
        // The streams from getImageIns are left to the caller, so each is closed here after
        // reading.
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** DATE_TAKEN 为毫秒，DATE_ADDED 与 DATE_MODIFIED 为同一时刻的秒数。 */
    private void assertDateUnits(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Integer division gives whole seconds: a DATE_TAKEN of 1000 or of 1999 both require
            // DATE_ADDED and DATE_MODIFIED to be 1.
            long seconds = Long.parseLong(column(c, MediaStore.MediaColumns.DATE_TAKEN)) / 1000;
            assertEquals(String.valueOf(seconds), column(c, MediaStore.MediaColumns.DATE_ADDED));
            assertEquals(String.valueOf(seconds), column(c, MediaStore.MediaColumns.DATE_MODIFIED));
        }
    }

    private static String column(Cursor c, String name) {
        // getString returns numeric columns as text, which is why the asserts compare strings.
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    private static void assertPair(Uri uri, String root, Pair<Uri, String> pair) {
        assertEquals(uri, pair.first);
        assertEquals(root, pair.second);
    }
}
