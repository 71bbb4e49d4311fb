/*
 * Fills the five view fields of a DataViewPagerFragment from a source view and clears them again
 * on unbind.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import org.rennenix.miliu.R;

public class DataViewPagerFragment_ViewBinding<T extends DataViewPagerFragment> implements Unbinder {
  protected T target;

  public DataViewPagerFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws, and the quoted field
    // name appears in that error.
    target.viewpager = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.indicator_point_1 = finder.findRequiredViewAsType(source, R.id.viewpager_indicator_1, "field 'indicator_point_1'", ImageView.class);
    target.indicator_point_2 = finder.findRequiredViewAsType(source, R.id.viewpager_indicator_2, "field 'indicator_point_2'", ImageView.class);
    target.indicator_left = finder.findRequiredViewAsType(source, R.id.indicator_left, "field 'indicator_left'", ImageView.class);
    target.indicator_right = finder.findRequiredViewAsType(source, R.id.indicator_right, "field 'indicator_right'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Unbinding twice fails, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewpager = null;
    target.indicator_point_1 = null;
    target.indicator_point_2 = null;
    target.indicator_left = null;
    target.indicator_right = null;

    // Dropping the target lets the fragment be collected even while this binding object is still
    // referenced.
    this.target = null;
  }
}
