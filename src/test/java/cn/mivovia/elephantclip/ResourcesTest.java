package cn.mivovia.elephantclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void worksTabLayoutHoldsTheViewsItsFragmentLooksUp() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(com.calnolor.thirdpart.R.layout.fragment_works, null);
        assertTrue(root.findViewById(R.id.magic_indicator) instanceof MagicIndicator);
        assertTrue(root.findViewById(R.id.viewpager) instanceof ViewPager);
        assertTrue(root.findViewById(R.id.tab_fragment_delete_layout) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.tab_fragment_delete) instanceof ImageView);
    }

    @Test
    public void literalIdsInTheCodeKeepTheirResources() throws Exception {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // MineFragment switches on 2131231128 beside named ids.
        assertEquals("id", res.getResourceTypeName(2131231128));
        // The id holders name each resource by its number.
        for (Class<?> holder : new Class<?>[]{app.resource.ids.LayoutIds.class, app.resource.ids.StringIds.class,
                app.resource.ids.DrawableIds.class}) {
            for (java.lang.reflect.Field field : holder.getFields()) {
                assertEquals(holder.getSimpleName(), field.getName(), res.getResourceEntryName(field.getInt(null)));
            }
        }
    }
}
