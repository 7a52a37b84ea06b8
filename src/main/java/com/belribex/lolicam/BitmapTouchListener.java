/*
 * Touch handler for a sticker view that keeps its gesture state on the sticker object instead of
 * on itself: onTouch casts this to StickerTouchListener and reads and writes that listener's
 * sticker. ACTION_DOWN picks a touchMode from the touched region. ACTION_MOVE then drags the
 * center (mode 1), rotates and scales around the center with one finger (mode 4), or pinch-scales
 * (mode 5). ACTION_UP and ACTION_POINTER_UP post handler messages and set touchMode back to 0.
 * Afterwards, even for a sticker marked unuse, the touch point is mapped through the inverse of
 * the sticker's matrix to decide whether the event is consumed.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.lolicam.StickerItem.StickerTouchListener;

/**
 * onTouch casts this to StickerTouchListener, so an instance of any other subclass throws
 * ClassCastException on its first event.
 */
public abstract class BitmapTouchListener implements View.OnTouchListener {
	/**
	 * Supplies the width and height bounds for the hit test at the end of onTouch.
	 */
	public Bitmap bitmap = null;
	/**
	 * Overwritten with sticker.matrix at the start of every onTouch, so the hit test uses the
	 * sticker's current transform rather than the constructor argument.
	 */
	public Matrix mMatrix = null;

	public BitmapTouchListener(Bitmap bitmap, Matrix matrix) {
		this.mMatrix = matrix;
		this.bitmap = bitmap;
	}

	/**
	 * Set true when ACTION_DOWN lands on a control region (2 always, or 1, 3 and 4 while selected)
	 * and cleared on ACTION_UP and ACTION_POINTER_UP. Being a field, it outlives the DOWN event,
	 * so later MOVE events of that gesture are still consumed after the finger leaves the bitmap.
	 */
	public boolean handled = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		((StickerTouchListener) this).mMatrix = ((StickerTouchListener) this).sticker.matrix;

		// An unused sticker skips all gesture handling, but the hit test below still runs and
		// decides the return value.
		if (!((StickerTouchListener) this).sticker.unuse) {
			float eventX = 0;
			float eventY = 0;
			int action;
			// Custom stickers mask the action, so ACTION_POINTER_DOWN and ACTION_POINTER_UP are
			// recognized for any finger. The raw action keeps the pointer index bits, so for other
			// stickers a second finger (index 1 gives 0x105) matches no case below.
			if (StickerItem.isCustomSticker(((StickerTouchListener) this).sticker)) {
				action = MotionEventCompat.getActionMasked(event);
			} else {
				action = event.getAction();
			}

			switch (action) {
			// The down point is stored in layout coordinates (view x/y plus layoutLeft/layoutTop),
			// the same space every later point uses, and extraValue keeps its distance to the
			// center.
			case MotionEvent.ACTION_DOWN:
				((StickerTouchListener) this).sticker.startPoint.set(event.getX() + ((StickerTouchListener) this).sticker.layoutLeft, event.getY()
						+ ((StickerTouchListener) this).sticker.layoutTop);
				((StickerTouchListener) this).sticker.extraValue = ((StickerTouchListener) this).sticker.distanceToCenter(event);
				// Region 2 starts the one-finger rotate/scale of mode 4 whether or not the sticker
				// is selected, and zeroes scaleOffset so case 4 subtracts nothing. Regions 1, 4
				// and 3 need the sticker selected and only set flags, since touchMode 0 matches no
				// MOVE case here.
				if (((StickerTouchListener) this).sticker.getTouchRegion((int) event.getX(), (int) event.getY()) == 2) {
					((StickerTouchListener) this).sticker.touchMode = 4;
					((StickerTouchListener) this).sticker.scaleOffset = 0;

					((StickerTouchListener) this).sticker.handler.sendEmptyMessage(2);
					handled = true;
				} else if (((StickerTouchListener) this).sticker.getTouchRegion((int) event.getX(), (int) event.getY()) == 1 && ((StickerTouchListener) this).sticker.selected) {
					((StickerTouchListener) this).sticker.touchMode = 0;
					((StickerTouchListener) this).sticker.isDragging = true;
					((StickerTouchListener) this).sticker.isRotating = false;
					((StickerTouchListener) this).sticker.isScaling = false;
					((StickerTouchListener) this).sticker.scaleFactor = event.getX();
					handled = true;

				} else if (((StickerTouchListener) this).sticker.getTouchRegion((int) event.getX(), (int) event.getY()) == 4 && ((StickerTouchListener) this).sticker.selected) {
					((StickerTouchListener) this).sticker.touchMode = 0;
					((StickerTouchListener) this).sticker.isRotating = true;
					((StickerTouchListener) this).sticker.isDragging = false;
					((StickerTouchListener) this).sticker.isScaling = false;
					((StickerTouchListener) this).sticker.scaleFactor = event.getX();
					handled = true;

				} else if (((StickerTouchListener) this).sticker.getTouchRegion((int) event.getX(), (int) event.getY()) == 3 && ((StickerTouchListener) this).sticker.selected) {
					((StickerTouchListener) this).sticker.touchMode = 0;
					((StickerTouchListener) this).sticker.isScaling = true;
					((StickerTouchListener) this).sticker.isRotating = false;
					((StickerTouchListener) this).sticker.isDragging = false;
					((StickerTouchListener) this).sticker.scaleFactor = event.getX();
					handled = true;
				} else {
					((StickerTouchListener) this).sticker.touchMode = 1;
					// Any other region, or a control region on an unselected sticker, starts a
					// drag in mode 1. A what-2 message carries the raw view x and y, followed by a
					// redraw and a what-44 message after 10 ms.
					Message message = new Message();
					Bundle data = new Bundle();
					data.putFloat("x", event.getX());
					data.putFloat("y", event.getY());
					message.setData(data);
					message.what = 2;
					((StickerTouchListener) this).sticker.handler.sendMessage(message);
					((StickerTouchListener) this).sticker.postInvalidate();
					((StickerTouchListener) this).sticker.handler.sendEmptyMessageDelayed(44, 10);
				}
				break;

			// Two-finger start: lastPoint gets the midpoint, baseDistance the finger spacing,
			// and baseScale the matrix's first entry.
			case MotionEvent.ACTION_POINTER_DOWN:
				((StickerTouchListener) this).sticker.startPoint.set(event.getX(0) + ((StickerTouchListener) this).sticker.layoutLeft, event.getY(0) + ((StickerTouchListener) this).sticker.layoutTop);
				((StickerTouchListener) this).sticker.touchPoint.set(event.getX(1) + ((StickerTouchListener) this).sticker.layoutLeft, event.getY(1) + ((StickerTouchListener) this).sticker.layoutTop);
				((StickerTouchListener) this).sticker.lastPoint.set((int) (((StickerTouchListener) this).sticker.startPoint.x + ((StickerTouchListener) this).sticker.touchPoint.x) / 2, (int) (((StickerTouchListener) this).sticker.startPoint.y + ((StickerTouchListener) this).sticker.touchPoint.y) / 2);
				// Fingers 30 px apart horizontally and 40 px vertically give an baseDistance of
				// 50.
				float mx = ((StickerTouchListener) this).sticker.touchPoint.x - ((StickerTouchListener) this).sticker.startPoint.x;
				float my = ((StickerTouchListener) this).sticker.touchPoint.y - ((StickerTouchListener) this).sticker.startPoint.y;
				((StickerTouchListener) this).sticker.baseDistance = (float) Math.sqrt(mx * mx + my * my);
				((StickerTouchListener) this).sticker.matrix.getValues(((StickerTouchListener) this).sticker.srcMatrixValues);
				((StickerTouchListener) this).sticker.baseScale = ((StickerTouchListener) this).sticker.srcMatrixValues[0];
				((StickerTouchListener) this).sticker.touchMode = 5;
				break;

			// Lifting one of two fingers ends the pinch; with touchMode 0, the remaining finger's
			// moves do nothing until the next ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				((StickerTouchListener) this).sticker.handler.sendEmptyMessage(34);
				((StickerTouchListener) this).sticker.touchMode = 0;
				handled = false;
				break;
			// Gesture end sends message 12 then 34, resets touchMode to 0 and clears handled. The
			// next gesture's result then rests on the hit test alone, unless its DOWN hits a
			// control region.
			case MotionEvent.ACTION_UP:

				((StickerTouchListener) this).sticker.handler.sendEmptyMessage(12);
				((StickerTouchListener) this).sticker.handler.sendEmptyMessage(34);
				((StickerTouchListener) this).sticker.touchMode = 0;
				handled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The callback hears of every move, with an empty Message and arguments 0 and 11,
				// whatever the touch mode.
				if (((StickerTouchListener) this).sticker.callback != null) {
					Message message = new Message();
					((StickerTouchListener) this).sticker.callback.handleStickerMessage(message, 0, 11);
				}
				switch (((StickerTouchListener) this).sticker.touchMode) {
				// Incremental drag: each move adds the offset from the previous point to
				// centerPoint, then makes the current point the new previous one. Moving from
				// (100, 200) to (110, 195) shifts the center by (10, -5).
				case 1:
					((StickerTouchListener) this).sticker.touchPoint.set(event.getX() + ((StickerTouchListener) this).sticker.layoutLeft, event.getY() + ((StickerTouchListener) this).sticker.layoutTop);
					((StickerTouchListener) this).sticker.centerPoint.x = (int) (((StickerTouchListener) this).sticker.touchPoint.x - ((StickerTouchListener) this).sticker.startPoint.x + ((StickerTouchListener) this).sticker.centerPoint.x);
					((StickerTouchListener) this).sticker.centerPoint.y = (int) (((StickerTouchListener) this).sticker.touchPoint.y - ((StickerTouchListener) this).sticker.startPoint.y + ((StickerTouchListener) this).sticker.centerPoint.y);

					((StickerTouchListener) this).sticker.startPoint.x = ((StickerTouchListener) this).sticker.touchPoint.x;
					((StickerTouchListener) this).sticker.startPoint.y = ((StickerTouchListener) this).sticker.touchPoint.y;

					((StickerTouchListener) this).sticker.setCPoint(((StickerTouchListener) this).sticker.centerPoint);

					((StickerTouchListener) this).sticker.postInvalidate();
					((StickerTouchListener) this).sticker.handler.sendEmptyMessage(44);
					break;
				// One-finger rotate and scale around centerPoint. The angle between the
				// center-to-previous and center-to-current vectors becomes the rotation step. The
				// finger's distance from the center over half the bitmap diagonal becomes the
				// absolute scale.
				case 4: {
					((StickerTouchListener) this).sticker.touchPoint.set(event.getX(0) + ((StickerTouchListener) this).sticker.layoutLeft, event.getY(0) + ((StickerTouchListener) this).sticker.layoutTop);
					// Half of the sticker bitmap's diagonal
					float halfDiagonal = (float) Math.sqrt((((StickerTouchListener) this).sticker.sticker.getHeight() * ((StickerTouchListener) this).sticker.sticker.getHeight()
							+ ((StickerTouchListener) this).sticker.sticker.getWidth() * ((StickerTouchListener) this).sticker.sticker.getWidth()) / 4.0F);
					// Triangle sides for the law of cosines: a runs from center to previous point,
					// b from previous to current, c from center to current. The wanted angle is
					// the one at the center, opposite b.
					double a = ((StickerTouchListener) this).sticker.distance(((StickerTouchListener) this).sticker.startPoint.x, ((StickerTouchListener) this).sticker.startPoint.y, ((StickerTouchListener) this).sticker.centerPoint.x, ((StickerTouchListener) this).sticker.centerPoint.y);
					double b = ((StickerTouchListener) this).sticker.distance(((StickerTouchListener) this).sticker.touchPoint.x, ((StickerTouchListener) this).sticker.touchPoint.y, ((StickerTouchListener) this).sticker.startPoint.x, ((StickerTouchListener) this).sticker.startPoint.y);
					double c = ((StickerTouchListener) this).sticker.distance(((StickerTouchListener) this).sticker.touchPoint.x, ((StickerTouchListener) this).sticker.touchPoint.y, ((StickerTouchListener) this).sticker.centerPoint.x, ((StickerTouchListener) this).sticker.centerPoint.y);

					// A zero-length side means no angle, so cos 1 gives 0 degrees, and the clamp
					// keeps float rounding from pushing the ratio past plus or minus 1, where acos
					// returns NaN. With a = c = 100 and b = 100 the ratio is 0.5, giving 60
					// degrees.
					double cosb = (a == 0 || c == 0) ? 1 : (a * a + c * c - b * b) / (2 * a * c);
					if (cosb > 1) {
						cosb = 1;
					} else if (cosb < -1) {
						cosb = -1;
					}
					double radian = Math.acos(cosb);
					// acos yields 0 to 180 degrees, a magnitude only; the quadrant tests below
					// choose the sign.
					float newRotation = (float) (radian / Math.PI * 180);

					float centerx1 = ((StickerTouchListener) this).sticker.startPoint.x - ((StickerTouchListener) this).sticker.centerPoint.x;
					float centery1 = ((StickerTouchListener) this).sticker.startPoint.y - ((StickerTouchListener) this).sticker.centerPoint.y;
					float centerx2 = ((StickerTouchListener) this).sticker.touchPoint.x - ((StickerTouchListener) this).sticker.centerPoint.x;
					float centery2 = ((StickerTouchListener) this).sticker.touchPoint.y - ((StickerTouchListener) this).sticker.centerPoint.y;

					// Pick the rotation direction from where the start and move points lie around the center
					if (centerx1 == 0) {
						if (centerx2 > 0 && centery1 >= 0 && centery2 >= 0) {
							newRotation = -newRotation;
						} else if (centerx2 < 0 && centery1 < 0 && centery2 < 0) {
							newRotation = -newRotation;
						}
					} else if (centerx2 == 0) {
						if (centerx1 < 0 && centery1 >= 0 && centery2 >= 0) {
							newRotation = -newRotation;
						} else if (centerx1 > 0 && centery1 < 0 && centery2 < 0) {
							newRotation = -newRotation;
						}
					} else {
						if (centery1 / centerx1 < centery2 / centerx2) {
							if (centerx1 < 0 && centerx2 > 0 && centery1 >= 0 && centery2 >= 0) {
								newRotation = -newRotation;
							} else if (centerx2 < 0 && centerx1 > 0 && centery1 < 0 && centery2 < 0) {
								newRotation = -newRotation;
							}
						} else {
							if (!(centerx2 < 0 && centerx1 > 0 && centery1 >= 0 && centery2 >= 0)
									&& !(centerx2 > 0 && centerx1 < 0 && centery1 < 0 && centery2 < 0)) {
								newRotation = -newRotation;
							}
						}
					}

					// The scale is absolute, not incremental. For a 300 x 400 bitmap halfDiagonal
					// is sqrt(250000 / 4) = 250, so a finger 500 px from the center gives scale
					// 2.0.
					float scale = (float) Math.sqrt(centery2 * centery2 + centerx2 * centerx2) / halfDiagonal;

					((StickerTouchListener) this).sticker.startPoint.x = ((StickerTouchListener) this).sticker.touchPoint.x;
					((StickerTouchListener) this).sticker.startPoint.y = ((StickerTouchListener) this).sticker.touchPoint.y;

					// Horizontal spread of the four corners, compared in the latching checks
					// below.
					int toplength = ((StickerTouchListener) this).sticker.extremum(((StickerTouchListener) this).sticker.topLeft.x, ((StickerTouchListener) this).sticker.topRight.x, ((StickerTouchListener) this).sticker.bottomRight.x,
							((StickerTouchListener) this).sticker.bottomLeft.x, false);
					int bottomlength = ((StickerTouchListener) this).sticker.extremum(((StickerTouchListener) this).sticker.topLeft.x, ((StickerTouchListener) this).sticker.topRight.x,
							((StickerTouchListener) this).sticker.bottomRight.x, ((StickerTouchListener) this).sticker.bottomLeft.x, true);

					((StickerTouchListener) this).sticker.extremum(((StickerTouchListener) this).sticker.topLeft.y, ((StickerTouchListener) this).sticker.topRight.y, ((StickerTouchListener) this).sticker.bottomRight.y,
							((StickerTouchListener) this).sticker.bottomLeft.y, false);
					((StickerTouchListener) this).sticker.extremum(((StickerTouchListener) this).sticker.topLeft.y, ((StickerTouchListener) this).sticker.topRight.y,
							((StickerTouchListener) this).sticker.bottomRight.y, ((StickerTouchListener) this).sticker.bottomLeft.y, true);

					// Each value is latched once, and only when the spread equals the integer
					// exactly. On a 1080 px screen minScale latches at 120 and rotateOffset at
					// 1080.
					if (bottomlength - toplength == (((StickerTouchListener) this).sticker.screenWidth / 9) && ((StickerTouchListener) this).sticker.minScale == 0) {
						((StickerTouchListener) this).sticker.minScale = scale;
					}
					if (bottomlength - toplength == ((StickerTouchListener) this).sticker.screenWidth && ((StickerTouchListener) this).sticker.rotateOffset == 0) {
						((StickerTouchListener) this).sticker.rotateOffset = scale;
					}
					// Clamp order: first the latched minScale floor (0 until latched), then a hard
					// ceiling of 15, then maxScale when it is nonzero. A raw 20 becomes 15, or 3
					// if maxScale is 3.
					if (scale <= ((StickerTouchListener) this).sticker.minScale) {
						scale = ((StickerTouchListener) this).sticker.minScale;
					} else if (scale >= 15) {
						scale = 15;
					}
					if (scale > ((StickerTouchListener) this).sticker.maxScale && ((StickerTouchListener) this).sticker.maxScale != 0) {
						scale = ((StickerTouchListener) this).sticker.maxScale;
					}

					float newScale = scale;
					// scaleOffset, zeroed on the region-2 down, is taken off the clamped scale
					// before it is applied.
					newScale -= ((StickerTouchListener) this).sticker.scaleOffset;
					float totalRotation = ((StickerTouchListener) this).sticker.rotation + newRotation;
					// Message 33 is sent when the total rotation, truncated to whole degrees, is a
					// multiple of 90, and 34 otherwise. A total of 90.4 truncates to 90 and sends
					// 33, while 45 sends 34.
					if ((int) totalRotation % 360 != 0 && (int) (totalRotation % 360) % 90 != 0) {
						((StickerTouchListener) this).sticker.handler.sendEmptyMessage(34);
					} else {
						((StickerTouchListener) this).sticker.handler.sendEmptyMessage(33);
					}
					((StickerTouchListener) this).sticker.setStickerData(((StickerTouchListener) this).sticker.sticker, ((StickerTouchListener) this).sticker.centerPoint, ((StickerTouchListener) this).sticker.rotation + newRotation, newScale);
					((StickerTouchListener) this).sticker.postInvalidate();
					((StickerTouchListener) this).sticker.handler.sendEmptyMessage(44);
					break;
				}
				case 5:
					// Pinch scaling runs only for custom stickers with at least two fingers down.
					// Both points get the same layout offset as startPoint before updateScale
					// receives them.
					if (StickerItem.isCustomSticker(((StickerTouchListener) this).sticker) && event.getPointerCount() >= 2) {
						eventX = event.getX(0) + ((StickerTouchListener) this).sticker.layoutLeft;
						eventY = event.getY(0) + ((StickerTouchListener) this).sticker.layoutTop;
						float eventX2 = event.getX(1) + ((StickerTouchListener) this).sticker.layoutLeft;
						float eventY2 = event.getY(1) + ((StickerTouchListener) this).sticker.layoutTop;
						((StickerTouchListener) this).sticker.updateScale(eventX, eventY, eventX2, eventY2);
					}
					break;
				}

				break;
			}
		}

		// Check if the x and y position of the touch is inside the bitmap
		Matrix matrix = mMatrix;
		float x = event.getX();
		float y = event.getY();

		float[] eventXY = new float[] { x, y };

		float[] transformedEventXY = new float[2];
		Matrix invertMatrix = new Matrix();
		// If the matrix cannot be inverted, transformedEventXY stays {0, 0}, which passes the
		// bounds check, so the event counts as inside.
		if (matrix.invert(invertMatrix)) {
			invertMatrix.mapPoints(transformedEventXY, eventXY);
		}

		float xInBitmap = transformedEventXY[0];
		float yInBitmap = transformedEventXY[1];

		// The check is inclusive on both edges and works in the bitmap's own pixel space.
		boolean isInBitmap = xInBitmap >= 0 && xInBitmap <= bitmap.getWidth() && yInBitmap >= 0 && yInBitmap <= bitmap.getHeight();

		// Returning true consumes the event, so the view's own onTouchEvent is skipped; false
		// passes the event on to it.
		return isInBitmap || handled;
	}
}
