/*
 * Butter Knife entry point for FeedbackActivity that builds a FeedbackActivity_ViewBinding for the
 * target and returns it, so it can be unbound later.
 */
package org.rennenix.miliu.ui.feedback;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * 问题反馈Activity的批量view findviewid映射
 */


public final class FeedbackActivity_ViewBinder implements ViewBinder<FeedbackActivity> {

    @Override
    public Unbinder bind(Finder finder, FeedbackActivity target, Object source) {
        return new FeedbackActivity_ViewBinding(target, finder, source);
    }
}
