/*
 * Records finger-drawn strokes as a list of LayerRenderer objects, paints them onto the view, and
 * supports undo and redo. Touch input is dropped until touchEnabled is set. applyPenConfig copies
 * the per-pen option lists, and on each finger-down the entry at widthPosition supplies the width,
 * dash, colour and alpha for a new PenStroke that shares the view's cache and display bitmaps.
 * Undo moves the last stroke from strokes to undoStack, redo moves it back, and any new stroke
 * empties undoStack. savedIndex marks a saved point that trimStrokes cuts back to and that undo
 * never goes past.
 */
package com.belribex.lolicam.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.lolicam.AppUtils;
import com.belribex.lolicam.ItemList;
import com.belribex.lolicam.LayerRenderer;
import com.belribex.lolicam.PenStroke;
import com.belribex.lolicam.UndoStateListener;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

public class ScrawlView extends View implements View.OnTouchListener {

    public Paint paint;
    public Paint clearPaint;

    public Context context;
    public Callback callback;

    public List<LayerRenderer> strokes;
    public ItemList<LayerRenderer> undoStack;

    /**
     * Created once in onMeasure at the measured size and wiped with clearPaint by clear() and by a
     * full redraw in onDraw; onDraw composites its bitmap onto the screen.
     */
    public Canvas displayCanvas;
    public Bitmap displayBitmap;

    /**
     * Handed to every PenStroke together with the display pair; clear() wipes it.
     */
    public Canvas cacheCanvas;
    public Bitmap cacheBitmap;

    public PenStroke currentPen;
    /**
     * Index of the last stroke kept by saveState; -1 means no saved point, so every stroke can be
     * undone or trimmed.
     */
    public int savedIndex = -1;

    public String penType;
    public List<String> penTypes;

    public Bitmap patternBitmap;

    /**
     * These lists are read in parallel at widthPosition; a list with no entry at that index leaves
     * its matching field unchanged.
     */
    public List<Integer> lineWidths;
    public List<Integer> colors;
    public List<Integer> strokeLineWidths;
    public List<Integer> imageWidths;
    public List<Integer> dashOffLengths;
    public List<Integer> dashOnLengths;
    public List<Float> alphas;

    public int imageWidth;
    public int strokeLineWidth;
    public int lineWidth;
    /**
     * applyPenConfig stores its widthPosition argument here and its penWidth argument in penStyle.
     */
    public int penWidth;
    public int penStyle;
    public int penAlpha;
    public int penColor;
    public int dashOn;
    public int dashOff;
    /**
     * -1 means no list entry is read on touch-down, so the current field values are used.
     */
    public int widthPosition;

    public DashPathEffect dashEffect;

    public float alpha;

    public boolean filled;
    public boolean hasStrokeLineWidths;
    public boolean hasLineWidths;
    /**
     * Set by undo, redo and trimStrokes so the next onDraw rebuilds the display from every stroke;
     * reset there.
     */
    public boolean needsRedraw;
    public boolean touchEnabled;

    public ScrawlView(Context context, Bitmap bitmap) {
        super(context);
        widthPosition = -1;
        filled = false;
        hasStrokeLineWidths = false;
        hasLineWidths = false;
        needsRedraw = false;
        touchEnabled = false;
        alpha = 0.0f;
        this.context = context;
        initialize();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so onTouch never runs while touch is
        // disabled.
        return !touchEnabled ? false : super.dispatchTouchEvent(event);
    }

    /**
     * Gives 0 when strokes is null or empty.
     */
    public int getDrawPensSize() {
        int i = 0;
        if (strokes != null) {
            if (!strokes.isEmpty()) {
                i = strokes.size();
            }
        }
        return i;
    }

    /**
     * Collects distinct pen types in first-seen order, e.g. strokes of types A, B, A give [A, B].
     * Each element is cast to PenStroke.
     */
    public List<String> getDrawPensType() {
        List<String> penTypes = new ArrayList<>();
        for (int i = 0; i < strokes.size(); i++) {
            PenStroke item = (PenStroke) strokes.get(i);
            if (!penTypes.contains(item.penType)) {
                penTypes.add(item.penType);
            }
        }
        return penTypes;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every stroke is drawn with false on each pass; the full rebuild below passes true.
        for (int i = 0; i < strokes.size(); ++i) {
            LayerRenderer stroke = strokes.get(i);
            stroke.drawLayer(canvas, false);
        }

        // do we need to draw the whole shebang again?
        if (needsRedraw) {
            this.displayCanvas.drawPaint(this.clearPaint);
            for (int i = 0; i < strokes.size(); ++i) {
                LayerRenderer stroke = strokes.get(i);
                stroke.drawLayer(canvas, true);
            }

            needsRedraw = false;
        }

        // The display bitmap is drawn last, on top of the per-stroke output.
        canvas.drawBitmap(displayBitmap, 0, 0, paint);

        // Undo and redo availability is pushed to the callback after every draw.
        this.updateUndoState();
        this.updateRedoState();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bitmaps are created only when missing, so a later measure at a new size keeps the
        // first size.
        if (cacheBitmap == null || cacheCanvas == null) {
            cacheBitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            cacheCanvas = new Canvas(cacheBitmap);
        }

        if (displayBitmap == null || displayCanvas == null) {
            displayBitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            displayCanvas = new Canvas(displayBitmap);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x;
        float y;
        switch (event.getAction()) {
            // Action 0 is finger down, 1 finger up, 2 move.
            case 0:

                if (widthPosition > -1 && widthPosition < lineWidths.size()) {
                    lineWidth = ((Integer) lineWidths.get(widthPosition)).intValue();
                }
                if (widthPosition > -1 && widthPosition < dashOffLengths.size()) {
                    dashOff = ((Integer) dashOffLengths.get(widthPosition)).intValue();
                }
                if (widthPosition > -1 && widthPosition < dashOnLengths.size()) {
                    dashOn = ((Integer) dashOnLengths.get(widthPosition)).intValue();
                }
                // A dash effect is built only when dashOff is positive, with both lengths
                // converted from dp to pixels; otherwise the previous effect, or null after
                // applyPenConfig, is kept.
                if (dashOff > 0) {
                    dashEffect = new DashPathEffect(new float[]{AppUtils.dpToPixels(context, (float) dashOn), AppUtils.dpToPixels(context, (float) dashOff)}, 0.0f);
                }
                // Example: widthPosition 1 with colors [red, blue] sets penColor to blue; with
                // colors [red] the colour stays as it was.
                if (widthPosition > -1 && widthPosition < colors.size()) {
                    penColor = ((Integer) colors.get(widthPosition)).intValue();
                }
                if (widthPosition > -1 && widthPosition < strokeLineWidths.size()) {
                    strokeLineWidth = ((Integer) strokeLineWidths.get(widthPosition)).intValue();
                }
                if (widthPosition > -1 && widthPosition < imageWidths.size()) {
                    imageWidth = ((Integer) imageWidths.get(widthPosition)).intValue();
                }
                if (widthPosition > -1 && widthPosition < alphas.size()) {
                    alpha = ((Float) alphas.get(widthPosition)).floatValue();
                }
                // A stroke starts only if one of the three widths is positive. Otherwise the
                // gesture is consumed and currentPen is cleared, so no earlier stroke is extended.
                if (strokeLineWidth > 0 || lineWidth > 0 || imageWidth > 0) {
                    currentPen = new PenStroke(context, cacheBitmap, cacheCanvas, displayBitmap, displayCanvas, lineWidth, penWidth, hasLineWidths, patternBitmap, dashEffect, penColor, penStyle, hasStrokeLineWidths, strokeLineWidth, penAlpha,
                            penTypes, filled, imageWidth, alpha, penType);
                    strokes.add(currentPen);
                    // Starting a new stroke drops all redo history.
                    if (undoStack != null) {
                        undoStack.clear();
                    }

                    if (currentPen != null) {
                        currentPen.touchDown(view, event);
                    }
                    break;
                } else {
                    currentPen = null;
                    return true;
                }
            // On lift, the stroke is marked finished and, if the finger moved at least 3 px on
            // either axis, a final curve runs to the midpoint. Example: last point (10,10), lift
            // at (20,12): dx is 10, so quadTo(10,10,15,11).
            case 1:
                if (this.currentPen != null) {
                    PenStroke s = this.currentPen;
                    s.finished = true;
                    x = event.getX();
                    y = event.getY();
                    float dx = Math.abs(x - s.lastX);
                    float dy = Math.abs(y - s.lastY);
                    if (dx >= 3.0f || dy >= 3.0f) {
                        s.path.quadTo(s.lastX, s.lastY, (x + s.lastX) / 2.0f, (y + s.lastY) / 2.0f);
                        s.lastX = x;
                        s.lastY = y;
                    }
                    view.invalidate();
                }
                break;

            case 2:
                // Moves after a down that started no stroke are ignored because currentPen is
                // null.
                if (this.currentPen != null) {
                    this.currentPen.touchMove(view, event);
                    break;
                }
                break;
            default:
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setImageWidth(int val) {
        this.imageWidth = val;
    }

    public void setLineWidth(int val) {
        this.lineWidth = val;
    }

    public void setStrokeLineWidth(int val) {
        this.strokeLineWidth = val;
    }

    public void setWidthPosition(int widthPosition) {
        this.widthPosition = widthPosition;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Undo is possible while strokes extend past savedIndex. Example: 5 strokes and savedIndex 2
     * give u 3, so undo is enabled while fewer than 10 strokes are waiting in undoStack.
     */
    public final boolean updateUndoState() {
        int c = (this.strokes == null ? 0 : this.strokes.size());
        int u = savedIndex + 1;
        int r = (this.undoStack == null || this.undoStack.items == null ? 0 : this.undoStack.items.size());
        // undo is offered only while fewer than 10 strokes wait for redo
        boolean canUndo = this.strokes != null && c > u && this.undoStack != null && r < 10;
        if (callback != null) {
            ((UndoStateListener) callback).setUndoEnabled(canUndo);
        }
        return canUndo;
    }

    public final boolean updateRedoState() {
        // Redo is enabled whenever undoStack holds any item.
        boolean canRedo = (this.undoStack != null && this.undoStack.items != null && this.undoStack.items.size() > 0);
        if (callback != null) {
            ((UndoStateListener) callback).setRedoEnabled(canRedo);
        }

        return canRedo;
    }

    /**
     * Resets strokes, redo history and the saved point, then erases both bitmaps.
     */
    public void clear() {
        currentPen = null;
        savedIndex = -1;

        if (strokes != null) {
            strokes.clear();
        }

        if (undoStack != null) {
            undoStack.clear();
        }

        if (displayCanvas != null) {
            displayCanvas.drawPaint(clearPaint);
        }

        if (cacheCanvas != null) {
            cacheCanvas.drawPaint(clearPaint);
        }

        invalidate();
    }

    /**
     * Shared setup for all constructors. It registers the view as its own touch listener and
     * reports the initial undo and redo state.
     */
    public final void initialize() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(30.0f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        clearPaint = new Paint();
        // CLEAR mode erases every pixel it covers, which is how whole bitmaps are wiped.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokes = new ArrayList<LayerRenderer>();
        undoStack = new ItemList<LayerRenderer>();

        penTypes = new ArrayList<String>();
        lineWidths = new ArrayList<Integer>();
        imageWidths = new ArrayList<Integer>();
        strokeLineWidths = new ArrayList<Integer>();
        colors = new ArrayList<Integer>();
        dashOffLengths = new ArrayList<Integer>();
        dashOnLengths = new ArrayList<Integer>();
        alphas = new ArrayList<Float>();

        setOnTouchListener(this);
        this.updateUndoState();
        this.updateRedoState();
    }

    /**
     * Removes every stroke above savedIndex, working from the end. Example: 5 strokes and
     * savedIndex 2 remove indices 4 and 3, leaving 3; savedIndex -1 removes every stroke. Redo
     * history is dropped and the display is rebuilt.
     */
    public void trimStrokes() {
        if (strokes.size() > savedIndex) {
            for (int i = strokes.size() - 1; i > savedIndex; --i) {
                strokes.remove(i);
            }
        }

        if (undoStack != null) {
            undoStack.clear();
            this.updateRedoState();
        }

        needsRedraw = true;
        invalidate();
    }

    /**
     * Moves the most recently undone stroke back to the end of strokes, then schedules a full
     * redraw.
     */
    public void redo() {
        if (!this.updateRedoState())
            return;

        if (undoStack != null && !undoStack.isEmpty()) {
            if (strokes != null) {
                if (undoStack.isEmpty()) {
                    throw new EmptyStackException();
                }
                List<LayerRenderer> items = undoStack.items;
                strokes.add(items.get(items.size() - 1));
            }

            if (undoStack.isEmpty()) {
                throw new EmptyStackException();
            }
            List<LayerRenderer> items = undoStack.items;
            items.remove(items.size() - 1);
        }

        this.updateRedoState();
        needsRedraw = true;
        invalidate();
    }

    /**
     * Marks the current last stroke as the saved point. With no strokes, savedIndex keeps its old
     * value. Clears redo history.
     */
    public void saveState() {
        if (strokes != null && strokes.size() > 0) {
            savedIndex = strokes.size() - 1;
        }

        if (undoStack != null) {
            undoStack.clear();
            this.updateRedoState();
        }

        this.updateUndoState();
    }

    /**
     * Guarded by updateUndoState, so strokes at or below savedIndex stay in place. Because undo is
     * refused once 10 strokes are waiting, undoStack holds at most 10 items.
     */
    public void undo() {
        if (!this.updateUndoState())
            return;

        if (strokes != null && strokes.size() > 0) {
            if (undoStack != null) {
                // The stroke is pushed before it is removed so redo can restore the same object.
                undoStack.items.add(strokes.get(strokes.size() - 1));
            }

            strokes.remove(strokes.size() - 1);
        }

        this.updateUndoState();
        needsRedraw = true;
        invalidate();
    }

    /**
     * Resets every pen field to zero or empty, then copies the given lists into the view's own
     * lists. Pattern art is loaded from the asset named by penType, while the view's penType takes
     * currentType. The has flags become true only for non-empty lists.
     */
    public void applyPenConfig(List<Integer> lineWidths, int widthPosition, List<Integer> dashOffLengths, List<Integer> dashOnLengths, List<Integer> colors, int penWidth, String penType, List<Integer> strokeLineWidths, int penAlpha, List<Integer> imageWidths, List<String> penTypes, List<Float> alphas, boolean filled, String currentType) {
        imageWidth = 0;
        lineWidth = 0;
        strokeLineWidth = 0;
        this.penWidth = 0;
        this.penAlpha = 0;
        penColor = 0;
        penStyle = 0;
        this.filled = false;
        hasStrokeLineWidths = false;
        hasLineWidths = false;
        needsRedraw = false;
        alpha = 0.0f;
        this.patternBitmap = null;
        dashEffect = null;
        dashOn = 0;
        dashOff = 0;
        // penTypes is emptied here and again before it is refilled below.
        this.penTypes.clear();
        this.penType = currentType;
        this.penWidth = widthPosition;
        this.penStyle = penWidth;
        this.patternBitmap = AppUtils.loadScrawlFromAsset(this.context, penType);
        this.penAlpha = penAlpha;
        this.filled = filled;
        this.lineWidths.clear();
        this.lineWidths.addAll(lineWidths);
        this.strokeLineWidths.clear();
        this.strokeLineWidths.addAll(strokeLineWidths);
        this.imageWidths.clear();
        this.imageWidths.addAll(imageWidths);
        this.penTypes.clear();
        this.penTypes.addAll(penTypes);
        this.colors.clear();
        this.colors.addAll(colors);
        this.dashOnLengths.clear();
        this.dashOnLengths.addAll(dashOnLengths);
        this.dashOffLengths.clear();
        this.dashOffLengths.addAll(dashOffLengths);
        this.alphas.clear();
        this.alphas.addAll(alphas);
        if (strokeLineWidths.size() > 0) {
            this.hasStrokeLineWidths = true;
        }
        if (lineWidths.size() > 0) {
            this.hasLineWidths = true;
        }
    }

    /**
     * Inflation constructor; same defaults as the bitmap constructor.
     */
    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        widthPosition = -1;
        filled = false;
        hasStrokeLineWidths = false;
        hasLineWidths = false;
        needsRedraw = false;
        touchEnabled = false;
        alpha = 0.0f;
        this.context = context;
        initialize();
    }

    /**
     * Same defaults as the other constructors, with a default style applied.
     */
    public ScrawlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        widthPosition = -1;
        filled = false;
        hasStrokeLineWidths = false;
        hasLineWidths = false;
        needsRedraw = false;
        touchEnabled = false;
        alpha = 0.0f;
        this.context = context;
        initialize();
    }

    /**
     * Declares no methods; updateUndoState and updateRedoState cast a set callback to
     * UndoStateListener.
     */
    public interface Callback {}
}
