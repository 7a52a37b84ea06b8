/*
 * Writes recent stickers and templates through HistoryDbHelper and reads them back. The tests
 * check newest-first order, the caps of 60 stickers and 30 templates, that saving an id again
 * moves it to the front with its new data, and that deleting works. Each test clears
 * HistoryDbHelper.sInstance so getInstance builds a helper for that test's application. Saves are
 * spaced with nextMillisecond because their order follows the saved millisecond date.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The editor's recent stickers and templates (database "history"), as its panels write and read them. */
@RunWith(RobolectricTestRunner.class)
public class UsageHistoryTest {

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    /** The next write gets a later date than the last (dates are milliseconds). */
    static void nextMillisecond() {
        // Busy-waits until the clock moves on, so two saves in a row cannot get the same
        // millisecond and their order stays fixed.
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) {
            Thread.onSpinWait();
        }
    }

    static HistoryDbHelper db(Application app) {
        return HistoryDbHelper.getInstance(app);
    }

    @Test
    public void recentStickersNewestFirstKeepSixtyAndTakeAnyId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // Clearing the singleton makes db(app) build a helper for this test's application instead
        // of reusing one from an earlier test.
        HistoryDbHelper.sInstance = null;
        // 61 saves against a cap of 60: s0 is dropped, leaving s60 first and s1 last.
        for (int i = 0; i < 61; i++) {
            db(app).saveSticker("s" + i, "thumb" + i, "image" + i, "png");
            nextMillisecond();
        }
        List<AdListResponse.AdListItem> stickers = db(app).getStickers();
        assertEquals(60, stickers.size());
        assertEquals("s60", stickers.get(0).getId());
        assertEquals("s1", stickers.get(59).getId());

        // Using one again brings it to the front with its new data; an id with a quote is a value.
        db(app).saveSticker("s5", "thumb", "image", "gif");
        nextMillisecond();
        db(app).saveSticker("it's", "t", "i", "png");
        stickers = db(app).getStickers();
        assertEquals("it's", stickers.get(0).getId());
        assertEquals("s5", stickers.get(1).getId());
        assertEquals("gif", stickers.get(1).getFileType());
        // With the newest entry deleted, s5, which was saved just before it, is at the front
        // again.
        db(app).deleteSticker("it's");
        assertEquals("s5", db(app).getStickers().get(0).getId());
    }

    @Test
    public void recentTemplatesKeepThirty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        HistoryDbHelper.sInstance = null;
        // 31 saves against a cap of 30: t0 is dropped and t30 comes first.
        for (int i = 0; i < 31; i++) {
            ApiResponse.ResourceItem template = new ApiResponse.ResourceItem();
            template.setId("t" + i);
            template.setZipurl("zip" + i);
            template.setScale(0.75F);
            db(app).saveTemplate(template);
            nextMillisecond();
        }
        List<ApiResponse.ResourceItem> templates = db(app).getTemplates();
        assertEquals(30, templates.size());
        assertEquals("t30", templates.get(0).getId());
        assertEquals("zip30", templates.get(0).getZipurl());
        // A delta of 0 demands the exact float back; 0.75 has an exact binary value, so a stored
        // float or double returns it unchanged.
        assertEquals(0.75F, templates.get(0).getScale(), 0F);
        db(app).deleteTemplate("t30");
        assertEquals("t29", db(app).getTemplates().get(0).getId());
    }
}
