package android.support.v7.widget;

/**
 * Stand-in for the support library's DefaultItemAnimator: the platform's internal copy of it.
 */
public class DefaultItemAnimator extends com.android.internal.widget.DefaultItemAnimator {
}
