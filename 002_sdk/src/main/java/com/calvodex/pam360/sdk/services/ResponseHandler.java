/*
 * Turns a server JSON reply into a PMPResponse: it keeps the raw reply, then extracts a payload,
 * message, status code, success flag and row count. The isPMP flag selects one of two reply
 * layouts. In both, an "operation" wrapper is unwrapped first, "result" supplies status and
 * message, and the payload goes under "data" (or "SSHKeys"/"SSHKey"). A success status yields code
 * 20000; otherwise findStatusCode takes the reply's own code or the failure constant.
 */
package com.calvodex.pam360.sdk.services;

import com.calvodex.pam360.sdk.constants.SDKStatusCodes;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;

import org.json.JSONArray;
import org.json.JSONObject;

class ResponseHandler {

	static PMPResponse buildPMPResponseFromJSON (JSONObject serverResponse, boolean isPMP) throws SDKOperationFailedException {
		
		PMPResponse response = new PMPResponse();
		response.setResponse(serverResponse);
		
		JSONObject result = new JSONObject();
		JSONObject data = new JSONObject();		
		boolean isSuccess = false;
		// -1 means no code has been chosen yet; findStatusCode is only consulted while it is still
		// -1, so a DATA reply keeps its 20000.
		int statusCode = -1;
		String message = "Unable to parse response";
		String status ="";
		long totalRows = 0;
		
		if(isPMP)
		{
			
			if(serverResponse.has("operation"))
			{
				// From here on every lookup reads inside "operation" rather than the outer reply.
				serverResponse = serverResponse.getJSONObject("operation");
			}
			else if(serverResponse.has("DATA"))
			{
				statusCode = 20000;
				isSuccess=true;
				message = "action completed successfully";
				data.put("data", serverResponse.get("DATA"));
			}
			else
			{
				// In this layout, a reply with neither "operation" nor "DATA" is rejected with an
				// exception instead of being returned as a failed response.
				throw new SDKOperationFailedException("50001 Kindly Check PAM logs");
			}
			
			if(serverResponse.has("result"))
				result = serverResponse.getJSONObject("result");
			// Here "Details" is preferred over "details"; the other layout checks the lowercase
			// key first.
			if(serverResponse.has("Details"))
				data.put("data",serverResponse.get("Details"));
			else if(serverResponse.has("details"))
				data.put("data",serverResponse.get("details"));
			if(serverResponse.has("totalRows"))
				totalRows = serverResponse.getLong("totalRows");
			if(result.has("status"))
				status = result.getString("status");
			if(result.has("message"))
				message = result.getString("message");
			

			// Matches without regard to case and also accepts "true". The other branch accepts
			// only an exact "Success". A DATA reply keeps the status it was given above.
			if ("Success".equalsIgnoreCase(status) || "true".equalsIgnoreCase(status))
			{
				statusCode = 20000;
				isSuccess=true;
			} else if (!"".equals(message) && statusCode == -1)
				statusCode = findStatusCode(result);
			
			
		}
		else
		{
			if(serverResponse.has("operation"))
				serverResponse = serverResponse.getJSONObject("operation");
			if(serverResponse.has("result"))
				result = serverResponse.getJSONObject("result");
			if(result.has("status"))
				status = result.getString("status");
			if(result.has("message"))
				message = result.getString("message");
			if(serverResponse.has("details"))
				data.put("data", serverResponse.get("details"));
			else if(serverResponse.has("Details"))
				data.put("data", serverResponse.get("Details"));
			else if (serverResponse.has("SSHKeys")) 
			{
				JSONArray sshKeys = serverResponse.getJSONArray("SSHKeys");
				data.put("SSHKeys", sshKeys);
			} 
			else if (serverResponse.has("SSHKey")) 
			{
				JSONArray sshKeys = serverResponse.getJSONArray("SSHKey");
				data.put("SSHKey", sshKeys);
			} 
			else if (serverResponse.has("Keys")) 
			{
				data.put("data", serverResponse.getString("Keys"));
			}
			else if (serverResponse.has("AllAssociatedUsers"))
				data.put("data", serverResponse.getJSONArray("AllAssociatedUsers"));
			else if (serverResponse.has("SSLCertificates"))
				data.put("data", serverResponse.getJSONArray("SSLCertificates"));
			else if (serverResponse.has("SSLCertificates_Expiry_Date"))
				data.put("data", serverResponse.getJSONArray("SSLCertificates_Expiry_Date"));


			// After "name" and "result" are removed, each remaining value is written to "data" in
			// turn and must be a JSON object; with several keys, the last one iterated wins.
			if(message.contains("Details of certificate") && "Success".equalsIgnoreCase(status))
			{
				serverResponse.remove("name");
				serverResponse.remove("result");
				for (String key : serverResponse.keySet()) {
					data.put("data", serverResponse.getJSONObject(key));
				}
				
			}
			// This runs after status and message were read, so a DATA reply replaces both the
			// message and any payload chosen above.
			if(serverResponse.has("DATA"))
			{
				statusCode = 20000;
				isSuccess=true;
				message = "action completed successfully";
				data.put("data", serverResponse.get("DATA"));
				
			}
			if(serverResponse.has("totalRows"))
				totalRows = serverResponse.getLong("totalRows");
			
			if ("Success".equals(status)) {
				statusCode = 20000;
				isSuccess=true;
			} else if (!"".equals(message) && statusCode == -1) {
				statusCode = findStatusCode(result);
			}
			
			
			
		}

		response.setData(data);
		response.setMessage(message);
		response.setStatusCode(statusCode);
		response.setSuccess(isSuccess);
		response.setRowCount(totalRows);
		
		return response;
			
	}

	/**
	 * For example, a result of {"statusCode": 4000} returns 4000; an empty result, as when the
	 * reply had no "result", returns SDKStatusCodes.FAILURE.
	 */
	private static int findStatusCode(JSONObject result) {
		if(result.has("statusCode"))
		{
			return result.getInt("statusCode");
		}
		
		return SDKStatusCodes.FAILURE;
	}

}
