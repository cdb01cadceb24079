/*
 * Keeps the registration content as the property "client" in a client.conf file inside an
 * sdk_config directory, by default under the JVM working directory. createNewConfiguration writes
 * or overwrites that file, getConfigurationContent reads it back, isConfigurationAvailable reports
 * whether it exists, and removeConfiguration deletes it. DefaultRegistrationHandler treats the
 * file's presence as registration. Each method builds the file path from the current directory
 * field, so setConfigurationPath must run before the others for a custom location to take effect.
 */
package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class saves and retrieve configuration date in a configuration file
 * The configuration file is saved inside a directory named "sdk_config" in the execution directory.
 *
 * To change the configuration location use {@link DefaultClientConfigHandler#setConfigurationPath(String)}
 */
public class DefaultClientConfigHandler implements ClientConfigurationHandler {

    //contains the parent path for the configuration file
    private String configurationDirectoryPath;

    private static Logger logger = Logger.getLogger(DefaultClientConfigHandler.class.getName());


    DefaultClientConfigHandler(){
        configurationDirectoryPath = System.getProperty("user.dir") + File.separator + "sdk_config";
        // Logger.setParent rejects null, so PAMSDKLogger.initialize must already have run, as
        // ClientRegistrationManager does before this handler is created.
        logger.setParent(PAMSDKLogger.getLogger());
    }

    /**
     * To set the configuration file path
     * @param configurationFilePath Path to save the configuration files
     * @throws SDKInvalidArgumentException Thrown if the provided path does not exist or invalid
     * @throws SDKOperationFailedException If directory creation failed due to access denial, or incorrect path
     */
    void setConfigurationPath(String configurationFilePath) throws SDKInvalidArgumentException, SDKOperationFailedException {
        // Example on Unix: "/opt/app/" becomes "/opt/app", must exist as a directory, and the
        // configuration then lives in "/opt/app/sdk_config". Both slash kinds are first turned
        // into the platform separator, and only one trailing separator is dropped.
        if(configurationFilePath != null && !configurationFilePath.trim().isEmpty()) {
            configurationFilePath = configurationFilePath.replace("/",File.separator);
            configurationFilePath = configurationFilePath.replace("\\",File.separator);
            if(configurationFilePath.endsWith(File.separator)){
                configurationFilePath = configurationFilePath.substring(0,configurationFilePath.length()-1);
            }
            File f = new File(configurationFilePath);
            if(f.exists() && f.isDirectory()){
                configurationFilePath = configurationFilePath+File.separator+"sdk_config";
                if(createConfigurationDirectory(configurationFilePath)){
                    // The field changes only after the directory exists, so a failure keeps the
                    // previous location.
                    configurationDirectoryPath = configurationFilePath;
                }
                else{
                    logger.log(Level.SEVERE,"Error while creating configuration directory, ensure sdk has sufficient privilege");
                    throw new SDKOperationFailedException("Exception occured while creating configuration directory");
                }
            }
            else{
                logger.log(Level.SEVERE,"Error while creating configuration directory: Configuration path is invalid");
                throw new SDKInvalidArgumentException("Configuration path is invalid");
            }
        }
        else{
            throw new SDKInvalidArgumentException("configuration path cannot be null or empty");
        }
    }

    private String parseConfigFileContent() throws Exception {

        String fileContent;
        String value;
        try(BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(configurationDirectoryPath+File.separator+"client.conf")))){
            fileContent = fileReader.readLine();

            //decode the content using big integer
            BigInteger bigInt = new BigInteger(fileContent);
            value = new String(bigInt.toByteArray());
        }
        catch (Exception e){
            logger.log(Level.SEVERE,"PAMSDK::ERROR",e);
            throw new Exception("Configurations tampered, unable to read configuration");
        }
        return value;
    }

    @Override
    public String getConfigurationContent() throws SDKOperationFailedException {
        String clientDetails=null;

        /*client details are saved in a properties file */
        try(BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(configurationDirectoryPath+File.separator+"client.conf"), StandardCharsets.UTF_8))){

            // Loading with UTF-8 matches the writer used in createNewConfiguration.
            Properties configuration = new Properties();
            configuration.load(fileReader);

            // String.valueOf turns a missing property into the text "null", which the check below
            // rejects along with blank values.
            clientDetails = String.valueOf(configuration.getProperty("client"));

            if(clientDetails == null || clientDetails.trim().isEmpty() || "null".equals(clientDetails))
                throw new Exception("Configuration fields tampered, unable to read configuration");

            return clientDetails;
        }
        catch (Exception e){
            // A missing file, a read error or a bad property all end here as one
            // SDKOperationFailedException telling the caller to re-register.
            logger.log(Level.SEVERE,"PAMSDK::ERROR ",e);
            throw new SDKOperationFailedException("error loading client configurations, register client after removing current config file");
        }

    }

    @Override
    public void removeConfiguration() throws SDKOperationFailedException {
        try {
            File confFile = new File(configurationDirectoryPath+ File.separator+"client.conf");
            // deleteIfExists makes a missing file a no-op; the sdk_config directory itself is left
            // in place.
            Files.deleteIfExists(confFile.toPath());
        } catch (IOException e) {
            String message = "Error removing configurations";
            logger.log(Level.SEVERE,message,e);
            throw new SDKOperationFailedException(message);
        }
    }


    @Override
    public void createNewConfiguration(String clientDetails) throws SDKOperationFailedException {

        /*File created in the configuration directory :*/
        createConfigurationDirectory(configurationDirectoryPath);
        // If the directory could not be created, opening the stream below fails and surfaces as
        // SDKOperationFailedException.
        File confFile = new File(configurationDirectoryPath, "client.conf");

        // FileOutputStream truncates an existing file, so an update replaces the old content
        // entirely.
        try (Writer fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(confFile), StandardCharsets.UTF_8))) {

            Properties props = new Properties();
            props.put("client", clientDetails);
            props.store(fileWriter,null);

        } catch (IOException e) {
            String message = "Error creating configuration";
            logger.log(Level.SEVERE , message, e);
            throw new SDKOperationFailedException(message);
        }
    }

    /**
     * Returns true for an existing directory; mkdirs also creates missing parents and returns
     * false when the path is an existing file or cannot be made.
     */
    private boolean createConfigurationDirectory(String path){
        File f = new File(path);
        if(f.exists() && f.isDirectory())
            return true;
        else
            return f.mkdirs();
    }


    @Override
    public boolean isConfigurationAvailable() {
        File f = new File(configurationDirectoryPath+File.separator+"client.conf");

        // Only presence as a non-directory is checked; an empty or damaged file still counts, and
        // getConfigurationContent then fails on it.
        return f.exists() && !f.isDirectory();
    }
}
