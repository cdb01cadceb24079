package com.calvodex.pam360.sdk.resources;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;
import com.calvodex.pam360.sdk.model.AccountOfResource;
import com.calvodex.pam360.sdk.model.CreateResourceDetails;
import com.calvodex.pam360.sdk.model.ResourceAccountID;
import com.calvodex.pam360.sdk.model.ResourceDetails;
import com.calvodex.pam360.sdk.model.ResourceModel;
import com.calvodex.pam360.sdk.services.APIRequestHandler;
import com.calvodex.pam360.sdk.services.HttpRequestMethod;
import com.calvodex.pam360.sdk.services.PAMSDKLogger;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.PMPResponse;
import com.calvodex.pam360.sdk.services.RESTHandler;
import com.calvodex.pam360.sdk.user.User;
import com.calvodex.pam360.sdk.util.SDKHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * This class includes methods which are used to perform several function over resources.
 * Eg. get shared resources, get resource/account ID, share a resource to a user, download a file...
 */
public final class Resource {
	/**
	 * service supplies the Account and User instances used for cross-lookups. rest sends every
	 * request, and all request paths are built on basePath.
	 */
	private PAMService service = null;
    private final String basePath = "restapi/json/v1/resources";
    private static Logger logger = Logger.getLogger(Resource.class.getName());
    private APIRequestHandler rest = null;
    
    /**
     * This is a parameterized constructor, which construct the resource instance.
     * This constructor is not called from outside, When performing any operations on resources.
     * Using service instance, this resource will be created.
     * @param service
     * @param rest (for communication)
     * @throws SDKRegistrationException
     */
    public Resource(PAMService service,APIRequestHandler rest) throws SDKRegistrationException {
		if (service == null || rest == null) {
            logger.log(Level.SEVERE,"Error creating resource instance, service and rest are null");
            throw new SDKRegistrationException("Error creating resource instance");
        }
		// The check compares exact classes, so any other APIRequestHandler implementation,
		// including a subclass of RESTHandler, is refused with SDKRegistrationException.
		if(rest.getClass() != RESTHandler.class){
			throw new SDKRegistrationException("Untrusted APIHandler instance");
		}
        this.service = service;
        this.rest = rest;
        // The logger is static, so every new instance re-parents the same shared logger under
        // PAMSDKLogger.
        logger.setParent(PAMSDKLogger.getLogger());
    }
    
    /**
     * This method gives the user all the resources which are shared to him.
     * If no resource is shared to the user, then size of the list will be zero.
     * @return List<resources>           this list consist of all the resources which are shared to the user
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     */
    public List<ResourceDetails> getSharedResources() throws SDKConnectionException, SDKOperationFailedException {
    	PMPResponse response = rest.sendRequest(basePath, HttpRequestMethod.GET, null, null, null);
    	if(response.isSuccess()){
    		try{
    			// A missing or empty body, or one without "data", gives an empty list. A malformed
    			// entry is logged and reported as a parse failure.
    			if(!(response.getData() == null) && !(response.getData().isEmpty()) && response.getData().has("data")){
		            List<ResourceDetails> resourceDetails = new ArrayList<ResourceDetails>();
		        	JSONArray jsonArray = response.getData().getJSONArray("data");
		        	int size = jsonArray.length();
		        	JSONObject objectInArray = null;
		        	for (int i=0; i < size; i++) {
			            objectInArray = jsonArray.getJSONObject(i);
			            ResourceDetails resourceModel = mapJsonToResourceDetails(objectInArray);
			            resourceDetails.add(resourceModel);
		        	}   	
		        	return resourceDetails;
    			}
    		    else{
    		        return new ArrayList<ResourceDetails>();
    		    }
    		}catch(JSONException | NullPointerException  e){
    			logger.log(Level.SEVERE,"PAMSDK:ERROR",e);
    			throw new SDKOperationFailedException("Unable to parse data from the response");
    		}
    	}else{
    		 // A failure is reported as "<statusCode>-<message>".
    		 throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
			}
    }
    
    /**
     * This method fetch the details of account of a resource using resource ID.
     * @param resourceId (resource id)
     * @return List<AccountOfResource> 
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     * @throws SDKInvalidArgumentException 
     */
    public List<AccountOfResource> getAccounts(long resourceId) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
    	// Zero is accepted. Only a negative id is rejected, before any request is sent.
    	if(resourceId < 0){
    		throw new SDKInvalidArgumentException("resourceId cannot be negative");
    	}else{
    		String restpath = basePath + "/" + resourceId + "/accounts";
    		PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.GET, null, null, null);
    		if(response.isSuccess()){
    			try{
	    			if(!(response.getData() == null) && !(response.getData().isEmpty()) && response.getData().has("data")){
		    			// Here "data" is an object holding the "ACCOUNT LIST" array, whereas
		    			// getSharedResources reads "data" itself as the array.
		    			JSONArray accountList = response.getData().getJSONObject("data").getJSONArray("ACCOUNT LIST");
		    			List<AccountOfResource> accounts = new ArrayList<AccountOfResource>();
		    			for(int i=0;i<accountList.length();i++){
		    				JSONObject accountJson = accountList.getJSONObject(i);
		    				Account account = this.service.getAccountInstance();
		    				AccountOfResource accountOfResource = account.mapJsonToAccountOfResource(accountJson);
		    				accounts.add(accountOfResource);
		    			}
		    			return accounts;
	    			}else{
	    			    return new ArrayList<AccountOfResource>();    			        	
	    			}
    			}catch(JSONException | NullPointerException | SDKRegistrationException  e){
    				// A parsing failure, or a failure to obtain the Account instance, is logged
    				// and reported as a parse failure.
    				logger.log(Level.SEVERE,"PAMSDK:ERROR",e);
    				throw new SDKOperationFailedException("Unable to parse data from the response");
    			}
    		}
    		else{
    			throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
    		}
    	}
    }
    
    /**
     * This method fetch the details of account of a resource using resource name.
     * @param resourceName (name of the resource) 
     * @return List<AccountOfResource>
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     * @throws SDKInvalidArgumentException 
     */
    public List<AccountOfResource> getAccounts(String resourceName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
    	// Two requests are made: the name is resolved to an id, then the accounts are fetched by
    	// that id. Each caught exception is rethrown as a new exception of the same type that
    	// carries only the message.
    	if(!(resourceName == null) && !(resourceName.trim().isEmpty())){
	    	try{
	    		long resourceID = getResourceID(resourceName);
	    		return getAccounts(resourceID);
	    	}catch(SDKConnectionException connectionex){
    			throw new SDKConnectionException(connectionex.getMessage());
    		}catch(SDKOperationFailedException operationex){
    			throw new SDKOperationFailedException(operationex.getMessage());
    		}catch(SDKInvalidArgumentException argex){
    			throw new SDKInvalidArgumentException(argex.getMessage());
    		}
    	}else{
    		throw new SDKInvalidArgumentException("argument resourceName is mandatory and cannot be null or empty");
    	}
    }
    
    /**
     * This method create a resource in the server.
     * When passing the details for creating the resources, some mandatory parameters must be entered by the user.
     * which are resourceName, accountName.
     * @param resourceModel (details of the resource which needed for creating a resource)
     * @return CreateResourceDetails
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     * @throws SDKInvalidArgumentException 
     */
    public CreateResourceDetails createResource(ResourceModel resourceModel) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException{
    	CreateResourceDetails createResDetails = new CreateResourceDetails();
    	if(resourceModel == null){
    		throw new SDKInvalidArgumentException("resourceModel cannot be null");
    	}else{
    		String resourceName = resourceModel.getResourceName(); 
        	String accountName = resourceModel.getAccountName();
        	// Blank mandatory names are collected so that all of them are reported in one
        	// exception before any request is sent.
        	StringBuilder errorMessage = new StringBuilder();
        	if(resourceName == null || resourceName.trim().isEmpty()){
        		errorMessage.append("resourceName,");
        	}
        	if(accountName == null || accountName.trim().isEmpty()){
        		errorMessage.append("accountName,");
        	}
        	if(errorMessage.length() > 0){
        		// Drops the trailing comma before the suffix. With both names blank, the message
        		// reads "resourceName,accountName cannot be null or empty".
        		errorMessage.setLength(errorMessage.length() - 1);
        		errorMessage.append(" cannot be null or empty");
        		throw new SDKInvalidArgumentException(errorMessage.toString());
        	}
        	else{
    		    Map<String, String> bodyParams = new HashMap<String, String>();
    			JSONObject resourceDetails = mapResourceModelToJson(resourceModel);
    			// The model is sent as a JSON string in the INPUT_DATA body parameter, built by
    			// SDKHelper.buildInputData.
    			bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(resourceDetails).toString());
    			PMPResponse response = rest.sendRequest(basePath, HttpRequestMethod.POST, bodyParams, null, null);
    			// A success status is not enough here. A message containing "FAILED" is also
    			// treated as a failure and raised.
    			if(response.isSuccess() && !response.getMessage().contains("FAILED")){
    				JSONObject resDetails = response.getData().getJSONObject("data");
    				String message = response.getMessage();
    				createResDetails = mapJsonToCreateResDetails(resDetails,message);
    			}
    			else{
    				throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
    			}
    		}
    	}
		return createResDetails;
    }
    
    /**
     * This just maps the Json Data into CreateResourceDetails model
     * @param data
     * @param message
     * @return
     */
    CreateResourceDetails mapJsonToCreateResDetails(JSONObject data, String message) {
    	CreateResourceDetails createResourceDetails = new CreateResourceDetails();
    	// RESOURCEID is read as a string. If it is absent, the id stays unset while the message is
    	// always copied.
    	if(data.has("RESOURCEID")){
    		createResourceDetails.setResourceId(data.getString("RESOURCEID"));    		
    	}
    	createResourceDetails.setMessage(message);
		return createResourceDetails; 
	}

	/**
     * This method helps in editing the details of a existing resource.
     * @param resourceName (name of an existing resource)
     * @param resourceModel (details to be updated)
     * @return boolean
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     * @throws SDKInvalidArgumentException 
     */
    public boolean editResource(String resourceName, ResourceModel resourceModel) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException{
    	boolean isSuccess = false;
    	// resourceName locates the existing resource. The model's own resource name is the value
    	// sent, so it is required too, even when the name does not change.
    	if(resourceName == null || resourceName.trim().isEmpty()){
    		throw new SDKInvalidArgumentException("resourceName cannot be null");
    	}else if(resourceModel == null){
    		throw new SDKInvalidArgumentException("resourceModel cannot be null");
    	}else{
    		String newName = resourceModel.getResourceName();
    		if(newName == null || newName.trim().isEmpty()){
    			throw new SDKInvalidArgumentException("resourceName cannot be null or empty");
    		}
    		// The name is looked up before the body is built, so an unknown name fails before any
    		// PUT is sent.
    		long resourceID = getResourceID(resourceName); 
    		String restpath = basePath + "/" + resourceID;
    		Map<String, String> bodyParams = new HashMap<String, String>();
    		JSONObject resourceDetails = mapResourceModelToJson(resourceModel);
    		bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(resourceDetails).toString());
			PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.PUT, bodyParams, null, null);
			// As in createResource, a success status whose message contains "FAILED" is raised as
			// a failure.
			if(response.isSuccess() && !response.getMessage().contains("FAILED")){
				isSuccess = true;
			}
			else{
				throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
			}
    	}
    	return isSuccess;
    }
    
    /**
     * This method will get the resource Id and Account Id using
     * resource name and account name.
     * @param resourceName 
     * @param accountName 
     * @return ResourceAccountID
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     * @throws SDKInvalidArgumentException 
     */
    public ResourceAccountID getResourceAndAccountID(String resourceName, String accountName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException{ 
    	// Both names are checked before the request, and any blank ones are reported together in
    	// one message.
    	StringBuilder errorMessage = new StringBuilder();
    	if(resourceName == null || resourceName.trim().isEmpty()){
    		errorMessage.append("resourceName,");
    	}
    	if(accountName == null || accountName.trim().isEmpty()){
    		errorMessage.append("accountName,");
    	}
    	if(errorMessage.length() > 0 ){
    		errorMessage.setLength(errorMessage.length() - 1);
    		errorMessage.append(" cannot be null or empty");
    		throw new SDKInvalidArgumentException(errorMessage.toString());
    	}else{
    		// The names travel as query parameters, not in the path, so unlike getResourceID no
    		// encoding is done here.
    		String restpath = basePath + "/getResourceIdAccountId";
	    	Map<String, String> queryParams = new HashMap<String, String>();
	    	queryParams.put("RESOURCENAME", resourceName);
	    	queryParams.put("ACCOUNTNAME", accountName);
			PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.GET, null, null, queryParams);
			if(response.isSuccess()){
				try{
					JSONObject data = response.getData().getJSONObject("data");
					ResourceAccountID ids = new ResourceAccountID();
					// getLong throws JSONException when ACCOUNTID or RESOURCEID is absent or not
					// numeric. That is reported as SDKOperationFailedException.
					long accountID = data.getLong("ACCOUNTID");
					long resourceID = data.getLong("RESOURCEID");
					ids.setAccountID(accountID);
					ids.setResourceID(resourceID);
					return ids;
					}catch(JSONException | NullPointerException  e){
		    			logger.log(Level.SEVERE,"PAMSDK::ERROR",e);
		    			throw new SDKOperationFailedException("Unable to parse data from the response");
		    		}				
			}
			else{
				throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
			}
    	}
    }
    
    
    /**
     * This method get the ID of a resource using the resourceName.
     * @param resourceName (name of a resource)
     * @return resourceID
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     * @throws SDKInvalidArgumentException 
     */
    public long getResourceID(String resourceName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException{
    	if(resourceName == null || resourceName.trim().isEmpty()){
    		throw new SDKInvalidArgumentException("resourceName cannot be null or empty");
    	}else{
    		try {
    			// URLEncoder turns spaces into "+", which would stay a literal plus in a path
    			// segment, so encoded spaces become "%20". A "+" typed in the name was already
    			// encoded as "%2B" and is left alone. For example, "web srv" becomes "web%20srv".
    			resourceName = URLEncoder.encode(resourceName, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				throw new SDKInvalidArgumentException(e.getMessage());
			}
    		String restpath = basePath + "/resourcename/" + resourceName;
    		PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.GET, null, null, null);
    		if(response.isSuccess()){
    			try{
	    			JSONObject data = response.getData().getJSONObject("data");
	    			// A missing or non-numeric RESOURCEID, or a body without "data", is reported
	    			// as SDKOperationFailedException after logging.
	    			return data.getLong("RESOURCEID");
    			}catch(JSONException | NullPointerException  e){
        			logger.log(Level.SEVERE,"PAMSDK::ERROR",e);
        			throw new SDKOperationFailedException("Unable to parse data from the response");
        		}
    		}
    		else{
    			throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
    		}
    	}
    }
    
    /**
     * This method helps you to delete a existing resource using its Id.
     * @param resourceID (ID of the resource to be deleted)
     * @return true if the resource is successfully deleted
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     * @throws SDKInvalidArgumentException 
     */
    public boolean deleteResource(long resourceID) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException{    	
    	boolean isDeleted = false;
	    // Zero is accepted. Only a negative id is rejected, before any request is sent.
	    if(resourceID < 0){
    		throw new SDKInvalidArgumentException("resourceId cannot be negative");
    	}else{
    		String restpath = basePath + "/" + resourceID;
    		PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.DELETE, null, null, null);
    		if(response.isSuccess()){
    			isDeleted = true;
    		}
    		else{
    			throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
    		}
    	}
	    return isDeleted;
    }
    
    /**
     * This method helps you to delete a existing resource using its name.
     * @param resourceName (Name of the resource to be deleted)
     * @return true if the resource is successfully deleted
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     * @throws SDKInvalidArgumentException 
     */
    public boolean deleteResource(String resourceName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException{
    	if(resourceName == null || resourceName.trim().isEmpty()){
    		throw new SDKInvalidArgumentException("argument resourceName cannot be null or empty");
    	}
    	else{
    		try{
    			// Resolving the name costs one request and the delete another. A failure in either
    			// is rethrown as the same exception type, keeping only the message.
    			long resourceID = getResourceID(resourceName);
    			return deleteResource(resourceID);
    		}catch(SDKConnectionException connectionex){
    			throw new SDKConnectionException(connectionex.getMessage());
    		}catch(SDKOperationFailedException operationex){
    			throw new SDKOperationFailedException(operationex.getMessage());
    		}catch(SDKInvalidArgumentException argex){
    			throw new SDKInvalidArgumentException(argex.getMessage());
    		}
    	}
    }
    
    /**
     * This method helps in sharing a resource to user.
     * Some parameters must be entered to share the resource to the user.
     * @param resourceID (ID of te resource to be shared)
     * @param userID     (ID of the user with whom this resource need to be shared)
     * @param accessPermission     (Access permission for the resource)
     * @return Returns true if successfully shared.
     * @throws SDKInvalidArgumentException 
     * @throws SDKOperationFailedException 
     * @throws SDKConnectionException 
     */
    private boolean sharerResourceToUser(long resourceID,long userID,sdkEnumConstants.AccessPermission accessPermission) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException{
    	boolean isShared = false;
    	StringBuilder errorMessage = new StringBuilder();
    	// Negative ids are collected so that both can be reported in one message. When both are
    	// negative, the message reads "resourceId,userID cannot be negative" once the trailing
    	// comma is dropped. The null permission check runs only after this one.
    	if(resourceID < 0){
    		errorMessage.append("resourceId,");
    	}
    	if(userID < 0){
    		errorMessage.append("userID,");
    	}
    	if(errorMessage.length() > 0){
    		errorMessage.setLength(errorMessage.length()  - 1);
    		errorMessage.append(" cannot be negative");
    		throw new SDKInvalidArgumentException(errorMessage.toString());
    	}
    	else if(accessPermission == null){
    		throw new SDKInvalidArgumentException("accessLevel cannot be null or empty");
    	}else{
    		String restpath = basePath + "/" + resourceID + "/share";
    		Map<String, String> bodyParams = new HashMap<String, String>();
    		JSONObject shareDetails = new JSONObject();
    		// ACCESSTYPE is the enum's toString value, and USERID is sent as a number.
    		shareDetails.put("ACCESSTYPE", accessPermission.toString());
    		shareDetails.put("USERID", userID);
    		bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(shareDetails).toString());
    		PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.PUT, bodyParams, null, null);
    		if(response.isSuccess()){
    			isShared = true;
    		}
    		else{
    			throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
    		}
    	}
    	return isShared;
    }
    
    /**
     * This method helps in sharing a resource to user.
     * Some parameters must be entered to share the resource to the user.
     * @param resourceName (Name of the resource to be shared)
     * @param userName     (userName of the user with whom this resource need to be shared)
     * @param accessPermission     (Access permission for the resource)
     * @return Returns true if successfully shared.
     * @throws SDKInvalidArgumentException  
     * @throws SDKOperationFailedException 
     * @throws SDKConnectionException 
     */
    public boolean sharerResourceToUser(String resourceName, String userName, sdkEnumConstants.AccessPermission accessPermission) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException{
    	// All three arguments are checked first, and every missing one is named in a single
    	// message.
    	StringBuilder errorMessage = new StringBuilder();
    	if(resourceName == null || resourceName.trim().isEmpty()){
    		errorMessage.append("resourceName,");
    	}
    	if(userName == null || userName.trim().isEmpty()){
    		errorMessage.append("userName,");
    	}
    	if(accessPermission == null){
    		errorMessage.append("accessLevel,");
    	}
    	if(errorMessage.length() > 0){
    		errorMessage.setLength(errorMessage.length() - 1);
    		errorMessage.append(" cannot be null or empty");
    		throw new SDKInvalidArgumentException(errorMessage.toString());
    	}
    	else{
    		try{
    			// The User instance is obtained before either lookup, and its
    			// SDKRegistrationException is reported as SDKOperationFailedException. The
    			// resource name is resolved before the user name, so an unknown resource fails
    			// without a user lookup.
    			User user = this.service.getUserInstance();
    			long resourceID = getResourceID(resourceName);
    			long userID = user.getUserID(userName);
    			return sharerResourceToUser(resourceID, userID, accessPermission);
    		}catch(SDKConnectionException connectionex){
    			throw new SDKConnectionException(connectionex.getMessage());
    		}catch(SDKOperationFailedException | SDKRegistrationException operationex){
    			throw new SDKOperationFailedException(operationex.getMessage());
    		}catch(SDKInvalidArgumentException argex){
    			throw new SDKInvalidArgumentException(argex.getMessage());
    		}
    	}
    }
    
    /**
     * This method maps the resourceModel into a JSONObject.
     * @param resourceModel (details of the resouces)
     * @return JSONObject
     */
    private JSONObject mapResourceModelToJson(ResourceModel resourceModel){
    	JSONObject resourceDetails = new JSONObject();
		String resourceName = resourceModel.getResourceName(); 
		String accountName = resourceModel.getAccountName();
		String location = resourceModel.getResourceLocation();
		String department = resourceModel.getResourceDepartment();
		String description = resourceModel.getResourceDescription();
		String resourceType = resourceModel.getResourceType();
		String password = resourceModel.getPassword();
		String notes = resourceModel.getNotes();
		String resourceURL = resourceModel.getResourceURL();
		String resourcePasswordPolicy = resourceModel.getResourcePasswordPolicy();
		String domainName = resourceModel.getDomainName();
		String dnsName = resourceModel.getDnsName();
		String accountPasswordPolicy = resourceModel.getAccountPasswordPolicy();
		Map<String,String> resourceCustomField = resourceModel.getResourceCustomField();
		Map<String,String> accountCustomField = resourceModel.getAccountCustomField();
		String ownerName = resourceModel.getOwnerName();
		String resourceGroupName = resourceModel.getResourceGroupName();
		Boolean isPrivateKeyEnabled = resourceModel.isPrivateKeyEnabled();
		// org.json removes a key when it is put with a null value. A null resource or account name
		// therefore leaves RESOURCENAME or ACCOUNTNAME out. createResource rejects both names
		// beforehand, while editResource requires only the resource name.
		resourceDetails.put("RESOURCENAME", resourceName);
		resourceDetails.put("ACCOUNTNAME", accountName);
		// Optional fields that are null or only whitespace are left out of the request. Non-blank
		// values are sent as given, without trimming.
		if(!(resourceType == null) && !("".equals(resourceType.trim()))) {
		    resourceDetails.put("RESOURCETYPE", resourceType);
		}
		if(!(password == null) && !("".equals(password.trim()))) {
		    resourceDetails.put("PASSWORD", password);
		}
		if(!(notes == null) && !("".equals(notes.trim()))) {
		    resourceDetails.put("NOTES", notes);
		}
		if(!(dnsName == null) && !("".equals(dnsName.trim()))){
		    resourceDetails.put("DNSNAME", dnsName);
		}
		if(!(domainName == null) && !("".equals(domainName.trim()))){
		    resourceDetails.put("DOMAINNAME", domainName);
		}
		if(!(resourceURL == null) && !("".equals(resourceURL.trim()))) {
	    	resourceDetails.put("RESOURCEURL", resourceURL);
		}
		if(!(resourcePasswordPolicy == null) && !("".equals(resourcePasswordPolicy.trim()))) {
	    	resourceDetails.put("RESOURCEPASSWORDPOLICY", resourcePasswordPolicy);
		}
		if(!(accountPasswordPolicy == null) && !("".equals(accountPasswordPolicy.trim()))) {
	    	resourceDetails.put("ACCOUNTPASSWORDPOLICY", accountPasswordPolicy);
		}
		if(!(location == null) && !location.trim().isEmpty()){
			resourceDetails.put("LOCATION", location);
		}
		if(!(department == null) && !department.trim().isEmpty()){
			resourceDetails.put("DEPARTMENT", department);
		}
		if(!(description == null) && !description.trim().isEmpty()){
			resourceDetails.put("RESOURCEDESCRIPTION", description);
		}
		// A null Boolean from isPrivateKeyEnabled removes ENABLEPRIVATEKEY instead of sending
		// false, for the same reason.
		resourceDetails.put("ENABLEPRIVATEKEY", isPrivateKeyEnabled);
		if(!(ownerName == null) && !("".equals(ownerName.trim()))){
			resourceDetails.put("OWNERNAME", ownerName);
		}
		if(!(resourceGroupName == null) && !("".equals(resourceGroupName.trim()))){
			resourceDetails.put("RESOURCEGROUPNAME", resourceGroupName);
		}
		// Each custom field map becomes an array of CUSTOMLABEL/CUSTOMVALUE objects, in the map's
		// iteration order. An empty map sends no array. A null value leaves CUSTOMVALUE out of its
		// entry.
		if(!(resourceCustomField == null) && !(resourceCustomField.isEmpty())){
		    JSONArray customFieldArray = new JSONArray();
		    for (Map.Entry<String, String> entry : resourceCustomField.entrySet()) {
		        JSONObject jobj = new JSONObject();
		        jobj.put("CUSTOMLABEL",entry.getKey());
		        jobj.put("CUSTOMVALUE", entry.getValue());
		        customFieldArray.put(jobj);
		    }
		    resourceDetails.put("RESOURCECUSTOMFIELD", customFieldArray);
         }
		if(!(accountCustomField == null) && !(accountCustomField.isEmpty())){
		    JSONArray customFieldArray = new JSONArray();
		    for (Map.Entry<String, String> entry : accountCustomField.entrySet()) {
		        JSONObject jobj = new JSONObject();
		        jobj.put("CUSTOMLABEL",entry.getKey());
		        jobj.put("CUSTOMVALUE", entry.getValue());
		        customFieldArray.put(jobj);
		    }
		    resourceDetails.put("ACCOUNTCUSTOMFIELD", customFieldArray);
         }
    	return resourceDetails;
    }
    
    /*
     * This method just maps the Json Datato ResourceDetails model
     */
    private ResourceDetails mapJsonToResourceDetails(JSONObject resourceObject) {    
    	ResourceDetails resourceDetails = new ResourceDetails();
    	// Keys in this response contain spaces, unlike the request keys. A missing key leaves the
    	// matching field at the model's default.
    	if(resourceObject.has("RESOURCE NAME")){
    		String resourceName = resourceObject.getString("RESOURCE NAME");
        	resourceDetails.setResourceName(resourceName);
    	}
    	if(resourceObject.has("RESOURCE DESCRIPTION")){
    		String description = resourceObject.getString("RESOURCE DESCRIPTION");
        	resourceDetails.setResourceDescription(description);
    	}
    	if(resourceObject.has("RESOURCE ID")){
    		long resourceID = resourceObject.getLong("RESOURCE ID");
        	resourceDetails.setResourceID(resourceID);
    	}
    	if(resourceObject.has("RESOURCE TYPE")){
    		String resourceType = resourceObject.getString("RESOURCE TYPE");
        	resourceDetails.setResourceType(resourceType);
    	}
    	if(resourceObject.has("NOOFACCOUNTS")){
    		// A non-numeric NOOFACCOUNTS or RESOURCE ID throws JSONException here.
    		// getSharedResources reports it as a parse failure for the whole call.
    		int numberOfAccounts = resourceObject.getInt("NOOFACCOUNTS");
        	resourceDetails.setNumberOfAccounts(numberOfAccounts);
    	}
    	if(resourceObject.has("DNS NAME")){
    		String dnsName = resourceObject.getString("DNS NAME");
        	resourceDetails.setDnsName(dnsName);
    	}
    	return resourceDetails;        
	}
    /**
     * This method helps in getting the associated resourcegroups
     * @param resourceName
     * @return
     * @throws   SDKInvalidArgumentException 
     *           SDKOperationFailedException 
     *           SDKConnectionException
     */
    public JSONObject getassociatedResourceGroups(String resourceName) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {
    	if(resourceName == null || resourceName.trim().isEmpty()){
        	throw new SDKInvalidArgumentException("argument resourceName cannot be null or empty");
        }else{
            try{
                this.service.getUserInstance();
                long resourceID = this.getResourceID(resourceName);
                return getassociatedResourceGroups(resourceID);
            }catch(SDKConnectionException connectionex){
            	throw new SDKConnectionException(connectionex.getMessage());
            }catch(SDKOperationFailedException | SDKRegistrationException operationex){
    			throw new SDKOperationFailedException(operationex.getMessage());
    		}catch(SDKInvalidArgumentException argex){
    			throw new SDKInvalidArgumentException(argex.getMessage());
    		}
        }
    }
    
    /**
     * This method helps in getting the associated resourcegroups
     * @param resourceID
     * @return
     * @throws   SDKInvalidArgumentException 
     *           SDKOperationFailedException 
     *           SDKConnectionException
     */
    private JSONObject getassociatedResourceGroups(long resourceID) throws SDKInvalidArgumentException, SDKOperationFailedException,SDKConnectionException{
    	if(resourceID < 0){
    		throw new SDKInvalidArgumentException("resourceID cannot be negative");
    	}
    	else{
    		String restpath = basePath + "/" + resourceID + "/associatedGroups";
    		PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.GET, null, null, null);
    		if(response.isSuccess()){
    			if(!(response.getData() == null) && !(response.getData().isEmpty()) && response.getData().has("data")){
	    			try{
	    				return response.getData().getJSONObject("data");
	    			}catch(JSONException | NullPointerException  e){
	        			logger.log(Level.SEVERE,"PAMSDK:ERROR",e);
	        			throw new SDKOperationFailedException("Unable to parse data from the response");
	        		}
    			}
    			else{
    			    // When the response has no "data", null is returned rather than an empty
    			    // object. The name-based public overload passes that null on to its caller.
    			    return null;
    		    }
    		}
    		else{
    			throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
    		}
    	}
    }
    
    /**
     * This method helps in sharing the resource to a usergroup
     * @param resourceName
     * @param accessPermission
     * @param usergroupName
     * @return 
     * @throws SDKConnectionException 
     * @throws   SDKOperationFailedException 
     * @throws   SDKInvalidArgumentException 
     */
    public boolean shareResourceToUsergroup(String resourceName, sdkEnumConstants.AccessPermission accessPermission, String usergroupName) throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException{
    	StringBuilder errorMessage = new StringBuilder();
    	if(resourceName == null || resourceName.trim().isEmpty()){
    		errorMessage.append("resourceName,");
    	}
    	if(usergroupName == null || usergroupName.trim().isEmpty()){
    		errorMessage.append("userName,");
    	}
    	if(accessPermission == null){
    		errorMessage.append("accessLevel,");
    	}
    	if(errorMessage.length() > 0){
    		errorMessage.setLength(errorMessage.length() - 1);
    		errorMessage.append(" cannot be null or empty");
    		throw new SDKInvalidArgumentException(errorMessage.toString());
    	}
    	else{
    		try{
    			// Same order as the user overload: the User instance is obtained first, then the
    			// resource id, then the user group id. A registration failure is reported as
    			// SDKOperationFailedException.
    			User user = this.service.getUserInstance();
    			long resourceID = getResourceID(resourceName);
    			long usergroupID = user.getusergroupID(usergroupName);
    			return shareResourceToUsergroup(resourceID, accessPermission, usergroupID);
    		}catch(SDKConnectionException connectionex){
    			throw new SDKConnectionException(connectionex.getMessage());
    		}catch(SDKOperationFailedException | SDKRegistrationException operationex){
    			throw new SDKOperationFailedException(operationex.getMessage());
    		}catch(SDKInvalidArgumentException argex){
    			throw new SDKInvalidArgumentException(argex.getMessage());
    		}
    	}
    }
    
    /**
     * This method helps in sharing the resource to a usergroup.
     * @param resourceID  ID of the resource to be shared where is resource id is of type long
     * @param accessPermission  Permission to be given to user group
     * @param userGroupID   ID of the usergroup to be shared where is userGroupID is of type long
     * @return Returns true if successfully shared   
     * @throws SDKInvalidArgumentException 
     * @throws SDKConnectionException 
     * @throws SDKOperationFailedException 
     */
    private boolean shareResourceToUsergroup(Long resourceID,sdkEnumConstants.AccessPermission accessPermission, Long userGroupID) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {
    	// The parameters are boxed Long. The long ids from the public overload are autoboxed, and
    	// the negative checks unbox them.
    	boolean isShared = false;
    	StringBuilder errorMessage = new StringBuilder();
    	if(resourceID < 0){
    		errorMessage.append("resourceId,");
    	}
    	if(userGroupID < 0){
    		errorMessage.append("userGroupID,");
    	}
    	if(errorMessage.length() > 0){
    		errorMessage.setLength(errorMessage.length()  - 1);
    		errorMessage.append(" cannot be negative");
    		throw new SDKInvalidArgumentException(errorMessage.toString());
    	}
    	else if(accessPermission == null){
    		throw new SDKInvalidArgumentException("accessLevel cannot be null or empty");
    	}else{
    		String restpath = basePath + "/" + resourceID + "/share";
    		Map<String, String> bodyParams = new HashMap<String, String>();
    		JSONObject shareDetails = new JSONObject();
    		shareDetails.put("ACCESSTYPE", accessPermission.toString());
    		shareDetails.put("USERGROUPID", userGroupID);
    		bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(shareDetails).toString());
    		PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.PUT, bodyParams, null, null);
    		if(response.isSuccess()){
    			isShared = true;
    		}
    		else{
    			throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
    		}
    	}
    	return isShared;
    }
    /**
     * This method will fetch all the resource types which contains 
     * a keyword given by the user
     * @param resTypeNames
     * @return JSONObject  
     * @throws SDKInvalidArgumentException
     * @throws SDKOperationFailedException
     * @throws SDKConnectionException
     *             
     */
    public JSONObject getAllResourceTypes(JSONArray resTypeNames) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException  {
		// An empty array is rejected before any request. The names go out as the
		// RESOURCETYPE_CONTAINING array inside INPUT_DATA.
		if(resTypeNames.isEmpty()) {
			throw new SDKInvalidArgumentException("resourcetypes cannot be empty");
		}
	    String restpath = basePath+"/resourcetypes";
	    Map<String, String> headerParams = null;
		Map<String, String> queryParams = new HashMap<String, String>();	
		JSONObject resourceTypeDetails = new JSONObject();
		resourceTypeDetails.put("RESOURCETYPE_CONTAINING",resTypeNames);
		// For this GET, INPUT_DATA is sent as a query parameter rather than a body parameter.
		queryParams.put("INPUT_DATA", SDKHelper.buildInputData(resourceTypeDetails).toString());
		PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.GET, null, headerParams, queryParams);
		if(response.isSuccess()){
			try{
				return response.getData().getJSONObject("data");
    			}catch(JSONException | NullPointerException  e){
        		logger.log(Level.SEVERE,"PAMSDK::ERROR",e);
        		throw new SDKOperationFailedException("Unable to parse data from the response");
        		}
		}
	 	else{
			throw new SDKOperationFailedException(response.getStatusCode()+"-"+response.getMessage());
		}
    }

    /**
     * This method helps to download a file using resource name & account name
     */
    public JSONObject downloadFile(String resourceName, String accountName, String reason) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException{
    	StringBuilder errorMessage = new StringBuilder();
		if(resourceName == null || resourceName.trim().isEmpty()){
			errorMessage.append("resourceName,");
		}
		if(accountName == null || accountName.trim().isEmpty()){
			errorMessage.append("userName,");
		}
		if(errorMessage.length() > 0){
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append(" cannot be null or empty");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}	
		else{
			try{
				ResourceAccountID ids = getResourceAndAccountID(resourceName, accountName);
				long resourceID = ids.getResourceID();
				long accountID = ids.getAccountID();
				// -1 marks no ticket, and false with an empty label marks no custom field. The
				// private overload sends neither.
				return downloadFile(resourceID, accountID, reason, -1, false, null,"");
			}catch(SDKConnectionException connectionex){
				throw new SDKConnectionException(connectionex.getMessage());
			}catch(SDKOperationFailedException operationex){
				throw new SDKOperationFailedException(operationex.getMessage());
			}catch(SDKInvalidArgumentException argex){
				throw new SDKInvalidArgumentException(argex.getMessage());
			} 
		}
    	
    }
    
    /**
     * This method helps to download a file using resource name, account name and ticket id
     */
    public JSONObject downloadFile(String resourceName, String accountName, String reason, long ticketId) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException{
    	long resourceID;
    	long accountID;
    	StringBuilder errorMessage = new StringBuilder();
		if(resourceName == null || resourceName.trim().isEmpty()){
			errorMessage.append("resourceName,");
		}
		if(accountName == null || accountName.trim().isEmpty()){
			errorMessage.append("userName,");
		}
		if(errorMessage.length() > 0){
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append(" cannot be null or empty");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}	
		// The ticket id is checked only after the name errors, so the two are never reported
		// together. Zero passes here but is not sent with the request.
		if(ticketId < 0){
			throw new SDKInvalidArgumentException("ticketid should not be negative");
		}
		else{
			try{
				ResourceAccountID ids = getResourceAndAccountID(resourceName, accountName);
				resourceID = ids.getResourceID();
				accountID = ids.getAccountID();
				return downloadFile(resourceID, accountID, reason, ticketId , false, null,"");
			}catch(SDKConnectionException connectionex){
				throw new SDKConnectionException(connectionex.getMessage());
			}catch(SDKOperationFailedException operationex){
				throw new SDKOperationFailedException(operationex.getMessage());
			}catch(SDKInvalidArgumentException argex){
				throw new SDKInvalidArgumentException(argex.getMessage());
			} 
		}
    	
    }
    
    /**
     * This method helps to download a file using custom field
     */
    public JSONObject downloadFile(String resourceName, String accountName, String reason, boolean isCustomField,
                sdkEnumConstants.CustomFieldType customFieldType, String customFieldLabel) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException{

    	long resourceID;
    	long accountID;
    	StringBuilder errorMessage = new StringBuilder();
		if(resourceName == null || resourceName.trim().isEmpty()){
			errorMessage.append("resourceName,");
		}
		if(accountName == null || accountName.trim().isEmpty()){
			errorMessage.append("userName,");
		}
		// This overload requires the custom field flag to be true. That check throws at once,
		// before the blank-name errors collected above are reported.
		if(!isCustomField){
		    throw new SDKInvalidArgumentException("CustomField cannot be false");
		}
		if(customFieldType == null || customFieldLabel == null || customFieldLabel.trim().isEmpty() ){
		    errorMessage.append("customfieldLabel and customFieldType,");
		}
		if(errorMessage.length() > 0){
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append(" cannot be null or empty");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}	
		else{
			try{
				ResourceAccountID ids = getResourceAndAccountID(resourceName, accountName);
				resourceID = ids.getResourceID();
				accountID = ids.getAccountID();
				return downloadFile(resourceID, accountID, reason, -1, isCustomField, customFieldType, customFieldLabel);
			}catch(SDKConnectionException connectionex){
				throw new SDKConnectionException(connectionex.getMessage());
			}catch(SDKOperationFailedException operationex){
				throw new SDKOperationFailedException(operationex.getMessage());
			}catch(SDKInvalidArgumentException argex){
				throw new SDKInvalidArgumentException(argex.getMessage());
			} 
		}
    	
    }
    
    /**
     * This method helps to download a file by passing optional parameters
     */
    public JSONObject downloadFile(String resourceName, String accountName,String reason, long ticketId, boolean isCustomField,
            sdkEnumConstants.CustomFieldType customFieldType, String customFieldLabel) throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException{
    	StringBuilder errorMessage = new StringBuilder();
		if(resourceName == null || resourceName.trim().isEmpty()){
			errorMessage.append("resourceName,");
		}
		if(accountName == null || accountName.trim().isEmpty()){
			errorMessage.append("userName,");
		}
		// As in the custom-field overload, a false flag throws before the collected name errors,
		// and ticketId is checked only after them.
		if(!isCustomField){
		    throw new SDKInvalidArgumentException("CustomField cannot be false");
		}
		if(customFieldType == null || customFieldLabel == null || customFieldLabel.trim().isEmpty() ){
		    errorMessage.append("customfieldLabel and customFieldType,");
		}
		if(errorMessage.length() > 0){
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append(" cannot be null or empty");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}
		if(ticketId < 0){
			throw new SDKInvalidArgumentException("ticket id cannot be negative");
		}
		else{
			try{
				long resourceID;
				long accountID;
				ResourceAccountID ids = getResourceAndAccountID(resourceName, accountName);
				resourceID = ids.getResourceID();
				accountID = ids.getAccountID();
				return downloadFile(resourceID, accountID, reason, ticketId, isCustomField, customFieldType, customFieldLabel);
			}catch(SDKConnectionException connectionex){
				throw new SDKConnectionException(connectionex.getMessage());
			}catch(SDKOperationFailedException operationex){
				throw new SDKOperationFailedException(operationex.getMessage());
			}catch(SDKInvalidArgumentException argex){
				throw new SDKInvalidArgumentException(argex.getMessage());
			} 
		}
    	
    }
    
  
    
    /**
     * This method will download a file which is stored in our PAM360 application.
     * @param resourceId
     * @param accountId
     * @param reason
     * @return JSONObject 
     * @throws SDKOperationFailedException 
     * @throws SDKConnectionException 
     */
    private JSONObject downloadFile(long resourceId, long accountId, String reason, long ticketId, boolean isCustomField,
                sdkEnumConstants.CustomFieldType customFieldType, String customFieldLabel) throws SDKConnectionException, SDKOperationFailedException {
		// Unlike the other request paths in this class, this one begins with "/". For resource 12
		// and account 34 it is "/restapi/json/v1/resources/12/accounts/34/downloadfile".
		String restpath = "/"+basePath+"/"+resourceId+"/accounts/"+accountId+"/downloadfile";
		Map<String, String> queryParams = new HashMap<String, String>();
		JSONObject downloadFileDetails = new JSONObject();
		if(!(reason == null) && !(reason.trim().isEmpty())){
			downloadFileDetails.put("REASON", reason);
		}
		// Only a positive ticket id is sent. The -1 passed by the overloads without a ticket is
		// left out, and so is a ticket id of 0, which passes their validation.
		if(ticketId > 0){
			downloadFileDetails.put("TICKETID", ticketId);
		}
		// Custom field keys are sent only when the flag is true and a label is given. The
		// overloads without a custom field pass false with an empty label. The custom-field
		// overloads have already rejected a null customFieldType before reaching here.
		if(isCustomField && customFieldLabel != null) {
		        downloadFileDetails.put("ISCUSTOMFIELD", isCustomField);
		        downloadFileDetails.put("CUSTOMFIELDTYPE", customFieldType.toString());
		        downloadFileDetails.put("CUSTOMFIELDLABEL", customFieldLabel);
        }
		queryParams.put("INPUT_DATA", SDKHelper.buildInputData(downloadFileDetails).toString());
		PMPResponse response = rest.sendRequest(restpath, HttpRequestMethod.GET, null, null, queryParams);
		// The whole response is returned, not its "data" object, and isSuccess is never checked. A
		// failed download therefore reaches the caller as the returned JSON rather than as an
		// SDKOperationFailedException.
		try{
			return response.getResponse();
			}catch(JSONException | NullPointerException  e){
				logger.log(Level.SEVERE,"PAMSDK::ERROR",e);
				throw new SDKOperationFailedException("Unable to parse data from the response");
			}
    }
}
