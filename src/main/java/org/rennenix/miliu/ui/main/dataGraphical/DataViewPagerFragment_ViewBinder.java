/*
 * Hands ButterKnife the binding for DataViewPagerFragment: bind returns a
 * DataViewPagerFragment_ViewBinding that fills the fragment's view fields from source.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DataViewPagerFragment_ViewBinder implements ViewBinder<DataViewPagerFragment> {
  @Override public Unbinder bind(Finder finder, DataViewPagerFragment target, Object source) {
    return new DataViewPagerFragment_ViewBinding<>(target, finder, source);
  }
}
