/*
 * Contract for registering this client with the server using a user auth token and client name,
 * checking registration state, and removing the stored configuration.
 */
package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;

public interface RegistrationHandler {
	
	public void register(String authToken, String clientName) throws SDKRegistrationException, SDKConnectionException;

	public boolean isRegistered();
	
	public void removeConfiguration() throws SDKRegistrationException;

	
}
