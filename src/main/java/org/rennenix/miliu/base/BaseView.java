/*
 * Marker interface with no members, used as the bound of BasePresenter's view type.
 */
package org.rennenix.miliu.base;

public interface BaseView {
}
