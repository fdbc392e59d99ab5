/*
 * Hosts two task-record lists in a ViewPager switched by two text tabs, ongoing and rewarded.
 * initData builds the pages with status 1 then status 2, so page 0 is ongoing and page 1 is
 * rewarded. Tab clicks and page swipes both keep the tabs in step. The chosen tab is marked
 * selected and drawn in youmi_black_21, and the other is unselected and drawn in youmi_gray_92.
 */
package net.youmi.overseas.android.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseFragment;
import net.youmi.overseas.android.ui.adapter.VpAdapter;

public class YoumiUserTaskRecordFragment extends YoumiBaseFragment {

    public TextView ongoingTab, rewardedTab;
    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_youmi_user_task_record;
    }

    @Override
    public void initView(View view) {
        ongoingTab = view.findViewById(R.id.tv_ongoing);
        rewardedTab = view.findViewById(R.id.tv_rewarded);
        viewPager = view.findViewById(R.id.vp_record);
        ongoingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected is ignored, so it neither restyles
                // nor moves the pager.
                if (ongoingTab.isSelected()) {
                    return;
                }
                ongoingTab.setSelected(true);
                ongoingTab.setTextColor(getResources().getColor(R.color.youmi_black_21));
                rewardedTab.setSelected(false);
                rewardedTab.setTextColor(getResources().getColor(R.color.youmi_gray_92));
                // Changing the page also fires onPageSelected below, which applies the same styles
                // a second time.
                viewPager.setCurrentItem(0);
            }
        });

        rewardedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardedTab.isSelected()) {
                    return;
                }

                rewardedTab.setSelected(true);
                rewardedTab.setTextColor(getResources().getColor(R.color.youmi_black_21));
                ongoingTab.setSelected(false);
                ongoingTab.setTextColor(getResources().getColor(R.color.youmi_gray_92));
                // Index 1 is the rewarded page because it was added second in initData.
                viewPager.setCurrentItem(1);
            }
        });


        // This is the single-listener setter, so a later call would replace this listener rather
        // than add to it.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 selects the rewarded tab, which matches an adapter of
                // exactly two pages.
                if (position == 0) {
                    ongoingTab.setSelected(true);
                    ongoingTab.setTextColor(getResources().getColor(R.color.youmi_black_21));
                    rewardedTab.setSelected(false);
                    rewardedTab.setTextColor(getResources().getColor(R.color.youmi_gray_92));
                } else {
                    rewardedTab.setSelected(true);
                    rewardedTab.setTextColor(getResources().getColor(R.color.youmi_black_21));
                    ongoingTab.setSelected(false);
                    ongoingTab.setTextColor(getResources().getColor(R.color.youmi_gray_92));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        YoumiUserTaskRecordListFragment ongoingFragment = YoumiUserTaskRecordListFragment.newInstance(1);
        YoumiUserTaskRecordListFragment rewardedFragment = YoumiUserTaskRecordListFragment.newInstance(2);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(ongoingFragment);
        fragments.add(rewardedFragment);
        // The child fragment manager is used because the pages live inside this fragment.
        VpAdapter adapter = new VpAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // Only the ongoing tab is styled here. The rewarded tab keeps its layout styling until the
        // first switch.
        viewPager.setCurrentItem(0);
        ongoingTab.setSelected(true);
        ongoingTab.setTextColor(getResources().getColor(R.color.youmi_black_21));
    }
}
