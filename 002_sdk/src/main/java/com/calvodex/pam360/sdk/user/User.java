/*
 * Wraps the user and user-group operations of a PAM360 REST API so that each call checks its
 * arguments, sends one request through the shared APIRequestHandler and turns the PMPResponse into
 * a return value or an exception. A failed response always becomes SDKOperationFailedException,
 * and bad input becomes SDKInvalidArgumentException before any request is sent. Some operations
 * take names and first resolve them to numeric IDs through getUserID or getusergroupID, so one
 * public call may send several requests in a row. createUser and editUser share mapUserModelToJSON
 * for the request body and mapJsontoUserDetails for the result.
 */
package com.calvodex.pam360.sdk.user;

import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;
import com.calvodex.pam360.sdk.model.UserDetails;
import com.calvodex.pam360.sdk.model.UserModel;
import com.calvodex.pam360.sdk.services.APIRequestHandler;
import com.calvodex.pam360.sdk.services.HttpRequestMethod;
import com.calvodex.pam360.sdk.services.PAMSDKLogger;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.PMPResponse;
import com.calvodex.pam360.sdk.services.RESTHandler;
import com.calvodex.pam360.sdk.util.SDKHelper;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class User {

	private PAMService service;
	private APIRequestHandler rest;
	/**
	 * Collection endpoint used by createUser and by deleteUser(String); the other operations build
	 * their own paths from the same prefix.
	 */
	private final String basePath = "restapi/json/v1/user";
	/**
	 * Static, so every User instance logs through the same logger, and each construction sets its
	 * parent to the SDK logger again.
	 */
	private static Logger logger = Logger.getLogger(User.class.getName());

	public User(PAMService service, APIRequestHandler rest) throws SDKRegistrationException {
		if (service == null || rest == null) {
			logger.log(Level.SEVERE, "Error creating user instance, service and rest are null");
			throw new SDKRegistrationException("Error creating user instance");
		}
		// The exact runtime class is compared, so a subclass of RESTHandler is rejected as well.
		if (rest.getClass() != RESTHandler.class) // Only the SDK's own REST handler is accepted
			throw new SDKRegistrationException("Untrusted APIHandler instance");
		this.service = service;
		this.rest = rest;
		logger.setParent(PAMSDKLogger.getLogger());
	}
	
	/**
	 * Copies every UserModel field to the upper-case key the API expects. With org.json, putting a
	 * null value removes the key, so fields left null on the model are simply left out of the
	 * payload rather than sent as null.
	 */
	private JSONObject mapUserModelToJSON (UserModel userModel) {
		JSONObject userDetails = new JSONObject();
		userDetails.put("USERNAME", userModel.getUserName());
		userDetails.put("FIRSTNAME", userModel.getFirstName());
		userDetails.put("LASTNAME", userModel.getLastName());
		userDetails.put("EMAIL", userModel.getEmail());
		userDetails.put("PASSWORD", userModel.getPassword());
		userDetails.put("POLICY", userModel.getPolicy());
		userDetails.put("ROLE", userModel.getRole());
		userDetails.put("ISSUPERADMIN", userModel.isSuperAdmin());
		userDetails.put("DEPARTMENT", userModel.getDepartment());
		userDetails.put("LOCATION", userModel.getLocation());
		userDetails.put("ENABLEMOBILEACCESS", userModel.isEnableMobileAccess());
		userDetails.put("ENABLEADDONACCESS", userModel.isEnableBrowserExtensionAccess());
		userDetails.put("REMOTECONNECTACCESS", userModel.isEnableRemoteConnectAccess());
		userDetails.put("REMOTECONNECTVIASSHPROXY", userModel.isEnableRemoteConnectViaSshProxy());
		userDetails.put("ENABLETWOFACTOR", userModel.isEnableTwoFactorAuthentication());
		userDetails.put("RESTAPIACCESS", userModel.isEnableApiAccess());
		userDetails.put("WEBACCESS", userModel.isEnableWebAccess());
		userDetails.put("HOSTCHECK", userModel.isCheckHostName());
		userDetails.put("OWNERNAMEOPTION", userModel.isAllowAddResourceForOtherUser());
		userDetails.put("SDKACCESS", userModel.isEnableSdkAccess());
		userDetails.put("HOSTNAME", userModel.getHostName());
		userDetails.put("EXPIRYDATE", userModel.getApiTokenExpiryDate());
		userDetails.put("LANGUAGECODE", userModel.getLanguage());
		userDetails.put("USERGROUPNAME", userModel.getUserGroupName());
		userDetails.put("RSAUSERNAME", userModel.getRsaUserName());
		userDetails.put("RADIUSUSERNAME", userModel.getRadiusUsername());
		userDetails.put("PHONEFACTOR_USERNAME", userModel.getPhonefactorUserName());
		userDetails.put("DUOUSERNAME", userModel.getDuoUserName());

		userDetails.put("LANDLINE_EXT", userModel.getLandlineExtension());
		userDetails.put("LANDLINE_COUNTRYCODE", userModel.getLandlineCountryCode());
		userDetails.put("MOBILE_COUNTRYCODE", userModel.getMobileCountryCode());
		userDetails.put("MOBILE", userModel.getMobileNumber());
		userDetails.put("LANDLINE", userModel.getLandlineNumber());
		userDetails.put("PRIMARYCONTACT", userModel.getPrimaryContact());
		userDetails.put("SECONDARYEMAILID", userModel.getSecondaryEmail());
		return userDetails;
	}
	
	/**
	 * Validation runs in a fixed order: required fields, access flags, hostname, expiry date,
	 * primary email, then secondary email. Only the first failing group is reported. The request
	 * is sent only if all of them pass.
	 */
	public UserDetails createUser(UserModel userModel) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		if (userModel == null) {
			throw new SDKInvalidArgumentException("userModel cannot be null");
		}
		
		String username = userModel.getUserName();
		String firstName = userModel.getFirstName();
		String lastName = userModel.getLastName();
		String email = userModel.getEmail();
		String password = userModel.getPassword();
		// Missing required fields are collected into one message instead of failing on the first.
		// For example, a blank username and a null email give "username,email," and then
		// "username,email cannot be null or empty".
		StringBuilder errorMessage = new StringBuilder();
		if (username == null || username.trim().isEmpty()) {
			errorMessage.append("username,");
		}
		if (firstName == null || firstName.trim().isEmpty()) {
			errorMessage.append("firstName,");
		}
		if (lastName == null || lastName.trim().isEmpty()) {
			errorMessage.append("lastName,");
		}
		if (email == null || email.trim().isEmpty()) {
			errorMessage.append("email,");
		}
		if (password == null || password.trim().isEmpty()) {
			errorMessage.append("password,");
		}
		// This check must come before validateExpiryDate, which passes the value straight to
		// Pattern.matches and therefore needs it non-null.
		if ((userModel.getApiTokenExpiryDate() == null) || 
			    (userModel.getApiTokenExpiryDate().isEmpty())) {
			errorMessage.append("Api Token Expiry Date,");
		}
		if (errorMessage.length() > 0) {
			errorMessage.setLength(errorMessage.length() - 1); // Remove the last comma
			errorMessage.append(" cannot be null or empty");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}

		// At least one of web access or REST API access must be on; both off is rejected.
		if(!userModel.isEnableApiAccess() && !userModel.isEnableWebAccess()) {
			throw new SDKInvalidArgumentException("Enable either web access or rest api access for the user");
		}
		
		// Only a null hostname is rejected here, and only when host-name checking is enabled.
		if(userModel.isCheckHostName() && userModel.getHostName() == null) {
			throw new SDKInvalidArgumentException("Provide a valid hostname for user");
		}
		
		String isValidExpiryDateMsg = validateExpiryDate(userModel.getApiTokenExpiryDate());
		// validateExpiryDate reports success with the literal "SUCCESS" and otherwise returns the
		// text of the error, which becomes the exception message unchanged.
		if (!"SUCCESS".equals(isValidExpiryDateMsg)) {
			throw new SDKInvalidArgumentException(isValidExpiryDateMsg);
		}

		// email is known to be non-null here because of the required-field check above.
		if(!isValidEmail(email)) {
			throw new SDKInvalidArgumentException("Enter valid Email to continue");
		}

		// The secondary email is optional: null or empty skips the format check.
		if(userModel.getSecondaryEmail() != null && !userModel.getSecondaryEmail().isEmpty() && !isValidEmail(userModel.getSecondaryEmail())) {
			throw new SDKInvalidArgumentException("Enter valid Secondary Email to continue");
		}
		
		JSONObject userDetails = mapUserModelToJSON(userModel);
		Map<String, String> bodyParams = new HashMap<>();
		// The mapped fields are wrapped by SDKHelper.buildInputData and sent as the INPUT_DATA
		// form parameter.
		bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(userDetails).toString());
		PMPResponse response = rest.sendRequest(basePath, HttpRequestMethod.POST, bodyParams, null, null);
		if (response.isSuccess()) {
			// An empty object stands in when the response has no "data" key, so
			// mapJsontoUserDetails always receives a non-null argument and returns a result
			// carrying only the message.
			JSONObject data = new JSONObject();
			if (response.getData().has("data")) {
				data = response.getData().getJSONObject("data");
			}
			String message = response.getMessage();
			return mapJsontoUserDetails(data,message);
		} else {
			// Errors are reported as status code, dash, message; a response with code 404 and
			// message "X" becomes "404-X".
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	/**
	 * data must be non-null. The auth token is set only when the response carries AUTHTOKEN, while
	 * the message is always set.
	 */
	public UserDetails mapJsontoUserDetails(JSONObject data, String message) {
		UserDetails userDetails = new UserDetails();
		if(!data.isEmpty() && data.has("AUTHTOKEN")) {
		userDetails.setAuthtoken(data.getString("AUTHTOKEN"));
		}
		userDetails.setMessage(message);
		
		return userDetails;
	}
	
	/**
	 * Updates an existing user with a PUT to the user's ID path. No field checks like those in
	 * createUser are made, so the model is sent as mapped. The user is first looked up by name, so
	 * any lookup failure is thrown before the update is attempted.
	 */
	public UserDetails editUser(String userName, UserModel userModel) throws SDKInvalidArgumentException, SDKOperationFailedException, SDKConnectionException {
		if (userModel == null) {
			throw new SDKInvalidArgumentException("userModel cannot be null");
		}
		if (userName == null || userName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("userName cannot be null");
		}
		// Costs one extra GET request. An unknown user name surfaces as the exception thrown by
		// getUserID.
		long userId = getUserID(userName);
		String restPath = "restapi/json/v1/user/"+userId;
		JSONObject userDetails = mapUserModelToJSON(userModel);
		Map<String, String> bodyParams = new HashMap<>();
		bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(userDetails).toString());
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.PUT, bodyParams, null, null);
		if (response.isSuccess()) {
			JSONObject data = new JSONObject();
			if (response.getData().has("data")) {
				data = response.getData().getJSONObject("data");
			}
			String message = response.getMessage();
			return mapJsontoUserDetails(data,message);
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	/**
	 * Resolves a user name to its numeric ID with a GET on getUserId, reading data.USERID from the
	 * response.
	 */
	public  long getUserID(String userName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		if (userName == null || userName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("userName cannot be null or empty");
		}
		String restPath = "restapi/json/v1/user/getUserId";
		Map<String, String> queryParams = new HashMap<>();
		Map<String, String> headerParams = null;
		queryParams.put("USERNAME", userName);
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.GET, null, headerParams, queryParams);
		if (response.isSuccess()) {
			try {
				JSONObject data = response.getData().getJSONObject("data");
				return data.getLong("USERID");
			} catch (JSONException | NullPointerException e) {
				logger.log(Level.SEVERE, "PAMSDK::ERROR", e);
				throw new SDKOperationFailedException("Unable to parse data from the response");
			}
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	
	/**
	 * Deletes by ID through the ID path. Zero is accepted and only negative IDs are rejected
	 * locally.
	 */
	public boolean deleteUser(long userId) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		if (userId < 0) {
			throw new SDKInvalidArgumentException("userId cannot be negative");
		}
		String restPath = "restapi/json/v1/user/"+userId;
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.DELETE, null, null, null);
		if (response.isSuccess()) {
			return true;
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	/**
	 * Deletes by name with a DELETE on the collection path carrying USERNAME as a query parameter,
	 * so no separate ID lookup is needed.
	 */
	public boolean deleteUser(String userName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		if (userName == null || userName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("userName cannot be null or empty");
		}
		Map<String, String> queryParams = new HashMap<>();
		Map<String, String> headerParams = null;
		queryParams.put("USERNAME", userName);
		PMPResponse response = rest.sendRequest(basePath, HttpRequestMethod.DELETE, null, headerParams, queryParams);
		if (response.isSuccess()) {
			return true;
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	/**
	 * Lock and unlock have the same shape: a PUT with no body and the user name as the USERNAME
	 * query parameter, returning true on success and never false.
	 */
	public boolean lockUser(String username) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		if (username == null || username.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("username cannot be null or empty");
		}
		String restPath = "restapi/json/v1/user/lock";
		Map<String, String> queryParams = new HashMap<>();
		Map<String, String> headerParams = null;
		queryParams.put("USERNAME", username);
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.PUT, null, headerParams, queryParams);
		if (response.isSuccess()) {
			return true;
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	public boolean unlockUser(String username) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		if (username == null || username.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("username cannot be null or empty");
		}
		String restPath = "restapi/json/v1/user/unlock";
		Map<String, String> queryParams = new HashMap<>();
		Map<String, String> headerParams = null;
		queryParams.put("USERNAME", username);
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.PUT, null, headerParams, queryParams);
		if (response.isSuccess()) {
			return true;
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	/**
	 * Sends both names as query parameters of a POST with no body.
	 */
	public boolean addUserToGroup(String userName, String userGroupName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		StringBuilder errorMessages = new StringBuilder();
		// The userName check does not trim, so a whitespace-only userName passes, while a
		// whitespace-only userGroupName is rejected. Both problems are reported together, as in
		// createUser.
		if (userName == null || "".equals(userName)) {
			errorMessages.append("userName,");
		}
		if (userGroupName == null || userGroupName.trim().isEmpty()) {
			errorMessages.append("userGroupName,");
		}
		if (errorMessages.length() > 0) {
			errorMessages.setLength(errorMessages.length() - 1); // Remove the last comma
			errorMessages.append(" cannot be null or empty");
			throw new SDKInvalidArgumentException(errorMessages.toString());
		}
		String restPath = "restapi/json/v1/user/addUserToUserGroup";
		Map<String, String> queryParams = new HashMap<>();
		Map<String, String> headerParams = null;
		queryParams.put("USERNAME", userName);
		queryParams.put("USERGROUPNAME", userGroupName);
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, null, headerParams, queryParams);
		if (response.isSuccess()) {
			return true;
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	/**
	 * Resolves a group name to its numeric ID from data.USERGROUPID, turning a malformed response
	 * into SDKOperationFailedException as getUserID does.
	 */
	public  long getusergroupID(String groupName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		if (groupName == null || groupName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("groupName cannot be null or empty");
		}

		String restPath = "restapi/json/v1/user/getUserGroupId";
		Map<String, String> queryParams = new HashMap<>();
		queryParams.put("USERGROUPNAME", groupName);
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.GET, null, null, queryParams);
		if (response.isSuccess()) {
			try {
				return response.getData().getJSONObject("data").getLong("USERGROUPID");
			} catch (JSONException | NullPointerException e) {
				logger.log(Level.SEVERE, "PAMSDK::ERROR", e);
				throw new SDKOperationFailedException("Unable to parse data from the response");
			}
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	
	/**
	 * Sends one GET per user name, then one GET for the group, and only then the removal POST. The
	 * first failing lookup aborts the whole call, so nothing is removed. Duplicate names produce
	 * duplicate IDs in the request.
	 */
	public JSONObject removeFromUserGroup(ArrayList<String> userNames, String usergroupName) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {
		if (userNames == null || userNames.isEmpty()) {
			throw new SDKInvalidArgumentException("username cannot be null or empty");
		}
		if (usergroupName == null || usergroupName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("usergroupName cannot be null or empty");
		}
		try {
			ArrayList<Long> userIds = new ArrayList<>();
			for (String userName : userNames) {
				long userId = getUserID(userName);
				userIds.add(userId);
		    }
			long groupId = getusergroupID(usergroupName);
			return removeFromUserGroup(userIds, groupId);
		} catch (SDKConnectionException e) {
			throw new SDKConnectionException(e.getMessage());
		} catch (SDKOperationFailedException e) {
			throw new SDKOperationFailedException(e.getMessage());
		} catch (SDKInvalidArgumentException e) {
			throw new SDKInvalidArgumentException(e.getMessage());
		}
		
	}
	/**
	 * The IDs are sent as USERIDS, and the single group ID is wrapped in a one-element
	 * USERGROUPIDS list, inside the INPUT_DATA body. The result is the response's data object, or
	 * null when the response carries none.
	 */
	private JSONObject removeFromUserGroup(ArrayList userIds, long userGroupId) throws SDKInvalidArgumentException, SDKOperationFailedException, SDKConnectionException {
		if (userIds.isEmpty()) {
			throw new SDKInvalidArgumentException("userIds cannot be empty");
		}
		// Only negative group IDs are rejected; zero passes.
		if (userGroupId < 0) {
			throw new SDKInvalidArgumentException("userGroupIds cannot be negative");
		}
		String restPath = "restapi/json/v1/user/removeUserFromUserGroup";
		ArrayList usergroupIds = new ArrayList<>();
		usergroupIds.add(userGroupId);
		Map<String, String> bodyParams = new HashMap<>();

		JSONObject usergroupDetails = new JSONObject();
		usergroupDetails.put("USERIDS", userIds);
		usergroupDetails.put("USERGROUPIDS", usergroupIds);
		bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(usergroupDetails).toString());
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, null, null);
		if (response.isSuccess()) {
			if (response.getData() != null && !response.getData().isEmpty() && response.getData().has("data")) {
				try {
					return response.getData().getJSONObject("data");
				} catch (JSONException | NullPointerException e) {
					logger.log(Level.SEVERE, "PAMSDK:ERROR", e);
					throw new SDKOperationFailedException("Unable to parse data from the response");
				}
			} else {
				return null;
			}
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	
	/**
	 * Resolves every group name to its ID, one GET per name, before a single delete request for
	 * all of them. A failed lookup stops the call before anything is deleted.
	 */
	public JSONObject deleteuserGroup(ArrayList<String> userGroupNames) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {
		if (userGroupNames.isEmpty()) {
			throw new SDKInvalidArgumentException("userGroupNames cannot be empty");
		}
		try {
			JSONArray userGroupIds = new JSONArray();
			for (String  userGroupName : userGroupNames) {
			    long groupId = getusergroupID(userGroupName);
				userGroupIds.put(groupId);
		    }
			
			return deleteUserGroup(userGroupIds);
		} catch (SDKConnectionException e) {
			throw new SDKConnectionException(e.getMessage());
		} catch (SDKOperationFailedException e) {
			throw new SDKOperationFailedException(e.getMessage());
		} catch (SDKInvalidArgumentException e) {
			throw new SDKInvalidArgumentException(e.getMessage());
		}
	}
	
	/**
	 * Deletes the given group IDs with one DELETE request. Unlike the other calls, the input is
	 * not built with SDKHelper.buildInputData. It is nested by hand as
	 * {"operation":{"details":{"userGroupIds":[...]}}} and sent as the INPUT_DATA query parameter,
	 * not in a body.
	 */
	public JSONObject deleteUserGroup(JSONArray userGroupIds) throws SDKInvalidArgumentException, SDKOperationFailedException, SDKConnectionException {
		if (userGroupIds.isEmpty()) {
			throw new SDKInvalidArgumentException("userGroupNames cannot be empty");
		}
		String restPath = "restapi/json/v1/userGroup";
		Map<String, String> queryParams = new HashMap<>();
		JSONObject usergroupDetails = new JSONObject();
		usergroupDetails.put("userGroupIds", userGroupIds);
		Map<String, String> headerParams = null;
		JSONObject details = new JSONObject();
		details.put("details", usergroupDetails);
		JSONObject operation = new JSONObject();
		operation.put("operation", details);
		queryParams.put("INPUT_DATA", operation.toString());
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.DELETE, null, headerParams, queryParams);
		if (response.isSuccess()) {
			// A successful response without data yields null rather than an empty object, so
			// callers must check for null.
			if (response.getData() != null && !response.getData().isEmpty() && response.getData().has("data")) {
				try {
					return response.getData().getJSONObject("data");
				} catch (JSONException | NullPointerException e) {
					logger.log(Level.SEVERE, "PAMSDK:ERROR", e);
					throw new SDKOperationFailedException("Unable to parse data from the response");
				}
			} else {
				return null;
			}
		} else {
			// This failure message puts the message first and the status code last, separated by a
			// colon, the reverse of the other methods.
			throw new SDKOperationFailedException(response.getMessage() + ":" + response.getStatusCode());
		}
	}

	/**
	 * Sends a PUT with the user name as the USERNAME query parameter and returns true on success.
	 */
	public boolean resetMFA(String userName) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {
		if (userName == null || userName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("username cannot be null or empty");
		}
		String restPath = "restapi/json/v1/user/resetMFA";
		Map<String, String> queryParams = new HashMap<>();
		queryParams.put("USERNAME", userName);
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.PUT, null, null, queryParams);
		if (response.isSuccess()) {
			return true;
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}

	}
	
	/**
	 * Takes no input and sends a bare PUT. It returns the response's data object, null when there
	 * is none, and throws on a failed response or an unreadable data value.
	 */
	public JSONObject regenerateRestToken() throws SDKConnectionException, SDKOperationFailedException {
		String restPath = "restapi/json/v1/user/regenerateAuthtoken";
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.PUT, null, null, null);
		if (response.isSuccess()) {
			if (response.getData() != null && !response.getData().isEmpty() && response.getData().has("data")) {
				try {
					return response.getData().getJSONObject("data");
				} catch (JSONException | NullPointerException e) {
					logger.log(Level.SEVERE, "PAMSDK:ERROR", e);
					throw new SDKOperationFailedException("Unable to parse data from the response");
				}
			} else {
				return null;
			}
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	/**
	 * Returns "SUCCESS" or a message suited to the user, never throwing for a non-null input.
	 * Accepted dates are strictly after today and no later than today plus 365 days, judged with
	 * the system clock and default time zone. For example, today itself and today plus 366 days
	 * are rejected, while tomorrow and today plus 365 days pass.
	 */
	public static String validateExpiryDate(String expiryDate) {
		String dateFormat = "(\\d{4})-(\\d{2})-(\\d{2})";
		// The regular expression only checks the shape; a month of 13 still matches here and is
		// caught by LocalDate.parse below, with the same format message.
		boolean isValid = Pattern.matches(dateFormat, expiryDate);
		if (isValid) {
			LocalDate currentDate = LocalDate.now();
			LocalDate maxExpiryDate = currentDate.plusDays(365);
			LocalDate stDate;
			try {
				stDate=LocalDate.parse(expiryDate);
			} catch (DateTimeParseException e) {
				return "Provide a valid date format[yyyy-mm-dd] to continue";
			}
			// The upper bound is checked first, so a date that is both too late and otherwise well
			// formed gets the year-limit message.
			if(stDate.isAfter(maxExpiryDate)) 
			{
				return "API token Expiry Date Validity should not exceed a year";
			}
			else if(currentDate.isBefore(stDate))
			{
				return "SUCCESS";
			}
			else
				return "Select a greater API token Expiry Date to continue";
		} else {
			return "Provide a valid date format[yyyy-mm-dd] to continue";
		}

	}

	public static boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	


}
