/*
 * Presenter contract under which a BaseView is attached and later detached.
 */
package org.rennenix.miliu.base;

import android.support.annotation.NonNull;

public interface BasePresenter<T extends BaseView> {

    void attachView(@NonNull T view);

    void detachView();
}
