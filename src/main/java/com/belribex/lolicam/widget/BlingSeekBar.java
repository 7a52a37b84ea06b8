/*
 * Lays out a horizontal picker of btnNumber circular image buttons joined by line segments inside
 * a ConstraintLayout, and reports the picked button as a value from 0 to 100. initViews runs from
 * every constructor: it reads sizes from integer resources, converts them from dp to pixels and
 * places the lines and buttons with left margins. The bar is its own touch listener. onTouch turns
 * the finger's x into the nearest button, and selectButton moves the selection, telling the
 * listener only for touches.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belribex.lolicam.AppUtils;
import com.belribex.lolicam.ShapeBuilder;
import com.belribex.lolicam.SeekBarListener2;
import com.belribex.lolicam.StateDrawableBuilder;
import com.belribex.lolicam.ShapeFactory;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;

public class BlingSeekBar extends ConstraintLayout implements View.OnTouchListener {
    public int selectedIndex = 0; //默认选中最左侧的按钮
    public int lineHeight;  //中间线条的高度
    public int btnNumber;   //按钮的数量
    public int circleWidth;  //圆圈的大小
    public int totalWidth;  //seekBar的总大小
    public int btnSpacing;   //按钮的间距

    public List<ImageView> buttons;
    public List<View> lines;
    public Context context;
    public OnSeekBtnClickListener clickListener;
    public int startOffset;

    public BlingSeekBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BlingSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
    }

    public BlingSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initViews();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only records the width; the positions set in initViews still use the resource width.
        totalWidth = MeasureSpec.getSize(widthMeasureSpec);
    }


    /**
     * Shows a value on the 0..100 scale the buttons report: with 4 buttons, 0, 33, 66 and 100 pick
     * buttons 0 to 3. The listener is not told.
     */
    public void setProgress(float progress) {
        // With 4 buttons, progress 50 gives round(1.5) = 2. The clamp keeps values outside 0..100
        // on the end buttons.
        int index = Math.round(progress * (btnNumber - 1) / 100.0f);
        selectButton(Math.max(0, Math.min(btnNumber - 1, index)), false);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                // Each line starts at the centre of button i, so lines[i].left + btnSpacing / 2 is
                // the midpoint between buttons i and i + 1, and x picks the nearest button. With
                // width 300, circle 30 and 4 buttons, lines start at 15, 105 and 195 with a
                // half-spacing of 45: x 50 gives 0, 100 gives 1, 200 gives 2 and 250 gives 3.
                int moveX = (int) event.getX();
                for (int i = 0; i < lines.size(); i++) {
                    if (moveX < lines.get(0).getLeft()) {
                        selectButton(0, true);
                        return true;
                    }

                    if (moveX < lines.get(i).getLeft() + btnSpacing / 2) {
                        selectButton(i, true);
                        return true;
                    }

                    if (moveX > lines.get(lines.size() - 1).getLeft() + btnSpacing / 2) {
                        selectButton(buttons.size() - 1, true);
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Same nearest-button rule as ACTION_MOVE, so lifting the finger settles on the
                // button under it.
                int upX = (int) event.getX();
                for (int i = 0; i < lines.size(); i++) {
                    if (upX < lines.get(0).getLeft()) {
                        selectButton(0, true);
                        return true;
                    }
                    if (upX < lines.get(i).getLeft() + btnSpacing / 2) {
                        selectButton(i, true);
                        return true;
                    }
                    if (upX > lines.get(lines.size() - 1).getLeft() + btnSpacing / 2) {
                        selectButton(buttons.size() - 1, true);
                        return true;
                    }
                }
                break;
        }
        // Every event is consumed, ACTION_DOWN included, which keeps the later MOVE and UP events
        // coming to this listener.
        return true;
    }


    public interface OnSeekBtnClickListener {
        /** A button was picked; progress is its place on 0..100. */
        void onSeekProgress(int progress);
    }

    public void setOnSeekBtnClick(OnSeekBtnClickListener click) {
        this.clickListener = click;
    }

    /**
     * 选中按钮
     *
     * @param index    选中的button的序列号，从0到btnNumber-1
     * @param isTouch  true时通知监听器
     */
    public final void selectButton(int index, boolean isTouch) {
        // Re-picking the current button does nothing, so a drag that stays over one button reports
        // it only once.
        if (selectedIndex == index) {
            return;
        }

        // index must lie in 0..btnNumber-1 or buttons.get throws; setProgress clamps it and
        // onTouch derives it from the lists.
        if (buttons.size() > 0 && buttons.get(index) != null) {
            buttons.get(selectedIndex).setSelected(false);
            selectedIndex = index;
            buttons.get(index).setSelected(true);
            // The cast requires the listener to be a SeekBarListener2; the progress uses integer
            // division.
            if (clickListener != null && isTouch) {
                ((SeekBarListener2) clickListener).onSeekProgress(index * 100 / (btnNumber - 1));
            }
        }
    }

    public final void initViews() {
        buttons = new ArrayList<>();
        lines = new ArrayList<>();
        totalWidth = AppUtils.dipToPx(context, (float) context.getResources().getInteger(R.integer
                .seekBar_width));
        lineHeight = AppUtils.dipToPx(context, (float) context.getResources().getInteger(R.integer
                .seekBar_line_height));
        circleWidth = AppUtils.dipToPx(context, (float) context.getResources().getInteger(R.integer
                .seekBar_circle_width));
        btnNumber = context.getResources().getInteger(R.integer.seekBar_btn_number);
        // btnNumber must be at least 2, since btnNumber - 1 divides here. btnSpacing is the
        // distance between circle centres and startOffset the gap between circles: width 300,
        // circle 30 and 4 buttons give 90 and 60.
        this.btnSpacing = (totalWidth - circleWidth) / (btnNumber - 1);
        startOffset = (totalWidth - circleWidth * btnNumber)/(btnNumber - 1);
        //初始化中间线条
        for (int i = 0; i < btnNumber; i++) {
            if (i == btnNumber - 1) {
                break;
            }

            //-1是由于走到最后一个时left不在线条内
            View marginView = new View(context);
            // Each line is btnSpacing wide and starts at circleWidth / 2 + btnSpacing * i, the
            // centre of button i, so it ends at the centre of button i + 1.
            LayoutParams layoutParams = new LayoutParams(
                    btnSpacing,
                    lineHeight);
            StateDrawableBuilder stateBuilder = ShapeFactory.createStateList();
            ShapeBuilder selectedShape = ShapeFactory.createShape();
            selectedShape.setSolidColor("#FFFF8FBB");
            stateBuilder.addState(selectedShape.build(), true);
            ShapeBuilder normalShape = ShapeFactory.createShape();
            normalShape.setSolidColor("#FFE8E9F1");
            stateBuilder.defaultDrawable = normalShape.build();
            StateListDrawable stateListDrawable = stateBuilder.build();
            marginView.setBackground(stateListDrawable);
            // Before layout, getLeft, getTop and getBottom return 0, which equals
            // ConstraintLayout's PARENT_ID. Each line and button is therefore tied to the parent's
            // left edge and centred between its top and bottom.
            layoutParams.leftToLeft = getLeft();
            layoutParams.topToTop = getTop();
            layoutParams.bottomToBottom = getBottom();
            layoutParams.setMargins((circleWidth / 2 + btnSpacing * i), 0, 0, 0);
            addView(marginView, layoutParams);

            lines.add(marginView);
        }


        //初始化按钮
        for (int i = 0; i < btnNumber; i++) {

            ImageView button = new ImageView(context);
            LayoutParams layoutParams = new LayoutParams(
                    circleWidth, circleWidth);

            // Only indices 0..3 get images; any further button has none.
            switch (i) {
                case 0:
                    setButtonDrawable(
                            button, R.drawable.edit_bling_none_selected, R.drawable.edit_bling_none);
                    break;
                case 1:
                    setButtonDrawable(
                            button, R.drawable.edit_bling_1_selected, R.drawable.edit_bling_1);
                    break;
                case 2:
                    setButtonDrawable(
                            button, R.drawable.edit_bling_2_selected, R.drawable.edit_bling_2);
                    break;
                case 3:
                    setButtonDrawable(
                            button, R.drawable.edit_bling_3_selected, R.drawable.edit_bling_3);
                    break;
            }

            layoutParams.leftToLeft = getLeft();
            layoutParams.topToTop = getTop();
            layoutParams.bottomToBottom = getBottom();
            // (circleWidth + startOffset) * i equals btnSpacing * i up to integer rounding, e.g.
            // 90 * i in the example above.
            layoutParams.setMargins((circleWidth + startOffset) * i, 0, 0, 0);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(button, layoutParams);
            buttons.add(button);
        }

        if (buttons.size() > 0 && buttons.get(0) != null) {
            buttons.get(0).setSelected(true);
            if (clickListener != null) {
                ((SeekBarListener2) clickListener).onSeekProgress(0);
            }
        }
        setOnTouchListener(this);
    }

    /**
     * Builds one state-list drawable from the two resource images, with normalId as the default,
     * so the button's look follows the selected state that selectButton changes.
     */
    public final void setButtonDrawable(ImageView button, int selectedId, int normalId) {
        StateDrawableBuilder stateBuilder = ShapeFactory.createStateList();
        stateBuilder.addState(button.getContext().getResources()
                .getDrawable(selectedId), true);
        stateBuilder.defaultDrawable = (button.getContext().getResources()
                .getDrawable(normalId));

        button.setImageDrawable(stateBuilder.build());
    }
}
