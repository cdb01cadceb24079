package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * <p>The class is used to log events within the sdk</p>
 * Logs are written as plain text using {@link java.util.logging.SimpleFormatter}
 * <p>To change the default log file location use {@link PAMSDKLogger#setLogLocation(String)} before {@link PAMSDKLogger#enableLogger()}</p>
 * <p>During error and exception, the logger will log the error details in the log file</p>
 */
@SuppressWarnings("unused")
public final class PAMSDKLogger {

    private static FileHandler fileTxt;
    private static SimpleFormatter formatterTxt;
    private static FileHandler fileHandler;
    private static Formatter formatterHTML;
    private static Logger logger;
    private static String logLocation = System.getProperty("user.dir") + File.separator + "sdk_logs";
    private static final String logFileName = "PAMSDKLog.txt";
    static boolean isEnabled = false;

    /**
     * Appends to PAMSDKLog.txt in logLocation. Parent handlers are turned off so records go only
     * to the file. Level OFF writes nothing until enableLogger; the same Logger object is returned
     * each time, since the static field keeps it.
     */
    private static void createDefaultLogger() throws IOException {
        logger = Logger.getLogger(PAMSDKLogger.class.getName());
        //The log file is stored in logLocation directory, by default the directory is created at the execution location
        fileHandler = new FileHandler(logLocation + File.separator + logFileName, true);
        logger.addHandler(fileHandler);
        logger.setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        fileHandler.setFormatter(formatter);
        if(!isEnabled)
            logger.setLevel(Level.OFF);
    }

    /**
     * By default the logger is not enabled, the logger should be manually enabled
     * @throws SDKOperationFailedException throws exception if there is any IO error at the time of enabling
     */
    public static void enableLogger() throws SDKOperationFailedException {
        // Repeated calls do nothing once the logger is enabled.
        if(!isEnabled) {
            initialize();
            logger.setLevel(Level.CONFIG);
            isEnabled = true;
        }
    }

    /**
     * To specify the directory path to save the logs
     * If logs directory already exists, then log will be written to the file specified
     * @param filePath path to save file
     * @throws SDKInvalidArgumentException If the path is empty or not valid
     * @throws SDKOperationFailedException If the logger cannot be set at specified location
     */
    @SuppressWarnings("WeakerAccess")
    public static void setLogLocation(String filePath) throws SDKInvalidArgumentException, SDKOperationFailedException {
        // Only one trailing slash or backslash is removed; logs go into an sdk_logs subdirectory
        // of the given directory, which must already exist.
        if(filePath.endsWith("/")||filePath.endsWith("\\"))
            filePath = filePath.substring(0,filePath.length()-1);
        File f = new File(filePath);
        if(f.exists() && f.isDirectory()) {
            logLocation = filePath + File.separator + "sdk_logs";
            // An existing logger keeps its Logger object, which SDK classes set as their parent;
            // only its file moves to the new location.
            if(fileHandler != null) {
                logger.removeHandler(fileHandler);
                fileHandler.close();
                fileHandler = null;
                initialize();
            }
        }
        else
            throw new SDKInvalidArgumentException("Provide a valid file path");
    }

    /**
     * To disable the logger
     */
    public static void disableLogger(){
        if(isEnabled) {
            isEnabled = false;
            // Only the level changes; the file handler stays attached.
            Logger.getLogger(PAMSDKLogger.class.getName()).setLevel(Level.OFF);
        }
    }

    /**
     * mkdir creates only the last level, so the parent must exist; setLogLocation checks this for
     * custom locations.
     */
    private static boolean createLogDirectory(){
        File file = new File(logLocation);
        if(file.exists()&& file.isDirectory())
            return true;
        else
            return file.mkdir();
    }

    /**
     * Runs its body only while the logger has no log file. ClientRegistrationManager and
     * PAMService also call it; the logger stays at level OFF until enableLogger is called.
     */
    static void initialize() throws SDKOperationFailedException {
        if(fileHandler == null) {
            try {
                if(!createLogDirectory()){
                    throw new SDKOperationFailedException("Unable to create logger directory");
                }
                else {
                    createDefaultLogger();
                }
            } catch (IOException e) {
                throw new SDKOperationFailedException("Unable to initialize logger"+e.getMessage());
            }
        }
    }

    /**
     * To return the current logger instance
     * If logger is not initialized null will be returned
     * @return Logger instance {@link java.util.logging.Logger}
     */
    public static Logger getLogger(){
        return logger;
    }

    /**
     * Before calling this method to log, {@link #isEnabled} should be true
     * @param message to log
     */
    public static void logInfo(String message){
        // Needs initialize to have run, since the logger is null before that.
        logger.log(Level.INFO,message);
    }

}
