/*
 * Plays a frame sequence as a Drawable, decoding one frame at a time and rescheduling itself
 * through the Drawable callback. The constructor reads the frame count, size and pass count from
 * the source and decodes frame 0. The first draw with non-empty bounds starts playback. run then
 * advances frames, counts passes and stops after loopCount passes, leaving the last frame shown.
 * start and stop record the request, while setVisible pauses and resumes without rewinding;
 * seekToFrame does every decode.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

public class AnimatedImageDrawable extends Drawable implements Animatable, Runnable {
    public static final String TAG = AnimatedImageDrawable.class.getSimpleName();

    /**
     * Flags 6 combine bitmap filtering (2) and dithering (4), so frames scaled into the bounds are
     * smoothed.
     */
    public final Paint paint = new Paint(6);
    /**
     * Local copy kept in step by onBoundsChange; while it is empty draw returns early, which also
     * holds back the automatic start until the drawable has a size.
     */
    public final Rect      bounds               = new Rect();
    public final String imageKey;

    // 播放次数
    public int loopCount = 0;
    // 是否开始
    public boolean startRequested = false;
    public boolean visible = true;
    /**
     * Set by the first draw that has bounds, so autoStart triggers start at most once per
     * instance.
     */
    public boolean started = false;

    public ReservedMarkerExt frameSource;
    public FrameListener frameListener;

    public int intrinsicWidth;
    public int intrinsicHeight;
    public int currentIndex;
    public int frameCount;
    /**
     * Completed passes through all frames; run compares it with loopCount and startInternal(true)
     * resets it to 0.
     */
    public int loopIteration;

    // 是否自动执行
    public final boolean autoStart;
    /**
     * Volatile so isRunning, which reads it outside the synchronized start and stop methods, sees
     * the latest value.
     */
    public volatile boolean running;
    public DecodedFrame currentFrame;

    /**
     * frameSource must be a SequenceImage because every access casts to it; ensureBounds runs
     * before width and height are read.
     */
    public AnimatedImageDrawable(ReservedMarkerExt xImage) {
        frameSource = xImage;
        imageKey = ((SequenceImage) this.frameSource).description;
        frameCount = ((SequenceImage) this.frameSource).frameCount;
        ((SequenceImage) this.frameSource).ensureBounds();
        intrinsicWidth = ((SequenceImage) this.frameSource).width;
        ((SequenceImage) this.frameSource).ensureBounds();
        intrinsicHeight = ((SequenceImage) this.frameSource).height;

        // oneShot is the pass count: 0 repeats forever, n stops after n passes.
        int loopCount = ((SequenceImage) this.frameSource).oneShot;
        if (this.loopCount < 0) {
            throw new IllegalArgumentException("AnimatedDrawable loop count must be >= 0.");
        }
        this.loopCount = loopCount;
        // 只有一副图像
        if (((SequenceImage) this.frameSource).frameCount == 1) {
            StringUtils.newBuilder("AnimatedDrawable frame count is 1: ").append(imageKey).toString();
        }
        // Decoding frame 0 here means currentFrame is set before the first draw.
        seekToFrame(0);

        autoStart = true;
    }


    @Override
    public void draw(Canvas canvas) {
        if (bounds.isEmpty()) {
            return;
        }
        if (!started) {
            started = true;
            // 自动开始绘制
            if (autoStart) start();
        }

        canvas.drawBitmap(currentFrame.bitmap, currentFrame.srcRect, bounds, paint);

        // The listener must be a CutpasteActivity.FrameCallback, since each call casts to it.
        // Frame 0 reports the start of pass loopIteration before its frame update; the last frame
        // reports its update and then hides the activity's filterAnimView. With a single frame
        // only the first branch runs.
        if (null != frameListener) {
            if (currentIndex == 0) {
                ((CutpasteActivity.FrameCallback) frameListener).onCycleStart(loopIteration);
                ((CutpasteActivity.FrameCallback) frameListener).onFrameUpdate(loopIteration, currentIndex);
            } else if (currentIndex == frameCount - 1) {
                ((CutpasteActivity.FrameCallback) frameListener).onFrameUpdate(loopIteration, currentIndex);
                ((CutpasteActivity.FrameCallback) frameListener)
                        .activity.filterAnimView.setVisibility(View.GONE);
            } else {
                ((CutpasteActivity.FrameCallback) frameListener).onFrameUpdate(loopIteration, currentIndex);
            }
        }

    }

    @Override
    public void finalize()
            throws Throwable {
        super.finalize();

        // Removes any pending run and detaches the callback; a failure is only logged so the
        // source and frame are still released below.
        Callback callback = getCallback();
        if (callback != null) {
            try {
                callback.unscheduleDrawable(this, this);
                setCallback(null);
            } catch (Exception e) {
                StringUtils.logError("AnimatedDrawable finalize unscheduleDrawable failed: ", e, TAG);
            }
        }

        // Nulling after release means a repeated finalize skips these steps.
        if (null != frameSource) {
            ((SequenceImage) frameSource).release();
            frameSource = null;
        }

        if (null != currentFrame) {
            currentFrame.release();
            currentFrame = null;
        }
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(getBounds());
    }

    @Override
    public void run() {
        boolean isFinished = false;
        // Example with frameCount 3 and loopCount 2: frames go 0, 1, 2; from 2 the index wraps to
        // 0 and loopIteration becomes 1, so playback goes on; at the second wrap loopIteration is
        // 2, playback stops and frame 2 stays shown. With loopCount 0 it never finishes.
        int nextFrame = currentIndex + 1;
        // 到最后一帧时回到第一帧
        if (nextFrame >= frameCount) {
            // 循环播放次一加1
            nextFrame = 0;
            loopIteration++;
        }
        if ((loopCount != 0) && (loopIteration >= loopCount)) {
            isFinished = true;
        }
        // 判断是否播放完毕
        if (isFinished) {
            // Stopping first clears running and removes any queued run before the final seek.
            stopInternal();
            // 跳到最后一帧
            seekToFrame(frameCount - 1);
        } else {
            // 跳到下一帧
            seekToFrame(nextFrame);
            // The next run is queued after the new frame's own durationMs, so each frame stays up
            // for its own time.
            invalidateSelf();
            // 播放下一帧
            scheduleSelf(this, SystemClock.uptimeMillis() + currentFrame.durationMs);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Hiding stops the schedule but keeps startRequested, so showing again resumes from the
        // current frame and pass instead of rewinding.
        boolean changed = super.setVisible(visible, restart);
        this.visible = visible;
        if (!visible) {
            stopInternal();
        } else {
            if (startRequested) {
                startInternal(false);
            }
        }

        return changed;
    }

    @Override
    public void start() {
        synchronized (this) {
            startRequested = true;
        }
        if (!visible) {
            return;
        }
        // startInternal ignores this when already running; otherwise it rewinds to frame 0 and
        // pass 0.
        startInternal(true);
    }

    @Override
    public void stop() {
        synchronized (this) {
            startRequested = false;
        }
        stopInternal();
    }

    // 执行run
    public final synchronized void startInternal(boolean reset) {
        // Keeps repeated starts from queuing a second chain of run calls.
        if (running) {
            return;
        }
        running = true;
        if (reset) {
            loopIteration = 0;
            seekToFrame(0);
        }
        invalidateSelf();
        // A single-frame source is marked running but never scheduled, so run never fires for it.
        if (((SequenceImage) frameSource).frameCount > 1) scheduleSelf(this, SystemClock.uptimeMillis() +
                currentFrame
                        .durationMs);
    }

    // 停止run
    public final synchronized void stopInternal() {
        running = false;
        unscheduleSelf(this);
    }

    /**
     * Sets currentIndex and, only when currentFrame is null or holds another index, decodes the
     * frame synchronously on the calling thread and replaces currentFrame.
     */
    public final void seekToFrame(int index) {
        currentIndex = index;
        // 当前帧序号不等于index或者当前帧为空
        if ((currentFrame == null) || (currentFrame.index != index)) {
            ReservedMarkerExt image = frameSource;
            int frameIndex = currentIndex;
            SequenceImage spec = (SequenceImage) image;
            // A past-the-end index is logged and clamped, e.g. index 7 with 5 frames decodes frame
            // 4.
            if (frameIndex >= spec.frameCount) {
                Log.e(SequenceImage.TAG, StringUtils.buildWithInt("SequenceImage getFrame out of bounds: ", frameIndex, ", max: ")
                        .append(spec.frameCount).toString());
                frameIndex = spec.frameCount - 1;
            }
            // 根据当前帧序号获取Bitmap对象
            Bitmap[] bitmaps = spec.bitmaps;
            Bitmap bitmap;
            // In-memory bitmaps take precedence over file paths, which take precedence over
            // resource ids; byte arrays are used only when all three are null.
            if (bitmaps != null) {
                if (bitmaps[frameIndex] == null) {
                    throw new IllegalArgumentException("Invalid bitmap: null");
                }
                if (bitmaps[frameIndex].isRecycled()) {
                    throw new IllegalArgumentException("Invalid bitmap: recycled");
                }
                bitmap = spec.bitmaps[frameIndex];
            } else {
                String[] paths = spec.filePaths;
                if (paths != null) {
                    if (TextUtils.isEmpty(paths[frameIndex])) {
                        throw new IllegalArgumentException(StringUtils.newBuilder("Invalid file path: ")
                                .append(spec.filePaths[frameIndex]).toString());
                    }
                    // Every decode first goes through reuseBitmap with the cached bitmap and the
                    // shared decodeOptions; if it throws IllegalArgumentException, inBitmap is
                    // cleared and the decode is repeated once.
                    spec.reuseBitmap(spec.cachedBitmap, spec.decodeOptions);
                    try {
                        bitmap = BitmapFactory.decodeFile(spec.filePaths[frameIndex], spec.decodeOptions);
                        // A null result is turned into the same exception, so a failed decode into
                        // the existing bitmap also takes the retry path.
                        if (bitmap == null) {
                            throw new IllegalArgumentException("Problem decoding into existing bitmap");
                        }
                    } catch (IllegalArgumentException e) {
                        BitmapFactory.Options options = spec.decodeOptions;
                        options.inBitmap = null;
                        bitmap = BitmapFactory.decodeFile(spec.filePaths[frameIndex], options);
                    }
                    spec.cachedBitmap = bitmap;
                } else {
                    int[] resIds = spec.resourceIds;
                    if (resIds != null) {
                        if (resIds[frameIndex] <= 0) {
                            throw new IllegalArgumentException(StringUtils.newBuilder("Invalid res id: ")
                                    .append(spec.resourceIds[frameIndex]).toString());
                        }
                        spec.reuseBitmap(spec.cachedBitmap, spec.decodeOptions);
                        try {
                            bitmap = BitmapFactory.decodeResource(spec.resources, spec.resourceIds[frameIndex], spec.decodeOptions);
                        } catch (IllegalArgumentException e) {
                            BitmapFactory.Options options = spec.decodeOptions;
                            options.inBitmap = null;
                            bitmap = BitmapFactory.decodeResource(spec.resources, spec.resourceIds[frameIndex], options);
                        }
                        spec.cachedBitmap = bitmap;
                    } else {
                        byte[] bytes = spec.byteArrays[frameIndex];
                        if (bytes == null || bytes.length == 0) {
                            throw new IllegalArgumentException("Invalid bytes[" + frameIndex + "][0]");
                        }
                        spec.reuseBitmap(spec.cachedBitmap, spec.decodeOptions);
                        try {
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, spec.decodeOptions);
                        } catch (IllegalArgumentException e) {
                            BitmapFactory.Options options = spec.decodeOptions;
                            options.inBitmap = null;
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        }
                        spec.cachedBitmap = bitmap;
                    }
                }
            }
            // A null decode is only logged; the frame is still built with a null bitmap.
            if (bitmap == null) {
                Log.e(SequenceImage.TAG, "SequenceImage getFrame(" + frameIndex + "): null");
            } else {
                int width = spec.width;
                // -1 marks an unknown size, which the first decoded bitmap then sets. Otherwise a
                // difference above 1 pixel is logged: expected 100x100 and decoded 102x100 logs,
                // 101x100 does not.
                if (width != -1 && spec.height != -1) {
                    if (Math.abs(width - bitmap.getWidth()) > 1 || Math.abs(spec.height - bitmap.getHeight()) > 1) {
                        Log.e(SequenceImage.TAG,
                                StringUtils.newBuilder("SequenceImage#2: ").append(bitmap.getWidth()).append(" x ")
                                        .append(bitmap.getHeight()).append(" vs ").append(spec.width).append(" x ")
                                        .append(spec.height).toString());
                    }
                } else {
                    spec.width = bitmap.getWidth();
                    spec.height = bitmap.getHeight();
                    Log.e(SequenceImage.TAG,
                            StringUtils.buildWithInt("SequenceImage getFrame(", frameIndex, "): ").append(spec.width)
                                    .append(" x ").append(spec.height).toString());
                }
            }

            // 创建新的一帧
            currentFrame = new DecodedFrame(
                    frameIndex,
                    spec.width,
                    spec.height,
                    spec.durations[frameIndex],
                    bitmap,
                    null);
        }
    }

    public interface FrameListener {
    }
}
