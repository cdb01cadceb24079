/*
 * Wraps the server's password REST endpoints: generating a password from a policy, reading and
 * changing an account's password, listing policies and validating a password. Public overloads
 * that take resource and account names first check their strings. They then turn the names into
 * numeric IDs through the Resource instance obtained from the service. Finally they delegate to
 * private ID-based overloads, which build the request path and INPUT_DATA JSON and send it through
 * the REST handler. Successful reads take PASSWORD or the data object from the response body, and
 * a non-success response becomes an SDKOperationFailedException built from its status code and
 * message.
 */
package com.calvodex.pam360.sdk.resources;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;
import com.calvodex.pam360.sdk.model.ResourceAccountID;
import com.calvodex.pam360.sdk.services.APIRequestHandler;
import com.calvodex.pam360.sdk.services.HttpRequestMethod;
import com.calvodex.pam360.sdk.services.PAMSDKLogger;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.PMPResponse;
import com.calvodex.pam360.sdk.services.RESTHandler;
import com.calvodex.pam360.sdk.util.SDKHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class Password {

    /**
     * Used only to obtain the Resource instance that maps resource and account names to numeric
     * IDs before an ID-based request is made.
     */
    private PAMService service = null;
    /**
     * Sends every HTTP request of this class; sendRequest is called with the arguments path,
     * method, body map, header map and query map, in that order.
     */
    private APIRequestHandler rest = null;
    /**
     * Shared by all instances; each constructor call re-attaches it to the SDK logger as its
     * parent, so the last construction's parent setting applies to every instance.
     */
    private static Logger logger = Logger.getLogger(Password.class.getName());

    /**
     * Rejects null dependencies first, then any handler whose runtime class is not exactly
     * RESTHandler; because the check compares classes with !=, a subclass of RESTHandler is
     * rejected as well.
     */
    public Password(PAMService service, APIRequestHandler rest) throws SDKRegistrationException {
        if (service == null || rest == null) {
            logger.log(Level.SEVERE, "Error creating password instance, service or rest instance is null");
            throw new SDKRegistrationException("Error creating password instance");
        }
        // Only the SDK's own REST handler is accepted
        if (rest.getClass() != RESTHandler.class) {
            throw new SDKRegistrationException("Untrusted APIHandler instance");
        }
        this.service = service;
        this.rest = rest;
        logger.setParent(PAMSDKLogger.getLogger());
    }

    /**
     * Asks the server for a new password that follows the named policy and returns the PASSWORD
     * string from the response's data object.
     */
    public String generate(String policy)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
        // A policy of only spaces counts as empty here, because it is trimmed before the
        // comparison.
        if (policy == null || "".equals(policy.trim())) {
            throw new SDKInvalidArgumentException("policy is mandatory and cannot be null or empty");
        }
        String restPath = "restapi/json/v1/passwords/generate";
        Map<String, String> queryParams = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("POLICY", policy);

        // The policy goes as the INPUT_DATA query parameter of a GET; no body or headers are sent.
        queryParams.put("INPUT_DATA", SDKHelper.buildInputData(jsonObject).toString());
        PMPResponse response = this.rest.sendRequest(restPath, HttpRequestMethod.GET, null, null, queryParams);
        if (response.isSuccess()) {
            try {
                JSONObject data = response.getData().getJSONObject("data");

                return data.getString("PASSWORD");
            } catch (JSONException | NullPointerException e) {
                logger.log(Level.SEVERE, "PAMSDK::ERROR", e);
                throw new SDKOperationFailedException("Unable to parse data from the response");
            }
        }

        // Reached only when isSuccess() is false; for example, status 403 with message "denied"
        // gives the text "403-denied".
        throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
    }

    /**
     * Delegates to the four-argument overload with ticket ID -1, so no TICKETID is ever sent from
     * this path; the reason is not checked here but is checked by the overload it calls.
     */
    public String getPasswordOfAccount(String resourceName, String accountName, String reason)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        if (resourceName == null || resourceName.trim().isEmpty())
            throw new SDKInvalidArgumentException("resourceName cannot be null or empty");
        if (accountName == null || accountName.trim().isEmpty())
            throw new SDKInvalidArgumentException("accountName cannot be null or empty");

        // Each caught exception is rethrown as a new exception of the same type carrying only the
        // message, so the original stack trace and cause are dropped.
        try {
            return getPasswordOfAccount(resourceName, accountName, reason, -1L);
        } catch (SDKConnectionException e) {
            throw new SDKConnectionException(e.getMessage());
        } catch (SDKOperationFailedException e) {
            throw new SDKOperationFailedException(e.getMessage());
        } catch (SDKInvalidArgumentException e) {
            throw new SDKInvalidArgumentException(e.getMessage());
        }
    }

    /**
     * Checks all three strings together and reports every empty one in a single message, then
     * resolves the names to IDs and fetches the password by ID.
     */
    public String getPasswordOfAccount(String resourceName, String accountName, String reason, long ticketID)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        StringBuilder errorMessage = new StringBuilder();
        if (resourceName == null || resourceName.trim().isEmpty())
            errorMessage.append("resourceName,");
        if (accountName == null || accountName.trim().isEmpty())
            errorMessage.append("accountName,");
        if (reason == null || reason.trim().isEmpty())
            errorMessage.append("reason,");
        // Each failing field appends its name plus a comma; setLength drops the trailing comma.
        // For example, empty resourceName and reason give "resourceName,reason," and then
        // "resourceName,reason cannot be null or empty".
        if (errorMessage.length() != 0) {
            errorMessage.setLength(errorMessage.length() - 1);
            errorMessage.append(" cannot be null or empty");
            throw new SDKInvalidArgumentException(errorMessage.toString());
        }
        try {
            // Name lookups go through a fresh call to the service on every request; any
            // SDKRegistrationException raised during lookup is reported to the caller as
            // SDKOperationFailedException.
            Resource resource = this.service.getResourceInstance();
            ResourceAccountID ids = resource.getResourceAndAccountID(resourceName, accountName);
            long resourceID = ids.getResourceID();
            long accountID = ids.getAccountID();

            return getPasswordOfAccount(resourceID, accountID, reason, ticketID);
        } catch (SDKConnectionException e) {
            throw new SDKConnectionException(e.getMessage());
        } catch (SDKOperationFailedException | SDKRegistrationException e) {
            throw new SDKOperationFailedException(e.getMessage());
        } catch (SDKInvalidArgumentException e) {
            throw new SDKInvalidArgumentException(e.getMessage());
        }
    }

    /**
     * Repeats the reason and ID checks because it works from raw IDs. Zero is accepted as an ID,
     * and only negative values are rejected.
     */
    private String getPasswordOfAccount(long resourceID, long accountID, String reason, long ticketID)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
        StringBuilder errorMessage = new StringBuilder();
        if (reason == null || reason.trim().isEmpty())
            throw new SDKInvalidArgumentException("reason cannot be null or empty");
        if (resourceID < 0)
            errorMessage.append("resourceID,");
        if (accountID < 0)
            errorMessage.append("accountID,");
        if (errorMessage.length() != 0) {
            errorMessage.setLength(errorMessage.length() - 1);
            errorMessage.append(" cannot be negative");
            throw new SDKInvalidArgumentException(errorMessage.toString());
        }
        // The IDs are placed directly into the path; resourceID 12 and accountID 34 give
        // "restapi/json/v1/resources/12/accounts/34/password".
        String restPath = String.format("restapi/json/v1/resources/%s/accounts/%s/password", resourceID, accountID);
        Map<String, String> queryParams = null;
        if (reason != null || ticketID > 0) {
            queryParams = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            if (reason != null)
                jsonObject.put("REASON", reason);
            // Only a positive ticket ID is sent, so the -1 passed by the three-argument overload,
            // and 0, both leave TICKETID out of the INPUT_DATA.
            if (ticketID > 0)
                jsonObject.put("TICKETID", ticketID);
            queryParams.put("INPUT_DATA", SDKHelper.buildInputData(jsonObject).toString());
        }
        // If queryParams stays null, the GET is sent without INPUT_DATA.
        PMPResponse response = this.rest.sendRequest(restPath, HttpRequestMethod.GET, null, null, queryParams);
        if (response.isSuccess()) {
            try {
                JSONObject data = response.getData().getJSONObject("data");
                return data.getString("PASSWORD");
            } catch (JSONException | NullPointerException e) {
                logger.log(Level.SEVERE, "PAMSDK::ERROR", e);
                throw new SDKOperationFailedException("Unable to parse data from the response");
            }
        }
        throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());

    }

    /**
     * Same name-to-ID flow as the overload with a reason, but no reason or ticket is collected;
     * the request then goes out with no query parameters at all.
     */
    public String getPasswordOfAccount(String resourceName, String accountName)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        StringBuilder errorMessage = new StringBuilder();
        if (resourceName == null || resourceName.trim().isEmpty())
            errorMessage.append("resourceName,");
        if (accountName == null || accountName.trim().isEmpty())
            errorMessage.append("accountName,");
        if (errorMessage.length() != 0) {
            errorMessage.setLength(errorMessage.length() - 1);
            errorMessage.append(" cannot be null or empty");
            throw new SDKInvalidArgumentException(errorMessage.toString());
        }

        try {
            Resource resource = this.service.getResourceInstance();
            ResourceAccountID ids = resource.getResourceAndAccountID(resourceName, accountName);
            long resourceID = ids.getResourceID();
            long accountID = ids.getAccountID();

            return getPasswordOfAccount(resourceID, accountID);
        } catch (SDKConnectionException e) {
            throw new SDKConnectionException(e.getMessage());
        } catch (SDKOperationFailedException | SDKRegistrationException e) {
            throw new SDKOperationFailedException(e.getMessage());
        } catch (SDKInvalidArgumentException e) {
            throw new SDKInvalidArgumentException(e.getMessage());
        }
    }

    /**
     * Sends a bare GET on the account password path; the result is parsed in the same way as in
     * the overload that takes a reason.
     */
    private String getPasswordOfAccount(long resourceID, long accountID)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        StringBuilder errorMessage = new StringBuilder();
        if (resourceID < 0)
            errorMessage.append("resourceID,");
        if (accountID < 0)
            errorMessage.append("accountID,");
        if (errorMessage.length() != 0) {
            errorMessage.setLength(errorMessage.length() - 1);
            errorMessage.append(" cannot be negative");
            throw new SDKInvalidArgumentException(errorMessage.toString());
        }

        // queryParams is deliberately left null, so sendRequest receives no query map for this
        // request.
        String restPath = String.format("restapi/json/v1/resources/%s/accounts/%s/password", resourceID, accountID);
        Map<String, String> queryParams = null;
        PMPResponse response = this.rest.sendRequest(restPath, HttpRequestMethod.GET, null, null, queryParams);
        if (response.isSuccess()) {
            try {
                JSONObject data = response.getData().getJSONObject("data");
                return data.getString("PASSWORD");
            } catch (JSONException | NullPointerException e) {
                logger.log(Level.SEVERE, "PAMSDK::ERROR", e);
                throw new SDKOperationFailedException("Unable to parse data from the response");
            }
        }
        throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());

    }

    /**
     * Checks the new password, names and reset type together before any lookup; reason and
     * ticketID are optional and are passed through unchecked to the ID-based overload.
     */
    public boolean changePasswordOfAccount(String resourceName, String accountName, String newPassword,
            sdkEnumConstants.ResetType resetType, String reason, Long ticketID)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        StringBuilder errorMessage = new StringBuilder();
        if (newPassword == null || newPassword.trim().isEmpty())
            errorMessage.append("newPassword,");
        if (resourceName == null || resourceName.trim().isEmpty())
            errorMessage.append("resourceName,");
        if (accountName == null || accountName.trim().isEmpty())
            errorMessage.append("accountName,");
        if (resetType == null)
            errorMessage.append("resetType,");
        // Message assembly follows the same trailing-comma rule. For example, a null newPassword
        // and a null resetType give "newPassword,resetType cannot be null or empty".
        if (errorMessage.length() > 0) {
            errorMessage.setLength(errorMessage.length() - 1);
            errorMessage.append(" cannot be null or empty");
            throw new SDKInvalidArgumentException(errorMessage.toString());
        }

        try {
            Resource resource = this.service.getResourceInstance();
            ResourceAccountID ids = resource.getResourceAndAccountID(resourceName, accountName);
            long resourceID = ids.getResourceID();
            long accountID = ids.getAccountID();
            // The boolean result is true only on success, since every other outcome ends in an
            // exception.
            return changePasswordOfAccount(resourceID, accountID, newPassword, resetType, reason, ticketID);
        } catch (SDKConnectionException e) {
            throw new SDKConnectionException(e.getMessage());
        } catch (SDKOperationFailedException | SDKRegistrationException e) {
            throw new SDKOperationFailedException(e.getMessage());
        } catch (SDKInvalidArgumentException e) {
            throw new SDKInvalidArgumentException(e.getMessage());
        }
    }

    /**
     * Checks the arguments again for callers that reach it with raw IDs, then sends the reset
     * details as a PUT body rather than as query parameters.
     */
    private boolean changePasswordOfAccount(long resourceID, long accountID, String newPassword,
            sdkEnumConstants.ResetType resetType, String reason, Long ticketID)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        StringBuilder errorMessage = new StringBuilder();
        if (newPassword == null || newPassword.trim().isEmpty())
            errorMessage.append("newPassword,");
        if (resetType == null)
            errorMessage.append("resetType,");
        if (errorMessage.length() > 0) {
            errorMessage.setLength(errorMessage.length() - 1);
            errorMessage.append(" cannot be null or empty");
            throw new SDKInvalidArgumentException(errorMessage.toString());
        }

        // Unlike the read path, one fixed message covers both IDs, whichever of them is negative.
        if (resourceID < 0 || accountID < 0)
            throw new SDKInvalidArgumentException("arguments resourceID and accountID cannot be negative");

        String restPath = String.format("restapi/json/v1/resources/%s/accounts/%s/password", resourceID, accountID);
        Map<String, String> bodyParams = new HashMap<>();
        JSONObject resetDetails = new JSONObject();
        resetDetails.put("NEWPASSWORD", newPassword);
        // The reset type is sent as its toString() form.
        resetDetails.put("RESETTYPE", resetType.toString());
        // A null reason or ticketID leaves its key out of the JSON. A non-null ticketID is sent as
        // given, even zero or negative, unlike the positive-only check used when reading a
        // password.
        if (reason != null)
            resetDetails.put("REASON", reason);
        if (ticketID != null) {
            resetDetails.put("TICKETID", ticketID);
        }
        bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(resetDetails).toString());
        // The body map goes in the third argument of sendRequest, and the header and query maps
        // are null.
        PMPResponse response = this.rest.sendRequest(restPath, HttpRequestMethod.PUT, bodyParams, null, null);
        if (response.isSuccess())
            return true;
        else
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
    }

    /**
     * The four-argument form of the change call. It uses the same checks and name lookup but never
     * sends REASON or TICKETID.
     */
    public boolean changePasswordOfAccount(String resourceName, String accountName, String newPassword,
            sdkEnumConstants.ResetType resetType)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        StringBuilder errorMessage = new StringBuilder();
        if (newPassword == null || newPassword.trim().isEmpty())
            errorMessage.append("newPassword,");
        if (resourceName == null || resourceName.trim().isEmpty())
            errorMessage.append("resourceName,");
        if (accountName == null || accountName.trim().isEmpty())
            errorMessage.append("accountName,");
        if (resetType == null)
            errorMessage.append("resetType,");
        if (errorMessage.length() > 0) {
            errorMessage.setLength(errorMessage.length() - 1);
            errorMessage.append(" cannot be null or empty");
            throw new SDKInvalidArgumentException(errorMessage.toString());
        }

        try {
            Resource resource = this.service.getResourceInstance();
            ResourceAccountID ids = resource.getResourceAndAccountID(resourceName, accountName);
            long resourceID = ids.getResourceID();
            long accountID = ids.getAccountID();
            return changePasswordOfAccount(resourceID, accountID, newPassword, resetType);
        } catch (SDKConnectionException e) {
            throw new SDKConnectionException(e.getMessage());
        } catch (SDKOperationFailedException | SDKRegistrationException e) {
            throw new SDKOperationFailedException(e.getMessage());
        } catch (SDKInvalidArgumentException e) {
            throw new SDKInvalidArgumentException(e.getMessage());
        }
    }

    /**
     * Builds the same PUT request as the six-argument ID overload, but its JSON holds only
     * NEWPASSWORD and RESETTYPE.
     */
    private boolean changePasswordOfAccount(long resourceID, long accountID, String newPassword,
            sdkEnumConstants.ResetType resetType)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        StringBuilder errorMessage = new StringBuilder();
        if (newPassword == null || newPassword.trim().isEmpty())
            errorMessage.append("newPassword,");
        if (resetType == null)
            errorMessage.append("resetType,");
        if (errorMessage.length() > 0) {
            errorMessage.setLength(errorMessage.length() - 1);
            errorMessage.append(" cannot be null or empty");
            throw new SDKInvalidArgumentException(errorMessage.toString());
        }

        if (resourceID < 0 || accountID < 0)
            throw new SDKInvalidArgumentException("arguments resourceID and accountID cannot be negative");

        String restPath = String.format("restapi/json/v1/resources/%s/accounts/%s/password", resourceID, accountID);
        Map<String, String> bodyParams = new HashMap<>();
        JSONObject resetDetails = new JSONObject();
        resetDetails.put("NEWPASSWORD", newPassword);
        resetDetails.put("RESETTYPE", resetType.toString());
        bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(resetDetails).toString());
        PMPResponse response = this.rest.sendRequest(restPath, HttpRequestMethod.PUT, bodyParams, null, null);
        if (response.isSuccess())
            return true;
        else
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
    }

    /**
     * Returns the response's data object as it is; the caller is responsible for reading the
     * individual policy entries.
     */
    public JSONObject getPasswordPolicies() throws SDKConnectionException, SDKOperationFailedException {
        String restPath = "restapi/json/v1/passwords/policies";
        // No isSuccess() check is made here, so the outcome depends only on whether the response
        // body contains a data object. If it does not, the result is an
        // SDKOperationFailedException with the parse-failure message.
        PMPResponse response = this.rest.sendRequest(restPath, HttpRequestMethod.GET, null, null, null);
        try {
            return response.getData().getJSONObject("data");
        } catch (JSONException | NullPointerException e) {
            logger.log(Level.SEVERE, "PAMSDK::ERROR", e);
            throw new SDKOperationFailedException("Unable to parse data from the response");
        }
    }

    /**
     * Validates against a named policy by passing policyId -1, so that only passwordPolicy, and no
     * passwordPolicyId, ends up in the request.
     */
    public boolean validatePassword(String password, sdkEnumConstants.PasswordPolicy passwordPolicy)
            throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {

        if (password == null || password.trim().isEmpty())
            throw new SDKInvalidArgumentException("password cannot be null or empty");

        if (passwordPolicy == null)
            throw new SDKInvalidArgumentException("passwordPolicy cannot be null or empty");

        return validatePassword(password, passwordPolicy, -1);
    }

    /**
     * Validates against a policy ID. Connection and operation failures from the private overload
     * are rethrown as RuntimeException wrapping the original, so callers of this overload only see
     * SDKInvalidArgumentException as a checked exception.
     */
    public boolean validatePassword(String password, long policyId) throws SDKInvalidArgumentException {

        if (password == null || password.trim().isEmpty())
            throw new SDKInvalidArgumentException("password cannot be null or empty");
        // A policyId of 0 passes this check but is not sent, because the private overload adds
        // passwordPolicyId only when the value is greater than 0; the request then carries the
        // password alone.
        if (policyId < 0)
            throw new SDKInvalidArgumentException("policyId cannot be negative");
        try {
            return validatePassword(password, null, policyId);
        } catch (SDKConnectionException e) {
            throw new RuntimeException(e);
        } catch (SDKOperationFailedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the request body by hand instead of through SDKHelper.buildInputData. The INPUT_DATA
     * has the shape {"operation":{"details":{...}}}, and the password and policy keys use lower
     * camel case, unlike the upper-case keys used elsewhere in this class.
     */
    private boolean validatePassword(String password, sdkEnumConstants.PasswordPolicy passwordPolicy, long policyId)
            throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {

        String restPath = "restapi/json/v1/passwords/validate";
        Map<String, String> headerParams = null;
        Map<String, String> bodyParams = new HashMap<>();
        JSONObject validateDetails = new JSONObject();
        validateDetails.put("password", password);
        // At most one policy selector is added. The public overloads pass either a non-null enum
        // with -1, or null with an ID, so both keys never appear together.
        if (passwordPolicy != null)
            validateDetails.put("passwordPolicy", passwordPolicy.toString());
        if (policyId > 0)
            validateDetails.put("passwordPolicyId", policyId);
        JSONObject details = new JSONObject();
        details.put("details", validateDetails);
        JSONObject operation = new JSONObject();
        operation.put("operation", details);
        bodyParams.put("INPUT_DATA", operation.toString());
        // Sent as a POST with the body map; headerParams is null, and the query map is also null.
        PMPResponse response = this.rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, headerParams, null);
        // Returns true on any successful response. A password that fails the policy reaches the
        // caller only as the SDKOperationFailedException thrown on a non-success response, never
        // as a false return.
        if (response.isSuccess()) {
            return true;
        } else {
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
        }
    }

}
