/*
 * Unlike the support class, it is a grid manager, and the orientation constructors are absent.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager. The code keeps a GridLayoutManager in a
 * LinearLayoutManager variable, so both extend the platform's internal grid manager: one span is
 * the vertical list.
 */
public class LinearLayoutManager extends com.android.internal.widget.GridLayoutManager {
    public LinearLayoutManager(Context context) {
        this(context, 1);
    }

    LinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
