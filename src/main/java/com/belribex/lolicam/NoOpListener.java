/*
 * Implements Notifier.Listener while adding no behaviour of its own.
 */
package com.belribex.lolicam;

public final class NoOpListener implements Notifier.Listener {
}
