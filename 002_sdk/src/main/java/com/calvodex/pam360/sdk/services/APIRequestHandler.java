package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;

import java.util.Map;

/**
 * Interface to implement custom http rest clients. Used to send http requests
 */
public interface APIRequestHandler {


    /**
     * To Consume rest api from PAM360
     *
     * @param path Rest api path to be consumed
     * @param requestMethod Http request method(get/post etc)
     * @param headerParams Header parameters of request. Should be in the form of key-value pair
     * @param queryParams Query parameters of request (api specific). Should be in the form of key-value pair
     * @param bodyParams Body parameters of request (api specific). Should be in the form of key-value pair
     * @return {@link PMPResponse PAM360 response} containing the http data and additional headers
     * @throws SDKConnectionException Thrown if the SDK cannot connect to PAM360 server or some other connection error occurs
     * @throws SDKOperationFailedException Thrown if some data parsing exception occurs
     */

    PMPResponse sendRequest(String path , HttpRequestMethod requestMethod, Map<String,String> headerParams, Map<String,String> queryParams, Map<String,String> bodyParams) throws SDKConnectionException, SDKOperationFailedException;
}
