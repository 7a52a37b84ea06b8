/*
 * Single-method callback receiving a session, connection type, boolean flag and response data.
 */
package com.belribex.lolicam;

public interface ResultCallback {
    void onResult(Session session, ConnectionManager.ConnectionType connectionType, boolean flag, ResponseData2 responseData);
}
