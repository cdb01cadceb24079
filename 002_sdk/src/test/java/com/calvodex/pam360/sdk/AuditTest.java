/*
 * Checks the audit query of the SDK against entries made during the test itself. The test creates
 * a resource, retrieves its password with a reason and creates a user, then queries audit entries
 * by type, by duration, by a result limit and by an explicit time window. The helper builds each
 * query model, and the timestamp taken first bounds the window. The last check shows that a query
 * with no audit type is refused as an invalid argument.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.model.AuditDetails;
import com.calvodex.pam360.sdk.model.AuditModel;
import com.calvodex.pam360.sdk.audit.Audit;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 10: audit entries by type, duration and range.
 */
class AuditTest extends StandInTest {

    /**
     * Every query carries a type and a duration; the limit and the time window are added later,
     * and only to the combined query.
     */
    private static AuditModel query(sdkEnumConstants.AuditType type, sdkEnumConstants.Duration duration) {
        AuditModel model = new AuditModel();
        model.setAuditType(type);
        model.setDuration(duration);
        return model;
    }

    @Test
    void listsWhatWasAuditedByTypeDurationAndRange() throws Exception {
        // Taken before any activity so that the window from here to now holds exactly this test's
        // operations, and a window ending one millisecond earlier holds none of them.
        long before = System.currentTimeMillis();
        admin.getResourceInstance().createResource(resourceModel("audit-01", "root", "Secret123"));
        admin.getPasswordInstance().getPasswordOfAccount("audit-01", "root", "quarterly review");
        admin.getUserInstance().createUser(userModel("leo"));
        Audit audit = admin.getAuditInstance();

        // The first resource entry is expected to be the password retrieval, carrying the reason,
        // resource name and account name given to it.
        List<AuditDetails> resources = audit.getAuditDetails(query(sdkEnumConstants.AuditType.RESOURCE, sdkEnumConstants.Duration.TODAY));
        assertEquals("Password Retrieved", resources.get(0).getOperationType());
        assertEquals("quarterly review", resources.get(0).getReason());
        assertEquals("audit-01", resources.get(0).getResourceName());
        assertEquals("root", resources.get(0).getUserAccount());

        List<AuditDetails> users = audit.getAuditDetails(query(sdkEnumConstants.AuditType.USER, sdkEnumConstants.Duration.LAST_7_DAYS));
        assertEquals("leo", users.get(0).getUserName());
        // The user was created today, so a query for yesterday finds nothing.
        assertEquals(0, audit.getAuditDetails(query(sdkEnumConstants.AuditType.USER, sdkEnumConstants.Duration.YESTERDAY)).size());

        AuditModel both = query(sdkEnumConstants.AuditType.USERANDRESOURCE, sdkEnumConstants.Duration.TODAY);
        // A limit of 2 caps the result below the full count.
        both.setLimit(2);
        assertEquals(2, audit.getAuditDetails(both).size());
        // Setting the limit back to 0 must lift the cap, since the windowed query below expects
        // all four entries.
        both.setLimit(0);
        both.setStartTime(before);
        both.setEndTime(System.currentTimeMillis());
        assertEquals(4, audit.getAuditDetails(both).size());
        // An end time just before the first operation leaves the window with no entries.
        both.setEndTime(before - 1);
        assertTrue(audit.getAuditDetails(both).isEmpty());

        assertThrows(SDKInvalidArgumentException.class,
                () -> audit.getAuditDetails(query(null, sdkEnumConstants.Duration.TODAY)));
    }
}
