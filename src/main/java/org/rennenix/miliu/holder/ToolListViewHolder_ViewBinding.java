/*
 * Binds and clears the three view fields of a ToolListViewHolder. The constructor looks each one
 * up by id in source, and unbind nulls them and drops the holder reference, which allows only one
 * unbind.
 */
package org.rennenix.miliu.holder;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import org.rennenix.miliu.R;

public class ToolListViewHolder_ViewBinding<T extends ToolListViewHolder> implements Unbinder {

	protected T target;

	public ToolListViewHolder_ViewBinding(T target, Finder finder, Object source) {
		this.target = target;

		target.iv_icon = finder.findRequiredViewAsType(source, R.id.item_set_icon, "field 'iv_icon'",  ImageView.class);
		target.tv_title = finder.findRequiredViewAsType(source, R.id.item_set_title, "field 'tv_title'",  TextView.class);
		// item is a plain View, so it is looked up without a type cast or type check.
		target.item = finder.findRequiredView(source, R.id.item, "field 'item'");

	}

	@Override
	public void unbind() {
		T target = this.target;
		// target was nulled by an earlier unbind, so repeating the call throws.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		

		target.iv_icon = null;
		target.tv_title = null;
		target.item = null;
		
		this.target = null;
	}

}
