/*
 * Concrete BaseFilterView that adds nothing and takes all of its behaviour from its parent.
 */
package com.belribex.lolicam;

public class DefaultFilterView extends BaseFilterView {}
