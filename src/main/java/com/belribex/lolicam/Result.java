/*
 * A mutable outcome pair that starts at code 0 and ConnectResult.SUCCESS until a caller overwrites
 * it.
 */
package com.belribex.lolicam;

public class Result {

    public int code = 0;
    public ConnectResult result = ConnectResult.SUCCESS;

}
