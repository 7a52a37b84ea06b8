package com.belribex.lolicam;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.lolicam.widget.cropper.CropImageView;
import com.belribex.vapor.R;

import java.util.Arrays;

/**
 * The cut tab's panel: a strip of nine items (show, rotate, hide, confirm, then the ratios 1:1,
 * 4:3, 3:4, 16:9 and 9:16) handled by ControlPanelItemClickHelper.
 */
public class ControlPanelFragment extends ScreenSizeFragment {
    public ControlPanelAdapter adapter;
    public RecyclerView recyclerView;
    /** Set by the activity; always a ControlPanelCallback. */
    public ControlPanelListener listener;
    public RotatePanelFragment rotatePanel;

    public interface ControlPanelListener {
    }

    /**
     * Fixes the crop window to mode:partner (1:1, 4:3, 3:4, 16:9 or 9:16) and fits it, which then
     * reaches the canvas through CropListenerAdapter.
     */
    public static void applyMode(ControlPanelFragment panel, int mode) {
        if (panel.listener == null) {
            return;
        }
        CutPasteCanvasFragment canvas = ((ControlPanelCallback) panel.listener).host.canvasFragment;
        if (canvas == null || canvas.cropView == null) {
            return;
        }
        int partner;
        switch (mode) {
            case 4:
                partner = 3;
                break;
            case 3:
                partner = 4;
                break;
            case 16:
                partner = 9;
                break;
            case 9:
                partner = 16;
                break;
            default:
                partner = 1;
                break;
        }
        // A preset takes its window on the whole photo, so the photo's zoom starts again from its
        // fit (keeping the slider's turn) instead of adding to an earlier preset's.
        canvas.bgView.reset();
        canvas.bgView.rotate(canvas.bgView.totalRotation);
        CropImageView crop = canvas.cropView;
        crop.setFixedAspectRatio(true);
        crop.setAspectRatio(mode, partner);
        CropImageView.setEditState(crop, true);
        // After the layout has placed the edges, message 1 fits the window and zooms the photo.
        CropImageView.obtainHandler(crop).sendEmptyMessageDelayed(1, 50L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_control_panel, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.rev_control_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ControlPanelAdapter(getActivity());
        adapter.onItemClickListener = new ControlPanelItemClickHelper(this);
        adapter.setItems(Arrays.asList(getResources().getStringArray(R.array.control_panel_items)), true);
        recyclerView.setAdapter(adapter);
        return layout;
    }
}
