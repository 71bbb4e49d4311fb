/*
 * Base for fragments that inflate their own layout and run the setup hooks in a fixed order each
 * time the view is created. showContent makes that root view visible, optionally with a fade.
 */
package org.rennenix.miliu.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import butterknife.ButterKnife;

/**
 * Fragment 基类: onCreateView 加载 initContentView 的布局并绑定字段, 再依次执行 initInjector、getBundle、
 * initUI、initData. 内容由 showContent 显示.
 */
public abstract class BaseProgressFragment extends Fragment {

    private View mContentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(initContentView(), container, false);
        ButterKnife.bind(this, mContentView);
        initInjector();
        getBundle(getArguments());
        initUI(mContentView);
        initData();
        return mContentView;
    }

    /**
     * 显示内容
     *
     * @param animate true 时淡入
     */
    public void showContent(boolean animate) {
        // Only valid after onCreateView, since mContentView is first set there.
        if (animate) {
            mContentView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
        mContentView.setVisibility(View.VISIBLE);
    }

    public abstract void initInjector();

    public abstract int initContentView();

    public abstract void getBundle(Bundle bundle);

    public abstract void initUI(View view);

    public abstract void initData();
}
