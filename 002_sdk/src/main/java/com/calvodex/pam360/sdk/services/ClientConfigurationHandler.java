package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;

/**
 * Interface to implement custom client configurations. Used to provide configuration details
 * for registered requirements
 */
public interface ClientConfigurationHandler {


    /**
     * Called to retrieve the configuration content.
     * Should return a string data containing all the required configuration details in order to be used later
     * @return String data of all client configurations in order to consume rest api from PAM360
     * @throws SDKOperationFailedException Thrown if no configurations are available or PAMSDK cannot retrieved the details
     */
     String getConfigurationContent() throws SDKOperationFailedException;

    /**
     * Called to check if the required configurations are available
     * If the required configurations are available return true else return false
     * @return boolean value to indicate if the required configuration is available
     */
     boolean isConfigurationAvailable();

    /**
     * Called from the SDK to create new configuration
     *
     * Implementor should validate and should ensures that the data is saved properly and thereby can be used in future
     *
     * @param content content to be saved in the configuration. The data will not be encrypted and can be saved in the original format
     * @throws SDKOperationFailedException Thrown if the configuration cannot be saved
     */
     void createNewConfiguration(String content) throws SDKOperationFailedException;

    /**
     * Called from the SDK to remove the configurations
     * Once the configurations are removed it will not be available to anywhere in the code
     * @throws SDKOperationFailedException Thrown if configurations cannot be removed from the system
     */
     void removeConfiguration() throws SDKOperationFailedException;
}
