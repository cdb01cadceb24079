/*
 * Checks resource groups through the SDK: creating static and dynamic groups, associating
 * resources, searching, and deleting by name and by ID. A static group gains members only through
 * explicit association, while a dynamic group takes its members from criteria on resource fields.
 * Groups are named together with their owner, here the administrator, when looked up, associated
 * or deleted by name. The second test shows that a dynamic group without criteria is refused
 * locally, and that the server refuses to associate resources with a dynamic group.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.model.DynamicGroupCriteria;
import com.calvodex.pam360.sdk.model.ResourceGroupModel;
import com.calvodex.pam360.sdk.resources.ResourceGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

/**
 * Job 7: resource groups.
 */
class ResourceGroupTest extends StandInTest {

    /**
     * Each group gets the strong policy and a description ending in " group", which the
     * description search below relies on to match both groups.
     */
    private static ResourceGroupModel group(String name, sdkEnumConstants.GroupType type) {
        ResourceGroupModel model = new ResourceGroupModel();
        model.setGroupName(name);
        model.setGroupType(type);
        model.setPasswordpolicy(sdkEnumConstants.PasswordPolicy.Strong);
        model.setDescription(name + " group");
        return model;
    }

    @Test
    void createsAssociatesFetchesAndDeletesGroups() throws Exception {
        admin.getResourceInstance().createResource(resourceModel("db-prod", "sa", "Secret123"));
        admin.getResourceInstance().createResource(resourceModel("web-prod", "root", "Secret123"));
        ResourceGroup groups = admin.getResourceGroupInstance();
        assertTrue(groups.createResourceGroup(group("Web Servers", sdkEnumConstants.GroupType.STATIC)));
        DynamicGroupCriteria criteria = new DynamicGroupCriteria();
        // Matches resources whose name starts with the prefix, so the dynamic group picks up the
        // database resource without any association.
        criteria.add(sdkEnumConstants.DefaultFields.RESOURCENAME.toString(), sdkEnumConstants.Operator.STARTS_WITH, null, "db-");
        ResourceGroupModel dynamic = group("Databases", sdkEnumConstants.GroupType.DYNAMIC);
        dynamic.setDynamicGroupCriteria(criteria);
        assertTrue(groups.createResourceGroup(dynamic));

        long webId = groups.getResourceGroupID("Web Servers", "admin");
        assertTrue(groups.associateResources(new ArrayList<>(List.of("web-prod", "db-prod")), "Web Servers", "admin"));
        // Associating two resources and then removing one leaves the static group with a single
        // member.
        assertTrue(groups.disassociateResources(new ArrayList<>(List.of("db-prod")), "Web Servers", "admin"));

        // Searching descriptions for "group" matches both groups; at most 10 rows are returned,
        // starting at row 0.
        JSONArray all = groups.fetchAllResourceGroups(10, 0, sdkEnumConstants.SearchType.ALL,
                sdkEnumConstants.SearchColumn.RESOURCEGROUP_DESC, "group");
        assertEquals(2, all.length());
        // The static group is expected first in the result.
        assertEquals(webId, all.getJSONObject(0).getLong("GROUPID"));
        assertEquals(1, all.getJSONObject(0).getInt("RESOURCECOUNT"));
        // The dynamic group holds the one resource whose name matches its criteria.
        assertEquals(1, all.getJSONObject(1).getInt("RESOURCECOUNT"));
        // Restricting the search to dynamic groups and searching all columns for "data" matches
        // only the database group.
        assertEquals(1, groups.fetchAllResourceGroups(10, 0, sdkEnumConstants.SearchType.DYNAMIC,
                sdkEnumConstants.SearchColumn.ALL, "data").length());

        assertTrue(groups.deleteResourceGroup("Databases", "admin"));
        // Deletion works both by name and owner and by ID, and the lookup afterwards fails because
        // the group is gone.
        assertTrue(groups.deleteResourceGroup(webId));
        assertThrows(SDKOperationFailedException.class, () -> groups.getResourceGroupID("Web Servers", "admin"));
    }

    @Test
    void aDynamicGroupNeedsCriteriaAndOnlyAStaticGroupTakesResources() throws Exception {
        ResourceGroup groups = admin.getResourceGroupInstance();
        // A dynamic group with no criteria is refused before any request is sent.
        assertThrows(SDKInvalidArgumentException.class,
                () -> groups.createResourceGroup(group("Empty", sdkEnumConstants.GroupType.DYNAMIC)));
        DynamicGroupCriteria criteria = new DynamicGroupCriteria();
        // A criterion can name a field as a plain string instead of a default field constant.
        criteria.add("LOCATION", sdkEnumConstants.Operator.EQUAL, null, "Lab");
        ResourceGroupModel dynamic = group("Lab", sdkEnumConstants.GroupType.DYNAMIC);
        dynamic.setDynamicGroupCriteria(criteria);
        groups.createResourceGroup(dynamic);
        admin.getResourceInstance().createResource(resourceModel("lab-01", "root", "Secret123"));
        SDKOperationFailedException refused = assertThrows(SDKOperationFailedException.class,
                () -> groups.associateResources(new ArrayList<>(List.of("lab-01")), "Lab", "admin"));
        // The server refuses to associate a resource with a dynamic group, with status code 4003.
        assertTrue(refused.getMessage().startsWith("4003-"), refused.getMessage());
    }
}
