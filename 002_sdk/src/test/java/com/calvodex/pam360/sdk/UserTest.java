/*
 * Checks user and user group management through the administrator's session. The first test
 * follows one user from creation through an edit, a lock and unlock observed from that user's own
 * session, an MFA reset and deletion by ID. Group tests add and remove members and delete groups
 * through two overloads, one by names and one by IDs, whose failure messages differ in format. The
 * last tests regenerate a caller's own token and check that email and expiry date are validated
 * before any request.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.model.UserDetails;
import com.calvodex.pam360.sdk.model.UserModel;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.user.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Job 9: users and user groups.
 */
class UserTest extends StandInTest {

    @Test
    void createsEditsLocksAndDeletesAUser() throws Exception {
        User users = admin.getUserInstance();
        UserDetails created = users.createUser(userModel("frank"));
        // Creation returns an auth token, which opens the user's own session.
        assertNotNull(created.getAuthtoken());
        long id = users.getUserID("frank");

        UserModel edit = userModel("frank");
        edit.setDepartment("Finance");
        assertTrue(users.editUser("frank", edit).getMessage().contains("frank"));

        PAMService frank = new PAMService(configuration, created.getAuthtoken());
        assertTrue(users.lockUser("frank"));
        // A locked user's requests are refused, and succeed again after unlocking.
        assertThrows(SDKOperationFailedException.class, () -> frank.getResourceInstance().getSharedResources());
        assertTrue(users.unlockUser("frank"));
        assertEquals(0, frank.getResourceInstance().getSharedResources().size());
        assertTrue(users.resetMFA("frank"));

        // Deletion works by ID and by name; a later ID lookup of the deleted user fails.
        assertTrue(users.deleteUser(id));
        assertThrows(SDKOperationFailedException.class, () -> users.getUserID("frank"));
        users.createUser(userModel("grace"));
        assertTrue(users.deleteUser("grace"));
    }

    @Test
    void managesUserGroupMembership() throws Exception {
        User users = admin.getUserInstance();
        UserModel heidi = userModel("heidi");
        // Naming a group when creating a user makes the group exist, so its ID can be looked up
        // next.
        heidi.setUserGroupName("Web Admins");
        users.createUser(heidi);
        users.createUser(userModel("ivan"));
        long groupId = users.getusergroupID("Web Admins");

        assertTrue(users.addUserToGroup("ivan", "Web Admins"));
        JSONObject removed = users.removeFromUserGroup(new ArrayList<>(List.of("heidi", "ivan")), "Web Admins");
        // Both members are reported as removed.
        assertEquals(2, removed.getJSONArray("REMOVED").length());
        // Removing a user who is no longer a member fails.
        assertThrows(SDKOperationFailedException.class, () -> users.removeFromUserGroup(new ArrayList<>(List.of("ivan")), "Web Admins"));

        JSONObject deleted = users.deleteuserGroup(new ArrayList<>(List.of("Web Admins")));
        // Deleting by name reports the IDs of the deleted groups.
        assertEquals(groupId, deleted.getJSONArray("DELETED").getLong(0));
        SDKOperationFailedException unknown = assertThrows(SDKOperationFailedException.class,
                () -> users.deleteUserGroup(new JSONArray().put(groupId)));
        // Deleting the same group again by ID fails, with the status code after a colon at the end
        // of the message.
        assertTrue(unknown.getMessage().endsWith(":4004"), unknown.getMessage());
    }

    @Test
    void regeneratesTheCallersRestToken() throws Exception {
        PAMService judy = userSession("judy", null);
        String token = judy.getUserInstance().regenerateRestToken().getString("AUTHTOKEN");
        // Regenerating the token makes the session's old token stop working, while the returned
        // token works.
        assertThrows(SDKOperationFailedException.class, () -> judy.getUserInstance().getUserID("judy"));
        assertTrue(new PAMService(configuration, token).getUserInstance().getUserID("judy") > 0);
    }

    @Test
    void checksEmailAndExpiryDateBeforeSending() throws Exception {
        User users = admin.getUserInstance();
        UserModel badEmail = userModel("kim");
        badEmail.setEmail("kim-at-example");
        // An email without an at sign is refused locally with this message.
        assertEquals("Enter valid Email to continue",
                assertThrows(SDKInvalidArgumentException.class, () -> users.createUser(badEmail)).getMessage());

        // The date must be zero-padded and have a real month, otherwise the format message is
        // returned.
        assertEquals("Provide a valid date format[yyyy-mm-dd] to continue", User.validateExpiryDate("2027-1-5"));
        assertEquals("Provide a valid date format[yyyy-mm-dd] to continue", User.validateExpiryDate("2027-13-05"));
        // 366 days ahead is more than a year.
        assertEquals("API token Expiry Date Validity should not exceed a year",
                User.validateExpiryDate(LocalDate.now().plusDays(366).toString()));
        // Today is refused; the expiry must be later.
        assertEquals("Select a greater API token Expiry Date to continue", User.validateExpiryDate(LocalDate.now().toString()));
    }
}
