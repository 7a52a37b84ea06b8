/*
 * Typed list response whose payload is a list of ScrawlItem entries.
 */
package com.belribex.lolicam;

import java.util.List;

public final class TextStyleListResult extends BaseListResult<List<ScrawlItem>> {
}
