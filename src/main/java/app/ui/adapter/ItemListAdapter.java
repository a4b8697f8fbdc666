/*
 * Supplies a fragment pager with its pages from a caller-supplied list of BaseFragment objects.
 * The list's size is the page count, and each position maps to the entry at that index.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends FragmentPagerAdapter {

    public List<BaseFragment> items = new ArrayList<>();

    public ItemListAdapter(List<BaseFragment> items, FragmentManager fm) {
        super(fm);
        // A null list keeps the empty default, so getCount returns 0.
        if (items != null) {
            this.items = items;
        }
    }

    // 页面数量
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }
}
