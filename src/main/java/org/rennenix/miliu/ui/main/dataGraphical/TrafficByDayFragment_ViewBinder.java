/*
 * Hands ButterKnife the binding for TrafficByDayFragment: bind returns a
 * TrafficByDayFragment_ViewBinding that binds the fragment's views from source.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TrafficByDayFragment_ViewBinder implements ViewBinder<TrafficByDayFragment> {
  @Override public Unbinder bind(Finder finder, TrafficByDayFragment target, Object source) {
    return new TrafficByDayFragment_ViewBinding<>(target, finder, source);
  }
}
