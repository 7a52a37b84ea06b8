package com.belribex.lolicam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * AppUtils' chunk-file reader on the plain chunk files the app ships (assets a/ and b/), read the
 * way the filter list and the doodle panel read them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChunkFileTest {
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    @Test
    public void shippedFilterPackagesAndBrushListAreRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // The description chunk (100/1) and the lookup image it names (200/1).
        ParcelableRecord warm = FilterConfigParser.parseFilter(app, "a/filter_warm.wf");
        assertEquals("Warm", warm.title);
        assertEquals(0.8f, warm.progress, 0.0001f);
        assertEquals(1, warm.duration);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(warm.data, 4));
        assertEquals(204, warm.data.length);
        // A filter without a lookup image has no image data.
        ParcelableRecord dream = FilterConfigParser.parseFilter(app, "a/filter_dream.wf");
        assertEquals("Dream", dream.title);
        assertNull(dream.data);
        // The doodle panel's brush list.
        String brushes = new String(AppUtils.loadDecryptedAsset(app, "b/scrawlFile.wf"), "UTF-8");
        assertTrue(brushes, brushes.startsWith("[{\"brushId\": \"1\"") && brushes.trim().endsWith("]"));
    }

    @Test
    public void aPackageCutShortGivesAnEmptyFilterInsteadOfACrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        byte[] whole;
        try (InputStream in = app.getAssets().open("a/filter_warm.wf")) {
            whole = ShapeFactory.readBytes(in, false);
        }
        // Cut inside the description chunk: no chunk is complete.
        File cut = new File(app.getCacheDir(), "cut.wf");
        try (FileOutputStream out = new FileOutputStream(cut)) {
            out.write(whole, 0, 60);
        }
        assertNull(FilterConfigParser.parseFilter(app, cut.getAbsolutePath()).title);
        assertNull(AppUtils.loadDecryptedAsset(app, cut.getAbsolutePath()));
        assertNull("absent asset", AppUtils.loadDecryptedAsset(app, "b/none.wf"));
    }
}
