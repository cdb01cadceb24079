/*
 * Sends SDK calls to the server over HTTPS with Apache HttpClient and turns the replies into
 * PMPResponse objects. sendRequest is the public entry and calls sendRequestWithAuth. Except for
 * the register and updateConfiguration paths, that method first posts the client and user tokens
 * to the access token endpoint and uses the returned token as a Bearer header on the real request.
 * The URL, query string, headers and form or multipart body are built from the caller's maps plus
 * the shared connectionParams. sendRequest then maps checked failures to SDK exceptions, and
 * parseResponseToPMPResponse converts the reply body.
 */
package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.constants.SDKStatusCodes;
import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * API implementation class
 *
 */

@SuppressWarnings("deprecation")
public final class RESTHandler implements APIRequestHandler{
	
	/**
	 * Shared with PAMService, which may add CLIENT_TOKEN after construction. Values are read when
	 * each request is built, not copied here.
	 */
	private Map<String, String> connectionParams = new HashMap<> ();
	
	private ClientContext context;

	private static Logger logger = Logger.getLogger(RESTHandler.class
			.getName());
	
	/**
	 * This constructor leaves context null. buildAuthorizationRequest dereferences context, so
	 * this constructor suits only paths that skip authorization.
	 */
	RESTHandler(Map<String, String> connectionParams) {
		this.connectionParams = connectionParams;
		logger.setParent(PAMSDKLogger.getLogger());

	}

	RESTHandler(Map<String, String> connectionParams, 
			ClientContext context) throws SDKRegistrationException {
		this.connectionParams = connectionParams;
		this.context = context;
		logger.setParent(PAMSDKLogger.getLogger());

	}

	private String buildURL(String restPath) throws SDKRegistrationException {
		String host = this.connectionParams.get("HOSTNAME");
		String port = this.connectionParams.get("PORT");
		if (host == null || port == null) {
			throw new SDKRegistrationException("Service is not configured properly");
		}
		return String.format("https://%s:%s/%s", host, port,restPath);
	}

	/**
	 * Returns "" for a null or empty map, so callers can append the result without checking. Keys
	 * and values are UTF-8 encoded, and the encoder's "+" for a space is replaced with %20. A
	 * literal plus is already %2B, so it is left alone: {"a b":"x+y"} gives "?a%20b=x%2By".
	 * Parameter order follows the map's iteration order, and isQueryParams only controls the
	 * leading "?".
	 */
	private String constructParams(Map<String, String> paramMap, boolean isQueryParams) throws UnsupportedEncodingException {
		if(paramMap== null || paramMap.isEmpty()) {
			return "";
		}
		StringBuilder queryParams = new StringBuilder();
		if (isQueryParams){
			queryParams.append("?");
		}
		boolean firstParam = true;
		for(Map.Entry<String, String> query: paramMap.entrySet()) {
			if(!firstParam) {
				queryParams.append("&");
			}else {
				firstParam = false;
			}
			queryParams.append(URLEncoder.encode(query.getKey(), "UTF-8").replace("+", "%20"));
			queryParams.append("=");
			queryParams.append(URLEncoder.encode(query.getValue(), "UTF-8").replace("+", "%20"));
		}
		return queryParams.toString();

	}

	/**
	 * Caller headers are added after the fixed ones. Entries with a null or empty key or value are
	 * skipped rather than sent blank.
	 */
	private void addHeaders(RequestBuilder builder, Map<String, String> headerParams) {
		if(headerParams != null) {
			for(Map.Entry<String, String> entry: headerParams.entrySet()) {
				if(entry.getKey()!=null && entry.getValue()!= null && !"".equals(entry.getKey()) && !"".equals(entry.getValue())) {
					builder.addHeader(entry.getKey(), entry.getValue());
				}
			}
		}

	}

	/**
	 * The client token and grant type go in the form body, together with a JSON description of the
	 * calling context. The user token goes separately in a USER_TOKEN header.
	 */
	private HttpUriRequest buildAuthorizationRequest() throws UnsupportedEncodingException, SDKRegistrationException {
		String url = buildURL("restapi/json/v1/sdk/auth/accesstoken");
		String clientIdentifier = this.connectionParams.get("CLIENT_TOKEN");
		String userIdentifier = this.connectionParams.get("USER_TOKEN");
		JSONObject clientDetails = new JSONObject();
		clientDetails.put("PATH",context.getExecutionPath());
		clientDetails.put("MACHINE",context.getMachineName());
		clientDetails.put("TYPE", context.getType());
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("CLIENT_DETAILS",clientDetails.toString()));
		params.add(new BasicNameValuePair("GRANT_TYPE","client_credentials"));
		params.add(new BasicNameValuePair("CLIENT_TOKEN", clientIdentifier));
		return RequestBuilder.post().setUri(url)
				.addHeader(new BasicHeader("Pragma", "no-cache"))
				.addHeader(new BasicHeader("Cache-Control", "no-cache"))
				.addHeader("ClientType", "SDK")
				.addHeader("USER_TOKEN", userIdentifier)
				.setEntity(new UrlEncodedFormEntity(params))
				.build();
	}

	/**
	 * GET is the starting value and the default case does not change it, so any method not listed
	 * produces a GET.
	 */
	private RequestBuilder getAppropriateBuilder(HttpRequestMethod requestType) {
		RequestBuilder requestBuilder = RequestBuilder.get();
		switch(requestType) {
		case POST:
			requestBuilder = RequestBuilder.post();
			break;
		case GET:
			requestBuilder = RequestBuilder.get();
			break;
		case PUT:
			requestBuilder = RequestBuilder.put();
			break;
		case DELETE:
			requestBuilder = RequestBuilder.delete();
		default:
			break;
		}
		return  requestBuilder;
	}

	private HttpEntity constructMultipartEntity(Map<String, String> bodyParams) {
		// Always assume files
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// The FILE entry names a local path and is removed from the caller's map, so that map no
		// longer holds FILE after this call. The remaining entries become text parts.
		File file = new File(bodyParams.get("FILE"));
		bodyParams.remove("FILE");
		for(Map.Entry<String, String> entry: bodyParams.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue());
		}
		// The file is added after all text parts, as a binary part named File with filename File
		// and octet-stream type.
		builder.addBinaryBody("File", file, ContentType.APPLICATION_OCTET_STREAM, "File");
		return builder.build();

	}

	/**
	 * Entries with a null key or value are dropped. Values are encoded as UTF-8, and the form's
	 * content type says so.
	 */
	private HttpEntity constructBody(Map<String, String> bodyParams) throws UnsupportedEncodingException{
		List<NameValuePair> params = new ArrayList<>();
		for(Map.Entry<String, String> entry: bodyParams.entrySet()) {
			if(entry.getKey()!= null && entry.getValue()!= null) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return new UrlEncodedFormEntity(params, StandardCharsets.UTF_8);
	}

	/**
	 * Only these two paths skip the token exchange. restPath has to match them exactly, with no
	 * leading slash.
	 */
	private boolean isAuthRequiredForUri(String restPath) {
		 return !("restapi/json/v1/sdk/register".equals(restPath) ||
		 "restapi/json/v1/sdk/updateConfiguration".equals(restPath));
	}

	private String sendRequestWithAuth(String restPath, HttpRequestMethod method,
			Map<String,String> bodyParams, Map<String, String> headerParams, Map<String,String> queryParams)
					throws SDKRegistrationException, SDKConnectionException, SDKOperationFailedException {
		// A new client is created and closed on each call. The token request and the real request
		// share it, but nothing, including the token, is kept between calls.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			String bearerToken = "";
			boolean isAuthRequired = isAuthRequiredForUri(restPath);
			if (isAuthRequired) {

			HttpUriRequest authRequest = buildAuthorizationRequest();


				// Any status other than 200 fails before the body is read. A 200 reply must still
				// parse as a success and contain data.data.token; otherwise the server's message,
				// or a default text, goes into the exception.
				try (CloseableHttpResponse response = client.execute(authRequest)) {
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != 200) {
						throw new SDKOperationFailedException(statusCode+": Authorization Failed: Invalid Arguments/ Method");
					}
					String responseBody = EntityUtils.toString(response.getEntity());
					// Parsed under a path that is neither a register path nor a PKI path, so a
					// successful token fetch is logged like any other success.
					PMPResponse authResponse = parseResponseToPMPResponse(responseBody, "restapi/json/v1/sdk");
					if (authResponse.isSuccess() && authResponse.getData().getJSONObject("data").has("token")) {
						bearerToken = authResponse.getData().getJSONObject("data").getString("token");
					} else {
						String reason = authResponse.getMessage() == null ? "Authorization failed" : authResponse.getMessage();
						throw new SDKOperationFailedException("Authorization Failed: "+reason);
					}
				}
			}
			String url = buildURL(restPath);
			String query = constructParams(queryParams, true);
			// The query string is appended straight to the URL, so an empty or null query map adds
			// nothing.
			RequestBuilder builder = getAppropriateBuilder(method).setUri(url+query);
			builder.addHeader(new BasicHeader("Cache-Control", "no-cache"));
			builder.addHeader(new BasicHeader("Pragma", "no-cache"));
			builder.addHeader("ClientType", "SDK");
			// orgName is present only when PAMService was given an organization, and it is then
			// sent on every request, whether authorized or not.
			if (this.connectionParams.containsKey("ORGNAME")) {
				builder.addHeader("orgName", connectionParams.get("ORGNAME"));
			}
			if (isAuthRequired) {
			builder.addHeader("Authorization", "Bearer "+bearerToken);
			}
			addHeaders(builder, headerParams);
			// A body map with a FILE key becomes multipart, any other body becomes a UTF-8 form,
			// and a null map sends no body.
			if(bodyParams != null) {
				if ( bodyParams.containsKey("FILE")) {
					builder.setEntity(constructMultipartEntity(bodyParams));
				}else {
					builder.setEntity(constructBody(bodyParams));
				}
			}
			HttpUriRequest request = builder.build();
			PAMSDKLogger.logInfo("Sending request to URL:" + url);
			try (CloseableHttpResponse response = client.execute(request)) {
				HttpEntity entity = response.getEntity();

				// A missing entity or a content length of 0 is an error. A length of -1, which
				// HttpEntity reports when the length is unknown, still has its body read.
				if (entity != null && entity.getContentLength() != 0) {
					return EntityUtils.toString(entity);
				} else {
					throw new SDKOperationFailedException("Request Failed, Invalid data found in request");
				}
			}
		}catch (IOException e) {
			// Every I/O failure, including encoding errors, is logged with its stack trace and
			// wrapped, and sendRequest later inspects the wrapped message.
			logger.log(Level.SEVERE, "PAMSDK::ERROR ", e);
			throw new SDKConnectionException(e);
		}
	}
	
	/**
	 * Operation failures are rethrown with only their message, except on the regenerateAuthtoken
	 * path, where a fixed hint about the API key replaces it. Connection failures are reduced to
	 * short messages. Registration errors, such as a missing host, become
	 * SDKOperationFailedException.
	 */
	@Override
	public PMPResponse sendRequest(String restPath, HttpRequestMethod method,
			Map<String,String> bodyParams, Map<String, String> headerParams, Map<String,String> queryParams)
					throws SDKConnectionException, SDKOperationFailedException {
		try {
			String response = sendRequestWithAuth(restPath, method,
					bodyParams, headerParams, queryParams);
			return parseResponseToPMPResponse(response,restPath);
		} catch ( SDKOperationFailedException e ) {
			if(restPath.equals("restapi/json/v1/user/regenerateAuthtoken")) {
				throw new SDKOperationFailedException("API key received is not associated to any user." +
						"Generate a new auth key by utilizing the 'regenerateRestToken' method within the User class.");
			} else {
				logger.log(Level.SEVERE, e.getMessage());
				throw new SDKOperationFailedException(e.getMessage());
			}
		} catch ( SDKConnectionException e ) {
			// Matching is by substring of the exception message; any other message is logged and
			// passed on unchanged.
			if(e.getMessage().contains("Connection refused: connect") || e.getMessage().contains("HttpHostConnectException")) {
				logger.log(Level.SEVERE, "Unable to contact server");
				throw new SDKConnectionException("unable to contact server");
			} else if(e.getMessage().contains("java.net.UnknownHostException")) {
				logger.log(Level.SEVERE, "Unknown host");
				throw new SDKConnectionException("unknown host");
			} else {
				logger.log(Level.SEVERE, e.getMessage());
				throw new SDKConnectionException(e.getMessage());
			}
		} catch(SDKRegistrationException e){
			String message = "SDK Client is not registered properly, configurations are missing";
			logger.log(Level.SEVERE, message, e);
			throw new SDKOperationFailedException(message);
		}

	}

	/**
	 * Blank bodies, and bodies containing the script tag below, return the fixed failed response
	 * without being parsed. Text that is not JSON is wrapped as {"DATA": text} before
	 * ResponseHandler builds the result.
	 */
	private PMPResponse parseResponseToPMPResponse(String serverResponse,String  url) throws SDKOperationFailedException{
		PMPResponse response = new PMPResponse();
		boolean isAuthCall = "restapi/json/v1/sdk/register".equals(url) ||
				"restapi/json/v1/sdk/updateConfiguration".equals(url);
		if (serverResponse.trim().isEmpty()) {
			return createFailedResponse();
		}
		if (serverResponse.contains("<script src='/javascript/general.js' type='text/javascript'></script>")) {
			logger.log(Level.SEVERE,"SDK_INTERNAL_ERROR: Server returned un-parsable response");
			return createFailedResponse();
		}
		JSONObject responseJson = new JSONObject();
		try {
			 responseJson = new JSONObject(serverResponse);
		} catch ( JSONException e ) {
			responseJson.put("DATA", serverResponse);
		}
		// Paths containing api/pki/restapi/ are built with the flag false; all other paths use
		// true.
		if(url.contains("api/pki/restapi/")){
			response = ResponseHandler.buildPMPResponseFromJSON(responseJson,false);
		}else {
			response = ResponseHandler.buildPMPResponseFromJSON(responseJson,true);

		}
		if (response.isSuccess()) {
			//Success is not logged for register and updateConfiguration calls
			if (!isAuthCall){
				PAMSDKLogger.logInfo("Successfully fetched response from server");
			}
		} else {
			PAMSDKLogger.logInfo("Action failed, Reason from server:"+response.getMessage());
		}
		return response;
	}

	/**
	 * Used when the body cannot be interpreted. statusCode is SDKStatusCodes.FAILURE and data is
	 * an empty object, so callers still get a non-null getData.
	 */
	private PMPResponse createFailedResponse() {
		PMPResponse response = new PMPResponse();
		response.setSuccess(false);
		response.setMessage("The requested action could not be completed, check if all parameters passed are correct");
		response.setStatusCode(SDKStatusCodes.FAILURE);
		response.setData(new JSONObject());
		return response;
	}

}
