/*
 * Supplies fragment pages to a ViewPager: addTab stores a ViewPageInfo and refreshes the pager,
 * and getItem builds the fragment from the stored class name and arguments when the pager asks for
 * that position.
 */
package org.rennenix.miliu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import org.rennenix.miliu.bean.ViewPageInfo;

/**
 * 流量图表 ViewPager 的适配器. 构造时把自己设置给 ViewPager, 每个 addTab 增加一页.
 */
public class DataGraphicalAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final ArrayList<ViewPageInfo> mTabs = new ArrayList<>();

    public DataGraphicalAdapter(FragmentManager fm, ViewPager pager) {
        super(fm);
        mContext = pager.getContext();
        // The adapter is attached before any tab exists, so later tabs only show up because addTab
        // calls notifyDataSetChanged.
        pager.setAdapter(this);
    }

    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        mTabs.add(new ViewPageInfo(title, tag, clss, args));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        ViewPageInfo info = mTabs.get(position);
        // Fragment.instantiate creates a new instance by class name with args as its arguments;
        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet.
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }
}
