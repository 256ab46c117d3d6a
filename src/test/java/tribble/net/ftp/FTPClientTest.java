package tribble.net.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 *  Runs the actions of <tt>FTPClientRun</tt> through <tt>FTPClient</tt>
 *  and <tt>FTPSSLClient</tt> against the local FTP server, and the library
 *  calls that the runner does not make.
 */
class FTPClientTest
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPClientTest.java " +
        "$Revision: 1.1 $ $Date: 2026/12/12 00:00:00 $\n";

    /**  Server home folder. */
    @TempDir
    static Path s_home;

    /**  Local folder of the client's files. */
    @TempDir
    static Path s_local;

    /**  The local FTP server. */
    static FTPTestServer s_server;

    /**  Printed output of the last run. */
    static ByteArrayOutputStream s_out;

    /**  Starts the local FTP server. */
    @BeforeAll
    static void startServer() throws Exception
    {//startServer
        // The server's key store doubles as the trust store, so the clients accept its
        // certificate. These properties must be set before the first SSL socket is made in this
        // JVM.
        System.setProperty ("javax.net.ssl.trustStore", FTPTestServer.KEYSTORE);
        System.setProperty ("javax.net.ssl.trustStorePassword",
            FTPTestServer.KEYSTORE_PASSWORD);
        // Port 0 takes free ports, so the tests never collide with another server. The real ports
        // are read back from m_port and m_sslPort.
        s_server = new FTPTestServer (0, 0, s_home.toFile());
    }//startServer

    /**  Stops the local FTP server. */
    @AfterAll
    static void stopServer()
    {//stopServer
        // Stopping releases both listeners' ports and threads once all tests are done.
        s_server.m_server.stop();
    }//stopServer

    /**
     *  Runs a client as its main method does, with the given standard input,
     *  and returns what it printed.
     */
    static String run (final FTPClientI client, final String in,
                       final String... args) throws Exception
    {//run
        // The runner prints to System.out and reads "-" operands from System.in, so both are
        // swapped for the run.
        final PrintStream oldOut = System.out;
        final InputStream oldIn = System.in;
        // s_out is left set after the run, so a test that expects an exception can still read what
        // was printed before the failure.
        s_out = new ByteArrayOutputStream();
        System.setOut (new PrintStream (s_out, true));
        // getBytes uses the platform charset, which is fine while test input stays ASCII.
        System.setIn (new ByteArrayInputStream (in.getBytes()));
        // s_debugs is static, so tracing turned on by an earlier run's -D would otherwise carry
        // into this one.
        FTPClientRun.s_debugs = false;
        try {
            FTPClientRun.run (client, args);
        }
        finally {
            // Restored even when the run throws, so later tests and JUnit's own output are not
            // captured.
            System.setOut (oldOut);
            System.setIn (oldIn);
        }
        return (s_out.toString());
    }//run

    /**  Runs FTPClient as the named user with the given actions. */
    static String ftp (final String... actions) throws Exception
    {//ftp
        return (ftpIn ("", actions));
    }//ftp

    /**  Runs FTPClient as the named user, with standard input. */
    static String ftpIn (final String in, final String... actions)
        throws Exception
    {//ftpIn
        // Host, port, user and password take the four fixed places, and the actions follow. For
        // example, two actions give six arguments.
        final String[] args = new String[actions.length + 4];
        args[0] = "127.0.0.1";
        args[1] = String.valueOf (s_server.m_port);
        args[2] = FTPTestServer.USER_ID;
        args[3] = FTPTestServer.PASSWORD;
        System.arraycopy (actions, 0, args, 4, actions.length);
        return (run (new FTPClient(), in, args));
    }//ftpIn

    /**  Returns the path of a file in the local folder. */
    static String local (final String name)
    {//local
        return (s_local.resolve (name).toString());
    }//local

    /**  Reads a file as UTF-8 text. */
    static String read (final Path file) throws Exception
    {//read
        return (new String (Files.readAllBytes (file), StandardCharsets.UTF_8));
    }//read

    /**  Writes a file of the local folder. */
    static void write (final String name, final String text) throws Exception
    {//write
        Files.write (s_local.resolve (name), text.getBytes (StandardCharsets.UTF_8));
    }//write

    /**  Fewer than four arguments print the usage text and exit with 255. */
    @Test
    void usageExitsWith255() throws Exception
    {//usageExitsWith255
        // This runs in a child JVM, since exit status 255 is only seen as a process's exit code.
        final Process proc = new ProcessBuilder (
            System.getProperty ("java.home") + "/bin/java", "-cp",
            System.getProperty ("java.class.path"), "tribble.net.ftp.FTPClient",
            "127.0.0.1").redirectErrorStream (true).start();
        // The output is read before waitFor, so a full pipe cannot block the child.
        final String out = new String (proc.getInputStream().readAllBytes());
        assertEquals (255, proc.waitFor());
        assertTrue (out.contains ("usage:  java tribble.net.ftp.FTPClient"), out);
    }//usageExitsWith255

    /**
     *  Logs in as the named user and as anonymous; a wrong password ends the run.
     */
    @Test
    void logsInAsUserAndAnonymous() throws Exception
    {//logsInAsUserAndAnonymous
        final String port = String.valueOf (s_server.m_port);
        // A port written with a ':0' suffix must still connect and log on.
        String out = run (new FTPClient(), "", "127.0.0.1", port + ":0",
            FTPTestServer.USER_ID, FTPTestServer.PASSWORD, "-pwd");
        assertTrue (out.contains ("] Remote directory is: /"), out);
        assertTrue (out.contains ("] Disconnecting: 127.0.0.1"), out);
        // "-" as user ID logs on as anonymous, with the next argument as password.
        out = run (new FTPClient(), "", "127.0.0.1", port, "-", "me@example",
            "-ping");
        assertTrue (out.contains ("] Logging on: anonymous"), out);
        assertTrue (out.contains ("] Ping: 127.0.0.1"), out);

        // A 530 reply to PASS ends the run with FTPException before any action runs.
        assertThrows (FTPException.class, () -> run (new FTPClient(), "",
            "127.0.0.1", port, FTPTestServer.USER_ID, "wrong", "-pwd"));
        out = s_out.toString();
        assertTrue (out.contains ("*** PASS failed: 530"), out);
        assertFalse (out.contains ("Remote directory is"), out);
    }//logsInAsUserAndAnonymous

    /**  A leading -D traces connect and log on; -D- stops tracing. */
    @Test
    void debugTracing() throws Exception
    {//debugTracing
        // -D before the first action traces connect and log on. -D- after -pwd stops tracing, so
        // the NOOP of -ping is not traced.
        String out = ftp ("-D", "-pwd", "-D-", "-ping");
        assertTrue (out.contains ("$ connect: 127.0.0.1:" + s_server.m_port), out);
        assertTrue (out.contains ("$ command: USER " + FTPTestServer.USER_ID), out);
        assertTrue (out.contains ("$ command: PWD"), out);
        assertTrue (out.contains ("] Debugs disabled"), out);
        assertFalse (out.contains ("$ command: NOOP"), out);

        // -D after an action traces only from there on, so connect is not traced.
        out = ftp ("-ping", "-D", "-pwd");
        assertFalse (out.contains ("$ connect"), out);
        assertTrue (out.contains ("$ command: PWD"), out);
    }//debugTracing

    /**  Text and binary files come back as they were put. */
    @Test
    void textAndBinaryRoundTrips() throws Exception
    {//textAndBinaryRoundTrips
        // The empty line checks that ASCII mode keeps blank lines.
        final String text = "one\ntwo\n\nthree\n";
        write ("text.txt", text);
        // Bytes 0 to 255 include CR and LF, which binary mode must pass through unchanged.
        final byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write (s_local.resolve ("bytes.bin"), bytes);
        ftp ("-a", "-p", local ("text.txt"), "-gf", "text.txt", local ("text2.txt"),
            "-b", "-p", local ("bytes.bin"), "-gf", "bytes.bin", local ("bytes2.bin"));
        assertEquals (text, read (s_home.resolve ("text.txt")));
        assertEquals (text, read (s_local.resolve ("text2.txt")));
        assertArrayEquals (bytes, Files.readAllBytes (s_home.resolve ("bytes.bin")));
        assertArrayEquals (bytes, Files.readAllBytes (s_local.resolve ("bytes2.bin")));
    }//textAndBinaryRoundTrips

    /**  -p, -pf and -pf from standard input. */
    @Test
    void putForms() throws Exception
    {//putForms
        write ("put.txt", "put\n");
        ftpIn ("stdin\n", "-p", local ("put.txt"), "-pf", local ("put.txt"),
            "put2.txt", "-pf", "-", "put3.txt");
        assertEquals ("put\n", read (s_home.resolve ("put.txt")));
        assertEquals ("put\n", read (s_home.resolve ("put2.txt")));
        assertEquals ("stdin\n", read (s_home.resolve ("put3.txt")));
    }//putForms

    /**  -g, -gf and -gf to standard output. */
    @Test
    void getForms() throws Exception
    {//getForms
        Files.write (s_home.resolve ("get.txt"), "get\n".getBytes());
        final String out = ftp ("-g", local ("get.txt"), "-gf", "get.txt",
            local ("get2.txt"), "-gf", "get.txt", "-", "-ping");
        assertEquals ("get\n", read (s_local.resolve ("get.txt")));
        assertEquals ("get\n", read (s_local.resolve ("get2.txt")));
        // With "-" as the local name, the file's text lands between the "to: -" line and the next
        // action's output.
        assertTrue (out.contains ("to: -\nget\n] Ping"), out);
    }//getForms

    /**  -app, -af and -af from standard input. */
    @Test
    void appendForms() throws Exception
    {//appendForms
        Files.write (s_home.resolve ("app.txt"), "a\n".getBytes());
        write ("app.txt", "b\n");
        // -lcd comes first so that the local names of -app and -af resolve in s_local. The remote
        // file starts as "a", -app adds "b" and -af from standard input adds "c". app2.txt is new,
        // so it holds only "b".
        ftpIn ("c\n", "-lcd", s_local.toString(), "-app", "app.txt",
            "-af", "app.txt", "app2.txt", "-af", "-", "app.txt");
        assertEquals ("a\nb\nc\n", read (s_home.resolve ("app.txt")));
        assertEquals ("b\n", read (s_home.resolve ("app2.txt")));
    }//appendForms

    /**  -md, -cd, -cu, -pwd and -rd. */
    @Test
    void remoteFolders() throws Exception
    {//remoteFolders
        // /dir8 must be reported while inside dir8, and / after -cu. Making and then removing
        // "gone" must leave nothing behind.
        final String out = ftp ("-md", "dir8", "-cd", "dir8", "-md", "sub",
            "-cu", "-pwd", "-md", "gone", "-rd", "gone");
        assertTrue (out.contains ("] Remote directory is: /dir8\n"), out);
        assertTrue (out.contains ("] Remote directory is: /\n"), out);
        assertTrue (Files.isDirectory (s_home.resolve ("dir8/sub")));
        assertFalse (Files.exists (s_home.resolve ("gone")));
    }//remoteFolders

    /**  -d, -ds and -dl. */
    @Test
    void listings() throws Exception
    {//listings
        Files.createDirectories (s_home.resolve ("list"));
        Files.write (s_home.resolve ("list/one.txt"), "1".getBytes());
        // -dl with "/" lists the root, where "list" shows as a folder.
        final String out = ftp ("-cd", "list", "-d", "-ds", "-dl", "/");
        // (?s) lets .* cross line ends. A plain file's long listing line starts with '-'.
        assertTrue (out.matches ("(?s).*] Directory listing:\n-\\S+ .* one.txt\n.*"), out);
        assertTrue (out.contains ("] Short directory listing:\none.txt\n"), out);
        assertTrue (out.matches ("(?s).*] Directory listing: /\n.*d\\S+ .* list\n.*"), out);
    }//listings

    /**  -mv and -rm. */
    @Test
    void renameAndRemove() throws Exception
    {//renameAndRemove
        Files.write (s_home.resolve ("mv.txt"), "m".getBytes());
        Files.write (s_home.resolve ("rm.txt"), "r".getBytes());
        ftp ("-mv", "mv.txt", "moved.txt", "-rm", "rm.txt");
        assertTrue (Files.exists (s_home.resolve ("moved.txt")));
        assertFalse (Files.exists (s_home.resolve ("mv.txt")));
        assertFalse (Files.exists (s_home.resolve ("rm.txt")));
    }//renameAndRemove

    /**  -h, -stat, -sys and -ping, with multi-line replies. */
    @Test
    void systemInformation() throws Exception
    {//systemInformation
        final String out = ftp ("-h", "-stat", "-sys", "-ping");
        assertTrue (out.contains ("] Help list:\n214-"), out);
        assertTrue (out.contains ("\n214 "), out);
        assertTrue (out.contains ("Logged in as " + FTPTestServer.USER_ID + "\n211 "), out);
        assertTrue (out.contains ("] Remote system identification:\n215 "), out);
        assertTrue (out.contains ("] Ping: 127.0.0.1"), out);
    }//systemInformation

    /**  -lcd changes the folder of -p and -g. */
    @Test
    void localDirectory() throws Exception
    {//localDirectory
        write ("lcd.txt", "lcd\n");
        Files.write (s_home.resolve ("lcdget.txt"), "got\n".getBytes());
        ftp ("-lcd", s_local.toString(), "-p", "lcd.txt", "-g", "lcdget.txt");
        assertEquals ("lcd\n", read (s_home.resolve ("lcd.txt")));
        assertEquals ("got\n", read (s_local.resolve ("lcdget.txt")));
    }//localDirectory

    /**  Transfers and listings in passive and in active mode. */
    @Test
    void passiveAndActiveModes() throws Exception
    {//passiveAndActiveModes
        // The same transfers and listing run once per mode, -mp then -mn.
        for (final String mode : new String[] { "-mp", "-mn" }) {
            write ("mode.txt", mode + "\n");
            final String out = ftp (mode, "-b", "-pf", local ("mode.txt"), "mode.txt",
                "-gf", "mode.txt", local ("mode2.txt"), "-ds");
            assertEquals (mode + "\n", read (s_home.resolve ("mode.txt")));
            assertEquals (mode + "\n", read (s_local.resolve ("mode2.txt")));
            assertTrue (out.contains ("\nmode.txt\n"), out);
        }
    }//passiveAndActiveModes

    /**  -to is taken, and a time-out set on an open connection fires. */
    @Test
    void timeOut() throws Exception
    {//timeOut
        assertTrue (ftp ("-to", "5", "-ping").contains ("] Ping"));
        // A server that greets and then stays silent.
        try (ServerSocket silent = new ServerSocket (0, 1,
                 InetAddress.getLoopbackAddress()))
        {
            final FTPClient client = new FTPClient();
            client.setHost ("127.0.0.1");
            client.setCommandPort (silent.getLocalPort());
            // accept blocks, so a second thread greets with 220 and then never replies. The next
            // command waits on a silent socket.
            final Thread greeter = new Thread (() -> {
                try {
                    silent.accept().getOutputStream().write ("220 hi\r\n".getBytes());
                }
                catch (final Exception ignored) { }
            });
            greeter.start();
            client.connect();
            // Set after connect, so the time-out must reach the socket that is already open.
            client.setTimeOut (1);
            final long start = System.nanoTime();
            assertThrows (SocketTimeoutException.class, client::ping);
            // 10_000_000_000 ns is 10 s. The ping must fail by time-out well before that, not
            // hang.
            assertTrue (System.nanoTime() - start < 10_000_000_000L);
            client.disconnect();
        }
    }//timeOut

    /**
     *  -I and -I- around a failing action, an unknown option and a missing operand.
     */
    @Test
    void ignoreExceptionsAndBadArguments() throws Exception
    {//ignoreExceptionsAndBadArguments
        // -I keeps the run going: a failed DELE (450), an unknown option and a trailing -cd with
        // no operand are each reported, and later actions still run.
        String out = ftp ("-I", "-rm", "missing.txt", "-zz", "-ping", "-cd");
        assertTrue (out.contains ("*** DELE failed: 450"), out);
        assertTrue (out.contains ("*** Bad option: '-zz'\n] Ping"), out);
        assertTrue (out.contains ("*** Missing command line argument for: -cd"), out);

        // -I- turns ignoring off again, so the failing -rm throws and -ping never runs.
        assertThrows (FTPException.class,
            () -> ftp ("-I", "-I-", "-rm", "missing.txt", "-ping"));
        assertFalse (s_out.toString().contains ("] Ping"));
        // Without -I, a missing operand escapes as ArrayIndexOutOfBoundsException.
        assertThrows (ArrayIndexOutOfBoundsException.class, () -> ftp ("-cd"));
    }//ignoreExceptionsAndBadArguments

    /**  The library calls that FTPClientRun does not make. */
    @Test
    void libraryCalls() throws Exception
    {//libraryCalls
        final FTPClient client = new FTPClient();
        client.setHost ("127.0.0.1");
        // Each value the runner would take from its arguments is set by hand.
        client.setCommandPort (s_server.m_port);
        client.setUserID (FTPTestServer.USER_ID);
        client.setPassword (FTPTestServer.PASSWORD);
        client.connect();
        client.login();
        assertTrue (client.isLoggedIn());
        client.createDirectory ("lib");
        client.setRemoteDir ("lib");
        write ("lib.txt", "x\ny\n");
        final File src = s_local.resolve ("lib.txt").toFile();
        final File dest = s_local.resolve ("lib2.txt").toFile();
        // A one byte buffer splits every CR LF pair of the wire between two
        // reads.
        client.setBufferSize (1);
        client.putFile (src, "a.txt");
        client.appendFile (src, "a.txt");
        client.getFile ("a.txt", dest);
        // The put plus the append give the text twice. The line ends survive even though every CR
        // LF is split across reads.
        assertEquals ("x\ny\nx\ny\n", read (dest.toPath()));
        client.putFile (src, "b.log");
        final ArrayList<String> names = client.getDirectoryNames ("", '\n');
        // The server's order of names is not fixed, so the list is sorted before comparing.
        names.sort (null);
        assertEquals (Arrays.asList ("a.txt", "b.log"), names);
        // The filter drops b.log, and a single name needs no sort.
        assertEquals (Arrays.asList ("a.txt"), client.getDirectoryNames ("",
            (dir, name) -> name.endsWith (".txt"), '\r'));
        client.disconnect();
        assertFalse (client.isConnected());
    }//libraryCalls

    /**  Put, get, list and folder actions over SSL, passive and active. */
    @Test
    void sslTransfersInPassiveAndActiveMode() throws Exception
    {//sslTransfersInPassiveAndActiveMode
        write ("ssl.txt", "secure\n");
        for (final String mode : new String[] { "-mp", "-mn" }) {
            // Each mode uses its own folder and local file, so the second pass cannot see the
            // first's results.
            final Path got = s_local.resolve ("got" + mode + ".txt");
            final String out = run (new FTPSSLClient(), "",
                "127.0.0.1", String.valueOf (s_server.m_sslPort),
                FTPTestServer.USER_ID, FTPTestServer.PASSWORD, "-D", mode,
                "-md", "dir" + mode, "-cd", "dir" + mode, "-p", local ("ssl.txt"),
                "-gf", "ssl.txt", got.toString(), "-gf", "ssl.txt", "-", "-d");
            assertEquals ("secure\n", read (s_home.resolve ("dir" + mode + "/ssl.txt")));
            assertEquals ("secure\n", read (got));
            assertTrue (out.contains ("$ connect: 127.0.0.1:" + s_server.m_sslPort), out);
            assertTrue (out.contains ("$ localHost: /127.0.0.1:"), out);
            // The remoteHost trace appears only in -mp, never in -mn.
            assertEquals (mode.equals ("-mp"), out.contains ("$ remoteHost: "), out);
            // The file's text, printed to standard output, comes just before the traced 226 reply.
            assertTrue (out.contains ("\nsecure\n$ response: 226"), out);
            assertTrue (out.matches ("(?s).*\n-\\S+ .* ssl.txt\n.*"), out);
            // QUIT is sent only after the disconnect message.
            assertTrue (out.contains ("] Disconnecting: 127.0.0.1\n$ command: QUIT"), out);
        }
    }//sslTransfersInPassiveAndActiveMode
}
