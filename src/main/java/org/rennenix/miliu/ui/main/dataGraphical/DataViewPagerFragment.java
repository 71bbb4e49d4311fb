/*
 * Hosts a two-page ViewPager of day and month traffic charts and keeps its arrow and dot
 * indicators in step with the selected page, reporting each change to MainActivity. Views are
 * bound in onViewCreated, where the adapter, the two tabs, the TrafficDataPresenter and the arrow
 * animations are set up in that order. While resumed, the fragment is registered on MainThreadBus
 * and forwards data-change events to the presenter. Pausing unregisters it and stops the running
 * arrow animation.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import org.rennenix.miliu.R;
import org.rennenix.miliu.adapter.DataGraphicalAdapter;
import org.rennenix.miliu.eventbus.bean.AppServiceEvent;
import org.rennenix.miliu.eventbus.bus.MainThreadBus;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.ui.main.apps.TrafficDataPresenter;

public class DataViewPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private static final String TAG = DataViewPagerFragment.class.getSimpleName();

    @BindView(R.id.viewpager)
    public ViewPager viewpager;

    @BindView(R.id.viewpager_indicator_1)
    public ImageView indicator_point_1;
    @BindView(R.id.viewpager_indicator_2)
    public ImageView indicator_point_2;

    @BindView(R.id.indicator_left)
    public ImageView indicator_left;
    @BindView(R.id.indicator_right)
    public ImageView indicator_right;
    private Animation translate_left;
    private Animation translate_right;

    private TrafficDataPresenter dataPresenter;

    public DataGraphicalAdapter mViewPagerAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_data_graphical, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding comes first because every following step uses the bound viewpager.
        ButterKnife.bind(this, view);
        super.onViewCreated(view, savedInstanceState);
		/*
		 * 设置ViewPager适配器
		 */
        mViewPagerAdapter = getViewPageFragmentAdapter();
        viewpager.addOnPageChangeListener(this);
        // 设置缓存的页面数量
        setScreenPageLimit();
        onSetupTabAdapter();

        translate_left = AnimationUtils.loadAnimation(getContext(), R.anim.indicator_arrow_left);
        translate_right = AnimationUtils.loadAnimation(getContext(), R.anim.indicator_arrow_right);
    }

    /*************************
     * viewPageAdapter
     *************************/
    private DataGraphicalAdapter getViewPageFragmentAdapter() {
        // Pages are added as child fragments of this fragment, so their lifecycle follows it.
        return new DataGraphicalAdapter(getChildFragmentManager(), viewpager);
    }

    /*************************
     * 设置缓存的页面数量
     *************************/
    private void setScreenPageLimit() {
        // A limit of 2 keeps up to two pages on each side alive; with two tabs, neither page is
        // destroyed while swiping.
        viewpager.setOffscreenPageLimit(2);
    }

    /*************
     * 添加子页面.
     *************/
    private void onSetupTabAdapter() {
        String[] title = getResources().getStringArray(R.array.data_graphical);
        // Tab order fixes page indices: position 0 is the day chart and 1 the month chart,
        // matching onPageSelected.
        mViewPagerAdapter.addTab(title[0], "flow", TrafficByDayFragment.class, getBundle(0));
        mViewPagerAdapter.addTab(title[1], "electricity", TrafficByMonthFragment.class, getBundle(0));
        // Created after the tabs; onDestroy and trafficChange both rely on it being set here.
        dataPresenter = new TrafficDataPresenter(this);
    }

    private Bundle getBundle(int catalogRecommend) {
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected position:" + position);
        switch (position) {
            case 0:
                // Page 0: the left arrow animates and shows, the right one stops and hides, and
                // the first dot turns dark.
                indicator_left.startAnimation(translate_left);
                indicator_left.setVisibility(View.VISIBLE);
                indicator_right.clearAnimation();
                indicator_right.setVisibility(View.GONE);
                indicator_point_1.setImageResource(R.drawable.viewpager_indicator_dark);
                indicator_point_2.setImageResource(R.drawable.viewpager_indicator_light);
                ((MainActivity) getActivity()).onViewPagerChange(0);
                break;
            // Page 1 mirrors page 0 with the sides and dots swapped.
            case 1:
                indicator_left.clearAnimation();
                indicator_left.setVisibility(View.GONE);
                indicator_right.startAnimation(translate_right);
                indicator_right.setVisibility(View.VISIBLE);
                indicator_point_1.setImageResource(R.drawable.viewpager_indicator_light);
                indicator_point_2.setImageResource(R.drawable.viewpager_indicator_dark);

                ((MainActivity) getActivity()).onViewPagerChange(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(TAG, "onPageScrollStateChanged state:" + state);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause and registering on resume means traffic events are delivered only
        // while the fragment is resumed.
        MainThreadBus.getInstance().unregister(this);

        // Only one arrow is visible at a time, so only that one's animation needs stopping.
        if (indicator_left.getVisibility() == View.VISIBLE) {
            indicator_left.clearAnimation();
        } else if (indicator_right.getVisibility() == View.VISIBLE) {
            indicator_right.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainThreadBus.getInstance().register(this);
        // Restarts the animation that onPause cleared, on whichever arrow the current page shows.
        if (indicator_left.getVisibility() == View.VISIBLE) {
            indicator_left.startAnimation(translate_left);
        } else if (indicator_right.getVisibility() == View.VISIBLE) {
            indicator_right.startAnimation(translate_right);
        }

    }
    @Subscribe
    public void trafficChange(AppServiceEvent appServiceEvent) {
        // Other flags on the same event type, such as "app_service_created", are ignored.
        if (appServiceEvent.getFlags().equals("app_service_data_change")) {
            Log.v(TAG, "收到APP流量统计数据变更信息");
            dataPresenter.onDataChange(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataPresenter.fragmentDestroy();
    }

}
