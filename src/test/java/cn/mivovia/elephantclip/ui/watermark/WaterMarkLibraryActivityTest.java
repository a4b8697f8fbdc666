/*
 * Starts the watermark library screen on its own after Phone.server(), then checks its visible
 * text and its back button.
 */
package cn.mivovia.elephantclip.ui.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.mivovia.elephantclip.R;
import host.Phone;

/** The watermark library, which nothing in the app starts: the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class WaterMarkLibraryActivityTest {

    @Test
    public void opensUnderItsTitleAndGoesBack() {
        Phone.server();
        WaterMarkLibraryActivity library = Phone.start(WaterMarkLibraryActivity.class, null);

        // All visible texts are joined with "|", so the title must be the only visible text; any
        // other visible text breaks the equality.
        assertEquals(library.getString(R.string.water_mark), String.join("|", Phone.visibleTexts(library)));
        library.findViewById(R.id.actionbar_back).performClick();
        assertTrue(library.isFinishing());
    }
}
