package com.calvodex.pam360.sdk.resources;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;
import com.calvodex.pam360.sdk.model.DynamicGroupCriteria;
import com.calvodex.pam360.sdk.model.ResourceGroupModel;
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
 * Represents the group creation operations
 *
 */

public final class ResourceGroup {

    private PAMService service = null;
    private APIRequestHandler rest = null;
    private final String basePath = "restapi/json/v1/resourcegroup";
    private static Logger logger = Logger.getLogger(ResourceGroup.class.getName());



    /**
     * Sets service,rest,with null check
     * Throws {@code SDKRegistrationException} if untrusted APIHandler intance passed
     *
     * @param service Instance of PAMService class
     * @param rest  Instance of APIRequestHandler class
     */
    public ResourceGroup(PAMService service, APIRequestHandler rest) throws SDKRegistrationException {

        if((service == null) || (rest == null)){
            logger.log(Level.SEVERE, "Error creating resource instance, service and rest are null");
            throw new SDKRegistrationException("Error creating resource instance");
        }
        else{
            // This compares the exact runtime class, so a subclass of RESTHandler or any other
            // APIRequestHandler implementation is rejected.
            if(rest.getClass()!=RESTHandler.class)
                throw new SDKRegistrationException("Untrusted APIHandler instance");
            this.service = service;
            this.rest = rest;
            // This runs on every construction, but it sets the parent of the one static logger
            // that all instances share.
            logger.setParent(PAMSDKLogger.getLogger());
        }

    }

    /**
     * This function is used for creating resource group
     * @return boolean
     * @throws SDKConnectionException  if SDK fails to establish connection for group creation
     *
     * @throws SDKOperationFailedException if SDK receives error response for group creation
     *
     * @throws SDKInvalidArgumentException SDK if fails to find out argument is invalid
     *
     * @param resourceGroupModel  model representing inputData according to group type static/dynamic
     *
     */


    public boolean createResourceGroup(ResourceGroupModel resourceGroupModel) throws SDKConnectionException , SDKOperationFailedException , SDKInvalidArgumentException {

        StringBuilder errorMessages = new StringBuilder();

        String groupName = resourceGroupModel.getGroupName();
        sdkEnumConstants.PasswordPolicy passwordPolicy = resourceGroupModel.getPasswordpolicy();
        sdkEnumConstants.GroupType groupType = resourceGroupModel.getGroupType();
        DynamicGroupCriteria dynamicGroupCriteria = resourceGroupModel.getDynamicGroupCriteria();
        String parentgrpname = resourceGroupModel.getParentgroupName();
        String userName = resourceGroupModel.getUserName();
        String description = resourceGroupModel.getDescription();
        boolean noHelpdeskRetrieval = resourceGroupModel.isNoHelpdeskRetriveal();
        boolean matchAllCriteria = resourceGroupModel.isMatchAllCriteria();

        if ((groupName == null) || (groupName.trim().isEmpty()))
        {
            errorMessages.append("groupName,");
        }
        if((passwordPolicy == null))
        {
            errorMessages.append("passwordPolicy,");
        }
        if(groupType == null)
        {
            errorMessages.append("groupType,");
        }
        // The group type is matched by its toString name. A DYNAMIC group needs at least one
        // criterion, while a STATIC group ignores the criteria entirely.
        if(groupType != null && groupType.toString().equals("DYNAMIC")&&((dynamicGroupCriteria == null) || (dynamicGroupCriteria.getCriteria() == null) || (dynamicGroupCriteria.getCriteria().isEmpty())))
        {
            errorMessages.append("criteria,");
        }


        // 0 is sent as PARENTGROUPID when no parent group name is given.
        long parentgrpID=0;
        if ((parentgrpname != null && !parentgrpname.trim().isEmpty()))
        {
            if((userName == null) || (userName.trim().isEmpty()))
            {
                errorMessages.append("userName,");
            }
            // The parent name is resolved to its ID before the collected errors are checked. A
            // blank userName or an unknown parent therefore fails through getResourceGroupID's own
            // exception.
            parentgrpID=getResourceGroupID(parentgrpname, userName);


        }

        // All missing fields are collected first so that one exception names every one of them.
        // The trailing comma is cut before the suffix, so "groupName,groupType," becomes
        // "groupName,groupType cannot be null or empty".
        if(errorMessages.length() > 0) {
            errorMessages.setLength(errorMessages.length() - 1);
            throw new SDKInvalidArgumentException(errorMessages.toString() + " cannot be null or empty");
        }
        JSONObject groupDetails = new JSONObject();


        /**
         *
         * This JsonObject is used for creating resource group, which is used in the api calls
         */

        if(groupType.toString().equals("STATIC")) {
            groupDetails.put("GROUPNAME", groupName);
            groupDetails.put("PARENTGROUPID", parentgrpID);
            if (!(description == null || description.trim().isEmpty()))
                groupDetails.put("DESCRIPTION", description);
            groupDetails.put("GROUPTYPE", groupType);
            groupDetails.put("POLICY", passwordPolicy);
            groupDetails.put("NoHelpDeskRetrieval", noHelpdeskRetrieval);

        }



        if(groupType.toString().equals("DYNAMIC")) {
            groupDetails.put("GROUPNAME", groupName);
            groupDetails.put("PARENTGROUPID", parentgrpID);
            if (!(description == null || description.trim().isEmpty()))
                groupDetails.put("DESCRIPTION", description);
            groupDetails.put("POLICY", passwordPolicy);
            groupDetails.put("GROUPTYPE", groupType);
            // With matchAllCriteria, every criterion must hold ("and"); otherwise any single one
            // is enough ("or").
            if (matchAllCriteria)
                groupDetails.put("andor", "and");
            else
                groupDetails.put("andor", "or");

            // By this point the criteria list is known to be non-null and non-empty because of the
            // DYNAMIC check above.
            List<DynamicGroupCriteria.criteriaDO> criteriaList = dynamicGroupCriteria.getCriteria();
            if (!criteriaList.isEmpty())
                groupDetails.put("NoOfCriteria", criteriaList.size());

            // Criteria are numbered from 1 in list order. For example, three criteria produce
            // NoOfCriteria 3 and the keys condition_1 to condition_3, with matching operator_,
            // customType_ and valuefield_ keys.
            int conditionNumber = 1;
            for (DynamicGroupCriteria.criteriaDO criteria : criteriaList) {
                groupDetails.put("condition_" + conditionNumber, criteria.fieldName);
                groupDetails.put("operator_" + conditionNumber, criteria.operator);
                groupDetails.put("customType_" + conditionNumber, criteria.customtype);
                groupDetails.put("valuefield_" + conditionNumber, criteria.value);
                conditionNumber++;
            }
        }

        Map<String, String> bodyParams = new HashMap<>();
        // The JSON is passed through SDKHelper.buildInputData and sent as the single INPUT_DATA
        // body field, the same as in the other POST calls.
        bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(groupDetails).toString());


        PMPResponse response = rest.sendRequest(basePath, HttpRequestMethod.POST, bodyParams, null, null);

        if(response.isSuccess())
            return true;
        else
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
    }

    /**
     * This function is used for associating list of resourceName to  groupName
     * @param resourceNames Name of the resources
     * @param groupName Name of the group
     * @param userName  Name of the user
     *
     * @throws SDKInvalidArgumentException if resourceNames or groupName or userName invalid
     *
     * @throws SDKConnectionException if SDK fails to establish connection for getting resourceID or authentication of user
     * @throws SDKOperationFailedException if SDK receives error response for the call
     * @return boolean
     */


    public boolean associateResources(ArrayList<String> resourceNames, String groupName, String userName) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {


        if((groupName == null) || (groupName.trim().isEmpty()))
            throw new SDKInvalidArgumentException("argument groupName cannot be null or empty");
        if(resourceNames == null || resourceNames.isEmpty())
            throw new SDKInvalidArgumentException("argument resourceName cannot be null or empty");
        if((userName == null) || (userName.trim().isEmpty()))
            throw new SDKInvalidArgumentException("argument userName cannot be null or empty");
        try {

            // The group is resolved first, so a bad group or user name fails before any resource
            // lookups run.
            long groupId = getResourceGroupID(groupName, userName);

            Resource resource = service.getResourceInstance();
            long resourceId;
            ArrayList resourceIds = new ArrayList();

            // There is one lookup per name, in list order, and duplicate names give duplicate IDs.
            // If any single name fails, the whole call fails and no association request is sent.
            for(String resourceName: resourceNames){
                resourceId = resource.getResourceID(resourceName);
                resourceIds.add(resourceId);
            }

            // The resolved long groupId is autoboxed into the (ArrayList, Long) overload.
            return associateResources(resourceIds,groupId);

        } catch (SDKConnectionException e) {
            throw new SDKConnectionException(e.getMessage());
        } catch (SDKOperationFailedException e) {
            throw new SDKOperationFailedException(e.getMessage());
        } catch (SDKInvalidArgumentException e) {
            throw new SDKInvalidArgumentException(e.getMessage());
        } catch (SDKRegistrationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This function is used for associating list of resourceId to groupId
     * @param resourceIds ArrayList Id of the resource
     * @param groupId long Id of the group
     *
     * @throws SDKInvalidArgumentException if resourceID or groupId is negative
     * @throws SDKConnectionException if SDK fails to establish connection
     * @throws SDKOperationFailedException if SDK receives error response
     *
     * @return boolean
     */

    public boolean associateResources(ArrayList resourceIds, Long groupId) throws SDKInvalidArgumentException, SDKOperationFailedException, SDKConnectionException {
        // Only the list's emptiness is checked; the IDs themselves are sent as given. A null list,
        // or a null groupId unboxed in the next check, throws NullPointerException.
        if((resourceIds.isEmpty()) )
            throw new SDKInvalidArgumentException("resourceId cannot be negative");

        if( groupId < 0)
            throw new SDKInvalidArgumentException("groupId cannot be negative");

        // For example, group 42 gives "restapi/json/v1/resourcegroup/42/associateResources".
        String restPath= basePath+"/"+groupId+"/"+"associateResources";
        Map<String, String> bodyParams = new HashMap<>();
        JSONObject associateResourceDetails = new JSONObject();
        // The ID list is stored in the JSON object as an array under RESOURCEIDS.
        associateResourceDetails.put("RESOURCEIDS", resourceIds);
        bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(associateResourceDetails).toString());
        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, null, null);
        if(response.isSuccess())
            return true;
        else
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
    }

    /**
     * This function is used for disassociating list of resourceNames from groupName
     * @param resourceNames
     * @param groupName
     * @param userName
     * @return boolean
     * @throws SDKInvalidArgumentException if resourceName or groupName or userName is null/empty
     * @throws SDKConnectionException if SDK fails to establish connection for getting resourceID
     * @throws SDKOperationFailedException if SDK receives error response
     *
     */

    public boolean disassociateResources(ArrayList<String> resourceNames, String groupName, String userName) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {

        if((groupName == null) || (groupName.trim().isEmpty()))
            throw new SDKInvalidArgumentException("argument groupName cannot be null or empty");
        if(resourceNames == null || resourceNames.isEmpty())
            throw new SDKInvalidArgumentException("argument resourceName cannot be null or empty");
        if((userName == null) || (userName.trim().isEmpty()))
            throw new SDKInvalidArgumentException("argument userName cannot be null or empty");
        try {

            long groupId = getResourceGroupID(groupName, userName);

            Resource resource = service.getResourceInstance();
            long resourceId;
            ArrayList resourceIds = new ArrayList();

            // As in associateResources, any name that fails to resolve aborts the call before
            // anything is sent.
            for(String resourceName: resourceNames){
                resourceId = resource.getResourceID(resourceName);
                resourceIds.add(resourceId);
            }
            return disassociateResources(resourceIds,groupId);
        } catch (SDKConnectionException e) {
            throw new SDKConnectionException(e.getMessage());
        } catch (SDKOperationFailedException e) {
            throw new SDKOperationFailedException(e.getMessage());
        } catch (SDKInvalidArgumentException e) {
            throw new SDKInvalidArgumentException(e.getMessage());
        } catch (SDKRegistrationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This function is used for disassociating list of resourceId from groupId
     * @param resourceIds
     * @param groupId
     * @return boolean
     * @throws SDKInvalidArgumentException if resourceID or groupId is negative
     * @throws SDKConnectionException if SDK fails to establish connection
     * @throws SDKOperationFailedException if SDK receives error response
     */

    public boolean disassociateResources(ArrayList resourceIds, Long groupId) throws SDKInvalidArgumentException, SDKOperationFailedException, SDKConnectionException {
        if((resourceIds.isEmpty()) )
            throw new SDKInvalidArgumentException("resourceId cannot be negative");

        if( groupId < 0)
            throw new SDKInvalidArgumentException("groupId cannot be negative");

        // For example, group 42 gives "restapi/json/v1/resourcegroup/42/disassociateResources".
        String restPath= basePath+"/"+groupId+"/"+"disassociateResources";
        Map<String, String> bodyParams = new HashMap<>();
        JSONObject disassociateResourceDetails = new JSONObject();
        disassociateResourceDetails.put("RESOURCEIDS", resourceIds);
        bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(disassociateResourceDetails).toString());
        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, null, null);
        if(response.isSuccess())
            return true;
        else
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
    }

    /**
     * This function is used for deleting ResourceGroup based on GroupID
     * @return boolean
     * @param groupId
     * @throws SDKInvalidArgumentException if groupId is negative
     * @throws SDKConnectionException if SDK fails to establish connection
     * @throws SDKOperationFailedException if SDK receives error response

     */

    public boolean deleteResourceGroup(long groupId) throws  SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
        if(groupId < 0)
            throw new SDKInvalidArgumentException("groupId cannot be negative");

        Map<String, String> queryParams = new HashMap<>();
        Map<String, String> headerParams = null;
        // The ID goes in the query string; the DELETE request carries no body or headers.
        queryParams.put("RESOURCEGROUPID", String.valueOf(groupId));

        PMPResponse response = rest.sendRequest(basePath, HttpRequestMethod.DELETE, null, headerParams, queryParams);

        if(response.isSuccess())
            return true;
        else
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
    }

    /**
     * This methods invokes {@code deleteResourceGroup(long)} with resourceGroupId from resourceGroupName
     * @param groupName
     * @return boolean
     * @throws SDKConnectionException if SDK fails to establish connection
     * @throws SDKOperationFailedException if SDK receives error response
     * @throws SDKInvalidArgumentException if resourceName is invalid

     * @see ResourceGroup#deleteResourceGroup(long)
     */


    public boolean deleteResourceGroup(String groupName, String userName) throws  SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
        // userName is not checked here; getResourceGroupID rejects a null or blank userName.
        if((groupName == null) || (groupName.trim().isEmpty()))
            throw new SDKInvalidArgumentException("argument resourceName cannot be null or empty");

        try {
            // No SDKRegistrationException handler is needed, because getResourceGroupID already
            // converts that exception into SDKOperationFailedException.
            long groupId = getResourceGroupID(groupName,userName);
           return deleteResourceGroup(groupId);
        } catch (SDKConnectionException e) {
            throw new SDKConnectionException(e.getMessage());
        } catch (SDKOperationFailedException e) {
            throw new SDKOperationFailedException(e.getMessage());
        } catch (SDKInvalidArgumentException e) {
            throw new SDKInvalidArgumentException(e.getMessage());
        }
    }



    /**
     * This methods return resource group ID using resource group name
     *
     * @param groupName resourceGroupName to get resourceGroupId
     * @param userName
     * @return long resourceGroupID
     * @throws SDKInvalidArgumentException if resourceName is invalid
     * @throws SDKConnectionException if SDK fails to establish connection
     * @throws SDKOperationFailedException if SDK receives error response
     */


    public long getResourceGroupID(String groupName, String userName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
        if((groupName == null) || (groupName.trim().isEmpty()))
            throw new SDKInvalidArgumentException("groupName cannot be null or empty");
        if((userName == null) || (userName.trim().isEmpty()))
            throw new SDKInvalidArgumentException("userName cannot be null or empty");

        long userId;
        try {
            User user = service.getUserInstance();
            // The group ID is looked up on behalf of this user, so the user's ID is resolved first
            // and sent as USERID.
            userId = user.getUserID(userName);

        } catch (SDKConnectionException e) {
            throw new SDKConnectionException(e.getMessage());
        } catch (SDKOperationFailedException | SDKRegistrationException e) {
            throw new SDKOperationFailedException(e.getMessage());
        } catch (SDKInvalidArgumentException e) {
            throw new SDKInvalidArgumentException(e.getMessage());
        }

        String restPath = basePath + "/getResourceGroupId";
        Map<String, String> queryParams = new HashMap<>();

        queryParams.put("RESOURCEGROUPNAME", groupName);
        queryParams.put("USERID", String.valueOf(userId));

        PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.GET, null, null, queryParams);


        if(response.isSuccess()){
            try{
                // A missing "data" object or a missing ID key throws JSONException, and a null
                // getData() throws NullPointerException. Both are logged and then reported as a
                // parse failure.
                return(response.getData().getJSONObject("data").getLong("REOURCEGROUPID"));
            }
            catch(JSONException|NullPointerException  e){
                logger.log(Level.SEVERE,"PAMSDK::ERROR", e);
                throw new SDKOperationFailedException("Unable to parse data from the response");
            }
        }
        else
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
    }



    /**
     * This method is used for fetching all Resource Groups present in PAM360
     *
     * @param limit
     *
     * @param startIndex
     *
     * @param searchType
     *
     * @param searchColumn
     *
     * @param searchValue
     *
     * @return response
     *
     * @throws SDKInvalidArgumentException
     *
     * @throws SDKConnectionException
     *
     * @throws SDKOperationFailedException
     */

    public JSONArray fetchAllResourceGroups(long limit, long startIndex, sdkEnumConstants.SearchType searchType, sdkEnumConstants.SearchColumn searchColumn, String searchValue) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {

        StringBuilder errorMessage = new StringBuilder();

        // Both bounds are checked before throwing so one message names both. For example, two
        // negatives give "limit,startIndex cannot be negative".
        if (limit<0)
            errorMessage.append("limit,");
        if(startIndex<0)
            errorMessage.append("startIndex,");
        if (errorMessage.length() > 0) {
            errorMessage.setLength(errorMessage.length() - 1);
            errorMessage.append(" cannot be negative");
            throw new SDKInvalidArgumentException(errorMessage.toString());
        }

        // Every search field is required, so this method cannot list groups without a filter.
        if(searchValue == null || searchValue.trim().isEmpty())
            throw new SDKInvalidArgumentException("searchValue cannot be null or empty");
        if(searchType == null)
            throw new SDKInvalidArgumentException("searchType cannot be null or empty");
        if(searchColumn == null)
            throw new SDKInvalidArgumentException("searchColumn cannot be null or empty");


        Map<String, String> bodyParams = new HashMap<>();


        JSONObject fetchResourceGroupDetails = new JSONObject();
        fetchResourceGroupDetails.put("limit", limit);
        fetchResourceGroupDetails.put("startIndex", startIndex);
        fetchResourceGroupDetails.put("searchType", searchType.toString());
        fetchResourceGroupDetails.put("searchColumn", searchColumn.toString());
        fetchResourceGroupDetails.put("searchValue", searchValue);


        bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(fetchResourceGroupDetails).toString());

        // The paging and search settings are sent as INPUT_DATA in bodyParams, not as query
        // parameters.
        PMPResponse response = rest.sendRequest(basePath, HttpRequestMethod.GET, bodyParams, null, null);

        if(response.isSuccess())
            return response.getData().getJSONArray("data");
        else
            throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());

    }
}
