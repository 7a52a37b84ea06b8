package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.stubserver.ApiStubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The photo picker in MainActivity: albums from the media store, the grid, a tap into the editor. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /** The media store's image rows this test's phone holds: _id, _data, bucket id, bucket name, date. */
    static final List<Object[]> ROWS = new ArrayList<>();

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    /** The media store: answers every query with ROWS under the columns asked for. */
    public static class MediaRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(MediaScanner.imageProjection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A real PNG of the size in the app's files dir, as a row of the bucket. */
    static String photo(Application app, String name, String bucketId, String bucket) throws Exception {
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        ROWS.add(new Object[]{ROWS.size() + 1, file.getPath(), bucketId, bucket, 1000 - ROWS.size()});
        return file.getPath();
    }

    /** The list's row at the position, laid out first so that it exists. */
    static View row(RecyclerView list, int position) {
        AppHost.collectTexts(list, new ArrayList<>());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static SelectPhotoFragment openPicker(Application app) throws Exception {
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get();
        return main.galleryFragment;
    }

    @Test
    public void albumsFromMediaStoreFillGridAndTapOpensEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ROWS.clear();
        String first = photo(app, "a.png", "10", "Camera");
        photo(app, "b.png", "20", "Screenshots");
        String third = photo(app, "c.png", "10", "Camera");

        SelectPhotoFragment picker = openPicker(app);
        assertTrue("albums load", AppHost.runUntil(() -> picker.albumAdapter.items.size() == 3, 5000));
        // All photos first, then one album per bucket; the grid shows all, after the camera tile.
        List<String> names = new ArrayList<>();
        AppHost.collectTexts(picker.albumsRecycler, names);
        assertEquals("[" + app.getString(com.belribex.vapor.R.string.photoselect_allphoto) + ", 3, Camera, 2, Screenshots, 1]",
                names.toString());
        assertEquals(4, picker.photoAdapter.getItemCount());
        assertEquals(View.GONE, picker.permissionLayout.getVisibility());

        // The title opens the album panel; a tap on an album swaps the grid and closes the panel.
        assertEquals(View.GONE, picker.albumsLayout.getVisibility());
        picker.titleCenterLayout.performClick();
        assertEquals(View.VISIBLE, picker.albumsLayout.getVisibility());
        row(picker.albumsRecycler, 1).performClick();
        assertEquals(3, picker.photoAdapter.getItemCount());
        assertEquals("Camera ", picker.titleText.getText().toString());
        assertEquals(first, picker.photoAdapter.items.get(1).getPath());
        assertEquals(View.GONE, picker.albumsLayout.getVisibility());

        // A tap on a photo opens the editor with it.
        row(picker.photoRecycler, 2).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(CutpasteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(third, editor.getStringExtra("photoPath"));

        // The camera tile hides the picker over the camera.
        row(picker.photoRecycler, 0).performClick();
        assertTrue(picker.isHidden());
    }

    @Test
    public void withoutStorageTheHintAsksForItAndAGrantLoadsTheAlbums() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        ROWS.clear();
        photo(app, "a.png", "10", "Camera");
        SelectPhotoFragment picker = openPicker(app);
        MainActivity main = (MainActivity) picker.getActivity();
        // The first start's privacy reminder; agreeing checks the permissions.
        PrivacyDialog privacy = (PrivacyDialog) main.getSupportFragmentManager().findFragmentByTag("reminder");
        privacy.getDialog().findViewById(com.belribex.vapor.R.id.privacy_agree).performClick();
        assertEquals(View.VISIBLE, picker.permissionLayout.getVisibility());
        assertTrue(picker.albumAdapter.items.isEmpty());

        picker.openPermissionText.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        // The system's permission dialog paused the screen; it comes back with the albums.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(AppHost.runUntil(() -> picker.albumAdapter.items.size() == 2, 5000));
        assertEquals(View.GONE, picker.permissionLayout.getVisibility());
    }

    @Test
    public void pickerShowsServedBannerWhoseTapOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // The config the app fetches at start switches the picker banner on.
        LoliCamApplication.instance.loadConfig(app);
        assertTrue(AppHost.runUntil(() -> "true".equals(UserInfoStore.adPhotoBanner), 5000));
        ROWS.clear();

        SelectPhotoFragment picker = openPicker(app);
        assertTrue("banner shown", AppHost.runUntil(() -> picker.adCoverView.getVisibility() == View.VISIBLE, 5000));
        assertTrue(ApiStubServer.received.stream().anyMatch(r -> r.get("path").endsWith("/lolicam/getBanner.php")
                && app.getString(com.belribex.vapor.R.string.app_id).equals(r.get("appId"))));
        picker.adCoverView.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/web/ad5.html"));
    }
}
