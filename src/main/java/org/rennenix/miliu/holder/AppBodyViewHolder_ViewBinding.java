/*
 * Fills and clears the view fields of an AppBodyViewHolder. The constructor looks up each of the
 * five views by id in source and casts it to the field's type. Later, unbind sets all five fields
 * to null. The holder is kept as target so unbind can reach it, and unbind can only run once per
 * binding.
 */
package org.rennenix.miliu.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import org.rennenix.miliu.R;

public class AppBodyViewHolder_ViewBinding<T extends AppBodyViewHolder> implements Unbinder {

	protected T target;

	public AppBodyViewHolder_ViewBinding(T target, Finder finder, Object source) {
		this.target = target;

		// The quoted field name is used to name the field in the error ButterKnife raises when the
		// id is missing or has the wrong type.
		target.ic_launcher_icon = finder.findRequiredViewAsType(source, R.id.app_ic_launcher_icon, "field 'ic_launcher_icon'", ImageView.class);
		target.app_label = finder.findRequiredViewAsType(source, R.id.app_label, "field 'app_label'", TextView.class);
		target.app_conn_switch = finder.findRequiredViewAsType(source, R.id.app_conn_switch, "field 'app_conn_switch'", ImageButton.class);
		target.tv_traffic = finder.findRequiredViewAsType(source, R.id.tv_traffic, "field 'tv_traffic'", TextView.class);
		target.tv_bkgtraffic = finder.findRequiredViewAsType(source, R.id.tv_bkgtraffic, "field 'tv_bkgtraffic'", TextView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// The first unbind nulls target, so a second call ends here with an exception.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		

		target.ic_launcher_icon = null;
		target.app_label = null;
		target.app_conn_switch = null;
		target.tv_traffic = null;
		target.tv_bkgtraffic = null;
		
		// Dropping the reference lets the holder be collected and marks this binding as spent.
		this.target = null;
	}

}
