/*
 * Checks the resource operations of the SDK. The first test follows one resource through creation,
 * listing, renaming and deletion, and shows that its ID stays the same across the rename. Sharing
 * is checked from the other side: users created with their own sessions see a resource only after
 * it is shared to them directly or to their user group. The remaining tests check associated
 * groups, resource types, and downloading a file stored in an account's custom field. All calls go
 * through the administrator's session unless a user session is opened.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.model.AccountOfResource;
import com.calvodex.pam360.sdk.model.CreateResourceDetails;
import com.calvodex.pam360.sdk.model.ResourceDetails;
import com.calvodex.pam360.sdk.model.ResourceGroupModel;
import com.calvodex.pam360.sdk.model.ResourceModel;
import com.calvodex.pam360.sdk.resources.Resource;
import com.calvodex.pam360.sdk.services.PAMService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Job 4: resources.
 */
class ResourceTest extends StandInTest {

    @Test
    void createsListsEditsAndDeletesAResource() throws Exception {
        Resource resources = admin.getResourceInstance();
        ResourceModel model = resourceModel("web-01", "root", "Secret123");
        model.setResourceType("Linux");
        model.setDnsName("web01.example.com");
        model.setResourceDescription("front end");
        // The model's text form must not reveal the password it holds.
        assertFalse(model.toString().contains("Secret123"));
        CreateResourceDetails created = resources.createResource(model);
        assertTrue(created.getMessage().contains("web-01"));
        long id = resources.getResourceID("web-01");
        // The creation reply returns the ID as a string, which must match the ID looked up by
        // name.
        assertEquals(id, Long.parseLong(created.getResourceId()));

        // Picks the new resource out of the shared list by ID, so resources made by other tests in
        // this class do not affect the check.
        ResourceDetails shared = resources.getSharedResources().stream()
                .filter(r -> r.getResourceID() == id).findFirst().get();
        assertEquals("web-01", shared.getResourceName());
        assertEquals("web01.example.com", shared.getDnsName());
        // The resource was created with a single account.
        assertEquals(1, shared.getNumberOfAccounts());
        List<AccountOfResource> accounts = resources.getAccounts("web-01");
        assertEquals("root", accounts.get(0).getAccountName());
        assertEquals(id, resources.getResourceAndAccountID("web-01", "root").getResourceID());

        // An edit model with null account and password changes only the name and description; the
        // new name contains spaces.
        ResourceModel edit = resourceModel("web 01 renamed", null, null);
        edit.setResourceDescription("renamed");
        assertTrue(resources.editResource("web-01", edit));
        // The renamed resource keeps its original ID.
        assertEquals(id, resources.getResourceID("web 01 renamed"));

        assertTrue(resources.deleteResource("web 01 renamed"));
        SDKOperationFailedException gone = assertThrows(SDKOperationFailedException.class, () -> resources.getResourceID("web 01 renamed"));
        // A lookup of a deleted resource fails with status code 4004.
        assertTrue(gone.getMessage().startsWith("4004-"), gone.getMessage());
    }

    @Test
    void sharesAResourceToAUserAndToAUserGroup() throws Exception {
        Resource resources = admin.getResourceInstance();
        resources.createResource(resourceModel("db-01", "sa", "Secret123"));
        resources.createResource(resourceModel("db-02", "sa", "Secret123"));
        PAMService alice = userSession("alice", null);
        // The second user is placed in a user group, so sharing to that group is what gives this
        // user access.
        PAMService bob = userSession("bob", "Database Team");
        // A new user sees no resources until one is shared.
        assertEquals(0, alice.getResourceInstance().getSharedResources().size());

        // Sharing directly to a user with view permission makes the resource the first one that
        // user sees.
        assertTrue(resources.sharerResourceToUser("db-01", "alice", sdkEnumConstants.AccessPermission.VIEW));
        // Sharing to a user group with modify permission reaches members of that group.
        assertTrue(resources.shareResourceToUsergroup("db-02", sdkEnumConstants.AccessPermission.MODIFY, "Database Team"));
        assertEquals("db-01", alice.getResourceInstance().getSharedResources().get(0).getResourceName());
        assertEquals("db-02", bob.getResourceInstance().getSharedResources().get(0).getResourceName());
    }

    @Test
    void findsResourceTypesAndTheGroupsAResourceIsIn() throws Exception {
        Resource resources = admin.getResourceInstance();
        ResourceModel model = resourceModel("mail-01", "postmaster", "Secret123");
        model.setResourceType("Linux");
        resources.createResource(model);
        ResourceGroupModel group = new ResourceGroupModel();
        group.setGroupName("Mail servers");
        group.setGroupType(sdkEnumConstants.GroupType.STATIC);
        group.setPasswordpolicy(sdkEnumConstants.PasswordPolicy.Medium);
        admin.getResourceGroupInstance().createResourceGroup(group);
        ArrayList<String> names = new ArrayList<>();
        names.add("mail-01");
        admin.getResourceGroupInstance().associateResources(names, "Mail servers", "admin");

        // The reply lists groups under a key that contains a space.
        JSONArray groups = resources.getassociatedResourceGroups("mail-01").getJSONArray("RESOURCE GROUPS");
        assertEquals("Mail servers", groups.getJSONObject(0).getString("GROUPNAME"));
        // A lowercase type filter returns the type with its stored capitalisation, so matching
        // does not depend on case.
        JSONArray types = resources.getAllResourceTypes(new JSONArray().put("linux")).getJSONArray("RESOURCETYPES");
        assertEquals("Linux", types.getString(0));
    }

    @Test
    void downloadsTheFileACustomFieldHolds() throws Exception {
        Resource resources = admin.getResourceInstance();
        ResourceModel model = resourceModel("vpn-01", "gateway", "Secret123");
        // The custom field holds key text with non-ASCII characters, which the download must
        // return unchanged.
        model.addAccountCustomField("Key File", "-----BEGIN KEY----- vpn-pässwörd -----END KEY-----");
        resources.createResource(model);

        JSONObject file = resources.downloadFile("vpn-01", "gateway", "rotation", true,
                sdkEnumConstants.CustomFieldType.ACCOUNT, "Key File");
        assertEquals("-----BEGIN KEY----- vpn-pässwörd -----END KEY-----", file.getString("DATA"));
        // Asking for the same label as a resource field instead of an account field does not
        // throw; the reply carries a failed status.
        JSONObject missing = resources.downloadFile("vpn-01", "gateway", "rotation", true,
                sdkEnumConstants.CustomFieldType.RESOURCE, "Key File");
        assertEquals("Failed", missing.getJSONObject("operation").getJSONObject("result").getString("status"));
    }
}
