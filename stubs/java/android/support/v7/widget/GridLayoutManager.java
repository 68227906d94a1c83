/*
 * Only the (Context, spanCount) constructor of the support class is provided.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's GridLayoutManager.
 */
public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
