package tribble.net.ftp;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 *  <tt>FTPTestServer</tt> is the local FTP system of the tests and of the
 *  README: Apache FtpServer on 127.0.0.1 with a plain listener and an
 *  implicit-SSL listener, whose data connections are SSL too. Both users,
 *  the named user (with write permission) and <tt>anonymous</tt>, share
 *  one home folder.
 *
 *  @version $Revision: 1.1 $
 */
public class FTPTestServer
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPTestServer.java " +
        "$Revision: 1.1 $ $Date: 2026/12/12 00:00:00 $\n";

    /**  Named user's ID. */
    static final String USER_ID = "ftpuser";

    /**  Named user's password. */
    static final String PASSWORD = "ftppass";

    /**  Key store of the SSL listener, which is also the clients' trust
     *   store. */
    static final String KEYSTORE = "src/test/resources/ftpserver.p12";

    /**  Key store password. */
    static final String KEYSTORE_PASSWORD = "ftpsecret";

    //
    //  INSTANCE DATA
    //

    /**  The running server. */
    final FtpServer m_server;

    /**  Plain listener port. */
    final int m_port;

    /**  Implicit-SSL listener port. */
    final int m_sslPort;

    /**
     *  Starts the server.
     *
     *  @param  port the plain listener port; 0 takes a free one.
     *  @param  sslPort the implicit-SSL listener port; 0 takes a free one.
     *  @param  home the users' home folder.
     *
     *  @exception  Exception if the server can't start.
     */
    FTPTestServer (final int port, final int sslPort, final File home)
        throws Exception
    {//FTPTestServer
        final FtpServerFactory serverFact = new FtpServerFactory();
        final ListenerFactory plain = new ListenerFactory();
        plain.setServerAddress ("127.0.0.1");
        plain.setPort (port);
        // The names "default" and "ssl" are used to look the listeners up again after start.
        serverFact.addListener ("default", plain.createListener());

        final SslConfigurationFactory sslFact = new SslConfigurationFactory();
        sslFact.setKeystoreFile (new File (KEYSTORE));
        sslFact.setKeystorePassword (KEYSTORE_PASSWORD);
        sslFact.setKeystoreType ("PKCS12");
        final SslConfiguration ssl = sslFact.createSslConfiguration();
        final DataConnectionConfigurationFactory dataFact =
            new DataConnectionConfigurationFactory();
        // Data connections use implicit SSL too, so a client of this listener must wrap its data
        // sockets in SSL as well as the command socket.
        dataFact.setImplicitSsl (true);
        dataFact.setSslConfiguration (ssl);
        final ListenerFactory secure = new ListenerFactory();
        secure.setServerAddress ("127.0.0.1");
        secure.setPort (sslPort);
        secure.setImplicitSsl (true);
        secure.setSslConfiguration (ssl);
        secure.setDataConnectionConfiguration (
            dataFact.createDataConnectionConfiguration());
        serverFact.addListener ("ssl", secure.createListener());

        final UserManager users =
            new PropertiesUserManagerFactory().createUserManager();
        // Only the named user gets WritePermission. Both users share the home folder, so files put
        // by one are seen by the other.
        users.save (user (USER_ID, PASSWORD, home, true));
        // A null password lets anonymous log on with any password. Without WritePermission,
        // anonymous can only read.
        users.save (user ("anonymous", null, home, false));
        serverFact.setUserManager (users);
        m_server = serverFact.createServer();
        m_server.start();
        // A port of 0 is known only once the listener is bound, so the ports are read after start.
        m_port = serverFact.getListener ("default").getPort();
        m_sslPort = serverFact.getListener ("ssl").getPort();
    }//FTPTestServer

    /**
     *  Builds a user.
     *
     *  @param  name the user ID.
     *  @param  password the password, or null for none.
     *  @param  home the home folder.
     *  @param  write true for write permission.
     *
     *  @return  the user.
     */
    private static BaseUser user (final String name, final String password,
                                  final File home, final boolean write)
    {//user
        final BaseUser user = new BaseUser();
        user.setName (name);
        user.setPassword (password);
        user.setHomeDirectory (home.getAbsolutePath());
        if (write) {
            user.setAuthorities (Collections.singletonList (
                new WritePermission()));
        }
        return (user);
    }//user

    /**
     *  Starts the server until the process is stopped. Run it from the
     *  project's root, where the key store is found.
     *
     *  @param  args  plain port, SSL port and home folder; by default 2121,
     *          2990 and target/ftp-home.
     *
     *  @exception  Exception if the server can't start.
     */
    public static void main (final String[] args) throws Exception
    {//main
        // The relative default folder, like the key store path, resolves against the working
        // directory.
        final File home = new File (args.length > 2 ? args[2] :
            "target/ftp-home");
        // mkdirs also creates missing parents, and leaves an existing folder as it is.
        home.mkdirs();
        final FTPTestServer server = new FTPTestServer (
            args.length > 0 ? Integer.parseInt (args[0]) : 2121,
            args.length > 1 ? Integer.parseInt (args[1]) : 2990, home);
        System.out.println ("FTP server on 127.0.0.1: port " +
            server.m_port + ", implicit SSL port " + server.m_sslPort +
            ", home " + home.getAbsolutePath() + ", users " + USER_ID + "/" +
            PASSWORD + " and anonymous");
        // Joining its own thread never returns. This keeps the process and server alive until the
        // process is stopped.
        Thread.currentThread().join();
    }//main
}
