/*
 * Wraps TextureView so that a RuntimeException thrown while detaching from the window is swallowed
 * when its localized message contains "detachFromGLContext". Any other exception is rethrown
 * unchanged, and so is one with a null message.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class BaseTextureView extends TextureView {

    public BaseTextureView(Context context) {
        super(context);
    }

    public BaseTextureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BaseTextureView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public BaseTextureView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (RuntimeException e) {
            String localizedMessage = e.getLocalizedMessage();
            if (localizedMessage == null || !localizedMessage.contains("detachFromGLContext")) {
                throw e;
            }
        }
    }
}
