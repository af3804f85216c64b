/*
 * Contract for sending a request whose address is built from urlParts. The response goes to an
 * IMidRequestHandler typed by resultClass. send and sendL each come with and without a params map.
 * How parts are joined, how sendL differs and which thread calls the handler are left to
 * implementations.
 */
package com.tellelix.request;

import java.util.Map;

public interface IMidRequestSender {

    /**
     *
     * @param urlParts the url parts.
     * @param resultClass The result class.
     * @param handler The result handler.
     *
     * @param <R> The result type.
     */
    <R> void send(Object[] urlParts,
                  final Class<R> resultClass,
                  final IMidRequestHandler<R> handler);

    /**
     *
     * @param urlParts the url parts.
     * @param params the request params dictionary to build.
     * @param resultClass The result class.
     * @param handler The result handler.
     *
     * @param <R> The result type.
     */
    <R> void send(Object[] urlParts,
                  final Map<String, Object> params,
                  final Class<R> resultClass,
                  final IMidRequestHandler<R> handler);

    /**
     *
     * @param urlParts the url parts.
     * @param resultClass The result class.
     * @param handler The result handler.
     *
     * @param <R> The result type.
     */
    <R> void sendL(Object[] urlParts,
                   final Class<R> resultClass,
                   final IMidRequestHandler<R> handler);

    /**
     *
     * @param urlParts the url parts.
     * @param params the request params dictionary to build.
     * @param resultClass The result class.
     * @param handler The result handler.
     *
     * @param <R> The result type.
     */
    <R> void sendL(Object[] urlParts,
                   final Map<String, Object> params,
                   final Class<R> resultClass,
                   final IMidRequestHandler<R> handler);
}
