/*
 * Inflates the rotate panel, turns a 0 to 90 seek bar into a signed angle for listener, and hides
 * itself through toggleFragment when the close button is tapped. Only user drags reach listener.
 */
package com.belribex.lolicam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.belribex.vapor.R;

/**
 * The rotate slider of the cut panel: -45 to 45 degrees, reported to the listener on each change.
 */
public class RotatePanelFragment extends ScreenSizeFragment {
    public Callback listener;
    public SeekBar seekBar;

    public interface Callback {
        void onProgress(float progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_rotate_panel, container, false);
        seekBar = (SeekBar) layout.findViewById(R.id.rotate_seekbar);
        // Max 90 with progress 45 centres the thumb on zero degrees; this set is not passed on
        // because fromUser is false for it.
        seekBar.setMax(90);
        seekBar.setProgress(45);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null && fromUser) {
                    // Example: progress 60 sends 15 and progress 0 sends -45; the int is widened
                    // to float.
                    listener.onProgress(progress - 45);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        layout.findViewById(R.id.rotate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFragment(RotatePanelFragment.this);
            }
        });
        return layout;
    }
}
