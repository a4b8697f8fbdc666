package com.calnolor.wheat.wdui.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loading animation: its animator moves the dots round the circle, one after another. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void dotsCircleOneAfterAnother() {
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        // 700 of 3500 ms, eased in: the animator is at 51 of 540 degrees. The first dot has gone
        // 51 degrees, the second (starting at 30) 21, the third (starting at 60) not yet.
        view.animator.setCurrentPlayTime(700);

        // The radius is 150 and angles run clockwise from the top: x = 150·sin, y = −150·cos. At
        // 51 degrees that is about (116.6, −94.4), and at 0 degrees it is (0, −150).
        assertEquals(150 * Math.sin(Math.toRadians(51)), view.arcs.get(0).centerX, 0.01);
        assertEquals(-150 * Math.cos(Math.toRadians(51)), view.arcs.get(0).centerY, 0.01);
        assertEquals(150 * Math.sin(Math.toRadians(21)), view.arcs.get(1).centerX, 0.01);
        assertEquals(0f, view.arcs.get(2).centerX, 0.01);
        assertEquals(-150f, view.arcs.get(2).centerY, 0.01);
    }
}
