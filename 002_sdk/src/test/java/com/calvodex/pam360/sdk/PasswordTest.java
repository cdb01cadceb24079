/*
 * Checks password generation, validation against policies, and retrieval and change of an
 * account's password. Validation either returns true or throws an operation failure carrying the
 * server's status code, so a weak password is detected through the exception, not through a false
 * result. The second test creates a resource and then alternates changes and reads through the
 * shorter and longer overloads of each method.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.resources.Password;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

/**
 * Job 6: passwords.
 */
class PasswordTest extends StandInTest {

    @Test
    void generatesAndValidatesByPolicy() throws Exception {
        Password passwords = admin.getPasswordInstance();
        // Generates a password by policy name; a name the server does not know fails with an
        // operation error.
        String strong = passwords.generate("Strong");
        assertTrue(passwords.validatePassword(strong, sdkEnumConstants.PasswordPolicy.Strong));
        JSONArray policies = passwords.getPasswordPolicies().getJSONArray("POLICIES");
        assertEquals(3, policies.length());
        // The server lists three policies, and the first of them accepts a four-letter lowercase
        // password.
        assertTrue(passwords.validatePassword("abcd", policies.getJSONObject(0).getLong("POLICYID")));

        SDKOperationFailedException weak = assertThrows(SDKOperationFailedException.class,
                () -> passwords.validatePassword("abcd", sdkEnumConstants.PasswordPolicy.Medium));
        // The same password is rejected under the medium policy with status code 4000.
        assertTrue(weak.getMessage().startsWith("4000-"), weak.getMessage());
        assertThrows(SDKOperationFailedException.class, () -> passwords.generate("Unknown"));
    }

    @Test
    void retrievesAndChangesAnAccountsPassword() throws Exception {
        admin.getResourceInstance().createResource(resourceModel("srv-01", "administrator", "Secret123"));
        Password passwords = admin.getPasswordInstance();
        // The two-argument form retrieves without a reason.
        assertEquals("Secret123", passwords.getPasswordOfAccount("srv-01", "administrator"));

        // A local reset stores the new value; the final argument may be null.
        assertTrue(passwords.changePasswordOfAccount("srv-01", "administrator", "Changed456",
                sdkEnumConstants.ResetType.LOCAL, "rotation", null));
        assertEquals("Changed456", passwords.getPasswordOfAccount("srv-01", "administrator", "check", 42L));
        // A password with non-ASCII characters must come back unchanged after a remote reset.
        assertTrue(passwords.changePasswordOfAccount("srv-01", "administrator", "Пароль-789", sdkEnumConstants.ResetType.REMOTE));
        assertEquals("Пароль-789", passwords.getPasswordOfAccount("srv-01", "administrator", "check"));
    }
}
