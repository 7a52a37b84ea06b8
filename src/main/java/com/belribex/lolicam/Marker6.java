package com.belribex.lolicam;

/**
 * 空的标记接口
 */

public interface Marker6 {}
