/*
 * Keeps a checkbox preference enabled while making it look and act disabled. onBindView fades the
 * bound row when the preference is disabled or appearanceEnabled is false, and onClick ignores
 * taps while appearanceEnabled is false.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.custom;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DisabledAppearanceCheckboxPreference extends CheckBoxPreference {

    /**
     * Defaults to true. setAppearanceEnabled changes it and calls notifyChanged so the row is
     * bound again with the new look.
     */
    protected boolean appearanceEnabled = true;


    public DisabledAppearanceCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        applyEnabledState(view, isEnabled() && appearanceEnabled);
    }

    protected void applyEnabledState(View view, boolean value) {
        view.setEnabled(value);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                applyEnabledState(child, value);

                // Only descendants are faded, never the top view itself. Alpha is set back to 1 on
                // the enabled path so a view faded by an earlier bind shows fully again.
                if (!value) {
                    viewGroup.getChildAt(i).setAlpha(0.6f);
                } else {
                    viewGroup.getChildAt(i).setAlpha(1f);
                }
            }
        }
    }

    public void setAppearanceEnabled(boolean appearanceEnabled) {
        this.appearanceEnabled = appearanceEnabled;
        notifyChanged();
    }

    @Override
    protected void onClick() {
        if (appearanceEnabled) {
            super.onClick();
        }
    }



}
