/*
 * Stand-in for MagicIndicator's IPagerIndicator, which no registry serves. Written for this
 * project: the indicator drawn under the titles of a CommonNavigator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Receives the bounds of every title, in title order, after each layout of the navigator.
     */
    void onPositionDataProvide(List<PositionData> dataList);
}
