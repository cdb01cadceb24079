/*
 * Runs a password-access workflow between an administrator session and a user session, erin,
 * created once and shared by both tests. Setup creates two resources with a root account each and
 * shares both with erin at VIEW permission. Each test works on its own resource, so a request left
 * open in one does not affect the other.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.model.PasswordRequestDetails;
import com.calvodex.pam360.sdk.model.RequestedEntity;
import com.calvodex.pam360.sdk.resources.AccessControl;
import com.calvodex.pam360.sdk.services.PAMService;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 8: access control, a user asking for a password and an administrator deciding.
 */
class AccessControlTest extends StandInTest {

    /**
     * Erin's session, opened in setup and used by both tests for the requesting side.
     */
    static PAMService erin;

    /**
     * Uses two resources so the approve path and the reject path never race over one pending
     * request.
     */
    @BeforeAll
    static void shareAnAccount() throws Exception {
        admin.getResourceInstance().createResource(resourceModel("core-01", "root", "Secret123"));
        admin.getResourceInstance().createResource(resourceModel("core-02", "root", "Secret123"));
        erin = userSession("erin", null);
        admin.getAccountInstance().shareAccountToUser("core-01", "root", "erin", sdkEnumConstants.AccessPermission.VIEW);
        admin.getAccountInstance().shareAccountToUser("core-02", "root", "erin", sdkEnumConstants.AccessPermission.VIEW);
    }

    /**
     * Traces one request through its lifecycle. Erin's request returns "Waiting for approval". The
     * admin's list shows erin with the same account id that getAccountId resolves. A checkout
     * before approval fails with a message starting "4004-". After approval the checkout returns
     * "Checked Out", and after check-in erin's listing is empty. The argument order differs by
     * call: requestPasswordApproval takes resource then account, while checkOut and
     * approvePasswordRequests take account then resource.
     */
    @Test
    void requestApproveCheckOutAndCheckIn() throws Exception {
        AccessControl asErin = erin.getAccessControlInstance();
        AccessControl asAdmin = admin.getAccessControlInstance();
        assertEquals("Waiting for approval", asErin.requestPasswordApproval("core-01", "root", "patching"));

        List<PasswordRequestDetails> pending = asAdmin.getPasswordRequests();
        assertEquals("erin", pending.get(0).getRequesterUsername());
        RequestedEntity request = pending.get(0).getRequestedEntites().get(0);
        assertEquals(asAdmin.getAccountId("core-01", "root"), request.getAccountID());
        assertEquals("patching", request.getReason());

        SDKOperationFailedException early = assertThrows(SDKOperationFailedException.class, () -> asErin.checkOut("root", "core-01", "now"));
        assertTrue(early.getMessage().startsWith("4004-"), early.getMessage());
        assertTrue(asAdmin.approvePasswordRequests("root", "core-01", "erin"));
        assertEquals("Checked Out", asErin.checkOut("root", "core-01", "patching"));
        assertTrue(asErin.checkInasUser("core-01", "root"));
        assertEquals(0, asErin.getPasswordRequests("listing", 0).size());
    }

    /**
     * A rejection clears the request, so approving it afterwards throws. A fresh request is
     * approved and checked out, and once the admin has checked it back in, erin's own check-in
     * throws because nothing is checked out any more.
     */
    @Test
    void rejectAndCheckInAsAdministrator() throws Exception {
        AccessControl asErin = erin.getAccessControlInstance();
        AccessControl asAdmin = admin.getAccessControlInstance();
        asErin.requestPasswordApproval("core-02", "root", "first");
        assertTrue(asAdmin.rejectPasswordRequest("root", "core-02", "erin"));
        assertThrows(SDKOperationFailedException.class, () -> asAdmin.approvePasswordRequests("root", "core-02", "erin"));

        asErin.requestPasswordApproval("core-02", "root", "second");
        asAdmin.approvePasswordRequests("root", "core-02", "erin");
        asErin.checkOut("root", "core-02", "second");
        assertTrue(asAdmin.checkInasAdmin("core-02", "root", "erin"));
        assertThrows(SDKOperationFailedException.class, () -> asErin.checkInasUser("core-02", "root"));
    }
}
