/*
 * Butter Knife entry point for DomainActivity that only creates a DomainActivity_ViewBinding for
 * the target, returned as its Unbinder.
 */
package org.rennenix.miliu.ui.domain;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * 域名Activity的批量view findviewid映射
 */


public final class DomainActivity_ViewBinder implements ViewBinder<DomainActivity> {

    @Override
    public Unbinder bind(Finder finder, DomainActivity target, Object source) {
        return new DomainActivity_ViewBinding(target, finder, source);
    }
}
