/*
 * Checks that the numeric shader ids held in FilterShaderIds equal the generated R.raw ids and
 * resolve to raw resources of the same names.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import com.belribex.vapor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shader ids that the code holds as numbers name the raw resources that the build makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    @Test
    public void filterShaderIdsNameTheirRawResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Equality with R.raw fails if the build renumbers resources while the held numbers stay
        // the same.
        assertEquals(R.raw.aberration, FilterShaderIds.aberration);
        assertEquals(R.raw.yblur, FilterShaderIds.yblur);
        // getResourceName gives package, type and entry; getResourceEntryName gives the entry
        // alone.
        assertEquals("com.belribex.vapor:raw/aberration", res.getResourceName(FilterShaderIds.aberration));
        assertEquals("yblur", res.getResourceEntryName(FilterShaderIds.yblur));
    }
}
