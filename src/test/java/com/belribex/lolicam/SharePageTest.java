package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;

import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** The editor's share page: share targets, the interstitial, and Save GIF of a saved video. */
@RunWith(RobolectricTestRunner.class)
public class SharePageTest {

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    /**
     * The editor on a real photo, as the picker opens it, once the photo is loaded. The editor's OpenGL thread dies here
     * (no EGL); posts to it are dropped as on a phone.
     */
    static CutpasteActivity openEditor(Application app) throws Exception {
        AppHost.afterApp(app);
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        File photo = new File(app.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent intent = new Intent(app, CutpasteActivity.class).putExtra("photoPath", photo.getPath());
        CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        AppHost.runUntil(() -> editor.canvasFragment.recorderController != null, 5000);
        return editor;
    }

    /** The editor showing the share page of the saved file at path. */
    static ShareFragment openSharePage(Application app, String path) throws Exception {
        CutpasteActivity editor = openEditor(app);
        editor.showSharePage(path);
        return editor.shareFragment;
    }

    @After
    public void looperChecksBack() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    @Test
    public void sharePageOffersFivePlatformsAndShowsServedInterstitial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config the app fetches at start switches the interstitial on.
        LoliCamApplication.instance.loadConfig(app);
        assertTrue(AppHost.runUntil(() -> "true".equals(UserInfoStore.adInterstitial), 5000));
        ShareFragment page = openSharePage(app, new File(app.getFilesDir(), "saved.jpg").getPath());

        assertEquals(View.INVISIBLE, page.saveGifLayout.getVisibility());
        GridView grid = page.shareGrid;
        assertEquals(5, grid.getAdapter().getCount());
        // QQ: there is no share client here, so the share SDK answers with an error.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.all_rl).performClick();
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        assertEquals("QQ" + app.getString(R.string.sharephoto_msg_fail), ShadowToast.getTextOfLatestToast());

        assertTrue("interstitial shown", AppHost.runUntil(() -> page.adCover.getVisibility() == View.VISIBLE, 5000));
        assertTrue(ApiStubServer.received.stream().anyMatch(r -> r.get("path").endsWith("/lolicam/getInterstitial.php")));
        page.adCover.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/web/ad4.html"));

        // Home closes the editor.
        page.getView().findViewById(R.id.share_home_rl).performClick();
        assertTrue(page.getActivity().isFinishing());
    }

    /** A frame as the editor's video export leaves it: raw pixels in gifImg/<index>_<w>_<h>.raw. */
    static void frame(Application app, int index, Bitmap bitmap) {
        File frames = new File(AppStorage.getStorageDir(app), "gifImg");
        frames.mkdirs();
        String name = index + "_" + bitmap.getWidth() + "_" + bitmap.getHeight() + ".raw";
        new VideoEncoder().saveBitmap(new File(frames, name).getPath(), bitmap);
    }

    /** Taps Save GIF, waits for the saved message, and answers the frames of the newest GIF. */
    static List<BufferedImage> saveGif(Application app, ShareFragment page) throws Exception {
        ShadowToast.reset();
        page.saveGifLayout.performClick();
        assertTrue("saved", AppHost.runUntil(() -> app.getString(R.string.gif_saved).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(page.progressDialog.isShowing());
        assertFalse("frames removed", new File(AppStorage.getStorageDir(app), "gifImg").exists());
        File[] saved = AppStorage.getSaveDir(app).listFiles((d, n) -> n.endsWith(".gif"));
        Arrays.sort(saved, Comparator.comparing(f -> Long.parseLong(f.getName().replace(".gif", ""))));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        List<BufferedImage> images = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(saved[saved.length - 1])) {
            reader.setInput(in);
            for (int i = 0; i < reader.getNumImages(true); i++) {
                images.add(reader.read(i));
            }
        }
        return images;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void saveGifWritesTheRecordedFramesInOrderAsOneGif() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoliCamApplication.instance.loadConfig(app);
        assertTrue(AppHost.runUntil(() -> "true".equals(UserInfoStore.adInterstitial), 5000));
        ShareFragment page = openSharePage(app, new File(app.getFilesDir(), "saved.mp4").getPath());
        assertEquals(View.VISIBLE, page.saveGifLayout.getVisibility());
        // On a 360x640 dp phone with the interstitial up, Save GIF, the picture, the share targets
        // and the ad each keep their own place.
        assertTrue(AppHost.runUntil(() -> page.adCover.isShown() && !page.getView().isLayoutRequested(), 5000));
        View[] views = {page.saveGifLayout, page.picContainer, page.contentText, page.shareGrid, page.adCover};
        Rect[] boxes = new Rect[views.length];
        for (int i = 0; i < views.length; i++) {
            boxes[i] = box(views[i]);
            for (int j = 0; j < i; j++) {
                assertFalse(i + " covers " + j, Rect.intersects(boxes[i], boxes[j]));
            }
        }
        // Three frames of one colour each, written out of order.
        int[] colours = {0xffff0000, 0xff00ff00, 0xffffff00};
        for (int i : new int[]{2, 0, 1}) {
            Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            frame(app, i, bitmap);
        }
        List<BufferedImage> gif = saveGif(app, page);
        assertEquals(3, gif.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(16, gif.get(i).getWidth());
            assertEquals(12, gif.get(i).getHeight());
            assertEquals("frame " + i, colours[i] & 0xf8f8f8, gif.get(i).getRGB(5, 5) & 0xf8f8f8);
        }

        // Full-size noisy frames: more than 256 colours and a full LZW table; each pixel keeps
        // close to its colour.
        Random random = new Random(7);
        int[][] pixels = new int[2][240 * 180];
        for (int i = 0; i < 2; i++) {
            for (int p = 0; p < pixels[i].length; p++) {
                pixels[i][p] = 0xff000000 | random.nextInt(0x1000000);
            }
            Bitmap bitmap = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels[i], 0, 240, 0, 0, 240, 180);
            frame(app, i, bitmap);
        }
        gif = saveGif(app, page);
        assertEquals(2, gif.size());
        for (int i = 0; i < 2; i++) {
            long error = 0;
            for (int p = 0; p < pixels[i].length; p++) {
                int a = pixels[i][p];
                int b = gif.get(i).getRGB(p % 240, p / 240);
                for (int shift = 0; shift < 24; shift += 8) {
                    error += Math.abs((a >> shift & 0xff) - (b >> shift & 0xff));
                }
            }
            assertTrue("mean error " + error / (3 * pixels[i].length), error / (3 * pixels[i].length) < 48);
        }
    }

    /** The frame of the view in window coordinates. */
    static Rect box(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void savedVideoPlaysInALoopOnThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String video = new File(app.getFilesDir(), "saved.mp4").getPath();
        // The host's media player knows this file: a 3 s clip with a 4:3 first frame.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShareFragment page = openSharePage(app, video);
        assertEquals(View.VISIBLE, page.playIcon.getVisibility());
        // The player surface lies on the still frame, and PLAY on its centre.
        assertTrue(AppHost.runUntil(() -> !page.getView().isLayoutRequested(), 5000));
        Rect picture = box(page.picContainer);
        Rect surface = box(page.videoTexture);
        assertEquals(163 * 2, surface.width());
        assertTrue(surface + " on " + picture, picture.contains(surface) && surface.height() < picture.height());
        assertEquals(picture.centerY(), surface.centerY(), 1);
        assertEquals(picture.centerY(), box(page.playIcon).centerY(), 1);
        page.playIcon.performClick();
        assertTrue("playing", AppHost.runUntil(() -> page.videoPlayer.state == VideoPlayer.PlayerState.STARTED, 3000));
        assertEquals(VideoPlayer.PlayMode.ALL_REPEAT, page.videoPlayer.playMode);
        assertEquals(DataSource.toDataSource(video), shadowOf(page.videoPlayer.mediaPlayer).getDataSource());

        // Leaving the page stops it.
        page.getView().findViewById(R.id.share_cancel_rl).performClick();
        assertTrue(page.isHidden());
        assertTrue(page.videoPlayer.state != VideoPlayer.PlayerState.STARTED);
        // The next save shows the page again.
        ((CutpasteActivity) page.getActivity()).showSharePage(video);
        assertFalse(page.isHidden());
    }
}
