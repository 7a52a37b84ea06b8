/*
 * Holds one mutable reference to a Task of any type argument.
 */
package com.belribex.lolicam;

public class PresenterHolder {

	public Task<?> presenter;
}
