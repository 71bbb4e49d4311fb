/*
 * Pairs a marker view with a presenter that also takes pause and resume callbacks.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import org.rennenix.miliu.base.BasePresenter;
import org.rennenix.miliu.base.BaseView;

public interface DataContract {
	interface View  extends BaseView{

	}
	interface Presenter extends BasePresenter<View> {
		void onPause();
		void onResume();
	}

}
