/*
 * Base class for the SDK tests. Before the tests of each subclass run, it starts a local REST API
 * server on a free port, registers a client into a temporary configuration directory and opens the
 * administrator's session. All of these are static fields shared by the subclass's tests, so data
 * created in one test is still there in later tests of the same class. The remaining static
 * helpers build user and resource models with fixed values that tests then adjust.
 */
package com.calvodex.pam360.sdk;

import com.calvodex.pam360.sdk.model.ResourceModel;
import com.calvodex.pam360.sdk.model.UserModel;
import com.calvodex.pam360.sdk.services.ClientRegistrationManager;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.ServiceConfiguration;
import com.calvodex.pam360.standin.RestApiServer;

import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the REST API stand-in on a free port, registers a client and opens the administrator's
 * session, the way a caller of the SDK does.
 */
abstract class StandInTest {

    /**
     * Auth token the server accepts for the administrator.
     */
    static final String ADMIN_TOKEN = "ADMIN-AUTH-TOKEN";
    /**
     * Token the server accepts for registering a client.
     */
    static final String REGISTRATION_TOKEN = "REGISTRATION-TOKEN";

    /**
     * One temporary directory for the whole class, holding the stored client registration.
     */
    @TempDir
    static Path configDir;

    static RestApiServer server;
    static ServiceConfiguration configuration;
    static PAMService admin;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 makes the server pick a free port, which the configuration then reads back.
        server = RestApiServer.start(0, ADMIN_TOKEN, REGISTRATION_TOKEN);
        configuration = new ServiceConfiguration("localhost", server.getPort());
        configuration.setConfigurationPath(configDir.toString());
        // Registration must come before the session's first call, since a session on an
        // unregistered configuration fails when it is asked for an entity.
        new ClientRegistrationManager(configuration).register(REGISTRATION_TOKEN);
        admin = new PAMService(configuration, ADMIN_TOKEN);
    }

    @AfterAll
    static void stopStandIn() {
        server.stop();
    }

    static UserModel userModel(String name) {
        UserModel user = new UserModel();
        user.setUserName(name);
        user.setFirstName(name);
        user.setLastName("Tester");
        user.setEmail(name + "@example.com");
        user.setPassword("Passw0rd");
        user.setEnableApiAccess(true);
        user.setEnableWebAccess(true);
        // An expiry 30 days ahead is later than today and within a year, which the user validation
        // requires.
        user.setApiTokenExpiryDate(LocalDate.now().plusDays(30).toString());
        return user;
    }

    /**
     * Creates a user with REST API access, in the user group when one is named, and opens that
     * user's session.
     */
    static PAMService userSession(String name, String userGroup) throws Exception {
        UserModel user = userModel(name);
        user.setUserGroupName(userGroup);
        // The new user's auth token, returned by creation, opens the session.
        return new PAMService(configuration, admin.getUserInstance().createUser(user).getAuthtoken());
    }

    static ResourceModel resourceModel(String resourceName, String accountName, String password) {
        ResourceModel resource = new ResourceModel();
        resource.setResourceName(resourceName);
        resource.setAccountName(accountName);
        resource.setPassword(password);
        return resource;
    }
}
