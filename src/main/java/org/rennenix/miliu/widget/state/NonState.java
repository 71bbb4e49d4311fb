/*
 * ShowState whose every method does nothing, for use where a state is required but nothing should
 * appear or animate.
 */
package org.rennenix.miliu.widget.state;

import android.view.View;
import android.view.animation.Animation;

public class NonState implements ShowState {

    @Override
    public void show(boolean animate) {
    }

    @Override
    public void dismiss(boolean animate) {
    }

    @Override
    public void setFragmentView(View fragmentView) {
    }

    @Override
    public void setAnimIn(Animation animationIn) {
    }

    @Override
    public void setAnimOut(Animation animationOut) {
    }

}
