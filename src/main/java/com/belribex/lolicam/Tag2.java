package com.belribex.lolicam;

/**
 * 只是个标签
 */
public interface Tag2 {}
