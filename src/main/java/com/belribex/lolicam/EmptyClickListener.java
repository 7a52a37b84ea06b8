/*
 * Click listener that does nothing; its constructor ignores the fragment it receives.
 */
package com.belribex.lolicam;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(final SelectPhotoFragment selectPhotoFragment) {
        
    }
    
    @Override
    public void onClick(final View view) {
    }
}
