/*
 * Hands ButterKnife the binding for TrafficByMonthFragment: bind returns a
 * TrafficByMonthFragment_ViewBinding that binds the fragment's views from source.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TrafficByMonthFragment_ViewBinder implements ViewBinder<TrafficByMonthFragment> {
  @Override public Unbinder bind(Finder finder, TrafficByMonthFragment target, Object source) {
    return new TrafficByMonthFragment_ViewBinding<>(target, finder, source);
  }
}
