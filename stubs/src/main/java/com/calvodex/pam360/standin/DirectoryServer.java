package com.calvodex.pam360.standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.io.InputStream;
import java.net.InetAddress;

/**
 * Stand-in for the directory server that LDAP resources point at: UnboundID's in-memory
 * directory on 127.0.0.1, loaded from directory.ldif (base dc=example,dc=com, an administrator,
 * users with uid, and groupOfNames, groupOfUniqueNames and posixGroup groups). Schema checks are
 * off, since the in-memory default schema lacks posixGroup and memberUid.
 *
 * Start: {@code DirectoryServer [port]} (0 or none picks a free port)
 */
public final class DirectoryServer {

    public static final String BASE_DN = "dc=example,dc=com";
    public static final String ADMIN_DN = "uid=admin,ou=people," + BASE_DN;
    public static final String ADMIN_PASSWORD = "Admin#2024";

    private final InMemoryDirectoryServer server;

    private DirectoryServer(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
        server = new InMemoryDirectoryServer(config);
        try (InputStream ldif = DirectoryServer.class.getResourceAsStream("/directory.ldif")) {
            server.importFromLDIF(true, new LDIFReader(ldif));
        }
    }

    public static DirectoryServer start(int port) throws Exception {
        DirectoryServer directory = new DirectoryServer(port);
        directory.server.startListening();
        return directory;
    }

    public int getPort() {
        return server.getListenPort();
    }

    public void stop() {
        server.shutDown(true);
    }

    public static void main(String[] args) throws Exception {
        DirectoryServer directory = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Directory stand-in listening on ldap://127.0.0.1:" + directory.getPort() + "/ (" + BASE_DN
                + ", bind as " + ADMIN_DN + ")");
    }
}
