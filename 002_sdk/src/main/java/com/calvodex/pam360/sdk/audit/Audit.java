/*
 * Fetches audit records from the server's audit REST endpoint and returns them as AuditDetails
 * objects. The constructor checks its collaborators and stores the request handler.
 * getAuditDetails turns an AuditModel's fields into query parameters, sends one GET request
 * through that handler, and hands each object in the response's "data" array to
 * mapJsonToAuditDetails. A success response with no usable data gives an empty list. A failed
 * response or unparsable data raises SDKOperationFailedException.
 */
package com.calvodex.pam360.sdk.audit;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;
import com.calvodex.pam360.sdk.model.AuditDetails;
import com.calvodex.pam360.sdk.model.AuditModel;
import com.calvodex.pam360.sdk.services.APIRequestHandler;
import com.calvodex.pam360.sdk.services.HttpRequestMethod;
import com.calvodex.pam360.sdk.services.PAMSDKLogger;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.PMPResponse;
import com.calvodex.pam360.sdk.services.RESTHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Audit class which is responsible for all Audit table activities
 */
public final class Audit {

    PAMService service;

    APIRequestHandler rest;

    private static Logger logger = Logger.getLogger(Audit.class.getName());


    public Audit(PAMService service, APIRequestHandler rest) throws SDKRegistrationException {

        if(service == null || rest == null) {

            logger.log(Level.SEVERE,"Error creating audit instance, service and rest are null");
            throw new SDKRegistrationException("Error creating audit instance");
        }

        // The exact class comparison rejects subclasses of RESTHandler as well as any other
        // APIRequestHandler implementation, because getClass() is compared rather than using
        // instanceof.
        if ( rest.getClass() != RESTHandler.class ){

            throw new SDKRegistrationException("Untrusted APIHandler instance");
        }

        this.service = service;
        this.rest = rest;
        // The logger is static, so every construction re-parents the same logger shared by all
        // Audit instances onto the SDK logger.
        logger.setParent(PAMSDKLogger.getLogger());
    }


    /**
     * Retrieve audit details from the server based on the AuditModel configurations
     * @param  auditModel  auditModel object for audit info
     * @return  list of AuditDetails
     * @throws  SDKConnectionException  if there is any socket or connection issue
     * @throws  SDKInvalidArgumentException  if there is any incorrect arguments passed
     * @throws  SDKOperationFailedException  if there is any server side error
     */
    public List<AuditDetails> getAuditDetails(AuditModel auditModel) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

        sdkEnumConstants.AuditType auditType = auditModel.getAuditType();

        sdkEnumConstants.Duration duration = auditModel.getDuration();

        long startIndex = auditModel.getStartIndex();

        long limit = auditModel.getLimit();

        long auditId = auditModel.getAuditId();

        String date = auditModel.getDate();

        long startTime = auditModel.getStartTime();

        long endTime = auditModel.getEndTime();

        // Both checks run before any request is built, so a missing type or duration never reaches
        // the server.
        if (auditType == null || duration == null)
            throw new SDKInvalidArgumentException("auditType and auditDuration cannot be null");

        String restPath = "restapi/json/v1/audit";

        Map <String, String> queryParams = new HashMap<>();

        // STARTINDEX is always sent and defaults to "0". It is overwritten below only for a
        // positive value: 25 sends "25", while 0 or -3 leaves "0".
        queryParams.put("STARTINDEX","0");

        // USERANDRESOURCE sends no AUDITTYPE at all. USER and RESOURCE send their keyValue
        // strings, "User" and "Resource".
        if (!auditType.equals(sdkEnumConstants.AuditType.USERANDRESOURCE))
            queryParams.put("AUDITTYPE",auditType.toString());

        if(startIndex>0)
            queryParams.put("STARTINDEX",String.valueOf(startIndex));

        // Zero or negative limits are omitted, leaving the limit to the server.
        if(limit>0)
            queryParams.put("LIMIT",String.valueOf(limit));

        // Duration does not override toString, so the constant name itself is sent, for example
        // "LAST_7_DAYS".
        queryParams.put("DURATION",duration.toString());

        if (auditId>0)
            queryParams.put("AUDITID",String.valueOf(auditId));

        if (date != null )
            queryParams.put("DATE",date);

        // Both bounds must be positive. If only one is set, for example startTime 1000 and endTime
        // 0, neither parameter is sent.
        if (startTime>0 && endTime>0) {
            queryParams.put("STARTTIME",String.valueOf(startTime));
            queryParams.put("ENDTIME",String.valueOf(endTime));
        }

        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.GET, null, null , queryParams);

        if (response.isSuccess()) {

            try {
                // This path returns a new modifiable empty list, while the populated path below
                // returns an unmodifiable view.
                if (response.getData() == null || response.getData().isEmpty() || !response.getData().has("data"))
                    return new ArrayList<>();
                else {

                    List<AuditDetails> auditDetails = new ArrayList<>();

                    JSONArray data = response.getData().getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject auditDetailsJson = data.getJSONObject(i);

                        auditDetails.add(mapJsonToAuditDetails(auditDetailsJson));
                    }
                    return Collections.unmodifiableList(auditDetails);
                }
            }
            catch (JSONException | NullPointerException e){

                // JSON errors, including any thrown inside mapJsonToAuditDetails, and null
                // pointers are logged. They are then reported as SDKOperationFailedException with
                // a fixed message.
                logger.log(Level.SEVERE, "PAMSDK:ERROR ", e);
                throw new SDKOperationFailedException("SDK_INTERNAL_ERROR cannot parse data from server response");
            }
        }
        // Reached only when the response is not a success; status 500 with message "Error" yields
        // the text "500-Error".
        throw new SDKOperationFailedException(response.getStatusCode() + "-" +response.getMessage());
    }

    /**
     * Copies only the keys present in the object, matching the server's display-style names such
     * as "Operated by" exactly. Absent keys leave the corresponding AuditDetails field unset.
     */
    private AuditDetails mapJsonToAuditDetails (JSONObject json){

        AuditDetails details = new AuditDetails();

        if (json.has("Audit ID")) details.setAuditID(json.getString("Audit ID"));

        if (json.has("Resource ID")) details.setResourceID(json.getString("Resource ID"));

        if (json.has("Resource Name")) details.setResourceName(json.getString("Resource Name"));

        if (json.has("User Account ID")) details.setUserAccountID(json.getString("User Account ID"));

        if (json.has("User Account")) details.setUserAccount(json.getString("User Account"));

        if (json.has("Ticket ID")) details.setTicketID(json.getString("Ticket ID"));

        if (json.has("Operation Type")) details.setOperationType(json.getString("Operation Type"));

        if (json.has("Operated by")) details.setOperatedBy(json.getString("Operated by"));

        if (json.has("IP Address")) details.setIPAddress(json.getString("IP Address"));

        if (json.has("User Name")) details.setUserName(json.getString("User Name"));

        if (json.has("Time Stamp")) details.setTimeStamp(json.getString("Time Stamp"));

        if (json.has("Reason")) details.setReason(json.getString("Reason"));

        if (json.has("User's Full Name")) details.setUserFullName(json.getString("User's Full Name"));

        if (json.has("Client Type")) details.setClientType(json.getString("Client Type"));

        return details;
    }
}
