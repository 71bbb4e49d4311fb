/*
 * Immutable holder for one tab's title, tag, class and argument Bundle, all set only by the
 * constructor. The fields are final, but the Bundle itself can still be changed through its
 * reference.
 */
package org.rennenix.miliu.bean;

import android.os.Bundle;

/**
 * Store clss and arguments associated with a tab.
 */
public final class ViewPageInfo {
    public final String title;
    public final String tag;
    public final Class<?> clss;
    public final Bundle args;

    @Override
    public String toString() {
        return "ViewPageInfo{" +
                "tag='" + tag + '\'' +
                ", clss=" + clss +
                ", args=" + args +
                ", title='" + title + '\'' +
                '}';
    }

    public ViewPageInfo(String _title, String _tag, Class<?> _class, Bundle _args) {
        title = _title;
        tag = _tag;
        clss = _class;
        args = _args;
    }
}
