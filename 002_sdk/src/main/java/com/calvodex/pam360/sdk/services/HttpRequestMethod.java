package com.calvodex.pam360.sdk.services;

/**
 * Enum to define the http methods to be used to consume apis
 */
public enum HttpRequestMethod {
    /**
     * Passed to APIRequestHandler.sendRequest; registration calls use only POST.
     */
    GET,
    POST,
    PUT,
    DELETE
}
