/*
 * Adds a checked flag to a RelativeLayout so list widgets can set, read and toggle it; the flag
 * starts false and lives only in this field.
 */
package com.talsalin.lordshivaclocklwp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A settings row: a RelativeLayout that can be checked.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so that any override of it also sees toggles.
        setChecked(!checked);
    }
}
