/*
 * Runs the authentication contexts against an in-memory LDAP directory loaded from an LDIF stub.
 * Before each test the shipped settings file is copied into the working folder and pointed at the
 * directory's port. The tests cover the file context's passphrase prompt and its encryption of the
 * password entries, the passphrase rules, the LDAP context's user operations and configuration,
 * how LdapUserManager failures map to its exceptions, and the JAAS login module. All tests share
 * one JVM, and the contexts report results through system properties, so those properties are
 * cleared before each test.
 */
package com.alnolix.oegw.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnolix.ldap.LdapCommunicationException;
import com.alnolix.ldap.LdapInitializationException;
import com.alnolix.ldap.LdapNamingException;
import com.alnolix.ldap.LdapUser;
import com.alnolix.ldap.LdapUserException;
import com.alnolix.ldap.manager.LdapUserManager;
import com.alnolix.ldap.manager.LdapUserManagerFactory;
import com.alnolix.util.configuration.SecureProperties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuthContextTest {

    /**
     * Uses the current directory when no basedir system property is set.
     */
    private static final Path BASEDIR = Paths.get(System.getProperty("basedir", "."));
    /**
     * The relative path the contexts read their settings from. The tests create and rewrite this
     * file.
     */
    private static final Path CONFIG = Paths.get(FileAuthContext.CONFIG_FILE);
    /**
     * Static so that one directory serves every test in the class and is stopped once after all of
     * them.
     */
    private static InMemoryDirectoryServer server;

    @BeforeClass
    public static void startDirectory() throws Exception {
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Lets a bind as this DN with this password succeed. The LDIF supplies the user entries.
        config.addAdditionalBindCredentials("cn=Directory Manager", "DirectoryPass1");
        // Port 0 has the system pick a free port, which the tests read back through getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        // true clears the directory before the import, so every run starts from the same entries.
        server.importFromLDIF(true, BASEDIR.resolve("../stubs/ldap/directory.ldif").toFile());
        server.startListening();
        // Set before any LoginContext is created, since the JAAS login tests look their entry up
        // in this file.
        System.setProperty("java.security.auth.login.config", BASEDIR.resolve("config/jaas.conf").toString());
    }

    @AfterClass
    public static void stopDirectory() {
        server.shutDown(true);
    }

    /** A copy of the shipped settings in the working folder, pointing at the directory on port. */
    private static void settings(int port) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // The file is read and written as ISO-8859-1, the encoding Properties uses, and only the
        // server address is changed to the given port.
        Files.write(CONFIG, new String(Files.readAllBytes(BASEDIR.resolve("config/oegw.properties")), "ISO-8859-1")
                .replace("127.0.0.1:10389", "127.0.0.1:" + port).getBytes("ISO-8859-1"));
    }

    @Before
    public void freshSettings() throws Exception {
        // A fresh copy for every test, because tests encrypt or edit the file.
        settings(server.getListenPort());
        // Removes the values an earlier test's contexts set, so they can't satisfy this test's
        // assertions.
        for (String key : new String[] {"encrypted", "oegw.argv0", "oegw.db.password", "javax.net.ssl.keyStorePassword"}) {
            System.clearProperty(key);
        }
    }

    private static String file() throws Exception {
        return new String(Files.readAllBytes(CONFIG), "ISO-8859-1");
    }

    /**
     * Checks the encryption result: the encrypted flag was added, the plain password values are
     * gone, everything before the first password line is unchanged, and the decrypted values are
     * published as system properties.
     */
    private static void assertEncryptedThenDecrypted(String before) throws Exception {
        final String after = file();
        assertTrue(after.contains("\nencrypted=true"));
        assertFalse(after.contains("oegw.db.password=oegw\n"));
        assertFalse(after.contains("keyStorePassword=changeit"));
        assertTrue(after.startsWith(before.substring(0, before.indexOf("oegw.db.password"))));
        assertEquals("oegw", System.getProperty("oegw.db.password"));
        assertEquals("changeit", System.getProperty("javax.net.ssl.keyStorePassword"));
    }

    @Test
    public void fileContextEncryptsOnceThenDecryptsWithTheSamePassphrase() throws Exception {
        final String before = file();
        // Supplies the passphrase through this property, so no prompt is shown.
        System.setProperty("oegw.argv0", "Secret123x");
        FileAuthContext context = new FileAuthContext();
        context.authenticateUser(null, null);
        context.getConfiguration();
        assertEncryptedThenDecrypted(before);
        final String encrypted = file();

        // Only the system property is cleared. The file still carries encrypted=true, and the
        // second run must decrypt it without writing the file again.
        System.clearProperty("encrypted");
        context = new FileAuthContext();
        context.authenticateUser(null, null);
        context.getConfiguration();
        assertEquals("oegw", System.getProperty("oegw.db.password"));
        assertEquals(encrypted, file());

        // A different passphrase still passes authenticateUser, but getConfiguration must fail
        // with IllegalArgumentException.
        System.setProperty("oegw.argv0", "Other123x");
        context = new FileAuthContext();
        context.authenticateUser(null, null);
        try {
            context.getConfiguration();
            fail("decrypted with a wrong passphrase");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void passwordLinesAreReadAsPropertiesReadThem() throws Exception {
        // Switches the separators to a space and a colon and adds an escape. The Java literal
        // "se\\\\cret" writes se\\cret to the file, which Properties reads as se\cret, the value
        // the literal "se\\cret" below denotes.
        Files.write(CONFIG, file().replace("oegw.db.password=oegw", "oegw.db.password oegw")
                .replace("keyStorePassword=changeit", "keyStorePassword : se\\\\cret").getBytes("ISO-8859-1"));
        System.setProperty("oegw.argv0", "Secret123x");
        // The first pass encrypts the lines and the second decrypts them, and both must yield the
        // same values.
        for (int run = 0; run < 2; run++) {
            final FileAuthContext context = new FileAuthContext();
            context.authenticateUser(null, null);
            context.getConfiguration();
            assertEquals("oegw", System.getProperty("oegw.db.password"));
            assertEquals("se\\cret", System.getProperty("javax.net.ssl.keyStorePassword"));
        }
    }

    @Test
    public void fileContextPromptsUntilThePassphraseMeetsTheRules() throws Exception {
        final InputStream in = System.in;
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard input holds two rejected passphrases, then a valid one, then one extra line.
        System.setIn(new ByteArrayInputStream("Short1\nalllower1\nSecret123x\nnext\n".getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            final FileAuthContext context = new FileAuthContext();
            assertEquals("Secret123x",
                    ((FileAuthContext.PasswordOnlyPrincipal) context.authenticateUser(null, null)).getPassword());
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // With limit -1, split keeps trailing empty parts, so the part count minus one equals the
        // number of rejection messages: one for each invalid line.
        assertEquals(2, printed.toString().split("does not meet the following rules", -1).length - 1);
    }

    @Test
    public void passphraseRules() throws Exception {
        // Taken together these cases expect at least eight characters, both upper and lower case
        // letters, no digit requirement, and no space or underscore.
        assertTrue(SecureProperties.isValid("Secret123x"));
        assertTrue(SecureProperties.isValid("AbCdEfGh"));
        assertFalse(SecureProperties.isValid("Sec123x"));
        assertFalse(SecureProperties.isValid("secret123x"));
        assertFalse(SecureProperties.isValid("SECRET123X"));
        assertFalse(SecureProperties.isValid("Secret 123x"));
        assertFalse(SecureProperties.isValid("Secret_123x"));
    }

    private static LdapAuthContext ldap() {
        // A new context for each check, so no check depends on state left by another.
        return new LdapAuthContext();
    }

    @Test
    public void ldapContextAuthenticatesAndManagesUsers() throws Exception {
        assertEquals("alice", ldap().authenticateUser("alice", "Wonderland1").getName());
        // A wrong password, an unknown login and an empty password must each end in
        // LoginException.
        for (String[] wrong : new String[][] {{"alice", "wrong"}, {"nobody", "Wonderland1"}, {"alice", ""}}) {
            try {
                ldap().authenticateUser(wrong[0], wrong[1]);
                fail("authenticated " + wrong[0] + "/" + wrong[1]);
            } catch (LoginException expected) {
            }
        }

        final LdapAuthContext context = ldap();
        assertEquals("Bob Stone", ((LdapUser) context.findUserByLogin("bob")).getCommonName());
        assertNull(context.findUserByLogin("carol"));
        // Adds, authenticates, modifies, reads and deletes an account that is absent at the start,
        // so the directory ends as it began.
        context.addUser(new LdapUser("carol", "Carol King", "King"), "Tapestry71");
        assertEquals("carol", context.authenticateUser("carol", "Tapestry71").getName());
        context.modifyUser(new LdapUser("carol", "Carol Klein", "Klein"));
        final LdapUser carol = (LdapUser) context.findUserByLogin("carol");
        assertEquals("Carol Klein", carol.getCommonName());
        assertEquals("Klein", carol.getSurname());
        context.deleteUser("carol");
        assertNull(context.findUserByLogin("carol"));
    }

    @Test
    public void ldapContextConfigurationUsesTheDirectoryPassphrase() throws Exception {
        final String before = file();
        // The LDAP context must encrypt the settings file in the same way the file context does.
        ldap().getConfiguration();
        assertEncryptedThenDecrypted(before);
        // Decrypting the written value with this passphrase shows which passphrase the LDAP
        // context used.
        SecureProperties.init("IncendoPass1");
        final java.util.Properties written = new java.util.Properties();
        written.load(new ByteArrayInputStream(file().getBytes("ISO-8859-1")));
        assertEquals("oegw", SecureProperties.getInstance().decrypt(written.getProperty("oegw.db.password")));

        // Running again on the encrypted file must decrypt it and publish the value again.
        System.clearProperty("oegw.db.password");
        ldap().getConfiguration();
        assertEquals("oegw", System.getProperty("oegw.db.password"));

        settings(server.getListenPort());
        // With the application attribute switched to ou, the context gets no passphrase from the
        // directory, so it must throw LdapInitializationException and leave the plain file byte
        // for byte as it was.
        final String plain = file().replace("appAttribute=cn", "appAttribute=ou");
        Files.write(CONFIG, plain.getBytes("ISO-8859-1"));
        System.clearProperty("encrypted");
        try {
            ldap().getConfiguration();
            fail("encrypted without the directory passphrase");
        } catch (LdapInitializationException expected) {
        }
        assertEquals(plain, file());
    }

    @Test
    public void ldapFailuresMapToTheirExceptions() throws Exception {
        // Calls the manager directly, to see its own exceptions rather than the LoginException the
        // contexts throw.
        final LdapUserManager manager = LdapUserManagerFactory.getUserLdapManager(FileAuthContext.CONFIG_FILE);
        try {
            manager.authenticateUser("alice", "wrong");
            fail("wrong password accepted");
        } catch (LdapUserException expected) {
        }
        // Points the user search at a base that does not exist, so the search fails with a
        // NamingException that run reports as LdapNamingException.
        Files.write(CONFIG, file().replace("ou=users,dc=example", "ou=staff,dc=example").getBytes("ISO-8859-1"));
        try {
            LdapUserManagerFactory.getUserLdapManager(FileAuthContext.CONFIG_FILE).findUserByLogin("alice");
            fail("searched a base that does not exist");
        } catch (LdapNamingException expected) {
        }
        try {
            LdapUserManagerFactory.getUserLdapManager("config/missing.properties");
            fail("read missing settings");
        } catch (LdapInitializationException expected) {
        }

        final int closedPort;
        // Opens a socket on a free port and closes it, which leaves a port with nothing listening,
        // so connecting fails with CommunicationException.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        settings(closedPort);
        try {
            LdapUserManagerFactory.getUserLdapManager(FileAuthContext.CONFIG_FILE).authenticateUser("alice", "Wonderland1");
            fail("reached a server that is not there");
        } catch (LdapCommunicationException expected) {
        }
        try {
            ldap().authenticateUser("alice", "Wonderland1");
            fail("logged in without a server");
        } catch (LoginException expected) {
            // The LDAP context wraps the manager's LdapCommunicationException as the cause of its
            // LoginException.
            assertTrue(expected.getCause() instanceof LdapCommunicationException);
        }
    }

    @Test
    public void jaasLoginThroughTheIncendoEntry() throws Exception {
        final InputStream in = System.in;
        // Feeds main one login line and one password line on standard input.
        System.setIn(new ByteArrayInputStream("alice\nWonderland1\n".getBytes()));
        try {
            LdapAuthContext.main(new String[0]);
        } finally {
            System.setIn(in);
        }

        // Each case holds a name, a password (null means the callback is left unset) and a
        // fragment the LoginException message must contain.
        final String[][] cases = {{"alice", "wrong", "Authentication failed"}, {null, "x", "No username specified"},
            {"alice", null, "No password specified"}};
        for (String[] c : cases) {
            final LoginContext login = new LoginContext("Incendo", callbacks -> {
                ((NameCallback) callbacks[0]).setName(c[0]);
                if (c[1] != null) {
                    ((PasswordCallback) callbacks[1]).setPassword(c[1].toCharArray());
                }
            });
            try {
                login.login();
                fail("logged in as " + c[0] + "/" + c[1]);
            } catch (LoginException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(c[2]));
            }
        }
        // The login has spaces around it, and the principal checked below must be the trimmed
        // name.
        final LoginContext login = new LoginContext("Incendo", callbacks -> {
            ((NameCallback) callbacks[0]).setName(" bob ");
            ((PasswordCallback) callbacks[1]).setPassword("Builder22".toCharArray());
        });
        login.login();
        assertEquals("bob", login.getSubject().getPrincipals().iterator().next().getName());
        login.logout();
        // Logout must remove the principal that login added.
        assertTrue(login.getSubject().getPrincipals().isEmpty());

        // Drives the module without a LoginContext: after a failed login, commit must return false
        // and add no principal.
        final Subject subject = new Subject();
        final UmsLDAPLoginModule module = new UmsLDAPLoginModule();
        module.initialize(subject, callbacks -> {
            ((NameCallback) callbacks[0]).setName("alice");
            ((PasswordCallback) callbacks[1]).setPassword("wrong".toCharArray());
        }, null, null);
        try {
            module.login();
            fail("logged in with a wrong password");
        } catch (LoginException expected) {
        }
        assertFalse(module.commit());
        assertTrue(subject.getPrincipals().isEmpty());
    }
}
