/*
 * Checks the extra JSON options that AppGatewayMenuHandler.getExtraOptions returns for each
 * gateway menu item. The options depend on a stored gateway row, on two Ptrx_Settings values, and
 * on the roles and gatewayId parameter of an admin request. Setup runs once and stores three
 * gateways whose ids sit in static fields that every test reads. One test switches
 * SECONDARY_SERVER to true and restores it in a finally block, so the other tests still see false
 * whatever order they run in.
 */
package com.calvodex.pam360.menuhandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.pam360.Requests;
import com.calvodex.pam360.ServerData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 13: the application gateway menu items' options.
 */
class AppGatewayMenuHandlerTest {

    /**
     * Id of a gateway that is connected, enabled and integrated, in state 1 and status 0, at
     * version 1300.0. That version equals the APPGATEWAY_VERSION setting, so the gateway counts as
     * current.
     */
    private static long running;
    /**
     * Id of a disconnected, disabled, non-integrated gateway in state 3 at version 1200.0, which
     * is below the 1300 setting, so it is shown with the upgrade icon.
     */
    private static long outdated;
    /**
     * Id of a connected, integrated gateway in state 4 and status 1, which shows as pending
     * verification; its version 5.0 exercises the short-version format.
     */
    private static long pending;

    /**
     * Inserts one AG_Gateways row from the given column values and returns the GATEWAYID read back
     * from the inserted row.
     */
    private static long gateway(boolean connected, boolean enabled, boolean integrated, long state, long status, double version) throws Exception {
        return ServerData.insert("AG_Gateways", "CONNECTED", connected, "ENABLED", enabled, "INTEGRATED", integrated,
                "STATE", state, "STATUS", status, "VERSION", version).getLong("GATEWAYID");
    }

    /**
     * Runs once before all tests. APPGATEWAY_VERSION 1300 is the reference that the version
     * options compare against. SECONDARY_SERVER false leaves add and delete enabled unless a test
     * changes it.
     */
    @BeforeAll
    static void gateways() throws Exception {
        ServerData.insert("Ptrx_Settings", "NAME", "APPGATEWAY_VERSION", "VALUE", "1300");
        ServerData.insert("Ptrx_Settings", "NAME", "SECONDARY_SERVER", "VALUE", "false");
        running = gateway(true, true, true, 1, 0, 1300.0);
        outdated = gateway(false, false, false, 3, 0, 1200.0);
        pending = gateway(true, true, true, 4, 1, 5.0);
    }

    /**
     * The gatewayId argument goes into the row map as appGatewayId and may be null. Roles and
     * extra parameters go into the admin request. The 2 passed to TransformerContext comes back as
     * the suffix of the id "appGatewayStatusId_2".
     */
    private static JSONObject options(String menuItem, Long gatewayId, List<String> roles, String... parameters) throws Exception {
        Map<String, Object> row = new HashMap<>();
        row.put("appGatewayId", gatewayId);
        ViewContext viewContext = new ViewContext(Requests.request("admin", roles, parameters), "AppGatewayList");
        return new AppGatewayMenuHandler().getExtraOptions(menuItem, viewContext, new TransformerContext(2, row));
    }

    /**
     * Always grants the ApplicationGateway role and sets the request's gatewayId parameter to the
     * running gateway. Only the row's appGatewayId varies with the argument.
     */
    private static JSONObject options(String menuItem, Long gatewayId) throws Exception {
        return options(menuItem, gatewayId, List.of("ApplicationGateway"), "gatewayId", String.valueOf(running));
    }

    @Test
    void givesEachMenuItemItsOptions() throws Exception {
        JSONObject details = options("AppGatewayDetailsSliderMenuItem", running);
        assertEquals("appGatewayStatusId_2", details.getString("id"));
        assertEquals("gateway-status connected", details.getString("iconClass"));
        assertEquals("showAppGatewayStatus('appGatewayStatusId_2'," + running + ")", details.getString("onMouseOutMethod_setTimeout"));
        JSONObject version = options("AppGatewayVersionMenuItem", running);
        assertEquals("1.3.0.0", version.getString("version"));
        assertFalse(version.has("iconClass"));
        assertEquals("icon-pam360-gateways", options("AppGatewayActionsMenuItem", running).getString("cssClass"));
        JSONObject toggle = options("AppGatewayStatusToggleMenuItem", running);
        assertTrue(toggle.getBoolean("isToggleEnable"));
        assertEquals("Active", toggle.getString("displayValue"));
        assertEquals("dot-green", toggle.getString("statusClass"));
        assertEquals("icon-edit", options("AppGatewayEditActionMenuItem", running).getString("class"));
        assertEquals("prlabel appgateway-dissociate", options("AppGatewayResourcesStatusMenuItem", running).getString("class"));
        assertEquals("java.application_gateway.running", options("AppGatewayStateMenuItem", running).getString("state"));
        // With SECONDARY_SERVER false, add and delete come back without a "disabled" key at all,
        // rather than with false.
        assertFalse(options("AddGatewayMenuItem", running).has("disabled"));
        assertFalse(options("DeleteGatewayMenuItem", running).has("disabled"));
        assertEquals("Wrong Request", options("NoSuchMenuItem", running).getString("message"));
    }

    @Test
    void flagsAnOutdatedGatewayAndFormatsShortVersions() throws Exception {
        JSONObject old = options("AppGatewayVersionMenuItem", outdated);
        assertEquals("appgateway-upgrade", old.getString("iconClass"));
        assertEquals("1.2.0.0", old.getString("version"));
        // The expected value comes from String.format, so it matches the decimal separator of the
        // default locale that the handler also uses for the short form.
        assertEquals(String.format("%.1f", 5.0), options("AppGatewayVersionMenuItem", pending).getString("version"));
    }

    /**
     * Status 1 with state 4 gives the pending icon and the pending_verification status with a
     * yellow dot. A disconnected gateway gives not-connected.
     */
    @Test
    void showsPendingAndDisconnectedGateways() throws Exception {
        assertEquals("gateway-status gateway-pending", options("AppGatewayDetailsSliderMenuItem", pending).getString("iconClass"));
        assertEquals("gateway-status not-connected", options("AppGatewayDetailsSliderMenuItem", outdated).getString("iconClass"));
        JSONObject toggle = options("AppGatewayStatusToggleMenuItem", pending);
        assertEquals("java.application_gateway.pending_verification", toggle.getString("status"));
        assertEquals("dot-yellow", toggle.getString("statusClass"));
    }

    /**
     * Two things each disable the toggle: a gateway that is not integrated, which gives the
     * integrate_to_activate tip and the status "disconnected", and an empty role list. A missing
     * role also appends " disable" to the edit icon class.
     */
    @Test
    void theToggleAndEditAreReadOnlyWithoutTheRoleOrIntegration() throws Exception {
        JSONObject notIntegrated = options("AppGatewayStatusToggleMenuItem", outdated);
        assertFalse(notIntegrated.getBoolean("isToggleEnable"));
        assertEquals("Tip('java.application_gateway.integrate_to_activate',this);", notIntegrated.getString("onMouseOverMethod"));
        assertEquals("disconnected", notIntegrated.getString("status"));

        JSONObject readOnly = options("AppGatewayStatusToggleMenuItem", running, Collections.emptyList());
        assertFalse(readOnly.getBoolean("isToggleEnable"));
        assertEquals("Tip('java.ResourceAction.ReadOnlyPermission',this);", readOnly.getString("onMouseOverMethod"));
        assertEquals("icon-edit disable", options("AppGatewayEditActionMenuItem", running, Collections.emptyList()).getString("class"));
    }

    /**
     * Cases traced. With no row id and the request pointing at the outdated gateway, the class is
     * disable and a tip is shown. With row and request both on the outdated gateway, it is
     * dissociate. With both on the pending gateway, it is disable. With no row id and the request
     * on the running gateway, it is associate.
     */
    @Test
    void resourceAssociationFollowsTheGatewaysState() throws Exception {
        JSONObject disabledUnassociated = options("AppGatewayResourcesStatusMenuItem", null, List.of(), "gatewayId", String.valueOf(outdated));
        assertEquals("prlabel appgateway-disable", disabledUnassociated.getString("class"));
        assertEquals("Tip('java.application_gateway.associate.disable',this);", disabledUnassociated.getString("onMouseOverMethod1"));
        assertEquals("prlabel appgateway-dissociate",
                options("AppGatewayResourcesStatusMenuItem", outdated, List.of(), "gatewayId", String.valueOf(outdated)).getString("class"));
        assertEquals("prlabel appgateway-disable",
                options("AppGatewayResourcesStatusMenuItem", pending, List.of(), "gatewayId", String.valueOf(pending)).getString("class"));
        assertEquals("prlabel appgateway-associate",
                options("AppGatewayResourcesStatusMenuItem", null, List.of(), "gatewayId", String.valueOf(running)).getString("class"));
    }

    /**
     * Sets SECONDARY_SERVER to true through PersistenceHandler, then expects add to be disabled
     * and delete to carry the secondary_server tip. The finally block writes false back even when
     * an assertion fails, because the settings row is shared with the other tests.
     */
    @Test
    void aSecondaryServerMayNotAddOrDeleteGateways() throws Exception {
        DataObject settings = PersistenceHandler.getObjects("Ptrx_Settings", "NAME", "SECONDARY_SERVER");
        Row secondary = settings.getFirstRow("Ptrx_Settings");
        secondary.set("VALUE", "true");
        settings.updateRow(secondary);
        PersistenceHandler.update(settings);
        try {
            assertTrue(options("AddGatewayMenuItem", running).getBoolean("disabled"));
            assertEquals("Tip('java.application_gateway.secondary_server',this);",
                    options("DeleteGatewayMenuItem", running).getString("onMouseOverMethod"));
        } finally {
            secondary.set("VALUE", "false");
            settings.updateRow(secondary);
            PersistenceHandler.update(settings);
        }
    }
}
