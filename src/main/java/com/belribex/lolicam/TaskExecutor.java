/*
 * ExecutorService subtype that declares no methods of its own.
 */
package com.belribex.lolicam;

import java.util.concurrent.ExecutorService;

public interface TaskExecutor extends ExecutorService
{
}
