/*
 * Covers client registration and opening sessions. A caller-supplied in-memory handler replaces
 * file storage so that the test can read exactly what registration stores and remove it again.
 * Registration, update and removal go through the registration manager; a session built on the
 * same configuration works only while a registration is stored there. A session is created without
 * contacting the server, so an unknown auth token or an unregistered client shows up only at the
 * first call that needs them.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.exception.SDKRegistrationException;
import com.calvodex.pam360.sdk.services.ClientConfigurationHandler;
import com.calvodex.pam360.sdk.services.ClientRegistrationManager;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.ServiceConfiguration;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1 and 2: registering the client and opening a session.
 */
class SessionTest extends StandInTest {

    /** A caller's configuration handler that keeps the content in memory. */
    static final class MemoryHandler implements ClientConfigurationHandler {
        /**
         * Holds the stored configuration; null means nothing is stored.
         */
        String content;

        /**
         * Reading when nothing is stored fails instead of returning null.
         */
        public String getConfigurationContent() throws SDKOperationFailedException {
            if (content == null) {
                throw new SDKOperationFailedException("nothing stored");
            }
            return content;
        }

        public boolean isConfigurationAvailable() {
            return content != null;
        }

        /**
         * Replaces any earlier content, so an update overwrites the stored registration.
         */
        public void createNewConfiguration(String content) {
            this.content = content;
        }

        public void removeConfiguration() {
            content = null;
        }
    }

    @Test
    void registersUpdatesAndRemovesTheClient() throws Exception {
        MemoryHandler handler = new MemoryHandler();
        // No configuration path is set; the handler alone decides where the registration lives.
        ServiceConfiguration config = new ServiceConfiguration("localhost", server.getPort());
        config.setConfigurationHandler(handler);
        ClientRegistrationManager manager = new ClientRegistrationManager(config);
        assertFalse(manager.isRegistered());

        manager.register(REGISTRATION_TOKEN, "first-client");
        assertTrue(manager.isRegistered());
        // Kept to show that an update changes what is stored.
        String registered = handler.content;

        manager.update(REGISTRATION_TOKEN, "renamed-client");
        assertNotEquals(registered, handler.content);
        // A session opened after the update still reaches the server; no resources exist in this
        // class's server, so the shared list is empty.
        assertEquals(0, new PAMService(config, ADMIN_TOKEN).getResourceInstance().getSharedResources().size());

        manager.removeConfiguration();
        assertFalse(manager.isRegistered());
        // Removing a registration that is no longer there is an error.
        assertThrows(SDKRegistrationException.class, manager::removeConfiguration);
    }

    @Test
    void registrationIsRefusedForAnUnknownTokenAndABlankOne() throws Exception {
        ServiceConfiguration config = new ServiceConfiguration("localhost", server.getPort());
        MemoryHandler handler = new MemoryHandler();
        config.setConfigurationHandler(handler);
        ClientRegistrationManager manager = new ClientRegistrationManager(config);
        // A token the server does not know is refused as a registration failure.
        assertThrows(SDKRegistrationException.class, () -> manager.register("NOT-A-TOKEN"));
        // A blank token is refused locally as an invalid argument.
        assertThrows(SDKInvalidArgumentException.class, () -> manager.register(" "));
        // Neither failed attempt leaves anything stored.
        assertFalse(manager.isRegistered());
    }

    @Test
    void aSessionHandsOutEntitiesAndActsForItsUser() throws Exception {
        // A session can name an organisation.
        PAMService session = new PAMService(configuration, ADMIN_TOKEN, "Default Organisation");
        // Asking twice for the resource entity gives equal results.
        assertEquals(session.getResourceInstance(), session.getResourceInstance());
        assertTrue(session.getUserInstance().getUserID("admin") > 0);

        // Construction accepts an unknown token; the server rejects it on the first request with a
        // status beginning 401.
        PAMService stranger = new PAMService(configuration, "UNKNOWN-TOKEN");
        SDKOperationFailedException refused = assertThrows(SDKOperationFailedException.class,
                () -> stranger.getResourceInstance().getSharedResources());
        assertTrue(refused.getMessage().startsWith("401"), refused.getMessage());
    }

    @Test
    void aSessionRefusesAnUnregisteredClient() throws Exception {
        ServiceConfiguration config = new ServiceConfiguration("localhost", server.getPort());
        config.setConfigurationHandler(new MemoryHandler());
        // With an empty handler, construction succeeds but getting an entity fails because no
        // registration is stored.
        PAMService session = new PAMService(config, ADMIN_TOKEN);
        assertThrows(SDKRegistrationException.class, session::getResourceInstance);
        // A null configuration is refused at construction.
        assertThrows(SDKInvalidArgumentException.class, () -> new PAMService(null, ADMIN_TOKEN));
    }
}
