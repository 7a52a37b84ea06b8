/*
 * Encodes frames drawn on an encoder input Surface into an H.264 track of an MP4 file. It also has
 * helpers to draw a View into a Bitmap and to save or load raw bitmap pixels. prepare chooses and
 * configures an AVC encoder with Surface input and creates the muxer. drainEncoder then pulls
 * encoded output, starts the muxer on the first format change, and writes samples with timestamps
 * derived from frameRate. release stops and frees everything and resets the counters.
 */
package com.belribex.lolicam;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEncoder {
  /**
   * Runs a task on the main Looper after a delay and then every interval milliseconds. Only one
   * schedule may be active at a time.
   */
  public static class RepeatingTimer {

    public Handler handler;
    public Runnable task;
    public long interval;
    public boolean scheduled = false;
    public boolean quit = false;

    /**
     * Reposts itself before running the task, so intervals are measured start to start. Once
     * scheduled is false or quit is true, a run that is already posted still executes the task but
     * posts no more.
     */
    public Runnable repeater = new Runnable() {
      @Override
      public void run() {
        if (scheduled && !quit) {
          handler.postDelayed(repeater, interval);
        }

        task.run();
      }
    };

    public RepeatingTimer() {
      // Bound to the main Looper, so the task runs on the UI thread whichever thread called
      // schedule.
      handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The delay may be 0, but the interval must be positive, since a zero interval would repost
     * with no gap.
     */
    public final void checkArguments(Runnable task, long delay, long interval) {
      if (quit) {
        throw new IllegalStateException("Timer has been quit.");
      }
      if (task == null) {
        throw new IllegalArgumentException("Timer task can not be null.");
      }
      if (delay < 0) {
        throw new IllegalArgumentException("delay must be >= 0.");
      }
      if (interval <= 0) {
        throw new IllegalArgumentException("interval must be > 0.");
      }
    }

    /**
     * Synchronized so that two callers cannot both pass the scheduled check. The fields are set
     * before posting, so the first run sees the task and interval.
     */
    synchronized public void schedule(Runnable task, long delay, long interval)
        throws IllegalStateException, IllegalArgumentException {
      checkArguments(task, delay, interval);
      if (scheduled) {
        throw new IllegalStateException(
            "Timer is running. You should stop it before schedule a new one.");
      }

      this.task = task;
      this.interval = interval;
      scheduled = true;
      if (delay == 0) {
        handler.post(repeater);
      } else {
        handler.postDelayed(repeater, delay);
      }
    }

  }

  public interface Listener {
    void onFrameDrawn(int frameIndex, Bitmap bitmap);

    void onEncodeFinished();
  }

  public Listener listener;
  /** Optional image drawn over every frame at overlayRect (frame coordinates). */
  public Bitmap overlayBitmap;
  public Rect overlayRect;
  /**
   * volatile, so a change made on one thread is seen by others without locking. release sets it to
   * false.
   */
  public volatile boolean recording;
  public int frameRate;
  public Bitmap bitmap;
  public Rect cropRect;
  public MediaCodec.BufferInfo bufferInfo;
  public Surface inputSurface;
  public MediaCodec encoder;
  public MediaMuxer muxer;
  /**
   * Stays -1 until drainEncoder adds the track on the encoder's first output format change.
   */
  public int trackIndex;
  /**
   * Guards sample writes and muxer.stop, since a MediaMuxer may be stopped only after it has
   * started.
   */
  public boolean muxerStarted;
  public boolean encoderStarted;
  /**
   * Presentation time in microseconds for the next written sample, advanced by one frame period
   * for each sample.
   */
  public long encodedTimeUs;
  public long bytesWritten;

  public static void releaseEncoder(VideoEncoder self) {
    self.release();
  }

  /**
   * Collects the encoders that accept AVC with Surface input (COLOR_FormatSurface). It returns the
   * first whose name does not start with OMX.google., else the first candidate, else null. For
   * example, if the candidates are a Google software encoder followed by another encoder, the
   * second one is returned.
   */
  public static MediaCodecInfo findAvcEncoder() {
    List<MediaCodecInfo> candidates = new ArrayList<MediaCodecInfo>();
    int count = MediaCodecList.getCodecCount();

    for (int i = 0; i < count; ++i) {
      MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
      if (!info.isEncoder()) {
        continue;
      }

      for (String type : info.getSupportedTypes()) {
        if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
          MediaCodecInfo.CodecCapabilities caps = info
              .getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
          if (caps == null || caps.colorFormats == null) {
            continue;
          }

          boolean supported = false;
          for (int fmt : caps.colorFormats) {
            if (fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
              supported = true;
              break;
            }
          }
          if (supported) {
            String message = "" + info.getName() + "[" + type + "] supports: "
                + MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
            candidates.add(info);
            // Stops scanning this codec's other types, so each codec is listed at most once.
            break;
          } else {
            String message = "" + info.getName() + "[" + type + "] not supports: "
                + MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
          }
        }
      }
    }

    String codecNames = "";
    for (MediaCodecInfo info : candidates) {
      codecNames = StringUtils.newBuilder(codecNames).append(info.getName()).append(" ")
          .toString();
    }
    String summary = "codecNames: " + codecNames;

    // Prefer a codec that is not Google's software encoder.
    for (MediaCodecInfo info : candidates) {
      if (!info.getName().startsWith("OMX.google.")) {
        return info;
      }
    }

    // Return whatever we can find.
    if (candidates.size() > 0) {
      return candidates.get(0);
    } else {
      return null;
    }
  }

  public final Bitmap drawViewToBitmap(Bitmap bm, View view, int x, int y, int width, int height,
      float scale) {
    Bitmap returnedBitmap = bm;
    // Non-positive sizes fall back to the view's current size, which is 0 before layout. In that
    // case createBitmap throws IllegalArgumentException, which is rethrown below as a
    // RuntimeException.
    if (width <= 0) {
      width = view.getWidth();
    }
    if (height <= 0) {
      height = view.getHeight();
    }
    final int dw = width;
    final int dh = height;

    try {
      // A bitmap passed in by the caller is drawn over without clearing, and it must be mutable
      // for the Canvas.
      if (returnedBitmap == null) {
        final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
        // Above API 17, the DisplayMetrics overload gives the bitmap the display's density.
        if (Build.VERSION.SDK_INT > 17) {
          returnedBitmap = Bitmap.createBitmap(view.getResources().getDisplayMetrics(), dw, dh,
              BITMAP_CONFIG);
        } else {
          returnedBitmap = Bitmap.createBitmap(dw, dh, BITMAP_CONFIG);
        }
      }
    } catch (OutOfMemoryError e) {
      // Out of memory yields null instead of an error, so callers must handle a null bitmap.
      return null;
    } catch (IllegalArgumentException e) {
      throw new RuntimeException(e);
    }

    Canvas canvas = new Canvas(returnedBitmap);
    // The scale is applied before the translate, so x and y are in view coordinates. With scale
    // 0.5 and x 100, view pixel 300 lands at bitmap pixel 0.5 * (300 - 100) = 100.
    canvas.scale(scale, scale);
    canvas.translate(-x, -y);
    view.draw(canvas);

    return returnedBitmap;
  }

  public final void prepare(int width, int height, int frameRate, float bpp, File output)
      throws IOException {
    this.bufferInfo = new MediaCodec.BufferInfo();

    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width,
        height);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    // The check runs after the format is built but before any codec is allocated, so a bad value
    // leaves nothing to free.
    if (bpp <= 0) {
      throw new IllegalArgumentException("bpp should be (0, 1]");
    }
    // Bit rate is bits per pixel times pixels per second, with bpp capped at 1. For 720x1280 at 30
    // fps with bpp 0.25: 0.25 * 921600 * 30 = 6912000 bit/s.
    format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (Math.min(bpp, 1.0f) * width * height
        * frameRate));
    format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
    // Asks for one key frame per second.
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

    encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
    // When the platform default is a Google software encoder, findAvcEncoder is asked for a
    // preferred one. The default is released only after the replacement has been created, and it
    // is kept if no candidate is found.
    if (encoder.getName().startsWith("OMX.google.")) {
      MediaCodecInfo encoderInfo = findAvcEncoder();
      if (encoderInfo != null) {
        MediaCodec preferred = MediaCodec.createByCodecName(encoderInfo.getName());
        encoder.release();
        encoder = preferred;
      }
    } else {
      MediaCodecInfo encoderInfo = findAvcEncoder();
    }
    // No output surface or crypto is passed. Input comes from the Surface created next, which
    // MediaCodec allows only between configure and start.
    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    inputSurface = encoder.createInputSurface();
    encoder.start();
    encoderStarted = true;

    // The muxer is not started here, because it needs the track format, which arrives only with
    // drainEncoder's first INFO_OUTPUT_FORMAT_CHANGED.
    muxer = new MediaMuxer(output.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    trackIndex = -1;
    muxerStarted = false;
  }

  /**
   * Works after a partial prepare or a second call: each resource is stopped only if started and
   * freed only if present, and then all flags and counters are reset.
   */
  public final void release() {
    String msg = "release, gen: ";
    msg = StringUtils.newBuilder(msg).append(encodedTimeUs / 1000).append("ms, ").append(
        bytesWritten).append("bytes").toString();

    if (encoder != null) {
      if (encoderStarted) {
        // stop is skipped when start never ran, since MediaCodec.stop in the wrong state throws
        // IllegalStateException.
        encoder.stop();
      }
      encoder.release();
      encoder = null;
    }
    if (inputSurface != null) {
      inputSurface.release();
      inputSurface = null;
    }
    if (muxer != null) {
      if (muxerStarted) {
        // MediaMuxer.stop throws if the muxer never started, as happens when no output format
        // arrived before release.
        muxer.stop();
      }
      muxer.release();
      muxer = null;
    }

    bufferInfo = null;
    trackIndex = -1;
    muxerStarted = false;
    encoderStarted = false;
    recording = false;
    encodedTimeUs = 0;
    bytesWritten = 0;

    bitmap = null;
    cropRect = null;
  }

  public static void drainEncoder(VideoEncoder self, boolean endOfStream) {
    if (endOfStream) {
      // Tells the Surface-input encoder that no more frames will come. It then emits a buffer
      // flagged BUFFER_FLAG_END_OF_STREAM, and that flag ends the loop.
      self.encoder.signalEndOfInputStream();
    }
    ByteBuffer[] encoderOutputBuffers = self.encoder.getOutputBuffers();
    while (true) {
      // Waits up to 10000 microseconds (10 ms) for an output buffer.
      int encoderStatus = self.encoder.dequeueOutputBuffer(self.bufferInfo, 10000);
      if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // Before end of stream, having no output yet means returning so the caller can draw more
        // frames. At end of stream the loop keeps polling until the end flag arrives.
        if (!endOfStream) {
          break;
        }
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        encoderOutputBuffers = self.encoder.getOutputBuffers();

      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // The format is expected only once. The track is added and the muxer started here because
        // MediaMuxer needs the format before any sample.
        if (self.muxerStarted) {
          throw new RuntimeException("format changed twice");
        }

        MediaFormat newFormat = self.encoder.getOutputFormat();
        String message = "encoder output format changed: " + newFormat;

        self.trackIndex = self.muxer.addTrack(newFormat);
        self.muxer.start();
        self.muxerStarted = true;
      } else if (encoderStatus < 0) {
        // Any other negative status is passed over, and polling continues.
        StringUtils.concatInt("unexpected result from encoder.dequeueOutputBuffer: ", encoderStatus);
      } else {
        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
        if (encodedData == null) {
          throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
        }

        // Codec config data reaches the muxer through the output format given to addTrack, so its
        // size is zeroed and nothing is written for it.
        if ((self.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          self.bufferInfo.size = 0;
        }

        if (self.bufferInfo.size != 0) {
          if (!self.muxerStarted) {
            throw new RuntimeException("muxer hasn't started");
          }

          // Limits the buffer to the valid byte range that bufferInfo reports.
          encodedData.position(self.bufferInfo.offset);
          encodedData.limit(self.bufferInfo.offset + self.bufferInfo.size);

          // Timestamps come from a frame count, not from the codec. Each sample gets the current
          // value, which then grows by 1000000 / frameRate in integer microseconds: 33333 at 30
          // fps, so samples land at 0, 33333 and 66666. The frameRate field must be set
          // beforehand, because prepare does not assign it, and a value of 0 throws
          // ArithmeticException.
          self.bufferInfo.presentationTimeUs = self.encodedTimeUs;
          self.encodedTimeUs += 1000 * 1000 / self.frameRate;

          self.muxer.writeSampleData(self.trackIndex, encodedData, self.bufferInfo);
          self.bytesWritten += self.bufferInfo.size;
        }

        // Every dequeued buffer goes back to the codec, whether written or not, or the encoder
        // would run out of output buffers.
        self.encoder.releaseOutputBuffer(encoderStatus, false);
        if ((self.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          break;
        }
      }
    }
  }

    /**
     * Writes the bitmap's raw pixel bytes with no header, size or config, so only loadBitmap given
     * the same size can read them back. The imgFolder argument is opened as a file path, and any
     * error is swallowed, which can leave a partial file.
     */
    public void  saveBitmap(String imgFolder, Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount()); //分配字节大小
        bitmap.copyPixelsToBuffer(buffer);

        BufferedOutputStream bos = null;
        try {
            //写入
            bos = new BufferedOutputStream(new FileOutputStream(imgFolder));
            // array() works here because ByteBuffer.allocate gives a heap buffer that has a
            // backing array.
            bos.write(buffer.array());
        } catch (Exception e) {
            //do nothing
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Reads the whole file into memory and copies it into a new ARGB_8888 bitmap of the given
     * size. It returns null if the file is missing or if any step throws, including
     * copyPixelsFromBuffer when the file holds fewer than width * height * 4 bytes.
     */
    public Bitmap loadBitmap(String imgFolder, int width, int height){
        File f = new File(imgFolder);
        if(!f.exists()){
            return null;
        }
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(f);
            bos = new ByteArrayOutputStream();
            // Reads in 32 KB chunks and appends only the byte count that each read returns.
            byte[] buffer = new byte[1024 * 32];
            int count;
            while ((count = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bos.toByteArray()));

            return bitmap;
        } catch (Exception e) {
            //do nothing
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (bos != null)
                    bos.close();
            } catch (Exception e2) {
                //do nothing
            }
        }
        return null;
    }
}
