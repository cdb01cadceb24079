/*
 * Exercises account operations through the inherited admin session. Each test first creates its
 * own resource, app-01, app-02 or app-03, each with a root account whose password is Secret123, so
 * no test depends on data another test leaves behind. The tests cover the full account lifecycle,
 * the separation between server refusals and argument errors, and sharing to a user and to a
 * group, checked from the receivers' own sessions.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.model.AccountDetails;
import com.calvodex.pam360.sdk.model.AccountModel;
import com.calvodex.pam360.sdk.resources.Account;
import com.calvodex.pam360.sdk.services.PAMService;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Job 5: accounts.
 */
class AccountTest extends StandInTest {

    /**
     * The ACCOUNTID returned by createAccount equals the passwordID from getDetails. Editing with
     * a new name renames deploy to deployer, and the notes come back as the description. After
     * deletion, reading the details throws SDKOperationFailedException.
     */
    @Test
    void createsReadsEditsAndDeletesAnAccount() throws Exception {
        admin.getResourceInstance().createResource(resourceModel("app-01", "root", "Secret123"));
        Account accounts = admin.getAccountInstance();
        AccountModel model = new AccountModel("deploy");
        model.setPassword("Deploy2024");
        model.setPasswordPolicy("Medium");
        model.addCustomField("Team", "release");
        JSONObject created = accounts.createAccount("app-01", List.of(model));
        assertEquals("deploy", created.getString("ACCOUNTNAME"));

        AccountDetails details = accounts.getDetails("app-01", "deploy");
        assertEquals(created.getLong("ACCOUNTID"), details.getPasswordID());
        assertEquals("Medium", details.getPasswordPolicy());
        assertEquals("release", details.getCustomFields().get("Team"));

        AccountModel edit = new AccountModel("deployer");
        edit.setNotes("renamed");
        assertTrue(accounts.editAccount("app-01", "deploy", edit));
        assertEquals("renamed", accounts.getDetails("app-01", "deployer").getDescription());

        assertTrue(accounts.deleteAccount("app-01", "deployer"));
        assertThrows(SDKOperationFailedException.class, () -> accounts.getDetails("app-01", "deployer"));
    }

    /**
     * Two kinds of failure use distinct exception types. A password "abc" under the Strong policy
     * raises SDKOperationFailedException, while a null resource name raises
     * SDKInvalidArgumentException.
     */
    @Test
    void aPasswordThatBreaksThePolicyIsRefusedAndANullResourceNameIsAnArgumentError() throws Exception {
        admin.getResourceInstance().createResource(resourceModel("app-02", "root", "Secret123"));
        AccountModel weak = new AccountModel("weak");
        weak.setPassword("abc");
        weak.setPasswordPolicy("Strong");
        Account accounts = admin.getAccountInstance();
        assertThrows(SDKOperationFailedException.class, () -> accounts.createAccount("app-02", List.of(weak)));
        assertThrows(SDKInvalidArgumentException.class, () -> accounts.createAccount(null, List.of(weak)));
    }

    /**
     * Carol gets the account directly and dave through the Operators group; both sessions are
     * opened before sharing. VIEW is accepted for the group, while FULLACCESS to a group is
     * rejected as an invalid argument.
     */
    @Test
    void sharesAnAccountToAUserAndToAUserGroup() throws Exception {
        admin.getResourceInstance().createResource(resourceModel("app-03", "root", "Secret123"));
        PAMService carol = userSession("carol", null);
        PAMService dave = userSession("dave", "Operators");
        Account accounts = admin.getAccountInstance();

        assertTrue(accounts.shareAccountToUser("app-03", "root", "carol", sdkEnumConstants.AccessPermission.VIEW));
        assertTrue(accounts.shareAccountToUserGroup("app-03", "root", "Operators", sdkEnumConstants.AccessPermission.VIEW));
        assertThrows(SDKInvalidArgumentException.class, () -> accounts.shareAccountToUserGroup("app-03", "root", "Operators",
                sdkEnumConstants.AccessPermission.FULLACCESS));
        // Carol reads the password set at resource creation, giving "audit" as the reason. Dave's
        // view of app-03 lists exactly one account, root.
        assertEquals("Secret123", carol.getPasswordInstance().getPasswordOfAccount("app-03", "root", "audit"));
        assertEquals(Collections.singletonList("root"),
                dave.getResourceInstance().getAccounts("app-03").stream().map(a -> a.getAccountName()).toList());
    }
}
