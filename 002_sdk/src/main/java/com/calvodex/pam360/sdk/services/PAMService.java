/*
 * Validates the server settings and the user auth token, stores them as connection parameters, and
 * builds the API entity objects lazily. The constructors only choose a configuration handler and
 * fill connectionParams. Nothing reads the client configuration or contacts the server until a
 * get...Instance method runs. That first call goes through initializeEntities, which copies the
 * stored client configuration into connectionParams as CLIENT_TOKEN. It then creates one
 * RESTHandler over that same map and gives it, together with this service, to each entity. Later
 * calls return the cached entities.
 */
package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.audit.Audit;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;
import com.calvodex.pam360.sdk.resources.AccessControl;
import com.calvodex.pam360.sdk.resources.Account;
import com.calvodex.pam360.sdk.resources.Password;
import com.calvodex.pam360.sdk.resources.Resource;
import com.calvodex.pam360.sdk.resources.ResourceGroup;
import com.calvodex.pam360.sdk.user.User;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class PAMService {

	/**
	 * Entity objects built by initializeEntities; each stays null until the first get...Instance
	 * call and is reused after that.
	 */
	private Resource resource = null;

	private ResourceGroup resourceGroup = null;

	private Account account = null;

	private User user = null;

	private AccessControl accessControl = null;

	private Password password = null;

	private Audit audit = null;

	/**
	 * One request handler is shared by every entity. It holds a reference to connectionParams, so
	 * later puts into the map are visible to it.
	 */
	private APIRequestHandler restCall = null;

	private ResponseHandler responseHandler = null;

	/**
	 * Source of the client configuration; set in initializeBasicServices and read again on every
	 * initializeEntities call.
	 */
	private ClientConfigurationHandler configHandler;

	private ClientContext context;

	private static Logger logger = Logger.getLogger(PAMService.class.getName());

	/**
	 * Holds HOSTNAME, PORT, USER_TOKEN, an optional ORGNAME and, after initializeEntities,
	 * CLIENT_TOKEN. RESTHandler looks these up by these exact names, so renaming a key here breaks
	 * URL building or authorization.
	 */
	Map<String, String> connectionParams = new HashMap<>();


	/**
	 * Creates a service with no organization, so requests carry no orgName header. Only null is
	 * rejected: an empty token is accepted and stored trimmed.
	 */
	public PAMService(ServiceConfiguration configurations, String authToken) throws SDKOperationFailedException, SDKInvalidArgumentException {
		if(configurations == null) {
			throw new SDKInvalidArgumentException("Provide a valid instance of ServiceConfiguration");
		}
		if(authToken == null) {
			throw new SDKInvalidArgumentException("authToken cannot be null");
		}
		initializeBasicServices(configurations,authToken,null);
	}


	/**
	 * Same as the two-argument constructor, except orgName is required too and is sent, trimmed,
	 * as the orgName header on every request.
	 */
	public PAMService(ServiceConfiguration configurations, String authToken, String orgName) throws SDKOperationFailedException, SDKInvalidArgumentException {
		if(configurations == null) {
			throw new SDKInvalidArgumentException("Provide a valid instance of ServiceConfiguration");
		}
		if(authToken == null) {
			throw new SDKInvalidArgumentException("authToken cannot be null");
		}
		if(orgName == null) {
			throw new SDKInvalidArgumentException("orgName cannot be null");
		}
		initializeBasicServices(configurations,authToken, orgName);
	}

	private void initializeBasicServices(ServiceConfiguration configurations, String authToken, String orgName) throws SDKOperationFailedException, SDKInvalidArgumentException {

		// The SDK logger is initialized before this class's logger is attached to it as a parent,
		// so records from this class are passed on to that logger's handlers.
		PAMSDKLogger.initialize();
		logger.setParent(PAMSDKLogger.getLogger());
		context = new ClientContext();
		
		// A handler supplied by the caller takes precedence. Otherwise the default handler is
		// used, and a configured path is applied only when it is not blank; for example, "  "
		// leaves the default handler's own path in place.
		if (configurations.getConfigurationHandler() == null) {
			DefaultClientConfigHandler defaultConfigHandler = new DefaultClientConfigHandler();
			String configPath = configurations.getConfigurationPath();
			if (configPath != null && !"".equals(configPath.trim())) {
				defaultConfigHandler.setConfigurationPath(configPath);
			}
			configHandler = defaultConfigHandler;
		} else {
			configHandler = configurations.getConfigurationHandler();
		}

		connectionParams.put("HOSTNAME", configurations.getHost());
		// The port is stored as text, and String.valueOf never returns null, so the null check in
		// buildURL can only fail on the host.
		connectionParams.put("PORT", String.valueOf(configurations.getPort()));
		connectionParams.put("USER_TOKEN", authToken.trim());

		if (orgName != null) {
			connectionParams.put("ORGNAME", orgName.trim());
		}
	}

	/**
	 * The first call triggers initializeEntities, which throws SDKRegistrationException when no
	 * client configuration is stored. Once the entity exists, it is returned without reading the
	 * configuration again.
	 */
	public Resource getResourceInstance() throws SDKRegistrationException {
		if (resource == null) {
			initializeEntities();
		}
		return resource;
	}

	public Account getAccountInstance() throws SDKRegistrationException {
		if (account == null) {
			initializeEntities();
		}
		return account;
	}

	public User getUserInstance() throws SDKRegistrationException {
		if (account == null) {
			initializeEntities();
		}
		return user;
	}

	public AccessControl getAccessControlInstance() throws SDKRegistrationException {
		if (account == null) {
			initializeEntities();
		}
		return accessControl;
	}

	public Password getPasswordInstance() throws SDKRegistrationException {
		if (password == null) {
			initializeEntities();
		}
		return password;
	}

	public Audit getAuditInstance() throws SDKRegistrationException {
		if (password == null) {
			initializeEntities();
		}
		return audit;
	}


	public ResourceGroup getResourceGroupInstance() throws SDKRegistrationException {
		if (resourceGroup == null) {
			initializeEntities();
		}
		return resourceGroup;
	}

	@SuppressWarnings("unused")
	private void resetEntities() {
		connectionParams = null;
		restCall = null;
		resource = null;
		account = null;
		user = null;
		password = null;
		accessControl = null;
		audit = null;
	}

	/**
	 * Reads the client configuration on every call, then creates only the members that are still
	 * null, all sharing one restCall.
	 */
	private void initializeEntities() throws SDKRegistrationException {
		try {
			// The configuration content becomes CLIENT_TOKEN, which buildAuthorizationRequest
			// sends with each access token request. A read failure is reported as a registration
			// problem, not an operation failure.
			if (configHandler.isConfigurationAvailable()) {
				connectionParams.put("CLIENT_TOKEN", configHandler.getConfigurationContent());
			} else {
				throw new SDKRegistrationException("Configurations are not found, please register the client");
			}
		} catch ( SDKOperationFailedException e ) {
			throw new SDKRegistrationException("Unable to read client configurations");
		}
		// restCall has to exist before the entities below, because each one is constructed with
		// it.
		if (restCall == null) {
			restCall = createAPICallInstance();//Passing credentials to RestCall
		}
		if (resource == null) {
			resource = createResourceInstance(restCall);
		}
		if (account == null) {
			account = createAccountInstance(restCall);
		}
		if (user == null) {
			user = createUserInstance(restCall);
		}
		if (password == null) {
			password = createPasswordInstance(restCall);
		}
		if (accessControl == null) {
			accessControl = createAccessControlInstance(restCall);
		}
		if (audit == null) {
			audit = createAuditInstance(restCall);
		}
		if (resourceGroup == null) {
			resourceGroup = createResourceGroupInstance(restCall);
		}
	}

	private Resource createResourceInstance(APIRequestHandler rest) throws SDKRegistrationException {
		return new Resource(this, rest);
	}

	private Account createAccountInstance(APIRequestHandler rest) throws SDKRegistrationException {
		return new Account(this, rest);
	}

	private User createUserInstance(APIRequestHandler rest) throws SDKRegistrationException {
		return new User(this, rest);
	}

	private Password createPasswordInstance(APIRequestHandler rest) throws SDKRegistrationException {
		return new Password(this, rest);
	}

	private AccessControl createAccessControlInstance(APIRequestHandler rest) throws SDKRegistrationException {
		return new AccessControl(this, rest);
	}

	private Audit createAuditInstance(APIRequestHandler rest) throws SDKRegistrationException {
		return new Audit(this, rest);
	}

	private ResourceGroup createResourceGroupInstance(APIRequestHandler rest) throws SDKRegistrationException {
		return new ResourceGroup(this, rest);
	}

	/**
	 * Passes the live connectionParams map, not a copy, along with the context created in
	 * initializeBasicServices.
	 */
	private APIRequestHandler createAPICallInstance() throws SDKRegistrationException {
		return new RESTHandler(connectionParams, context);
	}

	
}
