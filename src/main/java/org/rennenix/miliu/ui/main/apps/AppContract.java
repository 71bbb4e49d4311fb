/*
 * Defines the two sides of the main app-list screen: the view switches loading, empty, error and
 * alert states and receives app lists, while the presenter handles refresh and reload requests.
 */
package org.rennenix.miliu.ui.main.apps;

import java.util.List;

import org.rennenix.miliu.base.BasePresenter;
import org.rennenix.miliu.base.BaseView;
import org.rennenix.miliu.bean.AppInfo;

/**
 * View 与 Presenter 都只能通过接口看到对方。
 */
public interface AppContract {

    interface View extends BaseView {

        void showAlertPage(int reason, boolean display);

        void onVpnOpen(boolean isOpen);

        void onLoadFinished(List<AppInfo> appInfoList);

        void showEmptyView(boolean display);

        void showErrorView(boolean display);

        void showLoading(boolean display);
    }

    interface Presenter extends BasePresenter<View> {

        void onRefresh();

        void onReload();

    }
}
