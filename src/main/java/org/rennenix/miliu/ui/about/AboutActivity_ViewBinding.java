/*
 * Wires AboutActivity's views into its fields by resource id and sends clicks on the update,
 * wechat, sina and qq views to target.onClick(View). The constructor does all the binding at once.
 * unbind() undoes it by nulling the fields, detaching the four listeners and dropping target, so a
 * second unbind() throws IllegalStateException.
 */
package org.rennenix.miliu.ui.about;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import org.rennenix.miliu.R;
import org.rennenix.miliu.widget.SimpleItem;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  /**
   * The four clickable views are kept here because three of them have no field in the target, and
   * unbind() still needs every one of them to detach its listener.
   */
  private View viewUpdate;

  private View viewWechat;

  private View viewSina;

  private View viewQq;

  public AboutActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.inner_text = finder.findRequiredView(source, R.id.inner_text, "field 'inner_text'");
    // One lookup serves both the update field and its click listener, so the description names
    // both; castView then requires the view to be a SimpleItem.
    view = finder.findRequiredView(source, R.id.update, "field 'update' and method 'onClick'");
    target.update = finder.castView(view, R.id.update, "field 'update'", SimpleItem.class);
    viewUpdate = view;
    // DebouncingOnClickListener lets one click through, drops the rapid repeats that follow, and
    // then calls doClick. doClick hands the clicked view to the activity, so a single onClick can
    // tell the four sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.app_icon = finder.findRequiredViewAsType(source, R.id.app_icon, "field 'app_icon'", ImageView.class);
    target.version = finder.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // From here on the views have no target field: only the listener is attached, and the view is
    // kept in this binding.
    view = finder.findRequiredView(source, R.id.wechat, "method 'onClick'");
    viewWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sina, "method 'onClick'");
    viewSina = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.qq, "method 'onClick'");
    viewQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inner_text = null;
    target.update = null;
    target.app_icon = null;
    target.version = null;
    target.toolbar = null;

    // Listeners are cleared before the references go, so the views cannot call onClick on an
    // activity whose bindings are gone.
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
    viewWechat.setOnClickListener(null);
    viewWechat = null;
    viewSina.setOnClickListener(null);
    viewSina = null;
    viewQq.setOnClickListener(null);
    viewQq = null;

    this.target = null;
  }
}
