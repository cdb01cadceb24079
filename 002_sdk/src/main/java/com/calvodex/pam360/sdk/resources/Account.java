package com.calvodex.pam360.sdk.resources;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;
import com.calvodex.pam360.sdk.model.AccountDetails;
import com.calvodex.pam360.sdk.model.AccountModel;
import com.calvodex.pam360.sdk.model.AccountOfResource;
import com.calvodex.pam360.sdk.model.ResourceAccountID;
import com.calvodex.pam360.sdk.services.APIRequestHandler;
import com.calvodex.pam360.sdk.services.HttpRequestMethod;
import com.calvodex.pam360.sdk.services.PAMSDKLogger;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.PMPResponse;
import com.calvodex.pam360.sdk.services.RESTHandler;
import com.calvodex.pam360.sdk.user.User;
import com.calvodex.pam360.sdk.util.SDKHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code Account} class is used to retrieve, create, update, modify and delete Account
 * details
 *
 */
public final class Account {

	private PAMService service = null;
	private APIRequestHandler rest = null;
	/**
	 * Holds one %s for the resource ID; callers append "/%s" and further segments for the account
	 * ID.
	 */
	private final String basePath = "restapi/json/v1/resources/%s/accounts";
	/**
	 * The logger is static and shared by all instances, so setting its parent in any constructor
	 * affects every Account.
	 */
	private static Logger logger=Logger.getLogger(Account.class.getName());

	/**
	 * This constructor should be used only by its parent class
	 *
	 * @param service
	 * @param rest
	 * @throws SDKRegistrationException
	 */
	public Account(PAMService service, APIRequestHandler rest) throws SDKRegistrationException {

		// Both collaborators are required, and they are fixed for the life of the instance.
		if (service == null || rest == null) {
			logger.log(Level.SEVERE,"Error creating account instance, service and rest are null");
			throw new SDKRegistrationException("Error creating account instance");
		}
		// The check compares the exact runtime class, so a subclass of RESTHandler is rejected as
		// well as any other APIRequestHandler implementation.
		if (rest.getClass() != RESTHandler.class) {
			throw new SDKRegistrationException("Untrusted APIHandler instance");
		}

		this.service = service;
		this.rest = rest;
		// Each construction sets the shared logger's parent again, routing its records through the
		// SDK logger.
		logger.setParent(PAMSDKLogger.getLogger());
	}
	/**
	 * Returns metadata information of an account for a particular resource, such as
	 * its description, notes, custom fields, password staus, compliant reason, etc. on passing resource id and account id
	 *
	 * @param resourceID
	 *            ID of the resource to which the account of interest is associated
	 *            with
	 * @param accountID
	 *            ID of the account whose details has to be retrieved
	 * @return AccountDetails
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	public AccountDetails getDetails(long resourceID, long accountID)
			throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		StringBuilder errorMessage = new StringBuilder();

		// Only negative IDs are rejected; 0 passes through to the server.
		if (resourceID < 0) {
			errorMessage.append("resourceID,");
		}
		if (accountID < 0) {
			errorMessage.append("accountID,");
		}
		if (errorMessage.length() != 0) {
			// Drops the trailing comma, so "resourceID,accountID," becomes "resourceID,accountID
			// cannot be negative".
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append(" cannot be negative");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}
		// The account ID is appended to the base path, e.g. resource 5 and account 12 give
		// "restapi/json/v1/resources/5/accounts/12".
		String restPath = String.format(basePath + "/%s", resourceID, accountID);

		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.GET, null, null, null);
		if (response.isSuccess()) {
			try {
				JSONObject data = response.getData().getJSONObject("data");
				return mapJsonToAccountDetails(data);
			} catch (JSONException | NullPointerException e) {
				logger.log(Level.SEVERE, "PAMSDK::ERROR",e);
				throw new SDKOperationFailedException("Unable to parse data from the response");
			}
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}

	/**
	 * Returns metadata information of an account for a particular resource, such as
	 * its description, notes, custom fields, password staus, compliant reason, etc. on passing resource name and account name
	 *
	 * @param resourceName
	 *            Name of the resource to which the account of interest is
	 *            associated with
	 * @param accountName
	 *            Name of the account whose details has to be retrieved
	 * @return AccountDetails
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	public AccountDetails getDetails(String resourceName, String accountName)
			throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		StringBuilder errorMessage = new StringBuilder();

		if (resourceName == null || resourceName.trim().isEmpty()) {
			errorMessage.append("resourceName,");
		}
		if (accountName == null || accountName.trim().isEmpty()) {
			errorMessage.append("accountName,");
		}
		if (errorMessage.length() != 0) {
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append(" cannot be null or empty");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}

		try {
			Resource resource = service.getResourceInstance();
			ResourceAccountID ids = resource.getResourceAndAccountID(resourceName, accountName);
			long resourceID = ids.getResourceID();
			long accountID = ids.getAccountID();
			// Delegating to the ID overload means IDs returned by the lookup are checked for sign
			// again before the request is built.
			return getDetails(resourceID, accountID);
		} catch (SDKConnectionException e) {
			// Lookup failures are rethrown as new exceptions that carry only the message, so the
			// original stack trace is not kept. SDKRegistrationException is reported as
			// SDKOperationFailedException so callers see only the three declared types.
			throw new SDKConnectionException(e.getMessage());
		} catch (SDKOperationFailedException | SDKRegistrationException e) {
			throw new SDKOperationFailedException(e.getMessage());
		} catch (SDKInvalidArgumentException e) {
			throw new SDKInvalidArgumentException(e.getMessage());
		}
	}
	
	/**
	 * This method deletes the account of a particular resource, on passing resource id and account id.
	 *
	 * @param resourceID
	 *            ID of the resource to from which the account is to be deleted
	 * @param accountID
	 *            ID of the account to be deleted
	 * @return true if account is deleted successfully, otherwise it throws a
	 *         SDKOperationFailedException
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	private boolean deleteAccount(long resourceID, long accountID)
			throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		StringBuilder errorMessage = new StringBuilder();

		if (resourceID < 0) {
			errorMessage.append("resourceID,");
		}
		if (accountID < 0) {
			errorMessage.append("accountID,");
		}
		if (errorMessage.length() != 0) {
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append(" cannot be negative");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}
		String restPath = String.format(basePath + "/%s", resourceID, accountID);
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.DELETE, null, null, null);
		if (response.isSuccess()) {
			// This method never returns false; every failure is reported by throwing.
			return true;
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	
	/**
	 * This method deletes the account of a particular resource, on passing resource name and account name
	 *
	 * @param resourceName
	 *            name of the resource from which the account is to be deleted
	 * @param accountName
	 *            name of the account to be deleted
	 * @return true if account is deleted successfully, otherwise it throws a
	 *         SDKOperationFailedException
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	public boolean deleteAccount(String resourceName, String accountName)
			throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {

		StringBuilder errorMessage = new StringBuilder();

		if (resourceName == null || resourceName.trim().isEmpty()) {
			errorMessage.append("resourceName,");
		}
		if (accountName == null || accountName.trim().isEmpty()) {
			errorMessage.append("accountName,");
		}
		if (errorMessage.length() != 0) {
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append(" cannot be null or empty");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}
		try {
			Resource resource = service.getResourceInstance();
			ResourceAccountID ids = resource.getResourceAndAccountID(resourceName, accountName);
			long resourceID = ids.getResourceID();
			long accountID = ids.getAccountID();
			// Name-based deletion is the only public entry point; the ID overload is private.
			return deleteAccount(resourceID, accountID);
		} catch (SDKConnectionException e) {
			throw new SDKConnectionException(e.getMessage());
		} catch (SDKOperationFailedException | SDKRegistrationException e) {
			throw new SDKOperationFailedException(e.getMessage());
		} catch (SDKInvalidArgumentException e) {
			throw new SDKInvalidArgumentException(e.getMessage());
		}
	}

		/**
		 * Creates new accounts under a resource.
		 *
		 * @param resourceName
		 *            name of the resource to which the accounts to be added
		 * @param accountModels
		 *            to add to the particular resource
		 * @return JSONObject which details of an account for a particular resource passed
		 *         as arguments
		 * @throws SDKConnectionException
		 * @throws SDKOperationFailedException
		 * @throws SDKInvalidArgumentException
		 * @throws SDKRegistrationException
		 */
		public JSONObject createAccount(String resourceName, List<AccountModel> accountModels)
				throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException,
				SDKRegistrationException {

			// A null list is rejected here. A null element in the list is not checked before its
			// getters are called.
			if (accountModels == null) {
				throw new SDKInvalidArgumentException("accountModel cannot be null");
			}
			JSONObject accountDetails=new JSONObject();
			JSONArray accountListArray = new JSONArray();
			String accountName="";
			// Every model is validated and mapped before the resource lookup or the POST, so a bad
			// model anywhere in the list means no request is sent and no account is created.
			for (AccountModel accountmodel : accountModels) {
				accountName = accountmodel.getAccountName();
				if (accountName == null || accountName.trim().isEmpty()) {
					throw new SDKInvalidArgumentException("accountName field has to be set on accountModel instance");
				}
				if (resourceName == null || resourceName.trim().isEmpty()) {
					throw new SDKInvalidArgumentException("resourceName cannot be empty");
				}
				// Mapping can throw for a model with more than 20 custom fields, which also aborts
				// the whole batch before any network call.
				accountDetails = mapAccountModelToJson(accountmodel);
				accountListArray.put(accountDetails);
			}
			// The resource lookup and POST run even when the list is empty, which sends an empty
			// ACCOUNTLIST.
			Resource resource = service.getResourceInstance();
			long resourceID = resource.getResourceID(resourceName);
			String restPath = String.format(basePath, resourceID);
			Map<String, String> bodyParams = new HashMap<>();
			JSONObject accountList = new JSONObject();
			accountList.put("ACCOUNTLIST", accountListArray);
			// The account array is wrapped under ACCOUNTLIST and sent as the INPUT_DATA form
			// parameter.
			bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(accountList).toString());

			PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.POST, bodyParams, null, null);
			if (response.isSuccess()) {
				try {
					// Only the first element of the response's data array is returned, even when
					// several accounts were posted in one request.
					return response.getData().getJSONArray("data").getJSONObject(0);
				} catch (JSONException | NullPointerException e) {
					logger.log(Level.SEVERE, "PAMSDK::ERROR",e);
					throw new SDKOperationFailedException("Unable to parse data from the response");
				}
			} else {
				throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
			}
		}

	/**
	 * Modifies the metadata information of a particular account, such as
	 * username, password or password policy associated with a resource on passing resource id and account id. For a
	 * particular account, either
	 * <li>Only the account name is changed</li>Or
	 * <li>Only the password is changed</li>Or
	 * <li>Both Account name and password are changed</li> A AccountModel can take
	 * the following parameters. accountName, password, description, passwordPolicy, customFields
	 * and notes
	 *
	 * @param resourceID
	 *            ID of the resource to which the account is associated with
	 * @param accountID
	 *            ID of the account to be modified
	 * @param accountModel
	 *            encapsulated object with data intended to be modified
	 * @return true if account is edited successfully
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	private boolean edit(long resourceID, long accountID, AccountModel accountModel)
			throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {

		if (accountModel == null) {
			throw new SDKInvalidArgumentException("accountModel cannot be null");
		}

		StringBuilder errorMessage = new StringBuilder();
		if (resourceID < 0) {
			errorMessage.append("resourceID,");
		}
		if (accountID < 0) {
			errorMessage.append("accountID,");
		}

		if (errorMessage.length() != 0) {
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append(" cannot be negative");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}

		String restPath = String.format(basePath + "/%s", resourceID, accountID);
		// A new account name is required even when only the password or other fields change,
		// because the mapped JSON always carries ACCOUNTNAME.
		String newAccountName = accountModel.getAccountName();
		if (newAccountName == null || newAccountName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("accountName field in accountModel cannot be null or empty");
		} else {
			JSONObject accountDetails = mapAccountModelToJson(accountModel);
			Map<String, String> bodyParams = new HashMap<>();
			bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(accountDetails).toString());
			PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.PUT, bodyParams, null, null);
			// A response that reports success still counts as a failure here when its message
			// contains "FAILED", and the server's status and message are then raised as
			// SDKOperationFailedException.
			if (response.isSuccess() && !response.getMessage().contains("FAILED")) {
				return true;
			} else {
				throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
			}
		}
	}
	/**
	 * Modifies the metadata information of a particular account, such as
	 * username, password or password policy associated with a resource on passing resource name and current account name. For a
	 * particular account, either
	 * <li>Only the account name is changed</li>Or
	 * <li>Only the password is changed</li>Or
	 * <li>Both Account name and password are changed</li> A AccountModel can take
	 * the following parameters. accountName, password, description, passwordPolicy, customFields
	 * and notes
	 *
	 * @param resourceName
	 *            name of the resource to which the account is associated with
	 * @param currentAccountName
	 *            name of the account to be modified
	 * @param accountModel
	 *            encapsulated object with data intended to be modified
	 * @return true if account is edited successfully
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	public boolean editAccount(String resourceName, String currentAccountName, AccountModel accountModel)
			throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {

		if (accountModel == null) {
			throw new SDKInvalidArgumentException("accountModel cannot be null");
		}
		// Custom fields are read before the name checks so that the size limit can be enforced
		// before the lookup.
		Map<String, String> customFields = accountModel.getCustomFields();

		StringBuilder errorMessage = new StringBuilder();
		if (resourceName == null || resourceName.trim().isEmpty()) {
			errorMessage.append("resourceName,");
		}
		if (currentAccountName == null || currentAccountName.trim().isEmpty()) {
			errorMessage.append("currentAccountName,");
		}
		if (errorMessage.length() > 0) {
			errorMessage.setLength(errorMessage.length() - 1);
			errorMessage.append("arguments cannot be null or empty");
			throw new SDKInvalidArgumentException(errorMessage.toString());
		}

		// The new name is validated here as well as in edit, so a blank name is rejected before
		// the lookup request.
		String newName = accountModel.getAccountName();
		if (newName == null || newName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("accountName cannot be null or empty");
		}
		// The ID path checks this limit again in mapAccountModelToJson. Checking it here rejects
		// an oversized map before any lookup request is made.
		if (customFields != null && customFields.size() > 20) {
			throw new SDKInvalidArgumentException("customField must have less than 20 entries");
		}

		try {
			Resource resource = service.getResourceInstance();
			// The account is found by its current name; the model's accountName becomes the new
			// name sent in the PUT.
			ResourceAccountID ids = resource.getResourceAndAccountID(resourceName, currentAccountName);
			long resourceID = ids.getResourceID();
			long accountID = ids.getAccountID();
			return edit(resourceID, accountID, accountModel);
		} catch (SDKConnectionException e) {
			throw new SDKConnectionException(e.getMessage());
		} catch (SDKOperationFailedException | SDKRegistrationException e) {
			throw new SDKOperationFailedException(e.getMessage());
		} catch (SDKInvalidArgumentException e) {
			throw new SDKInvalidArgumentException(e.getMessage());
		}
	}

	/**
	 * Share a particular account to another user on passing resource id, account id, user id and AccessPermission.
	 *
	 * @param resourceID
	 *            ID of the resource to which the account is associated with
	 * @param accountID
	 *            ID of the account to be shared
	 * @param accessPermission
	 *            Type of access to be given to the user with whom the account is
	 *            shared. For example: PASSWORDVIEW,MODIFY, etc.
	 *
	 * @param userID
	 * 				The ID of the user
	 * @return true if the account is shared successfully
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	private boolean shareAccountToUser(long resourceID, long accountID, long userID,
			sdkEnumConstants.AccessPermission accessPermission)
			throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		// Zero IDs are allowed; only negative values are rejected.
		if (resourceID < 0 || accountID < 0 || userID < 0) {
			throw new SDKInvalidArgumentException("resourceID , accountID and userID cannot be negative");
		}
		if (accessPermission == null) {
			throw new SDKInvalidArgumentException("accessType cannot be null");
		}

		// Sharing uses PUT on ".../accounts/{accountID}/share", with the grantee given as USERID
		// or USERGROUPID in the body.
		String restPath = String.format(basePath + "/%s/share", resourceID, accountID);
		Map<String, String> bodyParams = new HashMap<>();
		JSONObject shareDetails = new JSONObject();
		// The enum's string form is sent as ACCESSTYPE.
		shareDetails.put("ACCESSTYPE", accessPermission.toString());
		shareDetails.put("USERID", userID);

		bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(shareDetails).toString());
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.PUT, bodyParams, null, null);
		if (response.isSuccess()) {
			return true;
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	
	/**
	 * Share a particular account to another user on passing resource name, account name, user name and AccessPermission.
	 *
	 * @param resourceName
	 *            name of the resource to which the account is associated with
	 * @param accountName
	 *            name of the account to be shared
	 * @param accessPermission
	 *            Type of access to be given to the user with whom the account is
	 *            shared. For example: PASSWORDVIEW,MODIFY, etc.
	 *
	 * @param userName
	 * 				user name of the user
	 * @return true if the account is shared successfully
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	public boolean shareAccountToUser(String resourceName, String accountName, String userName,
			sdkEnumConstants.AccessPermission accessPermission)
			throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {
		if (resourceName == null || resourceName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("resource name cannot be null or empty");
		}
		if (accountName == null || accountName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("accountName cannot be null or empty");
		}

		if (userName == null || userName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException("userName cannot be null or empty");
		}
		try {
			Resource resource = service.getResourceInstance();
			User user = service.getUserInstance();
			ResourceAccountID resourceAccountIDs = resource.getResourceAndAccountID(resourceName, accountName);
			long resourceID = resourceAccountIDs.getResourceID();
			long accountID = resourceAccountIDs.getAccountID();
			// The user ID is resolved only after the resource and account lookup succeeds, so a
			// bad resource or account name is reported before the user name is checked.
			long userID = user.getUserID(userName);
			return shareAccountToUser(resourceID, accountID, userID, accessPermission);
		} catch (SDKConnectionException e) {
			throw new SDKConnectionException(e.getMessage());
		} catch (SDKOperationFailedException | SDKRegistrationException e) {
			throw new SDKOperationFailedException(e.getMessage());
		} catch (SDKInvalidArgumentException e) {
			throw new SDKInvalidArgumentException(e.getMessage());
		}
	}
	/**
	 * Map Json to AccountDetails
	 * 
	 * @param data
	 *            to convert to AccountDetails
	 * @return AccountDetails with Account details
	 */
	AccountDetails mapJsonToAccountDetails(JSONObject data) {

		AccountDetails account = new AccountDetails();

		// PASSWDID is the only required key; if it is missing, getLong throws JSONException, which
		// getDetails turns into SDKOperationFailedException. All other keys are optional.
		account.setPasswordID(data.getLong("PASSWDID"));
		if (data.has("PASSWORD STATUS")) {
			account.setPasswordStatus(data.getString("PASSWORD STATUS"));
		}
		if (data.has("LAST ACCESSED TIME")) {
			account.setLastAccessedTime(data.getString("LAST ACCESSED TIME"));
		}
		if (data.has("LAST MODIFIED TIME")) {
			account.setLastModifiedTime(data.getString("LAST MODIFIED TIME"));
		}
		if (data.has("COMPLIANT STATUS")) {
			account.setCompliantStatus(data.getString("COMPLIANT STATUS"));
		}
		if (data.has("COMPLIANT REASON")) {
			account.setCompliantReason(data.getString("COMPLIANT REASON"));
		}
		if (data.has("EXPIRY STATUS")) {
			account.setExpiryStatus(data.getString("EXPIRY STATUS"));
		}
		if (data.has("DESCRIPTION")) {
			account.setDescription(data.getString("DESCRIPTION"));
		}
		if (data.has("PASSWORD POLICY")) {
			account.setPasswordPolicy(data.getString("PASSWORD POLICY"));
		}
		if (data.has("PASSWORDREQUEST_REASON_MANDATORY")) {
			account.setReasonMandatoryForPasswordRequest(data.getBoolean("PASSWORDREQUEST_REASON_MANDATORY"));
		}

		if (data.has("CUSTOM FIELD")) {
			JSONArray customFields = data.getJSONArray("CUSTOM FIELD");
			for (int i = 0; i < customFields.length(); i++) {
				JSONObject customDetails = customFields.getJSONObject(i);

				// Custom field entries that lack either a label or a value are skipped without
				// error.
				if (customDetails.has("CUSTOMFIELDLABEL") && customDetails.has("CUSTOMFIELDVALUE")) {
					account.addToCustomFields(customDetails.getString("CUSTOMFIELDLABEL"),
							customDetails.getString("CUSTOMFIELDVALUE"));
				}
			}

		}
		return account;
	}

	/**
	 * Map Json to Account Of Resource
	 * 
	 * @param data
	 *            to convert to AccountOfResource
	 * @return AccountOfResource with Account details
	 */

	AccountOfResource mapJsonToAccountOfResource(JSONObject data) {
		AccountOfResource account = new AccountOfResource();
		if (data.has("AUTOLOGONSTATUS")) {
			account.setAutoLogonStatus(data.getString("AUTOLOGONSTATUS"));
		}
		if (data.has("IS_TICKETID_REQD_ACW")) {
			account.setTicketIdRequiredACW(data.getBoolean("IS_TICKETID_REQD_ACW"));
		}
		if (data.has("IS_TICKETID_REQD")) {
			account.setTicketIdRequired(data.getBoolean("IS_TICKETID_REQD"));
		}
		if (data.has("IS_TICKETID_REQD_MANDATORY")) {
			account.setTicketIdRequiredMandatory(data.getBoolean("IS_TICKETID_REQD_MANDATORY"));
		}
		if (data.has("ISFAVPASS")) {
			account.setFavPass(data.getBoolean("ISFAVPASS"));
		}
		if (data.has("ACCOUNT NAME")) {
			account.setAccountName(data.getString("ACCOUNT NAME"));
		}
		if (data.has("ACCOUNT PASSWORD POLICY")) {
			account.setPasswordPolicy(data.getString("ACCOUNT PASSWORD POLICY"));
		}
		if (data.has("ISREASONREQUIRED")) {
			account.setReasonRequired(data.getBoolean("ISREASONREQUIRED"));
		}
		if (data.has("ACCOUNT ID")) {
			account.setAccountID(data.getLong("ACCOUNT ID"));
		}
		if (data.has("PASSWORD STATUS")) {
			account.setPasswordStatus(data.getString("PASSWORD STATUS"));
		}
		if (data.has("PASSWDID")) {
			account.setPasswordID(data.getLong("PASSWDID"));
		}
		if (data.has("AUTOLOGONLIST")) {
			// The order of AUTOLOGONLIST entries is preserved in the returned object.
			JSONArray array = data.getJSONArray("AUTOLOGONLIST");
			for (int i = 0; i < array.length(); i++) {
				account.addToAutoLogonList(array.getString(i));
			}
		}
		if (data.has("ACCOUNT_DESCRIPTION")) {
			account.setAccountDescription(data.getString("ACCOUNT_DESCRIPTION"));
		}
		if (data.has("PASSWORDREQUEST_REASON_MANDATORY")) {
			account.setisPasswordreqReasonMandatory(data.getBoolean("PASSWORDREQUEST_REASON_MANDATORY"));
		}
		return account;
	}
	
	/**
	 * Share a particular account to the users in a User Group on passing resource id, account id, usergroup id and AccessPermission.
	 *
	 * @param resourceID
	 *            ID of the resource to which the account is associated with
	 * @param accountID
	 *            ID of the account to be shared
	 * @param accessPermission
	 *            Type of access to be given to the usergroup with whom the account is
	 *            shared. For example: PASSWORDVIEW,MODIFY, etc.
	 *
	 * @param usergroupId
	 * 				The ID of the user group
	 * @return true if the account is shared successfully
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	private boolean shareAccountToUserGroup(long resourceID, long accountID, long usergroupId,
			sdkEnumConstants.AccessPermission accessPermission)
			throws SDKConnectionException, SDKOperationFailedException, SDKInvalidArgumentException {
		if (resourceID < 0 || accountID < 0 || usergroupId < 0) {
			throw new SDKInvalidArgumentException("resourceID , accountID and userID cannot be negative");
		}
		if (accessPermission == null) {
			throw new SDKInvalidArgumentException("accessType cannot be null");
		}

		String restPath = String.format(basePath + "/%s/share", resourceID, accountID);
		Map<String, String> bodyParams = new HashMap<>();
		JSONObject shareDetails = new JSONObject();
		shareDetails.put("ACCESSTYPE", accessPermission.toString());
		shareDetails.put("USERGROUPID", usergroupId);

		bodyParams.put("INPUT_DATA", SDKHelper.buildInputData(shareDetails).toString());
		PMPResponse response = rest.sendRequest(restPath, HttpRequestMethod.PUT, bodyParams, null, null);
		if (response.isSuccess()) {
			return true;
		} else {
			throw new SDKOperationFailedException(response.getStatusCode() + "-" + response.getMessage());
		}
	}
	
	
	/**
	 * Share a particular account to a user group on passing resource name, account name, usergroup name and AccessPermission.
	 *
	 * @param resourceName
	 *          name  of the resource to which the account is associated with
	 * @param accountName
	 *            name of the account to be shared
	 * @param accessPermission
	 *            Type of access to be given to the user group with whom the account is
	 *            shared. For example: PASSWORDVIEW,MODIFY, etc.
	 *
	 * @param userGroupName
	 * 				name of the user group
	 * @return true if the account is shared successfully
	 * @throws SDKConnectionException
	 * @throws SDKOperationFailedException
	 * @throws SDKInvalidArgumentException
	 */
	public boolean shareAccountToUserGroup(String resourceName, String accountName, String userGroupName,
			sdkEnumConstants.AccessPermission accessPermission)
			throws SDKInvalidArgumentException, SDKConnectionException, SDKOperationFailedException {

		if (resourceName == null || accountName == null || userGroupName == null || resourceName.trim().isEmpty()
				|| accountName.trim().isEmpty() || userGroupName.trim().isEmpty()) {
			throw new SDKInvalidArgumentException(
					"arguments resource name, account name, or user name cannot be null or empty");
		}
		// A null accessPermission passes this check and is rejected only later by the ID overload,
		// after the resource, account and group lookups have already run.
		if(sdkEnumConstants.AccessPermission.FULLACCESS.equals(accessPermission))
		{
			throw new SDKInvalidArgumentException(
					"Full Access cannot be granted for sharing account to User Group");
		}

		try {
			Resource resource = service.getResourceInstance();
			User user = service.getUserInstance();
			ResourceAccountID resourceAccountIDs = resource.getResourceAndAccountID(resourceName, accountName);
			long resourceID = resourceAccountIDs.getResourceID();
			long accountID = resourceAccountIDs.getAccountID();
			// The group ID comes from the User instance, not from Resource.
			long usergroupID = user.getusergroupID(userGroupName);
			return shareAccountToUserGroup(resourceID, accountID, usergroupID, accessPermission);
		} catch (SDKConnectionException e) {
			throw new SDKConnectionException(e.getMessage());
		} catch (SDKOperationFailedException | SDKRegistrationException e) {
			throw new SDKOperationFailedException(e.getMessage());
		} catch (SDKInvalidArgumentException e) {
			throw new SDKInvalidArgumentException(e.getMessage());
		}
	}
	
	/**
	 *  private method used to convert the accountModel to json
	 * 
	 * @param accountModel
	 * @return json object of accountModel
	 * @throws SDKInvalidArgumentException 
	 */
	private JSONObject mapAccountModelToJson(AccountModel accountModel) throws SDKInvalidArgumentException {
		JSONObject accountDetails = new JSONObject();
		
		String accountName= accountModel.getAccountName();
	    String password= accountModel.getPassword();
		String passwordPolicy= accountModel.getPasswordPolicy();
		String notes= accountModel.getNotes();
		Map<String, String> customFields= accountModel.getCustomFields();
		long commandSet= accountModel.getCommandSet();
		Boolean recordRDPsession= accountModel.isRecordRDPsession();
		Boolean recordCLIsession= accountModel.isRecordCLIsession();
		Boolean disablePasswordResets= accountModel.isDisablePasswordResets();
		Boolean configurePasswordReset= accountModel.isConfigurePasswordReset();
		Boolean servicesReset= accountModel.isServicesReset();
        Boolean servicesRestart= accountModel.isServicesRestart();
        Boolean scheduledTaskReset= accountModel.isScheduledTaskReset();
        Boolean IISAppPoolReset= accountModel.isiisAppPoolReset();
        Boolean IISAppPoolRestart= accountModel.isiisAppPoolRestart();
        Boolean IISWebConfigReset= accountModel.isiisWebConfigReset();
        
        // org.json's put removes the key when the value is null, so a null name, password or
        // policy is left out of the request rather than sent as null.
        accountDetails.put("ACCOUNTNAME", accountName);
		accountDetails.put("PASSWORD", password);
		accountDetails.put("ACCOUNTPASSWORDPOLICY", passwordPolicy);
		
		
		// Notes that are null or only whitespace are not sent at all.
		if (notes != null && !"".equals(notes.trim())) {
			accountDetails.put("NOTES", notes);
		}
		if (customFields != null && !customFields.isEmpty()) {
			// At most 20 custom fields are accepted; a map with 21 entries throws before any field
			// is serialised.
			if (customFields.size() > 20) {
				throw new SDKInvalidArgumentException("customField must have less than 20 entries");
			}
			JSONArray fields = new JSONArray();

			for (Map.Entry<String, String> entries : customFields.entrySet()) {
				JSONObject jobj = new JSONObject();
				// Request keys are CUSTOMLABEL and CUSTOMVALUE, unlike the CUSTOMFIELDLABEL and
				// CUSTOMFIELDVALUE keys read back in mapJsonToAccountDetails.
				jobj.put("CUSTOMLABEL", entries.getKey());
				jobj.put("CUSTOMVALUE", entries.getValue());
				fields.put(jobj);
			}

			if (!customFields.isEmpty()) {
				accountDetails.put("ACCOUNTCUSTOMFIELD", fields);
			}
		}
		
		// A command set is sent only when it is positive; 0 or a negative value leaves COMMAND_SET
		// out of the request.
		if (commandSet > 0) {
			accountDetails.put("COMMAND_SET", commandSet);
		}
		
		// The same null rule applies to these Boolean flags: an unset (null) flag is omitted, and
		// only true or false values reach the server.
		accountDetails.put("RECORD_RDP_SESSIONS", recordRDPsession);
		accountDetails.put("RECORD_CLI_SESSIONS", recordCLIsession);
		accountDetails.put("DISABLE_PASSWORD_RESETS", disablePasswordResets);
		accountDetails.put("CONFIGURE_PASSWORD_RESET", configurePasswordReset);
		accountDetails.put("SERVICES_RESET", servicesReset);
		accountDetails.put("SERVICES_RESTART", servicesRestart);
		accountDetails.put("SCHEDULED_TASK_RESET", scheduledTaskReset);
		accountDetails.put("IIS_APP_POOL_RESET", IISAppPoolReset);
		accountDetails.put("IIS_APP_POOL_RESTART", IISAppPoolRestart);
		accountDetails.put("IIS_WEB_CONFIG_RESET", IISWebConfigReset);
		
		return accountDetails;

	}
	

	}
