/*
 * Connects the toolbar and list fields of ToolsActivity to views found by id, and routes clicks on
 * the forum and about buttons to onBBS and onAboutUs. The constructor does all the binding. unbind
 * reverses it once, nulling the fields and removing the listeners.
 */
package org.rennenix.miliu.ui.tools;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import org.rennenix.miliu.R;

// Generated code from Butter Knife. Do not modify!
public class ToolsActivity_ViewBinding<T extends org.rennenix.miliu.ui.tools.ToolsActivity> implements Unbinder {
  protected T target;

  /**
   * The two clicked views are kept so unbind can clear their listeners.
   */
  private View view2131624068;

  private View view2131624069;

  public ToolsActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The required lookups throw when an id is absent from the layout; the quoted text names the
    // field or method in that error.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.bbs, "method 'onBBS'");
    view2131624068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBBS(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.about_us, "method 'onAboutUs'");
    view2131624069 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutUs(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.recyclerView = null;

    view2131624068.setOnClickListener(null);
    view2131624068 = null;
    view2131624069.setOnClickListener(null);
    view2131624069 = null;

    this.target = null;
  }
}
