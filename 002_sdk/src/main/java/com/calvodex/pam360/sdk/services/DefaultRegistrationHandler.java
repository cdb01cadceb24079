/*
 * Registers this client with PAM360 and keeps the returned configuration through a
 * ClientConfigurationHandler, either the caller's or a file-based default. register picks a path
 * by whether configuration already exists: without it, client details go to the register endpoint
 * and the returned content is saved; with it, the existing content plus new details go to the
 * update endpoint and the file is overwritten only when the server returns new content.
 * isRegistered and removeConfiguration both rest on the handler's view of whether configuration
 * exists.
 */
package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

final class DefaultRegistrationHandler implements RegistrationHandler {

    private String fileContent = "";
    Map<String,String> connectionParams = new HashMap<>();
    private ClientConfigurationHandler configHandler;
    private ClientContext context;
    private ServiceConfiguration serviceConfiguration;

    private static Logger logger = Logger.getLogger(DefaultRegistrationHandler.class.getName());

    /**
     * A custom configuration path is applied only when no custom handler is given and the path is
     * not blank; setConfigurationPath may then throw for a missing directory.
     */
    DefaultRegistrationHandler(ServiceConfiguration serviceConfiguration) throws SDKInvalidArgumentException, SDKOperationFailedException {


        if(serviceConfiguration.getConfigurationHandler() == null) {
            DefaultClientConfigHandler defaultConfigHandler = new DefaultClientConfigHandler();
            String configPath = serviceConfiguration.getConfigurationPath();
            if (configPath != null && !configPath.trim().isEmpty())
                defaultConfigHandler.setConfigurationPath(configPath);
            configHandler = defaultConfigHandler;
        }
        else
            configHandler = serviceConfiguration.getConfigurationHandler();

        logger.setParent(PAMSDKLogger.getLogger());
        this.serviceConfiguration = serviceConfiguration;
        this.context = new ClientContext();

    }

    /**
     * The existing content is wrapped as {"CLIENT": content} and sent as EXISTING_CONFIG beside
     * fresh CLIENT_DETAILS. An empty result means the server reported updateConfiguration false,
     * so the caller keeps the current file; any failure, including a missing data field, is logged
     * and rethrown as SDKRegistrationException with the original message.
     */
    private String getUpdatedConfigurationData(String token,String clientName,RESTHandler rest,String existingConfigDetails) throws SDKRegistrationException {
        try {
            JSONObject existingConfig = new JSONObject();
            existingConfig.put("CLIENT", existingConfigDetails);

            Map<String,String> bodyParams = new HashMap<>();
            bodyParams.put("EXISTING_CONFIG",existingConfig.toString());
            bodyParams.put("CLIENT_DETAILS",getRegistrationDetails(token,clientName).toString());

            PMPResponse response = rest.sendRequest("restapi/json/v1/sdk/updateConfiguration",HttpRequestMethod.POST,bodyParams,null,null);
            if(response.isSuccess() && response.getData().has("data") && response.getData().getJSONObject("data").has("updateConfiguration")){
                boolean updateConfiguration = response.getData().getJSONObject("data").getBoolean("updateConfiguration");
                if(!updateConfiguration)
                    return "";
                else
                    return response.getData().getJSONObject("data").getString("content");
            }
            else
                throw new SDKRegistrationException(response.getMessage());

        }catch (Exception e){
            logger.log(Level.SEVERE,"Error occurred while trying to register",e);
            throw new SDKRegistrationException(e.getMessage());
        }
    }

    /**
     * The token goes under POLICY; CLIENTNAME is added only when a name is given, so a call
     * without a name sends four fields.
     */
    private JSONObject getRegistrationDetails(String token,String clientName) {
        JSONObject registrationDetails = new JSONObject();
        registrationDetails.put("PATH", context.getExecutionPath());
        registrationDetails.put("MACHINE", context.getMachineName());
        registrationDetails.put("TYPE", context.getType());
        registrationDetails.put("POLICY", token);
        if (clientName != null) {
            registrationDetails.put("CLIENTNAME", clientName);
        }
        return registrationDetails;
    }

    /**
     * Registration counts as successful only when the response is a success and carries
     * data.content; otherwise the server's message becomes an SDKRegistrationException. Exceptions
     * from sendRequest propagate to register.
     */
    private String getNewConfigurationData(String token,String clientName,RESTHandler rest) throws SDKConnectionException, SDKOperationFailedException, SDKRegistrationException {

        Map<String,String> bodyParams = new HashMap<>();
        //collect details required for configuration
        JSONObject registrationDetails = getRegistrationDetails(token,clientName);
        bodyParams.put("CLIENT_DETAILS",registrationDetails.toString());

        //send request to pmp server
        PMPResponse response = rest.sendRequest("restapi/json/v1/sdk/register",HttpRequestMethod.POST,bodyParams,null,null);

        //if the response data contains these fields, the registration is success
        if(response.isSuccess() && response.getData().has("data") && response.getData().getJSONObject("data").has("content"))
            return response.getData().getJSONObject("data").getString("content");
        else
            throw  new SDKRegistrationException(response.getMessage());
    }

    @Override
    public void register(String registrationToken,String clientName) throws SDKRegistrationException, SDKConnectionException {

        // A RESTHandler is built on each call from the configured host and port.
        Map<String,String> connectionParams = new HashMap<>();
        connectionParams.put("HOSTNAME",serviceConfiguration.getHost());
        connectionParams.put("PORT",String.valueOf(serviceConfiguration.getPort()));

        RESTHandler rest = new RESTHandler(connectionParams);

        try {

            if(isRegistered()){
                String existingConfigData = configHandler.getConfigurationContent();
                String newConfigData = getUpdatedConfigurationData(registrationToken,clientName,rest,existingConfigData);
                // A null or blank result leaves the saved configuration as it was.
                if(newConfigData != null && !"".equals(newConfigData.trim())) {
                    configHandler.createNewConfiguration(newConfigData);
                }
                return;
            }
            else{
                String configData = getNewConfigurationData(registrationToken,clientName,rest);
                // Saving happens only after the server returns content, so a failed registration
                // stores nothing new and isRegistered keeps its previous answer.
                configHandler.createNewConfiguration(configData);
            }
        }catch(SDKOperationFailedException e){
            // Failures reading or writing the configuration are reported as registration failures,
            // prefixed with the handler's message.
            throw new SDKRegistrationException("Unable to register sdk client "+e.getMessage());
        }catch(SDKConnectionException e){
            throw new SDKConnectionException(e.getMessage());
        }
    }

    @Override
    public void removeConfiguration() throws SDKRegistrationException {
        try {
            // When no configuration exists nothing is removed and no error is raised; handler
            // failures become SDKRegistrationException.
            if (isRegistered()) {
                configHandler.removeConfiguration();
            }
        }catch(Exception e){
            logger.log(Level.SEVERE,"unable to remove client configurations",e);
            throw new SDKRegistrationException("unable to remove client configurations");
        }
    }

    @Override
    public boolean isRegistered(){
        // Registration is inferred only from the handler's availability check, with no server
        // call.
        return configHandler.isConfigurationAvailable();
    }
}
