package com.belribex.lolicam;

import android.os.Messenger;

import com.belribex.hd.HdService;

/**
 * Completion listener of one HdService request: keeps the service, the reply messenger and the
 * page, so the saved page's path can be sent back once the JPEG is written.
 */
public final class ResultCallback2 implements ImageProcessor.ProcessCallback {
    public final HdService service;
    public final Messenger messenger;
    public final PageItem page;

    public ResultCallback2(HdService service, Messenger messenger, PageItem page) {
        this.service = service;
        this.messenger = messenger;
        this.page = page;
    }
}
