/*
 * Binds DomainActivity's required toolbar and EditText into its toolbar and editDomain fields and
 * clears both in unbind(). Since unbind() nulls target, a second call throws
 * IllegalStateException.
 */
package org.rennenix.miliu.ui.domain;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import org.rennenix.miliu.R;

public class DomainActivity_ViewBinding<T extends DomainActivity> implements Unbinder {
  protected T target;

  public DomainActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The field name and the view id differ: editDomain takes R.id.et_domain, which must be an
    // EditText.
    target.editDomain = finder.findRequiredViewAsType(source, R.id.et_domain, "field 'editDomain'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.editDomain = null;

    this.target = null;
  }
}
