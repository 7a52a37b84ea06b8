/*
 * Holds a validity flag together with a byte payload; both fields stay mutable after construction.
 */
package com.belribex.lolicam;

public final class CipherResult {

  public boolean valid;
  public byte[] payload;

  public CipherResult(boolean valid, byte[] payload) {
    this.valid = valid;
    this.payload = payload;
  }
}
