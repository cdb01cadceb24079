package com.calvodex.pam360.sdk.resources;

import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;
import com.calvodex.pam360.sdk.model.PasswordRequestDetails;
import com.calvodex.pam360.sdk.model.RequestedEntity;
import com.calvodex.pam360.sdk.model.ResourceAccountID;
import com.calvodex.pam360.sdk.services.APIRequestHandler;
import com.calvodex.pam360.sdk.services.HttpRequestMethod;
import com.calvodex.pam360.sdk.services.PAMSDKLogger;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.PMPResponse;
import com.calvodex.pam360.sdk.services.RESTHandler;
import com.calvodex.pam360.sdk.user.User;
import com.calvodex.pam360.sdk.util.SDKHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles password access requests. Each public method checks its name arguments, resolves the
 * resource and account names to a numeric account ID, then posts to a path under
 * restapi/json/v1/accounts through the handler given at construction.
 */
public final class AccessControl {
    private PAMService service = null;
    private APIRequestHandler rest = null;
    private final String basePath = "restapi/json/v1/accounts";
    private static Logger logger = Logger.getLogger(AccessControl.class.getName());

    /**
     * Both arguments are required. A null one is logged and rejected instead of being stored, so
     * the fields are never null after construction.
     */
    public AccessControl(PAMService service, APIRequestHandler rest) throws SDKRegistrationException
    {
        if (service != null && rest != null)
        {
            // This is an exact class comparison, not instanceof, so a subclass of RESTHandler is
            // rejected as well.
            if (rest.getClass() != RESTHandler.class) throw new SDKRegistrationException("Untrusted APIHandler instance");
            this.service = service;
            this.rest = rest;
            // Makes the SDK logger the parent, so records logged here also reach that logger's
            // handlers.
            logger.setParent(PAMSDKLogger.getLogger());
        }
        else
        {
            logger.log(Level.SEVERE,"Error creating access request instance, service or rest instance is null");
            throw new SDKRegistrationException("Error creating access request instance");
        }
    }

    /**
     * This method is responsible to generate access request.
     *
     * @param resourceName - The unique identification name of the resource.
     * @param accountName - The unique identification name of the resource account.
     * @param reason - The reason for password approval request.
     * @return approval status
     * @throws SDKConnectionException thrown when error connecting to PAM360.
     * @throws SDKOperationFailedException thrown when operation fails.
     * @throws SDKInvalidArgumentException thrown when argument is invalid.
     * @throws SDKRegistrationException thrown when sdk registration is invalid.
     */

    public String requestPasswordApproval(String resourceName, String accountName, String reason)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException, SDKRegistrationException {
        // Blank means null or whitespace only. The account name is checked before the resource
        // name, so when both are blank the error names accountName.
        if (accountName != null && !accountName.trim().isEmpty()) {
            if (resourceName != null && !resourceName.trim().isEmpty()) {
                // The ID lookup can fail with its own exception, and that happens before any
                // approval request is sent.
                long accountId = getAccountId(resourceName, accountName);
                return requestPasswordApproval(accountId, reason);
            } else {
                throw new SDKInvalidArgumentException("resourceName cannot be null or empty");
            }
        } else {
            throw new SDKInvalidArgumentException("accountName cannot be null or empty");
        }
    }

    /**
     * Sends the request once the ID is known. Only negative IDs are rejected; zero passes this
     * check.
     */
    private String requestPasswordApproval(long accountID, String reason)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
        if(accountID<0)
        {
            throw new SDKInvalidArgumentException("accountID cannot be negative");
        }
        String restPath = String.format("restapi/json/v1/accounts/%s/requestpassword", accountID);
        Map<String, String> bodyParams = null;
        // A null reason sends no body at all. An empty or whitespace reason is still sent as
        // REASON, unlike checkOut, which drops blank reasons.
        if(reason != null ) {
            bodyParams = new HashMap<String, String>();
            JSONObject requestDetails = new JSONObject();
            requestDetails.put("PASSWDID", accountID);
            requestDetails.put("REASON", reason);
            bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(requestDetails).toString());
        }

        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, null, null);
        if (response.isSuccess()) {
            try {
                // The status is read from data.STATUS. A missing "data" object, missing key or
                // null payload is reported as a parse failure, not as a status.
                JSONObject data = response.getData().getJSONObject("data");
                return data.getString("STATUS");
            } catch (JSONException | NullPointerException e) {
                logger.log(Level.SEVERE,"PAMSDK:ERROR",e);
                throw new SDKOperationFailedException("Unable to parse data from the response");
            }
        } else {
            // A non-success response becomes an exception whose text is the status code and the
            // message joined by a dash. For example, 400 and "Bad Request" give "400-Bad Request".
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
        }
    }

    /**
     * This method is responsible to get all password approval request details.
     *
     * @return list of password request details.
     * @throws SDKConnectionException thrown when error connecting to PAM360.
     * @throws SDKOperationFailedException thrown when operation fails.
     */

    public List<PasswordRequestDetails> getPasswordRequests() throws SDKConnectionException, SDKOperationFailedException {
        String restPath = "restapi/json/v1/accounts/passwordaccessrequests";

        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.GET, null, null, null);
        if (response.isSuccess()) {
            List<PasswordRequestDetails> requestList = new ArrayList<PasswordRequestDetails>();
            // A successful response without a payload or without a "data" key yields an empty
            // list, not an error.
            if (response.getData() != null && !response.getData().isEmpty() && response.getData().has("data")) {
                try {
                    JSONArray data = response.getData().getJSONArray("data");
                    for (int index = 0; index < data.length(); index++) {
                        JSONObject json = data.getJSONObject(index);
                        PasswordRequestDetails passwordRequesterDetails = mapJsonToPasswordRequester(json);
                        requestList.add(passwordRequesterDetails);
                    }
                    return requestList;
                } catch (JSONException | NullPointerException e) {
                    logger.log(Level.SEVERE,"PAMSDK:ERROR",e);
                    throw new SDKOperationFailedException("Unable to parse data from the response");
                }
            }
            return requestList;
        } else {
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
        }

    }

    /**
     * This method is responsible to get all password approval request details with reason and ticket id.
     *
     * @param reason - The reason for password approval request.
     * @param ticketId - The ticket id associated.
     * @return list of password request details.
     * @throws SDKConnectionException - thrown when error connecting to PAM360.
     * @throws SDKOperationFailedException - thrown when operation fails.
     * @throws SDKInvalidArgumentException - thrown when argument is invalid.
     */

    public List<PasswordRequestDetails> getPasswordRequests(String reason, long ticketId) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
        String restPath = "restapi/json/v1/accounts/passwordaccessrequests";

        // With org.json, putting a null value removes the key, so a null reason leaves REASON out
        // of the input data.
        Map<String, String> bodyParams = new HashMap<>();
        JSONObject requestDetails = new JSONObject();
        requestDetails.put("REASON", reason);
        // A ticket ID of zero or below is treated as absent, and TICKETID is omitted.
        if (ticketId > 0) {
            requestDetails.put("TICKETID", ticketId);
        }
        bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(requestDetails).toString());

        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.GET, bodyParams, null, null);
        if (response.isSuccess()) {
            List<PasswordRequestDetails> requestList = new ArrayList<PasswordRequestDetails>();
            if (response.getData() != null && !response.getData().isEmpty() && response.getData().has("data")) {
                try {
                    JSONArray data = response.getData().getJSONArray("data");
                    for (int index = 0; index < data.length(); index++) {
                        JSONObject json = data.getJSONObject(index);
                        PasswordRequestDetails passwordRequesterDetails = mapJsonToPasswordRequester(json);
                        requestList.add(passwordRequesterDetails);
                    }
                    return requestList;
                } catch (JSONException | NullPointerException e) {
                    logger.log(Level.SEVERE,"PAMSDK:ERROR",e);
                    // Here a parse failure is thrown, so a caller of this overload never receives
                    // a partially filled list.
                    throw new SDKOperationFailedException("Unable to parse data from the response");
                }
            }
            return requestList;
        } else {
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
        }
    }

    /**
     * This method is responsible to reject the password request.
     *
     * @param accountName - The unique identification name of the resource account.
     * @param resourceName - The unique identification name of the resource.
     * @param requesterName - SDK user who requested the password.
     * @return rejection status.
     * @throws SDKConnectionException - thrown when error connecting to PAM360.
     * @throws SDKOperationFailedException - thrown when operation fails.
     * @throws SDKInvalidArgumentException - thrown when argument is invalid.
     * @throws SDKRegistrationException thrown when sdk registration is invalid.
     */

    public boolean rejectPasswordRequest(String accountName, String resourceName, String requesterName)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException, SDKRegistrationException {
        // The checks run in the order account, resource, then requester. The first blank argument
        // decides the error message.
        if (accountName != null && !accountName.trim().isEmpty()) {
            if (resourceName != null && !resourceName.trim().isEmpty()) {
                if (requesterName != null && !requesterName.trim().isEmpty()) {
                    User user = service.getUserInstance();
                    // The account is resolved before the requester's user ID, so an unknown
                    // resource or account is reported before an unknown requester.
                    long accountId = getAccountId(resourceName, accountName);
                    long userId = user.getUserID(requesterName);
                    return rejectPasswordRequest(accountId, userId);
                } else {
                    throw new SDKInvalidArgumentException("requesterName cannot be null or empty");
                }
            } else {
                throw new SDKInvalidArgumentException("resourceName cannot be null or empty");
            }
        } else {
            throw new SDKInvalidArgumentException("accountName cannot be null or empty");
        }
    }

    private boolean rejectPasswordRequest(long accountID, long requesterID)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        // Only negative IDs are rejected; zero passes through to the request.
        if (accountID < 0 || requesterID < 0) {
            throw new SDKInvalidArgumentException("accountID and requesterID cannot be negative");
        }
        // Both IDs go into the path as decimal numbers. For example, account 12 and requester 5
        // give restapi/json/v1/accounts/12/requester/5/reject.
        String restPath = String.format("restapi/json/v1/accounts/%s/requester/%s/reject", accountID, requesterID);

        Map<String, String> bodyParams = new HashMap<String, String>();
        JSONObject requestDetails = new JSONObject();
        requestDetails.put("REQUESTEDID", requesterID);
        requestDetails.put("PASSWDID", accountID);
        bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(requestDetails).toString());
        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, null, null);
        // Any success response counts as a rejection, and the response body is not read. This
        // method never returns false; every failure throws.
        if (response.isSuccess()) {
            return true;
        } else {
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
        }

    }

    /**
     * This method is responsible to approve the password request.
     *
     * @param accountName - The unique identification name of the resource account.
     * @param resourceName - The unique identification name of the resource.
     * @param requesterName - SDK user who requested the password.
     * @return approval status
     * @throws SDKConnectionException - thrown when error connecting to PAM360.
     * @throws SDKOperationFailedException - thrown when operation fails.
     * @throws SDKInvalidArgumentException - thrown when argument is invalid.
     * @throws SDKRegistrationException thrown when sdk registration is invalid.
     */

    public boolean approvePasswordRequests(String accountName, String resourceName, String requesterName)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException, SDKRegistrationException {
        if (accountName != null && !accountName.trim().isEmpty()) {
            if (resourceName != null && !resourceName.trim().isEmpty()) {
                // The same check order as rejectPasswordRequest applies: account, then resource,
                // then requester.
                if (requesterName != null && !requesterName.trim().isEmpty()) {
                    User user = service.getUserInstance();
                    // The account is resolved before the requester, so an unknown account is
                    // reported first.
                    long accountId = getAccountId(resourceName, accountName);
                    long userId = user.getUserID(requesterName);
                    return approvePasswordRequests(accountId, userId);
                } else {
                    throw new SDKInvalidArgumentException("requesterName cannot be null or empty");
                }
            } else {
                throw new SDKInvalidArgumentException("resourceName cannot be null or empty");
            }
        } else {
            throw new SDKInvalidArgumentException("accountName cannot be null or empty");
        }
    }

    private boolean approvePasswordRequests(long accountID, long requesterID)
            throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
        if (accountID < 0 || requesterID < 0) {
            throw new SDKInvalidArgumentException("accountID and requesterID cannot be negative");
        }
        // Approval sends no body; the path alone carries both IDs.
        String restPath = String.format("restapi/json/v1/accounts/%s/requester/%s/approve", accountID, requesterID);

        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, null, null, null);
        if (response.isSuccess()) {
            // Any success response returns true and the body is not read. This method never
            // returns false; every failure throws.
            return true;
        } else {
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
        }
    }

    /**
     * This method is responsible to check in the password by the approver.
     *
     * @param resourceName - The unique identification name of the resource.
     * @param accountName - The unique identification name of the resource account.
     * @param requesterName - SDK user who requested the password.
     * @return checkin status
     * @throws SDKConnectionException thrown when error connecting to PAM360.
     * @throws SDKOperationFailedException thrown when operation fails.
     * @throws SDKInvalidArgumentException thrown when argument is invalid.
     * @throws SDKRegistrationException thrown when sdk registration is invalid.
     */

    public boolean checkInasAdmin(String resourceName, String accountName, String requesterName) throws
            SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException, SDKRegistrationException {
        if (accountName != null && !accountName.trim().isEmpty()) {
            if (resourceName != null && !resourceName.trim().isEmpty()) {
                if (requesterName != null && !requesterName.trim().isEmpty()) {
                    User user = service.getUserInstance();
                    // The requester is resolved before the account here, the reverse of approve
                    // and reject. An unknown requester is therefore reported before an unknown
                    // account.
                    long userId = user.getUserID(requesterName);
                    long accountId = getAccountId(resourceName, accountName);
                    return checkInasAdmin(accountId, userId);
                } else {
                    throw new SDKInvalidArgumentException("requesterName cannot be null or empty");
                }
            } else {
                throw new SDKInvalidArgumentException("resourceName cannot be null or empty");
            }
        } else {
            throw new SDKInvalidArgumentException("accountName cannot be null or empty");
        }
    }

    private boolean checkInasAdmin(long accountID, long requesterID) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        if (accountID < 0 || requesterID < 0) {
            throw new SDKInvalidArgumentException("accountID and requesterID cannot be negative");
        }
        // The admin check-in names the requester in the path and sends no body.
        String restPath = String.format("restapi/json/v1/accounts/%s/requester/%s/checkin", accountID, requesterID);
        Map<String, String> bodyParams = null;
        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, null, null);
        if (response.isSuccess()) {
            return true;
        } else {
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
        }
    }

    /**
     * This method is responsible to check in the password by the user.
     *
     * @param resourceName - The unique identification name of the resource.
     * @param accountName - The unique identification name of the resource account.
     * @return checkin status
     * @throws SDKConnectionException thrown when error connecting to PAM360.
     * @throws SDKOperationFailedException thrown when operation fails.
     * @throws SDKInvalidArgumentException thrown when argument is invalid.
     * @throws SDKRegistrationException thrown when sdk registration is invalid.
     */

    public boolean checkInasUser(String resourceName, String accountName) throws
            SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException, SDKRegistrationException {
        if (accountName != null && !accountName.trim().isEmpty()) {
            if (resourceName != null && !resourceName.trim().isEmpty()) {
                long accountId = getAccountId(resourceName, accountName);
                return checkInasUser(accountId);
            } else {
                throw new SDKInvalidArgumentException("resourceName cannot be null or empty");
            }
        } else {
            throw new SDKInvalidArgumentException("accountName cannot be null or empty");
        }
    }

    /**
     * The user check-in names no requester, so only the account ID goes into the path. PASSWDID
     * repeats that ID in the body.
     */
    private boolean checkInasUser(long accountID) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
        if(accountID<0)
        {
            throw new SDKInvalidArgumentException("accountID cannot be negative");
        }
        String restPath = String.format("restapi/json/v1/accounts/%s/checkin", accountID);
        Map<String, String> bodyParams = new HashMap<String, String>();
        JSONObject requestDetails = new JSONObject();
        requestDetails.put("PASSWDID", accountID);
        bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(requestDetails).toString());
        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, null, null);
        if (response.isSuccess()) {
            return true;
        } else {
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
        }

    }

    /**
     * This method is responsible to check out password.
     *
     * @param accountName - The unique identification name of the resource account.
     * @param resourceName - The unique identification name of the resource.
     * @param reason - The reason for password approval request.
     * @return checkout status
     * @throws SDKConnectionException thrown when error connecting to PAM360.
     * @throws SDKOperationFailedException thrown when operation fails.
     * @throws SDKInvalidArgumentException thrown when argument is invalid.
     * @throws SDKRegistrationException thrown when sdk registration is invalid.
     */

    public String checkOut(String accountName, String resourceName, String reason) throws SDKConnectionException,
            SDKOperationFailedException, SDKInvalidArgumentException, SDKRegistrationException {
        // Unlike the other public methods, one combined check gives a single message for either
        // blank name. The parameter order is account then resource, the reverse of
        // requestPasswordApproval and the check-in methods.
        if (accountName != null && resourceName != null && !accountName.trim().isEmpty() && !resourceName.trim().isEmpty()) {
            long accountId = getAccountId(resourceName, accountName);
            return checkOut(accountId, reason);
        } else {
            throw new SDKInvalidArgumentException("accountName and resourceName cannot be null or empty");
        }
    }

    private String checkOut(long accountID, String reason) throws SDKConnectionException,
            SDKOperationFailedException, SDKInvalidArgumentException {
        if(accountID<0)
        {
            throw new SDKInvalidArgumentException("accountID cannot be negative");
        }
        String restPath = String.format("restapi/json/v1/accounts/%s/checkout", accountID);
        Map<String, String> bodyParams = null;
        // A null or whitespace-only reason sends no body at all.
        if (reason != null && !reason.trim().isEmpty()) {
            bodyParams = new HashMap<String, String>();
            JSONObject requestDetails = new JSONObject();
            requestDetails.put("REASON", reason);
            bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(requestDetails).toString());
        }
        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, null, null);
        if (response.isSuccess()) {
            try {
                // The status is read from data.STATUS. A missing object, missing key or null
                // payload becomes a parse failure.
                return response.getData().getJSONObject("data").getString("STATUS");
            } catch (JSONException | NullPointerException e) {
                logger.log(Level.SEVERE,"PAMSDK:ERROR",e);
                throw new SDKOperationFailedException("Unable to parse data from the response");
            }
        } else {
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
        }
    }

    /**
     * Maps one requester entry, using the keys with spaces as the response carries them. An absent
     * key leaves the field unset. A key that is present but cannot be read as the expected type
     * throws JSONException, which the list methods catch.
     */
    private PasswordRequestDetails mapJsonToPasswordRequester(JSONObject data) {
        PasswordRequestDetails passwordRequesterDetails = new PasswordRequestDetails();
        if (data.has("REQUESTED BY")) {
            passwordRequesterDetails.setRequesterUsername(data.getString("REQUESTED BY"));
        }
        if (data.has("REQUESTED BY FULLNAME")) {
            passwordRequesterDetails.setRequesterFullName(data.getString("REQUESTED BY FULLNAME"));
        }
        if (data.has("REQUESTER USERID")) {
            passwordRequesterDetails.setRequesterID(data.getLong("REQUESTER USERID"));
        }

        // Each PASSWORDREQUESTLIST item becomes one RequestedEntity, added in array order.
        if (data.has("PASSWORDREQUESTLIST")) {
            JSONArray requestedEntities = data.getJSONArray("PASSWORDREQUESTLIST");
            for (int i = 0; i < requestedEntities.length(); i++) {
                JSONObject individualRequestedItem = requestedEntities.getJSONObject(i);
                RequestedEntity details = mapJsonToPasswordRequestDetails(individualRequestedItem);
                passwordRequesterDetails.addToRequestedEntities(details);
            }

        }
        return passwordRequesterDetails;
    }

    /**
     * Every key is optional here too. getLong and getInt throw when a present value cannot be read
     * as a number.
     */
    private RequestedEntity mapJsonToPasswordRequestDetails(JSONObject data) {
        RequestedEntity passwordRequestDetails = new RequestedEntity();

        if (data.has("REQUESTED TIME")) {
            passwordRequestDetails.setRequestedTime(data.getString("REQUESTED TIME"));
        }

        if (data.has("PASSWD ID")) {
            passwordRequestDetails.setPasswordID(data.getLong("PASSWD ID"));
        }

        if (data.has("STATUS")) {
            passwordRequestDetails.setStatus(data.getString("STATUS"));
        }

        if (data.has("RESOURCE ID")) {
            passwordRequestDetails.setResourceID(data.getLong("RESOURCE ID"));
        }

        if (data.has("RESOURCE NAME")) {
            passwordRequestDetails.setResourceName(data.getString("RESOURCE NAME"));
        }

        if (data.has("ACCOUNT ID")) {
            passwordRequestDetails.setAccountID(data.getLong("ACCOUNT ID"));
        }

        if (data.has("ACCOUNT NAME")) {
            passwordRequestDetails.setAccountName(data.getString("ACCOUNT NAME"));
        }

        if (data.has("REASON")) {
            passwordRequestDetails.setReason(data.getString("REASON"));
        }

        // The two counts together show approval progress. For example, 1 and 2 mean one of two
        // required admins has approved.
        if (data.has("APPROVED ADMIN COUNT")) {
            passwordRequestDetails.setApprovedAdminCount(data.getInt("APPROVED ADMIN COUNT"));
        }

        if (data.has("TOTAL APPROVAL ADMIN COUNT")) {
            passwordRequestDetails.setTotalApprovalAdminCount(data.getInt("TOTAL APPROVAL ADMIN COUNT"));
        }

        return passwordRequestDetails;
    }

    /**
     * Callers can use this to resolve an ID once. Blank names are rejected before the lookup,
     * which is delegated to the Resource instance from the service.
     */
    public long getAccountId(String resourceName, String accountName) throws SDKRegistrationException,
            SDKConnectionException, SDKInvalidArgumentException, SDKOperationFailedException {
        if (resourceName != null && !resourceName.trim().isEmpty() && accountName != null && !accountName.trim().isEmpty()) {
            Resource resource = service.getResourceInstance();
            ResourceAccountID resourceAccountID = resource.getResourceAndAccountID(resourceName, accountName);
            return resourceAccountID.getAccountID();
        } else {
            throw new SDKInvalidArgumentException("accountName or resourceName cannot be null or empty");
        }
    }
}
