/*
 * Collects the client's working directory, host name and an SDK type label once, at construction,
 * and keeps them for DefaultRegistrationHandler, which sends them to the server as PATH, MACHINE
 * and TYPE.
 */
package com.calvodex.pam360.sdk.services;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Provides the sdk client environment information
 */
class ClientContext {
    private String executionPath;
    private String machineName;
    private String type;


    ClientContext(){
        resolveContext();
    }


    String getExecutionPath(){
        return executionPath;
    }

    String getMachineName(){
        return machineName;
    }

    String getType(){
        return type;
    }


    /**
     * method to resolve and retrieve the host environment
     */
    private void resolveContext(){
        // user.dir is the JVM's working directory, so runs started from different folders report
        // different paths.
        executionPath = System.getProperty("user.dir");
        machineName = findHostName();
        // With java.version 17.0.2 this gives "SDK - JAVA 17.0.2".
        type = "SDK - JAVA " + System.getProperty("java.version");
    }

    private String findHostName(){
        String name;
        try {
            InetAddress inet = InetAddress.getLocalHost();
            name = inet.getHostName();
        }
        catch (UnknownHostException e){
            name = "unknown";
        }

        // A failed lookup and a host really named unknown both reach this fallback; COMPUTERNAME
        // is tried before HOSTNAME, and an empty value keeps "unknown".
        if("unknown".equals(name)){
            String tempName = "";
            Map<String,String> env = System.getenv();
            if( env.containsKey("COMPUTERNAME") ){
                tempName = env.get("COMPUTERNAME");
            }
            else if( env.containsKey("HOSTNAME") ){
                tempName = env.get("HOSTNAME");
            }

            if(tempName != null && !"".equals(tempName)) {
                name = tempName;
            }
        }
        return name;
    }
}
