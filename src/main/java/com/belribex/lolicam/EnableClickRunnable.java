/*
 * Makes the owner fragment's switchButton clickable again when run, so it must run on the UI
 * thread because it touches a view.
 */
package com.belribex.lolicam;

public class EnableClickRunnable implements Runnable {

    public final PreviewFragment owner;

    public EnableClickRunnable(PreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.switchButton.setClickable(true);
    }
}
