package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;

import java.util.logging.Logger;

/**
 * The class has required method to register the sdk client to PAM360. The registration required a registration token
 */
@SuppressWarnings("unused")
public class ClientRegistrationManager {
    private RegistrationHandler registrationHandler;
    private ClientContext context;
    private static Logger logger = Logger.getLogger(ClientRegistrationManager.class.getName());

    /**
     * To create a new instance
     * @param configurations {@link ServiceConfiguration} The configuration should contain information to connect to PAM360
     * @throws SDKOperationFailedException Thrown if there is any exception while initializing logger
     * @throws SDKInvalidArgumentException If provided parameter is null
     */
    public ClientRegistrationManager(ServiceConfiguration configurations) throws SDKOperationFailedException, SDKInvalidArgumentException {
        if (configurations == null)
            throw new SDKInvalidArgumentException("Provide a valid instance of ServiceConfiguration");
        initializeBasicServices(configurations);
    }

    private void initializeBasicServices(ServiceConfiguration configurations) throws SDKOperationFailedException, SDKInvalidArgumentException {
        // Must run before setParent, since the shared logger is null until initialized; later
        // instances reuse the existing logger.
        PAMSDKLogger.initialize();
        logger.setParent(PAMSDKLogger.getLogger());
        context = new ClientContext();
        registrationHandler = new DefaultRegistrationHandler(configurations);
    }

    /**
     * To check if the client is registered
     * If configuration data is found then returns true else false
     * @return boolean value indicating client is registered
     */
    public boolean isRegistered(){
        // Registration state is only whether the configuration handler finds stored configuration;
        // the server is not contacted.
        return registrationHandler.isRegistered();
    }


    /**
     *
     * To register sdk client with the registration token provided
     * @param registrationToken Generated registration token during client creation
     * @throws SDKConnectionException Thrown if PAM360 cannot be connected due to invalid host or port or token
     * @throws SDKRegistrationException Thrown if the client cannot be registered with PAM360
     * @throws SDKInvalidArgumentException If the provided parameter is invalid
     */
    public void register(String registrationToken) throws SDKConnectionException, SDKRegistrationException, SDKInvalidArgumentException {
        // An already registered client returns silently without checking or sending the token; use
        // update to re-register.
        if(!isRegistered()){
            if(registrationToken != null && !registrationToken.trim().isEmpty())
                registrationHandler.register(registrationToken,null);
            else
                throw new SDKInvalidArgumentException("Registration token cannot be null or empty");
        }
    }

    /**
     *
     * To register sdk client with the registration token and client name provided
     * @param registrationToken Generated registration token during client creation
     * @param clientName name of the client to be registered
     * @throws SDKConnectionException Thrown if PAM360 cannot be connected due to invalid host or port or token
     * @throws SDKRegistrationException Thrown if the client cannot be registered with PAM360
     * @throws SDKInvalidArgumentException  If the provided parameter is invalid
     */
    public void register(String registrationToken,String clientName) throws SDKConnectionException, SDKRegistrationException,SDKInvalidArgumentException {
        // The token is checked before the name, so a call with both invalid reports the token.
        if(!isRegistered()) {
            if (registrationToken == null || registrationToken.trim().isEmpty())
                throw new SDKInvalidArgumentException("Registration token cannot be null or empty");

            if (clientName != null && !clientName.trim().isEmpty())
                registrationHandler.register(registrationToken, clientName);
            else
                throw new SDKInvalidArgumentException("Client name cannot be null or empty");
        }
    }


    /**
     * To update client registration details with the new registration token provided
     * If the client is not registered, then it will attempt to register the client with PAM360
     * @param registrationToken The generated registration token during token creation
     * @throws SDKInvalidArgumentException Thrown if the provided parameter is invalid
     * @throws SDKConnectionException Thrown if the PAM360 cannot be connected or other error occurs during parsing
     * @throws SDKRegistrationException Thrown if the client cannot be registered with PAM360
     */
    public void update(String registrationToken) throws SDKInvalidArgumentException, SDKConnectionException, SDKRegistrationException {
        // Once registered, the token goes straight to the handler without the null or empty check
        // that register applies, and is sent as POLICY in an update request.
        if(!isRegistered())
            register(registrationToken);
        else
            registrationHandler.register(registrationToken,null);
    }

    /**
     * To update client registration details with the new registration token and provided client name
     * If client is not registered then it will attempt register the client with PAM360
     *
     * @param registrationToken The generated registration token during token creation
     * @param clientName New name required for the client
     * @throws SDKInvalidArgumentException Thrown if the provided parameter is invalid
     * @throws SDKConnectionException Thrown if the PAM360 cannot be connected or other error occurs during parsing
     * @throws SDKRegistrationException Thrown if the client cannot be registered with PAM360
     */
    public void update(String registrationToken, String clientName) throws SDKInvalidArgumentException, SDKConnectionException, SDKRegistrationException {
        // The name is checked first, whether or not the client is registered.
        if(clientName != null && !clientName.trim().isEmpty()){
            if(!isRegistered())
                register(registrationToken,clientName);
            else
                registrationHandler.register(registrationToken,clientName);
        }
        else
            throw new SDKInvalidArgumentException("Client name cannot be null or empty");

    }

    /**
     * To remove the client configuration of client from the file system
     * @throws SDKRegistrationException If configuration files are not found or other errors occurs
     */
    public void removeConfiguration() throws SDKRegistrationException {
        // Throws when nothing is stored, whereas the handler's removeConfiguration does nothing in
        // that case.
        if (!isRegistered())
            throw new SDKRegistrationException("Configurations are not found, the client is not registered");
        registrationHandler.removeConfiguration();
    }


}
