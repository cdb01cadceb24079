/*
 * Feeds hand-built server replies to ResponseHandler.buildPMPResponseFromJSON and checks the
 * PMPResponse it builds. The cases are success with details under either key spelling, failure
 * with or without a server status code, a plain-text reply wrapped under DATA, and JSON with no
 * operation, which throws.
 */
package com.calvodex.pam360.sdk.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ResponseHandlerTest {

    /**
     * Builds {operation: {result: {status, message[, statusCode]}[, detailsKey: details]}}; a null
     * statusCode or detailsKey leaves that field out.
     */
    private static JSONObject reply(String status, String message, Integer statusCode, String detailsKey, Object details) {
        JSONObject result = new JSONObject().put("status", status).put("message", message);
        if (statusCode != null) {
            result.put("statusCode", statusCode);
        }
        JSONObject operation = new JSONObject().put("result", result);
        if (detailsKey != null) {
            operation.put(detailsKey, details);
        }
        return new JSONObject().put("operation", operation);
    }

    @Test
    void successInBothLayoutsCarriesTheDetails() throws Exception {
        // The boolean picks the layout: true is paired here with the capitalised Details key and
        // false below with lowercase details. In both cases the details come back nested under
        // data.
        PMPResponse pmp = ResponseHandler.buildPMPResponseFromJSON(
                reply("Success", "done", null, "Details", new JSONObject().put("RESOURCEID", 7)), true);
        assertTrue(pmp.isSuccess());
        // The reply carries no statusCode, yet a success reports 20000.
        assertEquals(20000, pmp.getStatusCode());
        assertEquals("done", pmp.getMessage());
        assertEquals(7, pmp.getData().getJSONObject("data").getInt("RESOURCEID"));

        PMPResponse other = ResponseHandler.buildPMPResponseFromJSON(
                reply("Success", "listed", null, "details", new JSONObject().put("n", 1)), false);
        assertTrue(other.isSuccess());
        assertEquals(1, other.getData().getJSONObject("data").getInt("n"));
    }

    @Test
    void failureTakesTheServersStatusCodeOrTheGeneralOne() throws Exception {
        PMPResponse coded = ResponseHandler.buildPMPResponseFromJSON(reply("Failed", "no such resource", 4004, null, null), true);
        assertFalse(coded.isSuccess());
        assertEquals(4004, coded.getStatusCode());
        assertEquals("no such resource", coded.getMessage());

        // With no statusCode in the reply, the failure falls back to 40000.
        PMPResponse uncoded = ResponseHandler.buildPMPResponseFromJSON(reply("Failed", "refused", null, null, null), true);
        assertFalse(uncoded.isSuccess());
        assertEquals(40000, uncoded.getStatusCode());
    }

    @Test
    void textThatIsNotJsonIsASuccessAndJsonWithoutOperationIsRefused() throws Exception {
        // RESTHandler wraps a reply that does not parse as JSON under DATA.
        PMPResponse text = ResponseHandler.buildPMPResponseFromJSON(new JSONObject().put("DATA", "file body"), true);
        assertTrue(text.isSuccess());
        assertEquals(20000, text.getStatusCode());
        assertEquals("file body", text.getData().getString("data"));

        // An object with neither operation nor DATA yields no response; the exception message is
        // the code 50001 followed by a text.
        SDKOperationFailedException e = assertThrows(SDKOperationFailedException.class,
                () -> ResponseHandler.buildPMPResponseFromJSON(new JSONObject().put("other", 1), true));
        assertEquals("50001 Kindly Check PAM logs", e.getMessage());
    }
}
