/*
 * Contract for something shown and dismissed, optionally animated, over a fragment view with
 * settable entry and exit animations.
 */
package org.rennenix.miliu.widget.state;

import android.view.View;
import android.view.animation.Animation;

public interface ShowState {

    void show(boolean animate);

    void dismiss(boolean animate);

    void setFragmentView(View fragmentView);

    void setAnimIn(Animation animationIn);

    void setAnimOut(Animation animationOut);
}
