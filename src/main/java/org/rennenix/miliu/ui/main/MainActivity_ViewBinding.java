/*
 * Binds MainActivity's views and click handlers for butterknife. The constructor looks up each
 * required view in source through the Finder and stores it in the activity's fields. It also
 * attaches debouncing click listeners that forward to onReload or onSetting. unbind reverses this
 * by nulling the fields and detaching the listeners, and it may be called only once per binding.
 */
package org.rennenix.miliu.ui.main;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import org.rennenix.miliu.R;
import org.rennenix.miliu.widget.AlertPage;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  protected T target;

  /**
   * The three views that carry click listeners are kept so unbind can remove those listeners.
   */
  private View view2131624106;

  private View view2131624113;

  private View view2131624062;

  /**
   * Every lookup is required, so a layout lacking any of these ids makes the Finder throw, and the
   * quoted field or method text names what was missing.
   */
  public MainActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.refreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.appbar = finder.findRequiredViewAsType(source, R.id.app_bar, "field 'appbar'", AppBarLayout.class);
    target.empty_view = finder.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
    target.error_view = finder.findRequiredView(source, R.id.error_view, "field 'error_view'");
    target.loading_view = finder.findRequiredView(source, R.id.loading_view, "field 'loading_view'");
    target.fragment_data_graphical = finder.findRequiredViewAsType(source, R.id.fragment_data_graphical, "field 'fragment_data_graphical'", ViewGroup.class);
    target.sort = finder.findRequiredViewAsType(source, R.id.app_sort, "field 'sort'", Button.class);
    target.batch_operation = finder.findRequiredViewAsType(source, R.id.batch_operation, "field 'batch_operation'", Button.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.vpn_close_page = finder.findRequiredViewAsType(source, R.id.vpn_close_page, "field 'vpn_close_page'", AlertPage.class);
    target.btn_vpn = finder.findRequiredViewAsType(source, R.id.btn_vpn, "field 'btn_vpn'", SwitchCompat.class);
    // The empty page and the error page each have their own reload button, and both call the same
    // onReload, so the activity cannot tell which one was pressed.
    View view = finder.findRequiredView(source, R.id.empty_btnReload, "method 'onReload'");
    view2131624106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReload(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.error_btnReload, "method 'onReload'");
    view2131624113 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReload(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting, "method 'onSetting'");
    view2131624062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetting(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of touching views that were already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.appbar = null;
    target.empty_view = null;
    target.error_view = null;
    target.loading_view = null;
    target.fragment_data_graphical = null;
    target.sort = null;
    target.batch_operation = null;
    target.recyclerView = null;
    target.vpn_close_page = null;
    target.btn_vpn = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // callbacks into the activity.
    view2131624106.setOnClickListener(null);
    view2131624106 = null;
    view2131624113.setOnClickListener(null);
    view2131624113 = null;
    view2131624062.setOnClickListener(null);
    view2131624062 = null;

    this.target = null;
  }
}
