/*
 * Mutable holder of a count, an enabled flag and a mode. Construction and reset both restore count
 * 0, disabled and mode 4.
 */
package com.belribex.lolicam;

public class ViewState {

    public int count;
    public boolean enabled;
    public int mode;

    public ViewState() {
        reset();
    }

    public void reset() {
        count = 0;
        enabled = false;
        mode = 4;
    }
}
