/*
 * Class with no fields and only a no-argument constructor.
 */
package com.belribex.lolicam;

import java.util.LinkedList;

public class QueueHolder {

    public QueueHolder() {
        // 创建的队列未被保留
        new LinkedList<>();
    }
}
