/*
 * Image button that remembers the last visibility passed to setVisibility. applyVisibility with
 * userSet false changes the visibility without updating that record, so getUserSetVisibility still
 * returns the last requested value.
 */
package com.belribex.lolicam;

import android.widget.ImageButton;

public class VisibilityImageButton extends ImageButton {

    public int userSetVisibility;

    public final int getUserSetVisibility() {
        return userSetVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        applyVisibility(visibility, true);
    }

    public final void applyVisibility(int visibility, boolean userSet) {
        super.setVisibility(visibility);
        if (userSet) {
            userSetVisibility = visibility;
        }
    }

    protected VisibilityImageButton() {
        super(null);
    }
}
