package tribble.net.ftp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  <tt>FTPClient</tt> is a plain FTP client (RFC 959). Commands and replies
 *  go over a command socket; every transfer and listing gets a data
 *  connection of its own, passive (PASV) or non-passive (PORT).
 *  <tt>FTPSSLClient</tt> extends it and replaces only the sockets.
 *
 *  <h3>Test program:</h3>
 *  <p>The <tt>main</tt> method runs the command line actions of
 *  <tt>FTPClientRun</tt>, for example:</p>
 *  <pre>
 *  java tribble.net.ftp.FTPClient host 21 user password -d -g file.txt
 *  </pre>
 *
 *  @version $Revision: 1.1 $
 */
public class FTPClient extends FTPClientAdapter implements FTPClientI
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPClient.java " +
        "API 2.0 $Revision: 1.1 $ $Date: 2026/12/12 00:00:00 $\n";

    //
    //  CLASS CONSTANTS
    //

    /**  Local line separator, which text mode puts in place of CR LF. */
    static final byte[] s_lineSep =
        System.getProperty ("line.separator").getBytes();

    /**  Address and port fields of a PASV reply: "h1,h2,h3,h4,p1,p2". */
    private static final Pattern s_pasvFields =
        Pattern.compile ("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    //
    //  INSTANCE DATA
    //

    /**  FTP system host name. */
    String m_hostName;

    /**  Command port number. */
    int m_cmdPort = 21;

    /**  Local data port number for non-passive mode; 0 lets the system
     *   choose. */
    int m_dataPort = 0;

    /**  Socket I/O time-out (seconds); 0 is no time-out. */
    int m_timeOut = 30;

    /**  Set while a command connection is open. */
    boolean m_isConnected;

    /**  Command socket. */
    Socket m_cmdSock;

    /**  Local address of the command socket. */
    InetAddress m_localHost;

    /**  Command socket input stream. */
    InputStream m_cmdIn;

    /**  Command socket output stream. */
    OutputStream m_cmdOut;

    /**  Data socket of the transfer in progress. */
    Socket m_dataSock;

    /**  Data socket input stream. */
    InputStream m_dataIn;

    /**  Data socket output stream. */
    OutputStream m_dataOut;

    /**  Log on user ID. */
    private String m_userID;

    /**  Log on password. */
    private String m_password;

    /**  Set once the log on has been accepted. */
    private boolean m_isLoggedIn;

    /**  Passive data port mode. */
    private boolean m_passive = true;

    /**  Text (ASCII) transfer mode; false is binary. */
    private boolean m_textMode = true;

    /**  Data transfer buffer size (bytes). */
    private int m_bufSize = 8192;

    /**  Local directory, against which local file names are resolved. */
    private File m_localDir = new File (System.getProperty ("user.dir"));

    /**
     *  Runs the FTP client program. The command line arguments are
     *  described by <tt>FTPClientRun.run</tt>; with fewer than four, the
     *  usage text is printed.
     *
     *  @param  args  the command line arguments.
     *
     *  @exception  Exception if an exception occurs.
     */
    public static void main (final String[] args) throws Exception
    {//static
        FTPClientRun.run (new FTPClient(), args);
    }//static

    //
    //  CONFIGURATION METHODS
    //

    /**  {@inheritDoc} */
    public String getHost()
    {//getHost
        return (m_hostName);
    }//getHost

    /**  {@inheritDoc} */
    public void setHost (final String name)
    {//setHost
        m_hostName = name;
    }//setHost

    /**  {@inheritDoc} */
    public int getCommandPort()
    {//getCommandPort
        return (m_cmdPort);
    }//getCommandPort

    /**  {@inheritDoc} */
    public void setCommandPort (final int port)
    {//setCommandPort
        m_cmdPort = port;
    }//setCommandPort

    /**  {@inheritDoc} */
    public int getDataPort()
    {//getDataPort
        return (m_dataPort);
    }//getDataPort

    /**  {@inheritDoc} */
    public void setDataPort (final int port)
    {//setDataPort
        m_dataPort = port;
    }//setDataPort

    /**  {@inheritDoc} */
    public int getTimeOut()
    {//getTimeOut
        return (m_timeOut);
    }//getTimeOut

    /**
     *  Sets the time-out value (seconds) for socket I/O operations. An open
     *  command socket takes it at once; data sockets take it as they open.
     *
     *  @param  seconds the time-out in seconds.
     */
    public void setTimeOut (final int seconds)
    {//setTimeOut
        m_timeOut = seconds;
        // A failing setSoTimeout is ignored. The new value still reaches each data socket as it
        // opens.
        try {
            if (m_cmdSock != null) {
                // Socket time-outs are in milliseconds, so seconds must be at most 2147483 for the
                // int product to fit; 0 means no time-out.
                m_cmdSock.setSoTimeout (m_timeOut * 1000);
            }
        }
        catch (final SocketException ignored) { }
    }//setTimeOut

    /**  {@inheritDoc} */
    public int setBufferSize (final int size)
    {//setBufferSize
        final int old = m_bufSize;
        // The new size applies from the next transfer, which allocates its buffer from it.
        m_bufSize = size;
        return (old);
    }//setBufferSize

    /**  {@inheritDoc} */
    public String getUserID()
    {//getUserID
        return (m_userID);
    }//getUserID

    /**  {@inheritDoc} */
    public void setUserID (final String userID)
    {//setUserID
        m_userID = userID;
    }//setUserID

    /**  {@inheritDoc} */
    public String getPassword()
    {//getPassword
        return (m_password);
    }//getPassword

    /**  {@inheritDoc} */
    public void setPassword (final String password)
    {//setPassword
        m_password = password;
    }//setPassword

    /**  {@inheritDoc} */
    public boolean setPassive (final boolean passive)
    {//setPassive
        final boolean old = m_passive;
        m_passive = passive;
        return (old);
    }//setPassive

    //
    //  COMMUNICATION METHODS
    //

    /**
     *  Makes a connection to an FTP system over a plain socket and reads
     *  its greeting, which must be a 2xx reply.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    public void connect() throws IOException
    {//connect
        if (m_hostName == null || m_hostName.length() == 0) {
            throw new FTPException ("FTP host name not set");
        }
        trace ("connect: " + m_hostName + ":" + m_cmdPort + "/" + m_dataPort);
        // A second connect first closes the old connection, sending it QUIT.
        if (m_isConnected) {
            disconnect();
        }
        m_cmdSock = new Socket (m_hostName, m_cmdPort);
        // The time-out is set before the greeting is read, so a silent FTP system cannot block
        // connect past it.
        m_cmdSock.setSoTimeout (m_timeOut * 1000);
        m_localHost = m_cmdSock.getLocalAddress();
        m_cmdIn = new BufferedInputStream (m_cmdSock.getInputStream());
        m_cmdOut = m_cmdSock.getOutputStream();
        m_isConnected = true;
        trace ("localHost: " + m_localHost + ":" + m_cmdPort);
        final FTPResponse resp = getResponse();
        if (resp.m_code / 100 != 2) {
            throw new FTPException (resp.m_code, "Can't connect to FTP " +
                "system (" + resp.m_code + "): " + m_hostName + ":" + m_cmdPort);
        }
    }//connect

    /**
     *  Disconnects from an FTP system: sends QUIT while connected, closes
     *  the sockets and clears the connection state.
     */
    public void disconnect()
    {//disconnect
        if (m_isConnected) {
            try {
                // QUIT goes through doCommand, so any reply, 4xx or 5xx too, is read and ignored.
                // An I/O error is ignored as well, so the sockets always get closed.
                doCommand ("QUIT");
            }
            catch (final IOException ignored) { }
        }
        // The data socket is closed before the command socket.
        closeDataPort();
        try {
            if (m_cmdSock != null) {
                m_cmdSock.close();
            }
        }
        catch (final IOException ignored) { }
        m_cmdSock = null;
        m_cmdIn = null;
        m_cmdOut = null;
        m_isConnected = false;
        m_isLoggedIn = false;
    }//disconnect

    /**  {@inheritDoc} */
    public boolean isConnected()
    {//isConnected
        return (m_isConnected);
    }//isConnected

    /**
     *  Logs in on the FTP system with USER and, when asked for it, PASS.
     *
     *  @exception  IOException if an I/O error occurs, or the FTP system
     *              refuses the log on.
     */
    public void login() throws IOException
    {//login
        FTPResponse resp = command ("USER", m_userID);
        // A 3xx reply to USER asks for the password. A 2xx reply logs in without PASS.
        if (resp.m_code / 100 == 3) {
            resp = command ("PASS", m_password);
        }
        // After PASS only 2xx counts. Any 3xx, such as a request for an account, also fails and is
        // reported as a PASS failure.
        if (resp.m_code / 100 != 2) {
            throw failure (resp, "PASS");
        }
        m_isLoggedIn = true;
    }//login

    /**  {@inheritDoc} */
    public boolean isLoggedIn()
    {//isLoggedIn
        return (m_isConnected && m_isLoggedIn);
    }//isLoggedIn

    //
    //  FILE TRANSFER METHODS
    //

    /**
     *  Sets text (TYPE A) or binary (TYPE I) transfer mode, which is sent
     *  before each transfer. In text mode the wire carries CR LF line ends
     *  and local files carry the local line ends.
     *
     *  @param  textMode text mode switch (false is binary mode).
     *
     *  @return  previous text mode.
     */
    public boolean setTextMode (final boolean textMode)
    {//setTextMode
        final boolean old = m_textMode;
        m_textMode = textMode;
        return (old);
    }//setTextMode

    /**  {@inheritDoc} */
    public String setRemoteDir (final String name) throws IOException
    {//setRemoteDir
        command ("CWD", name);
        return (getRemoteDir());
    }//setRemoteDir

    /**  {@inheritDoc} */
    public String setRemoteDirUp() throws IOException
    {//setRemoteDirUp
        command ("CDUP", null);
        return (getRemoteDir());
    }//setRemoteDirUp

    /**
     *  Returns the current remote directory, the quoted name of the PWD
     *  reply.
     *
     *  @return  the current remote directory.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    public String getRemoteDir() throws IOException
    {//getRemoteDir
        final String line = text (command ("PWD", null).line (0));
        final int first = line.indexOf ('"');
        final int last = line.lastIndexOf ('"');
        // Two distinct quotes are needed. For 257 "/a ""b""" is current, the name is /a "b".
        if (first < last) {
            // RFC 959 doubles a quote that is part of the name.
            return (line.substring (first + 1, last).replace ("\"\"", "\""));
        }
        // With fewer than two quotes, the text after the code and its space is returned. "257
        // /home" gives "/home".
        return (line.substring (4));
    }//getRemoteDir

    /**
     *  Sets the local directory, named relative to the current one.
     *
     *  @param  name the local directory name.
     *
     *  @exception  IOException if the directory does not exist.
     */
    public void setLocalDir (final String name) throws IOException
    {//setLocalDir
        final File dir = localFile (name);
        if (!dir.isDirectory()) {
            throw new FTPException ("No such local directory: " + name);
        }
        // Stored canonical, so "." and ".." in names do not pile up across calls. A relative name
        // is taken from the current local directory, not the process's one.
        m_localDir = dir.getCanonicalFile();
    }//setLocalDir

    /**
     *  Returns the current local directory; at first the working directory
     *  of the process.
     *
     *  @return  the current local directory.
     */
    public String getLocalDir()
    {//getLocalDir
        return (m_localDir.getPath());
    }//getLocalDir

    /**  {@inheritDoc} */
    public void getFile (final String srcName, final String destName)
        throws IOException
    {//getFile
        getFile (srcName, localFile (destName));
    }//getFile

    /**  {@inheritDoc} */
    public void getFile (final String srcName, final File destFile)
        throws IOException
    {//getFile
        // The local file is created or truncated before any FTP command is sent, and is closed
        // here even when the transfer fails.
        try (OutputStream out = new FileOutputStream (destFile)) {
            getFile (srcName, out);
        }
    }//getFile

    /**
     *  Gets a file (RETR) to a stream, which is left open.
     *
     *  @param  srcName the source (remote) file name.
     *  @param  out the output stream.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    public void getFile (final String srcName, final OutputStream out)
        throws IOException
    {//getFile
        transfer ("RETR", srcName, null, out, m_textMode);
    }//getFile

    /**  {@inheritDoc} */
    public void putFile (final String srcName, final String destName)
        throws IOException
    {//putFile
        putFile (localFile (srcName), destName);
    }//putFile

    /**  {@inheritDoc} */
    public void putFile (final File srcFile, final String destName)
        throws IOException
    {//putFile
        // The local file is closed here whatever the transfer does. The stream forms leave their
        // streams open.
        try (InputStream in = new FileInputStream (srcFile)) {
            putFile (in, destName);
        }
    }//putFile

    /**
     *  Puts a file (STOR) from a stream, which is left open.
     *
     *  @param  in the input stream.
     *  @param  destName the destination (remote) file.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    public void putFile (final InputStream in, final String destName)
        throws IOException
    {//putFile
        transfer ("STOR", destName, in, null, m_textMode);
    }//putFile

    /**  {@inheritDoc} */
    public void appendFile (final String srcName, final String destName)
        throws IOException
    {//appendFile
        appendFile (localFile (srcName), destName);
    }//appendFile

    /**  {@inheritDoc} */
    public void appendFile (final File srcFile, final String destName)
        throws IOException
    {//appendFile
        try (InputStream in = new FileInputStream (srcFile)) {
            appendFile (in, destName);
        }
    }//appendFile

    /**
     *  Appends to a file (APPE) from a stream, which is left open.
     *
     *  @param  in the input stream.
     *  @param  destName the destination (remote) file name.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    public void appendFile (final InputStream in, final String destName)
        throws IOException
    {//appendFile
        transfer ("APPE", destName, in, null, m_textMode);
    }//appendFile

    /**  {@inheritDoc} */
    public void getDirectoryList (final String dirName, final OutputStream out)
        throws IOException
    {//getDirectoryList
        // Listings always use text mode, so lines reach out with local line ends whatever
        // setTextMode set.
        transfer ("LIST", dirName, null, out, true);
    }//getDirectoryList

    /**  {@inheritDoc} */
    public void getDirectoryNames (final String dirName,
                                   final OutputStream out)
        throws IOException
    {//getDirectoryNames
        transfer ("NLST", dirName, null, out, true);
    }//getDirectoryNames

    /**
     *  Returns the names that NLST gives for a remote directory, split at
     *  the line separator.
     *
     *  @param  dirName the directory name.
     *  @param  lineSep the line separator; a <tt>CR</tt> or a <tt>LF</tt>.
     *
     *  @return  a list of names of the files in a remote directory.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    public ArrayList<String> getDirectoryNames (final String dirName,
                                                final int lineSep)
        throws IOException
    {//getDirectoryNames
        final ByteArrayOutputStream list = new ByteArrayOutputStream();
        // Binary mode here, so line ends arrive as the FTP system sent them, whatever the local
        // line end.
        transfer ("NLST", dirName, null, list, false);
        final ArrayList<String> names = new ArrayList<String>();
        // Split at LF, "a\r\nb\r\n" gives "a\r" and "b\r", trimmed to "a" and "b". Split at CR,
        // the LF is left at the front instead and trimmed the same way. Empty names, as from blank
        // lines, are dropped.
        for (String name : text (list.toByteArray()).split (
                 String.valueOf ((char) lineSep)))
        {
            // Drops the other half of a CR LF line end.
            name = name.replace ("\r", "").replace ("\n", "");
            if (name.length() > 0) {
                names.add (name);
            }
        }
        return (names);
    }//getDirectoryNames

    /**
     *  Returns the names that NLST gives for a remote directory and that
     *  the filter accepts.
     *
     *  @param  dirName the remote directory name.
     *  @param  filter the filename filter.
     *  @param  lineSep the line separator; a <tt>CR</tt> or a <tt>LF</tt>.
     *
     *  @return  a list of names of the files in a remote directory.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    public ArrayList<String> getDirectoryNames (final String dirName,
                                                final FilenameFilter filter,
                                                final int lineSep)
        throws IOException
    {//getDirectoryNames
        final ArrayList<String> names = getDirectoryNames (dirName, lineSep);
        // The filter gets the remote directory name as a File, not resolved against the local
        // directory.
        final File dir = new File (dirName);
        names.removeIf (name -> !filter.accept (dir, name));
        return (names);
    }//getDirectoryNames

    //
    //  FTP SYSTEM INFORMATION AND COMMAND  METHODS
    //

    /**  {@inheritDoc} */
    public void rename (final String oldName, final String newName)
        throws IOException
    {//rename
        command ("RNFR", oldName);
        // RNTO is sent only after RNFR got no 4xx or 5xx reply.
        command ("RNTO", newName);
    }//rename

    /**  {@inheritDoc} */
    public void removeFile (final String name) throws IOException
    {//removeFile
        command ("DELE", name);
    }//removeFile

    /**  {@inheritDoc} */
    public void createDirectory (final String name) throws IOException
    {//createDirectory
        command ("MKD", name);
    }//createDirectory

    /**  {@inheritDoc} */
    public void removeDirectory (final String name) throws IOException
    {//removeDirectory
        command ("RMD", name);
    }//removeDirectory

    /**  {@inheritDoc} */
    public void getHelp (final OutputStream out) throws IOException
    {//getHelp
        writeLines (command ("HELP", null), out);
    }//getHelp

    /**  {@inheritDoc} */
    public void getStatus (final OutputStream out) throws IOException
    {//getStatus
        writeLines (command ("STAT", null), out);
    }//getStatus

    /**  {@inheritDoc} */
    public void getSystemInfo (final OutputStream out) throws IOException
    {//getSystemInfo
        writeLines (command ("SYST", null), out);
    }//getSystemInfo

    /**  {@inheritDoc} */
    public void ping() throws IOException
    {//ping
        command ("NOOP", null);
    }//ping

    //
    //  PROTOCOL METHODS
    //

    /**
     *  Reads one reply from the command socket. A first line "ddd-" starts
     *  a multi-line reply, which ends at a line that starts with "ddd ".
     *
     *  @return  an FTP response.
     *
     *  @exception  IOException if an I/O error occurs, or the reply is not
     *              an FTP reply.
     */
    FTPResponse getResponse() throws IOException
    {//getResponse
        final FTPResponse resp = new FTPResponse();
        resp.m_lines = new ArrayList();
        byte[] line = readLine();
        resp.m_lines.add (line);
        final String first = text (line);
        // The first line must be three digits, alone or followed by a space or hyphen. "220
        // ready", "220-welcome" and "220" pass.
        if (!first.matches ("\\d\\d\\d([ -].*)?")) {
            throw new FTPException ("Bad FTP response: " + first);
        }
        // Callers test the reply class as m_code / 100; 227 / 100 = 2.
        resp.m_code = Integer.parseInt (first.substring (0, 3));
        // Inner lines of a multi-line reply may start with anything. Only a line with the same
        // code and a space ends it, so "220-a", "x", "220 b" is one three-line reply. Every line
        // is kept, first and last included.
        if (first.startsWith ("-", 3)) {
            final String last = first.substring (0, 3) + " ";
            do {
                line = readLine();
                resp.m_lines.add (line);
            } while (!text (line).startsWith (last));
        }
        return (resp);
    }//getResponse

    /**
     *  Sends a command without an argument and reads the reply.
     *
     *  @param  command the command.
     *
     *  @return  an FTP response.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    FTPResponse doCommand (final String command) throws IOException
    {//doCommand
        return (doCommand (command, null));
    }//doCommand

    /**
     *  Sends a command, "CMD arg" CR LF, and reads the reply.
     *
     *  @param  command the command.
     *  @param  argument the command argument; null or empty for none.
     *
     *  @return  an FTP response.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    FTPResponse doCommand (final String command, final String argument)
        throws IOException
    {//doCommand
        // Every command, QUIT included, fails here without an open connection.
        if (!m_isConnected) {
            throw new FTPException ("Not connected to an FTP system");
        }
        // An empty argument is sent like a null one, with no space after the command.
        final String line = (argument == null || argument.length() == 0 ?
            command : command + " " + argument);
        trace ("command: " + line);
        // Commands are UTF-8, the same charset text uses to decode replies.
        m_cmdOut.write ((line + "\r\n").getBytes (StandardCharsets.UTF_8));
        m_cmdOut.flush();
        return (getResponse());
    }//doCommand

    /**
     *  Opens and connects a passive data port (PASV), then sends the data
     *  command.
     *
     *  @param  command the command.
     *  @param  argument the command argument.
     *
     *  @return  the data command's reply.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    FTPResponse openRemoteDataPort (final String command,
                                    final String argument)
        throws IOException
    {//openRemoteDataPort
        // PASV goes through doCommand, so a 4xx or 5xx reply arrives here and becomes the
        // exception below.
        final FTPResponse resp = doCommand ("PASV");
        final Matcher fields = s_pasvFields.matcher (text (resp.line (0)));
        // find, not matches, because the six fields sit inside other reply text.
        if (resp.m_code / 100 != 2 || !fields.find()) {
            throw new FTPException (resp.m_code, "Can't open passive FTP " +
                "data port (" + resp.m_code + "): " + m_hostName);
        }
        // The port is p1 * 256 + p2. For the fields "10,0,0,1,19,137" it is 19 * 256 + 137 = 5001.
        final int dataPort = Integer.parseInt (fields.group (5)) * 256 +
            Integer.parseInt (fields.group (6));
        trace ("remoteHost: " + fields.group (1) + "." + fields.group (2) +
            "." + fields.group (3) + "." + fields.group (4) + ":" + dataPort);
        // As in FTPSSLClient, the reply's address is only traced.
        m_dataSock = new Socket (m_hostName, dataPort);
        // The data connection is made before the data command is sent, so it exists when the
        // command starts the transfer.
        openDataStreams();
        return (doCommand (command, argument));
    }//openRemoteDataPort

    /**
     *  Opens a non-passive data port (PORT), sends the data command, which
     *  must get a 1xx reply, and accepts the FTP system's connection.
     *
     *  @param  command the command.
     *  @param  argument the command argument.
     *
     *  @return  the data command's reply.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    FTPResponse openLocalDataPort (final String command,
                                   final String argument)
        throws IOException
    {//openLocalDataPort
        // The listening socket exists before PORT names it, and is closed when this block ends.
        // The accepted data socket stays open for the transfer. Port 0 lets the system pick one.
        try (ServerSocket dataSrvSock = new ServerSocket (m_dataPort)) {
            dataSrvSock.setSoTimeout (m_timeOut * 1000);
            final int port = dataSrvSock.getLocalPort();
            trace ("localHost: " + m_localHost + ":" + port);
            // The PORT argument is the local address with commas for dots, then the port's high
            // and low bytes. Port 5001 gives "19,137".
            final FTPResponse resp = command ("PORT",
                m_localHost.getHostAddress().replace ('.', ',') + "," +
                (port >>> 8) + "," + (port & 0xFF));
            if (resp.m_code / 100 != 2) {
                throw failure (resp, "PORT");
            }
            final FTPResponse dataResp = doCommand (command, argument);
            // In this mode the FTP system connects only after accepting the data command. Without
            // a 1xx reply no connection comes, and accept would wait out the time-out.
            if (dataResp.m_code / 100 != 1) {
                throw failure (dataResp, command);
            }
            // accept waits at most m_timeOut seconds, as set above; 0 waits without limit.
            m_dataSock = dataSrvSock.accept();
            openDataStreams();
            return (dataResp);
        }
    }//openLocalDataPort

    //
    //  PRIVATE METHODS
    //

    /**
     *  Runs a data command: sends the transfer type, opens the data
     *  connection, copies the data, closes the data connection and reads
     *  the completion reply.
     *
     *  @param  command the data command.
     *  @param  argument the command argument.
     *  @param  in the data to send, or null to receive.
     *  @param  out the stream for the received data.
     *  @param  text true for text (TYPE A), false for binary (TYPE I).
     *
     *  @exception  IOException if an I/O error occurs.
     */
    private void transfer (final String command, final String argument,
                           final InputStream in, final OutputStream out,
                           final boolean text)
        throws IOException
    {//transfer
        // TYPE goes out before every data command, so each transfer gets its own type whatever the
        // previous one used.
        command ("TYPE", text ? "A" : "I");
        try {
            final FTPResponse resp = (m_passive ?
                openRemoteDataPort (command, argument) :
                openLocalDataPort (command, argument));
            // Both data port methods return the reply to the data command itself. Anything but 1xx
            // means no data will flow.
            if (resp.m_code / 100 != 1) {
                throw failure (resp, command);
            }
            // A null input stream means data comes from the FTP system into out.
            if (in == null) {
                copy (m_dataIn, out, text, false);
            }
            else {
                copy (in, m_dataOut, text, true);
            }
        }
        finally {
            // The data socket is closed before the completion reply is read, on success or
            // failure. In stream mode the close marks the end of an upload, and the FTP system
            // replies only after the data ends.
            closeDataPort();
        }
        // The completion reply is read only after a 1xx reply and a finished copy, and must be
        // 2xx.
        final FTPResponse resp = getResponse();
        if (resp.m_code / 100 != 2) {
            throw failure (resp, command);
        }
    }//transfer

    /**
     *  Copies a stream to its end. In text mode, local line ends become
     *  CR LF on the way to the wire, and CR LF becomes the local line end
     *  on the way from it.
     *
     *  @param  in the input stream.
     *  @param  out the output stream.
     *  @param  text true for text mode.
     *  @param  toWire true when out is the data connection.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    private void copy (final InputStream in, final OutputStream out,
                       final boolean text, final boolean toWire)
        throws IOException
    {//copy
        final byte[] buf = new byte[m_bufSize];
        final ByteArrayOutputStream conv = new ByteArrayOutputStream();
        // Set when a CR from the wire waits to see if a LF follows.
        boolean cr = false;
        for (int n; (n = in.read (buf)) >= 0; ) {
            if (!text) {
                out.write (buf, 0, n);
                continue;
            }
            // Each read is converted whole into conv and written in one call. conv is reused, so
            // it must be cleared first.
            conv.reset();
            for (int k = 0; k < n; k++) {
                final byte b = buf[k];
                if (toWire) {
                    // A bare LF gets a CR in front only when the local line end is one byte. With
                    // a two-byte local line end the bytes already carry CR LF and go out
                    // unchanged.
                    if (b == '\n' && s_lineSep.length == 1) {
                        conv.write ('\r');
                    }
                    conv.write (b);
                }
                else if (cr && b == '\n') {
                    // CR LF from the wire becomes the local line end. With a LF local line end,
                    // "a\r\nb" arrives as "a\nb", and so does a CR LF that a read splits in two.
                    conv.write (s_lineSep, 0, s_lineSep.length);
                    cr = false;
                }
                else {
                    // A held CR that no LF follows is plain data. It is written ahead of the
                    // current byte, which may itself be a new held CR.
                    if (cr) {
                        conv.write ('\r');
                    }
                    // A CR from the wire is held back, not written, since only the next byte shows
                    // whether it ends a line. That byte may come in the next read, so cr lives
                    // outside the loop.
                    cr = (b == '\r');
                    if (!cr) {
                        conv.write (b);
                    }
                }
            }
            conv.writeTo (out);
        }
        // A CR that ends the stream never met its LF, so it is written as it came. Only data from
        // the wire ever sets cr.
        if (cr) {
            out.write ('\r');
        }
        out.flush();
    }//copy

    /**
     *  Sends a command and throws an FTPException for a 4xx or 5xx reply.
     *
     *  @param  command the command.
     *  @param  argument the command argument; null for none.
     *
     *  @return  the FTP response.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    private FTPResponse command (final String command, final String argument)
        throws IOException
    {//command
        final FTPResponse resp = doCommand (command, argument);
        // Only 4xx and 5xx throw. 1xx, 2xx and 3xx go back to the caller, which must check the
        // class it needs.
        if (resp.m_code >= 400) {
            throw failure (resp, command);
        }
        return (resp);
    }//command

    /**
     *  Builds the exception for a reply that a command must not get.
     *
     *  @param  resp the FTP response.
     *  @param  command the command.
     *
     *  @return  an FTPException that carries the reply code.
     */
    private static FTPException failure (final FTPResponse resp,
                                         final String command)
    {//failure
        return (new FTPException (resp.m_code, command + " failed: " +
            text (resp.line (0))));
    }//failure

    /**
     *  Reads one line from the command socket, without its CR LF.
     *
     *  @return  the line's bytes.
     *
     *  @exception  IOException if an I/O error occurs, or the connection is
     *              closed.
     */
    private byte[] readLine() throws IOException
    {//readLine
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads byte by byte up to LF. m_cmdIn is buffered, so few reads reach the socket.
        while ((b = m_cmdIn.read()) != '\n') {
            // End of stream before a LF throws, even after part of a line was read.
            if (b < 0) {
                throw new FTPException ("FTP connection closed: " + m_hostName);
            }
            line.write (b);
        }
        final byte[] bytes = line.toByteArray();
        final int len = bytes.length;
        // Only one trailing CR is dropped, so a line ended by a bare LF is also accepted.
        final byte[] stripped = (len > 0 && bytes[len - 1] == '\r' ?
            Arrays.copyOf (bytes, len - 1) : bytes);
        trace ("response: " + text (stripped));
        return (stripped);
    }//readLine

    /**
     *  Sets the data socket's time-out and I/O streams.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    private void openDataStreams() throws IOException
    {//openDataStreams
        // Set before the streams are taken, so every read on the data connection, in either port
        // mode, keeps to m_timeOut.
        m_dataSock.setSoTimeout (m_timeOut * 1000);
        m_dataIn = m_dataSock.getInputStream();
        m_dataOut = m_dataSock.getOutputStream();
    }//openDataStreams

    /**
     *  Closes the data socket, if one is open.
     */
    private void closeDataPort()
    {//closeDataPort
        try {
            if (m_dataSock != null) {
                m_dataSock.close();
            }
        }
        catch (final IOException ignored) { }
        // The fields are cleared even when close fails, so a later call closes nothing twice.
        m_dataSock = null;
        m_dataIn = null;
        m_dataOut = null;
    }//closeDataPort

    /**
     *  Writes the lines of a reply to a stream, with local line ends.
     *
     *  @param  resp the FTP response.
     *  @param  out the output stream.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    private static void writeLines (final FTPResponse resp,
                                    final OutputStream out)
        throws IOException
    {//writeLines
        // Every reply line, first and last included, gets the local line end.
        for (int i = 0; i < resp.m_lines.size(); i++) {
            out.write (resp.line (i));
            out.write (s_lineSep);
        }
        out.flush();
    }//writeLines

    /**
     *  Resolves a local file name against the local directory.
     *
     *  @param  name the file name.
     *
     *  @return  the local file.
     */
    private File localFile (final String name)
    {//localFile
        final File file = new File (name);
        // Absolute names are used as given. Others are taken from the local directory, which
        // setLocalDir changes.
        return (file.isAbsolute() ? file : new File (m_localDir, name));
    }//localFile

    /**
     *  Decodes the bytes of a reply line or listing.
     *
     *  @param  bytes the bytes.
     *
     *  @return  the text.
     */
    private static String text (final byte[] bytes)
    {//text
        // Malformed UTF-8 bytes become the replacement character instead of failing.
        return (new String (bytes, StandardCharsets.UTF_8));
    }//text

    /**
     *  Writes a line to the debug trace, if tracing is on.
     *
     *  @param  line the trace text, without its "$ " prefix.
     */
    private void trace (final String line)
    {//trace
        if (m_debugOut != null) {
            m_debugOut.println ("$ " + line);
        }
    }//trace
}
