/*
 * Binds TrafficByDayFragment's required title TextView and PieChart into its title and mChart
 * fields and nulls both in unbind(). A second unbind() finds target null and throws
 * IllegalStateException.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.github.mikephil.charting.charts.PieChart;

import org.rennenix.miliu.R;

public class TrafficByDayFragment_ViewBinding<T extends TrafficByDayFragment> implements Unbinder {
  protected T target;

  public TrafficByDayFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The field mChart maps to R.id.pieChart, and that view must be a PieChart or binding fails.
    target.mChart = finder.findRequiredViewAsType(source, R.id.pieChart, "field 'mChart'", PieChart.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.mChart = null;

    this.target = null;
  }
}
