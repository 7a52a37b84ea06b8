/*
 * Handles taps on the control panel's list: the tapped position becomes selected, is scrolled
 * toward the center with a 58.5dp value converted to pixels, and then drives one action. Positions
 * 0 and 2 show and hide the canvas fragment's bgView, 1 disables the canvas and shows the rotate
 * panel, 3 confirms, 4 to 8 pass modes 1, 4, 3, 16 and 9 to applyMode, and any other position only
 * updates the selection.
 */
package com.belribex.lolicam;

import android.view.View;

import com.belribex.vapor.R;

public class ControlPanelItemClickHelper implements MultiTypeRecyclerAdapter.OnItemClickListener {

    public final ControlPanelFragment panel;

    public ControlPanelItemClickHelper(ControlPanelFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Selection is updated for every position, including ones with no action.
        panel.adapter.setSelectedPosition(position);
        AppUtils.scrollToCenter(panel.recyclerView, position,
                AppUtils.dipToPx(panel.getActivity(), 58.5f));
        switch (position) {
            case 0:
                if (panel.listener != null) {
                    // Assumes the panel's listener is a ControlPanelCallback, since the cast fails
                    // otherwise; a null canvas fragment skips the action.
                    CutPasteCanvasFragment canvas = ((ControlPanelCallback) panel.listener).host.canvasFragment;
                    if (canvas != null) {
                        canvas.bgView.show();
                    }
                }
                break;
            case 1:
                // The canvas is disabled before the rotate panel is shown.
                if (panel.listener != null) {
                    ((ControlPanelCallback) panel.listener).setCanvasEnabled(false);
                }
                // The panel is cached on the ControlPanelFragment; only the first open looks it up
                // by its class-name tag, and later opens reuse the cached one with its existing
                // listener.
                if (panel.rotatePanel == null) {
                    String tag = RotatePanelFragment.class.getName();
                    panel.rotatePanel = (RotatePanelFragment) panel.getActivity().getSupportFragmentManager().findFragmentByTag(tag);
                    if (panel.rotatePanel == null) { // 每次Fragment使用时都需要加以判断，否则有可能出现重叠现象
                        panel.rotatePanel = new RotatePanelFragment();
                        // The listener is set on a newly created panel here; a panel found by tag
                        // is given its listener and shown below.
                        panel.rotatePanel.listener = new ProgressListener(panel);
                        // Added with the bottom push animations under the class-name tag, so a
                        // later lookup by tag finds it.
                        panel.addFragment(panel.rotatePanel, R.id.fragment_container_rotate,
                                R.anim.push_bottom_in, R.anim.push_bottom_out, tag, true);
                    } else {
                        panel.rotatePanel.listener = new ProgressListener(panel);
                        panel.showHideFragment(panel.rotatePanel,
                                R.anim.push_bottom_in, R.anim.push_bottom_out, true);
                    }
                } else { // 已存在则直接显示
                    panel.showHideFragment(panel.rotatePanel,
                            R.anim.push_bottom_in, R.anim.push_bottom_out, true);
                }
                break;
            case 2:
                if (panel.listener != null) {
                    CutPasteCanvasFragment canvas = ((ControlPanelCallback) panel.listener).host.canvasFragment;
                    if (canvas != null) {
                        canvas.bgView.hide();
                    }
                }
                break;
            case 3:
                if (panel.listener != null) {
                    ((ControlPanelCallback) panel.listener).onConfirm();
                }
                break;
            case 4:
                ControlPanelFragment.applyMode(panel, 1);
                break;
            case 5:
                ControlPanelFragment.applyMode(panel, 4);
                break;
            case 6:
                ControlPanelFragment.applyMode(panel, 3);
                break;
            case 7:
                ControlPanelFragment.applyMode(panel, 16);
                break;
            case 8:
                ControlPanelFragment.applyMode(panel, 9);
                break;
            default:
                break;
        }
    }
}
