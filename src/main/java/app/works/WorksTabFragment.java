/*
 * Hosts two tabs of saved works, video works then picture works, in a ViewPager with a
 * MagicIndicator tab bar, plus one delete toggle shared by both lists. The child fragments get
 * this fragment as their WorksListener and report back through updateDeleteState. That method
 * shows or hides the toggle and posts start_to_delete or quit_to_delete on the default EventBus.
 * currentPosition ties these together: page changes, the toggle click and updateDeleteState all
 * act only on the page it names. onResume can jump to and refresh a tab requested elsewhere
 * through ActivityStackManager's worksTabIndex.
 */
package app.works;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.base.BaseLazyFragment;
import core.app.base.context.ActivityStackManager;
import app.event.EventMessage;
import app.ui.adapter.ItemListAdapter;
import app.util.CommonUtil;
import app.util.Logger;
import app.works.listener.WorksListener;

import com.calnolor.thirdpart.R;
import cn.mivovia.elephantclip.ui.works.fragment.PictureWorksListFragment;
import cn.mivovia.elephantclip.ui.works.fragment.VideoWorksListFragment;

import com.alipay.sdk.app.PayResultActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import cn.mivovia.elephantclip.ui.view.CommonLinePagerIndicator;

public class WorksTabFragment extends BaseLazyFragment implements WorksListener {

    public String logTag = "WorksFragment";
    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    public List<BaseFragment> fragments;
    public LinearLayout deleteLayout;
    public ImageView deleteButton;

    /**
     * Index of the page on screen; 0 is video works and 1 is picture works. It is updated in
     * onPageSelected.
     */
    public int currentPosition = 0;

    @Override
    public int getLayout() {
        return R.layout.fragment_works;
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void initData(boolean firstVisit) {
        // The order of pages added here fixes the indices that onResume, onPageSelected and
        // onViewClick rely on.
        fragments = new ArrayList<>();
        fragments.add(VideoWorksListFragment.newInstance(this));
        fragments.add(PictureWorksListFragment.newInstance(this));
        ItemListAdapter adapter = new ItemListAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // With a limit of 2 and two pages, both pages stay created while hidden, so each list
        // keeps its state.
        viewPager.setOffscreenPageLimit(2);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the titles evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new TabAdapter());
        magicIndicator.setNavigator(commonNavigator);
        // The indicator is not bound to the pager directly, so each pager callback is forwarded to
        // the navigator here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                IPagerNavigator navigator = magicIndicator.getNavigator();
                if(navigator!= null){
                    navigator.onPageScrolled(position,positionOffset,positionOffsetPixels);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                IPagerNavigator navigator = magicIndicator.getNavigator();
                if(navigator!= null){
                    navigator.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                IPagerNavigator navigator = magicIndicator.getNavigator();
                if(navigator!= null){
                    navigator.onPageSelected(position);
                }
                // This must be set before updateDeleteState is called below, because that method
                // ignores any position other than currentPosition.
                currentPosition = position;
                BaseFragment baseFragment = PayResultActivity.Utils.getItem(fragments, position);
                VideoWorksListFragment videoWorksListFragment = PayResultActivity.Utils.castOrNull(baseFragment, VideoWorksListFragment.class);
                if (videoWorksListFragment != null){
                    // The list on the new page decides the toggle. If it has items, the toggle is
                    // shown with the list's deleting state. Otherwise the toggle is unselected,
                    // and it is hidden only when isEmpty also reports true.
                    if (videoWorksListFragment.isNotEmpty()){
                        updateDeleteState(currentPosition, true, videoWorksListFragment.isDeleting());
                    }else {
                        deleteButton.setSelected(false);
                        if (videoWorksListFragment.isEmpty()){
                            updateDeleteState(currentPosition, false, false);
                        }
                    }
                    // Returning here stops a video page from also being checked as a picture page.
                    return;
                }
                PictureWorksListFragment pictureWorksListFragment =  PayResultActivity.Utils.castOrNull(baseFragment, PictureWorksListFragment.class);
                if (pictureWorksListFragment != null){
                    if (pictureWorksListFragment.isNotEmpty()){
                        updateDeleteState(currentPosition, true, pictureWorksListFragment.isDeleting());
                    }else {
                        deleteButton.setSelected(false);
                        if (pictureWorksListFragment.isEmpty()){
                            updateDeleteState(currentPosition, false, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initView(View rootView) {
        magicIndicator = (MagicIndicator) CommonUtil.findViewSafe(rootView, R.id.magic_indicator);
        viewPager = (ViewPager) CommonUtil.findViewSafe(rootView, R.id.viewpager);
        deleteLayout = (LinearLayout) CommonUtil.findViewSafe(rootView, R.id.tab_fragment_delete_layout);
        deleteButton = (ImageView) CommonUtil.findViewSafe(rootView,R.id.tab_fragment_delete);
        // Registers the delete layout for clicks; onViewClick checks for this id.
        initViewsWithClick(rootView, R.id.tab_fragment_delete_layout);
    }

    @Override
    public void initViewModel(){

    }

    @Override
    public void onResume() {
        super.onResume();
        // A value of -1 means no tab was requested; any other value selects that page once.
        if (ActivityStackManager.getInstance().worksTabIndex != -1) {
            // 如果设置过当前需要显示的页面
            viewPager.setCurrentItem(ActivityStackManager.getInstance().worksTabIndex);
            if(ActivityStackManager.getInstance().worksTabIndex == 0){
                //刷新fragment
                BaseFragment baseFragment = PayResultActivity.Utils.getItem(fragments, 0);
                VideoWorksListFragment videoWorksListFragment = PayResultActivity.Utils.castOrNull(baseFragment, VideoWorksListFragment.class);
                if(videoWorksListFragment!= null){
                    videoWorksListFragment.refresh();
                }
            }else if(ActivityStackManager.getInstance().worksTabIndex == 1){
                PictureWorksListFragment pictureWorksListFragment = PayResultActivity.Utils.castOrNull(PayResultActivity.Utils.getItem(fragments,1),PictureWorksListFragment.class);
                if(pictureWorksListFragment!= null){
                    pictureWorksListFragment.refresh();
                }
            }else {
                Logger.error(logTag,"wrong index");
            }
            // Resetting to -1 means the jump and refresh happen only on the first resume after a
            // request.
            ActivityStackManager.getInstance().worksTabIndex = -1;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.tab_fragment_delete_layout){
            Logger.info(getTag(), "delete works editing");
            // Flips the toggle, announces the new mode on the EventBus and passes it to the list
            // on the current page only.
            deleteButton.setSelected(!deleteButton.isSelected());
            if(deleteButton.isSelected()){
                EventBus.getDefault().post(new EventMessage("start_to_delete"));
            }else {
                EventBus.getDefault().post(new EventMessage("quit_to_delete"));
            }
            BaseFragment baseFragment = PayResultActivity.Utils.getItem(fragments, currentPosition);
            VideoWorksListFragment videoWorksListFragment = PayResultActivity.Utils.castOrNull(baseFragment, VideoWorksListFragment.class);
            if (videoWorksListFragment != null){
                videoWorksListFragment.startDeleteWorks(deleteButton.isSelected());
                return;
            }
            PictureWorksListFragment pictureWorksListFragment =  PayResultActivity.Utils.castOrNull(baseFragment, PictureWorksListFragment.class);
            if (pictureWorksListFragment != null){
                pictureWorksListFragment.startDeleteWorks(deleteButton.isSelected());
            }
        }
    }

    @Override
    public void updateDeleteState(int position, boolean show, boolean isDeleting) {
        // Reports from a list that is not on screen are dropped, so a hidden page cannot change
        // the shared toggle.
        if (position != this.currentPosition) {
            return;
        }
        if(show){
            CommonUtil.setVisible(deleteLayout, true);
            deleteButton.setSelected(isDeleting);
        }else {
            deleteButton.setSelected(false);
            if (deleteLayout!=null){
                deleteLayout.setVisibility(View.GONE);
            }
        }
        // An event is posted on every call, even when nothing changed, so receivers always end up
        // matching isDeleting.
        if(isDeleting){
            EventBus.getDefault().post(new EventMessage("start_to_delete"));
        }else {
            EventBus.getDefault().post(new EventMessage("quit_to_delete"));
        }
    }

    /**
     * tab的联动适配器
     */
    class TabAdapter extends CommonNavigatorAdapter {
        // 供标题点击监听切换页面使用
        final WorksTabFragment worksTabFragment = WorksTabFragment.this;

        @Override
        public int getCount() {
            // Returns zero until initData has built the page list.
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * Titles follow the page order of initData: 0 is video works, 1 is pictures.
         */
        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView titleView = new SimplePagerTitleView(context);
            // Only two title strings are used, so any index other than 0 is labelled as pictures.
            titleView.setText(index == 0 ? R.string.works_video : R.string.works_picture);
            titleView.setNormalColor(PayResultActivity.Utils.getColor(R.color.text_secondary));
            titleView.setSelectedColor(PayResultActivity.Utils.getColor(R.color.color_text));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    worksTabFragment.viewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            CommonLinePagerIndicator indicator = new CommonLinePagerIndicator(context);
            // Mode 2: a line of the indicator's preset width, centred under the title.
            indicator.setMode(2);
            // A corner radius of half the line height gives the line fully rounded ends.
            indicator.setRoundRadius(indicator.getLineHeight() / 2);
            return indicator;
        }
    }
}
