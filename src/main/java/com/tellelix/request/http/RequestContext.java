/*
 * Empty type passed to writeBody; the request executor supplies null for it.
 */
package com.tellelix.request.http;

public abstract class RequestContext {
}
