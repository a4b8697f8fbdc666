/*
 * Click handler that switches the works fragment's ViewPager to the page index given at
 * construction; owner supplies that fragment through its worksTabFragment field.
 */
package app.works;

import android.view.View;

public class TabClickListener implements View.OnClickListener{
    public final WorksTabFragment.TabAdapter owner;

    public final int position;

    public TabClickListener(WorksTabFragment.TabAdapter owner,int position){
        this.owner = owner;

        this.position = position;
    }

    @Override
    public void onClick(View view) {
        owner.worksTabFragment.viewPager.setCurrentItem(position);
    }
}
