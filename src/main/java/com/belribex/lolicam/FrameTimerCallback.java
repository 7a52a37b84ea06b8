/*
 * Main-thread message handler that keeps a running flag. Message 1 stamps lastTickMillis, sets
 * running and posts message 2. Message 2 then removes every pending callback and message on this
 * handler. Messages 3 and 4 both clear running, and any other code is ignored.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class FrameTimerCallback implements Handler.Callback{
    /**
     * Integer division gives 40 ms.
     */
    public int intervalMillis = 1000/25;
    public Handler handler = new Handler(Looper.getMainLooper(),  this);
    public long lastTickMillis;
    public boolean running = false;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            lastTickMillis = System.currentTimeMillis();
            if (null != handler) {
                handler.sendEmptyMessage(2);
            }
            running = true;
            break;
        case 2:
            if (null != handler) {
                handler.removeCallbacksAndMessages(null);
            }
            break;
        case 3:
            if (running) {
                running = false;
            }
            break;
        case 4:
            if (running) {
                running = false;
            }
            break;
        default:
            return true;
        }
        return true;
    }
}
