// Stand-in for the Tencent ad SDK (not served): an ad life-cycle event. The stand-in offers no ad,
// so none is ever sent; the type exists for the app's logging helper.
package com.qq.e.comm.adevent;

public class ADEvent {
    public final int type;

    public ADEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ADEvent{type=" + type + "}";
    }
}
