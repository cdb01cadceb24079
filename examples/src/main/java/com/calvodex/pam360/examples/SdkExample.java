package com.calvodex.pam360.examples;

import com.calvodex.pam360.sdk.model.CreateResourceDetails;
import com.calvodex.pam360.sdk.model.ResourceDetails;
import com.calvodex.pam360.sdk.model.ResourceModel;
import com.calvodex.pam360.sdk.resources.Resource;
import com.calvodex.pam360.sdk.services.ClientRegistrationManager;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.ServiceConfiguration;

import java.nio.file.Files;

/**
 * Uses the SDK the way a caller does: registers the client, opens a session, creates a resource
 * with an account, lists the shared resources and reads the account's password back.
 *
 * Usage: {@code SdkExample <host> <port> <registrationToken> <authToken>}
 */
public final class SdkExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: SdkExample <host> <port> <registrationToken> <authToken>");
            System.exit(2);
        }
        ServiceConfiguration configuration = new ServiceConfiguration(args[0], Integer.parseInt(args[1]));
        // A new configuration directory each run, so the client registers afresh with the server.
        configuration.setConfigurationPath(Files.createTempDirectory("sdk-example").toString());
        new ClientRegistrationManager(configuration).register(args[2], "sdk-example");
        PAMService service = new PAMService(configuration, args[3]);

        Resource resources = service.getResourceInstance();
        ResourceModel model = new ResourceModel();
        model.setResourceName("example-" + System.currentTimeMillis());
        model.setResourceType("Linux");
        model.setDnsName("example.local");
        model.setAccountName("administrator");
        model.setPassword("Example123");
        CreateResourceDetails created = resources.createResource(model);
        System.out.println("Created resource " + model.getResourceName() + " (id " + created.getResourceId() + "): "
                + created.getMessage());

        System.out.println("Shared resources:");
        for (ResourceDetails resource : resources.getSharedResources()) {
            System.out.println("  " + resource.getResourceID() + " " + resource.getResourceName() + " ["
                    + resource.getResourceType() + ", " + resource.getDnsName() + ", "
                    + resource.getNumberOfAccounts() + " account(s)]");
        }

        String password = service.getPasswordInstance().getPasswordOfAccount(model.getResourceName(), "administrator",
                "SDK example");
        System.out.println("Password of administrator on " + model.getResourceName() + ": " + password);
    }
}
