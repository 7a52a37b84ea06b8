/*
 * Hosts the doodle view and turns a brush description into the pen settings it draws with.
 * applyBrush derives, for each scale step of the brush, line, dash, shadow, stroke and image
 * sizes, along with colors and image names, and passes them in one applyPenConfig call. An
 * UndoStateListener around this fragment is registered as the view's callback.
 */
package com.belribex.lolicam;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;

public class ScrawlFragment extends ScreenSizeFragment {
    public ScrawlView scrawlView;
    public ScrawlCallback listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cutpaste_scrawl_view,
                container, false);
        scrawlView = ((ScrawlView) view.findViewById(R.id.sv_scrawl));
        // Touch drawing is enabled as soon as the view is inflated.
        setScrawlEnabled(true);

        if (scrawlView != null) {
            scrawlView.setCallback(new UndoStateListener(this));
        }
        return view;
    }

    /**
     * Each size is the base value times each scale factor, truncated to int: width 10 with scales
     * 0.5, 0.75 and 2 gives 5, 7 and 20. A null brushItem sends empty lists, zero colors, no
     * background image and no rotation, so every list stays aligned with the scale list or empty.
     */
    public void applyBrush(ScrawlItem brushItem) {
        String bgImageName = null;
        int lineColor = 0;
        int shadowColorValue = 0;
        int strokeColor = 0;
        boolean rotation = false;
        List imageNames = new ArrayList();
        List widthsList = new ArrayList();
        List strokeWidthsList = new ArrayList();
        List imageWidthsList = new ArrayList();
        List dashed2WidthsList = new ArrayList();
        List dashedWidthsList = new ArrayList();
        List shadowRaduisList = new ArrayList();
        List spacingList = new ArrayList();
        String brushId = null;
        String brushName = null;

        if (brushItem != null) {
            String shadowColor ;
            String lineBgImage;
            List<Float> scale;
            // The scale list must be non-null whenever lines, stroke or image are present, since
            // each loop reads its size.
            scale = brushItem.getScale();
            brushId = brushItem.getBrushId();
            brushName = brushItem.getBrushName();
            if (brushItem.getLines() != null) {
                widthsList.clear();
                dashedWidthsList.clear();
                dashed2WidthsList.clear();
                shadowRaduisList.clear();
                int width = brushItem.getLines().getWidth();
                int dashedSpacing = brushItem.getLines().getDashedSpacing();
                int dWidth = brushItem.getLines().getDashedWidth();
                int shadowRadius = brushItem.getLines().getShadowRadius();
                String color = brushItem.getLines().getColor();
                shadowColor = brushItem.getLines().getShadowColor();
                lineBgImage = brushItem.getLines().getBgImageName();
                for (int i = 0; i < scale.size(); i++) {
                    widthsList.add(Integer.valueOf((int) (width * scale.get(i).floatValue())));
                    dashedWidthsList.add(Integer.valueOf((int) (dashedSpacing * scale.get(i).floatValue())));
                    dashed2WidthsList.add(Integer.valueOf((int) (dWidth * scale.get(i).floatValue())));
                    shadowRaduisList.add(Integer.valueOf((int) (shadowRadius * scale.get(i).floatValue())));
                }
                if ((color != null) && (!color.isEmpty())) {
                    // Color.parseColor throws IllegalArgumentException for an unparseable color
                    // string, so a bad color in the brush data fails the whole call.
                    lineColor = Color.parseColor(color);
                }
                if ((shadowColor != null) && (!shadowColor.isEmpty())) {
                    shadowColorValue = Color.parseColor(shadowColor);
                }
                // The background image name is only taken from the line settings; without them it
                // stays null.
                bgImageName = lineBgImage;
            }
            if (brushItem.getTroke() != null) {
                strokeWidthsList.clear();
                int width = brushItem.getTroke().getWidth();
                String color = brushItem.getTroke().getColor();
                for (int i = 0; i < scale.size(); i++) {
                    strokeWidthsList.add(Integer.valueOf((int) (width * scale.get(i).floatValue())));
                }
                if ((color != null) && (!color.isEmpty())) {
                    strokeColor = Color.parseColor(color);
                }
            }
            if (brushItem.getImage() != null) {
                imageWidthsList.clear();
                imageNames.clear();
                int width = brushItem.getImage().getWidth();
                int spacing = brushItem.getImage().getSpacing();
                for (int i = 0; i < scale.size(); i++) {
                    imageWidthsList.add(Integer.valueOf((int) (width * scale.get(i).floatValue())));
                    // Spacing is kept as a float, unlike the sizes, so 0.75 times spacing 6 gives
                    // 4.5 rather than 4.
                    spacingList.add(Float.valueOf(scale.get(i).floatValue() * spacing));
                }
                boolean imageRotation = brushItem.getImage().isRotation();
                // Image names are added as given, without scaling; rotation is only turned on
                // through the image settings.
                imageNames.addAll(brushItem.getImage().getName());
                rotation = imageRotation;
            }
        }

        // For this one package name, the brush name is passed in place of the brush id.
        if ("com.cameras.dreamycam".equals(getActivity().getPackageName())) {
            brushId = brushName;
        }
        scrawlView.applyPenConfig(widthsList, lineColor, dashedWidthsList, dashed2WidthsList, shadowRaduisList, shadowColorValue, bgImageName, strokeWidthsList, strokeColor, imageWidthsList, imageNames, spacingList, rotation, brushId);
    }

    public void setScrawlEnabled(boolean enabled) {
        // scrawlView must already be set from the inflated layout, or this throws
        // NullPointerException.
        scrawlView.setTouchEnabled(enabled);
    }

    public interface ScrawlCallback {
    }
}
