package tribble.net.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 *  Runs the actions of <tt>FTPClientRun</tt> through <tt>FTPSSLClient</tt>
 *  against the implicit-SSL listener of the local FTP server.
 */
class FTPSSLClientTest
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPSSLClientTest.java " +
        "$Revision: 1.1 $ $Date: 2026/12/12 00:00:00 $\n";

    /**  Server home folder. */
    @TempDir
    static Path s_home;

    /**  Local folder of the client's files. */
    @TempDir
    static Path s_local;

    /**  The local FTP server. */
    static FTPTestServer s_server;

    /**  Starts the local FTP server. */
    @BeforeAll
    static void startServer() throws Exception
    {//startServer
        System.setProperty ("javax.net.ssl.trustStore", FTPTestServer.KEYSTORE);
        System.setProperty ("javax.net.ssl.trustStorePassword",
            FTPTestServer.KEYSTORE_PASSWORD);
        s_server = new FTPTestServer (0, 0, s_home.toFile());
    }//startServer

    /**  Stops the local FTP server. */
    @AfterAll
    static void stopServer()
    {//stopServer
        s_server.m_server.stop();
    }//stopServer

    /**  Put, get, list and folder actions over SSL, passive and active. */
    @Test
    void transfersInPassiveAndActiveMode() throws Exception
    {//transfersInPassiveAndActiveMode
        final Path src = s_local.resolve ("ssl.txt");
        Files.write (src, "secure\n".getBytes());
        for (final String mode : new String[] { "-mp", "-mn" }) {
            final Path got = s_local.resolve ("got" + mode + ".txt");
            final String out = FTPClientTest.run (new FTPSSLClient(), "",
                "127.0.0.1", String.valueOf (s_server.m_sslPort),
                FTPTestServer.USER_ID, FTPTestServer.PASSWORD, "-D", mode,
                "-md", "dir" + mode, "-cd", "dir" + mode, "-p", src.toString(),
                "-gf", "ssl.txt", got.toString(), "-gf", "ssl.txt", "-", "-d");
            assertEquals ("secure\n", new String (Files.readAllBytes (
                s_home.resolve ("dir" + mode + "/ssl.txt"))));
            assertEquals ("secure\n", new String (Files.readAllBytes (got)));
            assertTrue (out.contains ("$ connect: 127.0.0.1:" + s_server.m_sslPort), out);
            assertTrue (out.contains ("$ localHost: /127.0.0.1:"), out);
            assertEquals (mode.equals ("-mp"), out.contains ("$ remoteHost: "), out);
            assertTrue (out.contains ("\nsecure\n$ response: 226"), out);
            assertTrue (out.matches ("(?s).*\n-\\S+ .* ssl.txt\n.*"), out);
            assertTrue (out.contains ("] Disconnecting: 127.0.0.1\n$ command: QUIT"), out);
        }
    }//transfersInPassiveAndActiveMode
}
