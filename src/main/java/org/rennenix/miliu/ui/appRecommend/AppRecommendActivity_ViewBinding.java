/*
 * Connects AppRecommendActivity's view fields to the views in its layout and sends clicks on both
 * reload buttons to onReload. The constructor looks up each view by id and fails if any is
 * missing. It keeps the two buttons so unbind can detach their listeners. unbind nulls every field
 * it set and can run only once per binding; a second call throws.
 */
package org.rennenix.miliu.ui.appRecommend;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import org.rennenix.miliu.R;

public class AppRecommendActivity_ViewBinding<T extends AppRecommendActivity> implements Unbinder {

    /**
     * Becomes null after unbind, which is how a repeated unbind is detected.
     */
    protected T target;

    private View emptyBtnReloadView;
    private View errorBtnReloadView;

    public AppRecommendActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;
        // The findRequired lookups throw when the id is not found in source, and the quoted text
        // names the field or method in that error.
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.empty_view = finder.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
        target.error_view = finder.findRequiredView(source, R.id.error_view, "field 'error_view'");
        target.loading_view = finder.findRequiredView(source, R.id.loading_view, "field 'loading_view'");
        target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);

        target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.refreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        View emptyReload = finder.findRequiredView(source, R.id.empty_btnReload, "method 'onReload'");
        emptyBtnReloadView = emptyReload;
        // DebouncingOnClickListener ignores clicks that follow too quickly, so a double tap does
        // not fire onReload twice; AppRecommendPresenter.loadData also drops loads that overlap a
        // running one.
        emptyReload.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onReload(clickedView);
            }
        });
        // Uses the same handler as the empty button; onReload does not look at which view was
        // clicked.
        View errorReload = finder.findRequiredView(source, R.id.error_btnReload, "method 'onReload'");
        errorBtnReloadView = errorReload;
        errorReload.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onReload(clickedView);
            }
        });

    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.toolbar = null;
        target.empty_view = null;
        target.error_view = null;
        target.loading_view = null;
        target.recyclerView = null;
        target.swipeRefreshLayout = null;

        // Listeners are removed before the references are dropped, so the buttons no longer hold
        // the activity through their anonymous listeners.
        emptyBtnReloadView.setOnClickListener(null);
        emptyBtnReloadView = null;

        errorBtnReloadView.setOnClickListener(null);
        errorBtnReloadView = null;


        this.target = null;
    }
}
