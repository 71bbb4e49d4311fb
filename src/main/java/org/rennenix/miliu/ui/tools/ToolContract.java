/*
 * Pairs a view that receives the fetched tool list with a presenter bound to that view's
 * lifecycle.
 */
package org.rennenix.miliu.ui.tools;

import java.util.List;

import org.rennenix.miliu.base.BasePresenter;
import org.rennenix.miliu.base.BaseView;
import org.rennenix.miliu.bean.ToolList;

public class ToolContract {
    interface View extends BaseView {
        void onDataChanged(List<ToolList> toolList);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
