/*
 * Gives ButterKnife a factory that builds the AppRecommendActivity_ViewBinding for an activity;
 * the returned Unbinder clears those bindings later.
 */
package org.rennenix.miliu.ui.appRecommend;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AppRecommendActivity_ViewBinder implements ViewBinder<AppRecommendActivity> {
    @Override
    public Unbinder bind(Finder finder, AppRecommendActivity target, Object source) {
        return new AppRecommendActivity_ViewBinding<>(target, finder, source);
    }
}
