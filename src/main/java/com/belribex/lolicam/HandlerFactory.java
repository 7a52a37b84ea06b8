/*
 * Contract turning a request context and params into an HttpResponse; NONE always answers null.
 */
package com.belribex.lolicam;

public interface HandlerFactory {

    HttpResponse create(RequestContext context, RequestParams params);

    HandlerFactory NONE = new HandlerFactory() {
        public HttpResponse create(RequestContext context, RequestParams params) {
            return null;
        }
    };
}
