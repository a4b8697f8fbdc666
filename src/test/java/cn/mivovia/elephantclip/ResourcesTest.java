/*
 * Checks that the numeric resource ids written into the code still resolve in the resources
 * Robolectric loads. A literal id must resolve to an id-type resource, and each public field of
 * the three id holders must name the entry its int value points to.
 */
package cn.mivovia.elephantclip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void literalIdsInTheCodeKeepTheirResources() throws Exception {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // MineFragment switches on 2131231128 beside named ids.
        assertEquals("id", res.getResourceTypeName(2131231128));
        // The id holders name each resource by its number.
        for (Class<?> holder : new Class<?>[]{app.resource.ids.LayoutIds.class, app.resource.ids.StringIds.class,
                app.resource.ids.DrawableIds.class}) {
            for (java.lang.reflect.Field field : holder.getFields()) {
                // The holder's simple name is the assertion message, so a failure shows which
                // holder has a stale number. getInt(null) reads each field as a static value.
                assertEquals(holder.getSimpleName(), field.getName(), res.getResourceEntryName(field.getInt(null)));
            }
        }
    }
}
