/*
 * Keeps a reference to the cut-paste activity for text style actions and defines no methods of its
 * own.
 */
package com.belribex.lolicam;

/**
 * 拼接样式事件监听器
 */
public class CutpasteStyleListener implements TextStyleFragment.OnStyleActionListener {
    public final CutpasteActivity activity;

    public CutpasteStyleListener(CutpasteActivity activity) {
        this.activity = activity;
    }
}
