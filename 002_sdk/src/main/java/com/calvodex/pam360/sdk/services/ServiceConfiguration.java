package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;

/**
 * This class contains a service configuration
 */

public class ServiceConfiguration {
	private int port;
	private String host;
	private String configurationPath;
	private ClientConfigurationHandler configurationHandler;

	/**
	 * Creates a configuration object of the service with hostname, port
	 * @param hostname
	 * @param port
	 * @throws SDKInvalidArgumentException 
	 */
	public ServiceConfiguration (String hostname, int port) throws SDKInvalidArgumentException {
		// A hostname made only of whitespace counts as empty. Ports 0 through 65535, both ends
		// included, are accepted.
		if(hostname==null||"".equals(hostname.trim()))
			throw new SDKInvalidArgumentException("hostname and  cannot be null or Empty");
		else if(port<0||port>65535)
			throw new SDKInvalidArgumentException("invalid port range");
		this.port = port;
		this.host = hostname;
	}
	
	/**
	 * gets the port value of the service
	 * @return port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * sets the port value of the service
	 * @param port
	 * @throws SDKInvalidArgumentException 
	 */
	public void setPort(int port) throws SDKInvalidArgumentException {
		// Uses the same range as the constructor. When the check fails, the previous port is kept.
		if(port<0||port>65535)
			throw new SDKInvalidArgumentException("invalid port range");
		else
			this.port = port;
	}	
	
	/**
	 * gets the host value of the service
	 * @return host
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * sets the host value of the service
	 * @param host
	 * @throws SDKInvalidArgumentException 
	 */
	public void setHost(String host) throws SDKInvalidArgumentException {
		// When the check fails, the previous host is kept.
		if(host==null||"".equals(host.trim()))
			throw new SDKInvalidArgumentException("hostname cannot be null or Empty");
		else
			this.host = host;
	}

	/**
	 * gets the configurationPath where client configuration files are stored. 
	 * @return configurationPath String
	 */
	public String getConfigurationPath() {
		return configurationPath;
	}

	/**
	 * sets the configurationPath where client configuration files are stored. 
	 * @param configurationPath
	 */
	public void setConfigurationPath(String configurationPath) {
		// Not validated, so null is stored as given.
		this.configurationPath = configurationPath;
	}

	public void setConfigurationHandler(ClientConfigurationHandler configHandler) {
		// Not validated, so null is stored as given.
		this.configurationHandler= configHandler;
	}
	
	public ClientConfigurationHandler getConfigurationHandler() {
		return this.configurationHandler;
	}
	
}
