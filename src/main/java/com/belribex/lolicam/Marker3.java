package com.belribex.lolicam;

/**
 * Marker 标记接口
 */
public interface Marker3 {
}
