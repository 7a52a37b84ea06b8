/*
 * A final class whose constructor accepts any object but stores nothing.
 */
package com.belribex.lolicam;

public final class ObjectHolder {
  public ObjectHolder(Object obj) {

  }
}
