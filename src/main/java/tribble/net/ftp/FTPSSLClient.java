package tribble.net.ftp;

import java.io.IOException;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 *  <tt>FTPSSLClient</tt> extends <tt>FTPClient</tt> to provide SSL transport
 *  support.
 *
 *  <table border=3 rules=none>
 *  <tr><td><b>Warning:</b>
 *      <td>This class requires a JSSE (Java Secure Socket Extension)
 *      provider.
 *  </table>
 *
 *  <h3>Test program:</h3>
 *  <p>See <tt>FTPClient.main</tt>.</p>
 *
 *  @version $Revision: 1.3 $
 */
public class FTPSSLClient extends FTPClient implements FTPClientI
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPSSLClient.java " +
        "$Revision: 1.3 $ $Date: 2010/07/12 21:31:10 $\n";

    //
    //  INSTANCE DATA
    //

    /**  SSL client socket factory. */
    SSLSocketFactory m_clientFact;

    /**  SSL server socket factory. */
    SSLServerSocketFactory m_serverFact;

    /**
     *  Runs sample FTP SSL transport programs. The command line arguments
     *  are the same as for class <tt>FTPClient</tt>.
     *
     *  @param  args  the command line arguments.
     *
     *  @exception  Exception if an exception occurs.
     *
     *  @see tribble.net.ftp.FTPClient#main
     */
    public static void main (final String[] args) throws Exception
    {//static
        //  Default secure FTP ports.
        if (args.length > 2 && args[1].equals ("-")) {
            // A "-" port spec becomes command port 990 and data port 989. FTPClientRun parses it
            // like any "cport:dport" argument.
            args[1] = "990:989";
        }
        FTPClientRun.run (new FTPSSLClient(), args);
    }//static


    //
    //  INSTANCE METHODS
    //

    /**
     *  Makes a connection to an FTP system. The <tt>FTPClient.connect</tt>
     *  method supplies the communication details which are required to
     *  connect to an FTP system to the transport layer (protocol handler).
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see  tribble.net.ftp.FTPClient#connect
     */
    public void connect() throws IOException 
    {//connect
        // Checked before any socket work, so a missing host fails with an FTPException rather than
        // a socket error.
        if (m_hostName == null || m_hostName.length() == 0) {
            throw new FTPException ("FTP host name not set");
        }
        if (m_debugOut != null) {
            m_debugOut.println ("$ connect: " + m_hostName + ":" + m_cmdPort +
                "/" + m_dataPort);
        }
        // Connecting again closes the previous connection first, so its sockets are not left open.
        if (m_isConnected) {
            disconnect();
        }

        //  Initialize SSL socket
        if (m_clientFact == null) {
            // The default factory is created only once and reused for later connects and for
            // passive data sockets.
            m_clientFact = 
                (SSLSocketFactory) SSLSocketFactory.getDefault();
        }

        //  Connect to the FTP system and set up I/O streams.
        m_cmdSock = m_clientFact.createSocket (m_hostName, m_cmdPort);
        // m_timeOut is in seconds and setSoTimeout takes milliseconds, so 30 becomes 30000. A
        // value of 0 means no time-out.
        m_cmdSock.setSoTimeout (m_timeOut * 1000);
        // The local address is kept for the PORT argument built in openLocalDataPort.
        m_localHost = m_cmdSock.getLocalAddress();
        m_cmdIn = m_cmdSock.getInputStream();
        m_cmdOut = m_cmdSock.getOutputStream();
        // Marked connected before the greeting is read. A bad greeting then still leaves the
        // sockets to be closed by disconnect.
        m_isConnected = true;
        if (m_debugOut != null) {
            m_debugOut.println ("$ localHost: " +
                m_localHost.toString() + ":" + m_cmdPort);
        }

        //  Read the system identification line from the FTP system.
        final FTPResponse resp = getResponse();
        // The greeting must be a 2xx reply. For example, 220 / 100 is 2, while 421 / 100 is 4.
        if (resp.m_code / 100 != 2) {
            throw new FTPException (resp.m_code, "Can't connect to FTP system (" +
                resp.m_code + "): " + m_hostName + ":" + m_cmdPort);
        }
    }//connect

    /**
     *  Opens and connects a passive data port.
     *
     *  @param  command the command.
     *  @param  argument the command argument.
     *
     *  @return  an FTP response.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    FTPResponse openRemoteDataPort (final String command,
                                    final String argument)
        throws IOException
    {//openRemoteDataPort

        //  Send a PASV command.
        FTPResponse resp = doCommand ("PASV");
        // PASV must be answered with a 2xx reply, normally 227.
        if (resp.m_code / 100 != 2) {
            throw new FTPException (resp.m_code, "Can't open passive FTP " +
                "data port (" + resp.m_code + "): " + m_hostName);
        }

        //  Parse the response, to find the addresses. It should be
        //  something like "227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)"
        final int[] fields = new int[6];
        // Only the first response line is parsed.
        final byte[] line = resp.line (0);
        int last;
        // Scans back from the end to the last digit, skipping trailing text such as ")" or ".".
        // The scan stops at index 3, so the reply code in bytes 0 to 2 is never taken.
        for (last = line.length - 1;
             last > 3 && (line[last] < '0' || line[last] > '9');
             last--)
            ;
        int first;
        // Moves back over the run of digits and commas, stopping one byte before the list, for
        // example on "(".
        for (first = last;
             first > 3 && (line[first] >= '0' && line[first] <= '9' ||
                           line[first] == ',');
             first--)
            ;

        //  Assign the IP Address integers for the host.
        for (int i = 0; i < fields.length; i++) {
            int k = 0;
            first++;
            while (first <= last && line[first] >= '0' &&
                line[first] <= '9')
            {
                k = k * 10 + (line[first++] - '0');
            }
            fields[i] = k;
        }

        //  Open the data socket to the remote host and set up the data
        //  I/O streams.
        final int dataPort = (fields[4] << 8) + fields[5];
        if (m_debugOut != null) {
            m_debugOut.println ("$ remoteHost: " + fields[0] + "." +
                fields[1] + "." + fields[2] + "." + fields[3] + ":" +
                dataPort);
        }
        // Connects to m_hostName, not to the address in the reply. The parsed address is used only
        // in the trace.
        m_dataSock = m_clientFact.createSocket (m_hostName, dataPort);
        m_dataSock.setSoTimeout (m_timeOut * 1000);
        m_dataIn = m_dataSock.getInputStream();
        m_dataOut = m_dataSock.getOutputStream();

        //  Send the command to the FTP system.
        return (doCommand (command, argument));
    }//openRemoteDataPort

    /**
     *  Opens and connects a non-passive data port.
     *
     *  @param  command the command.
     *  @param  argument the command argument.
     *
     *  @return  an FTP response.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    FTPResponse openLocalDataPort (final String command,
                                   final String argument)
        throws IOException
    {//openLocalDataPort

        // Stays null until the listen socket exists, so the finally block closes only a socket
        // that was actually created.
        SSLServerSocket dataSrvSock = null;
        try {

            //  Create data listen socket on port m_dataPort.
            if (m_serverFact == null) {
                m_serverFact = (SSLServerSocketFactory)
                    SSLServerSocketFactory.getDefault();
            }
            // A port of 0 lets the system choose a free port. The actual port is read back below.
            dataSrvSock = (SSLServerSocket)
                m_serverFact.createServerSocket (m_dataPort);
            // Client mode makes the accepted data socket perform the client side of the SSL
            // handshake.
            dataSrvSock.setUseClientMode (true);
            // The time-out also bounds how long accept waits for the FTP system to connect.
            dataSrvSock.setSoTimeout (m_timeOut * 1000);

            //  Build up the parameters for the protocol-specific PORT
            //  command.
            final byte[] addr = m_localHost.getAddress();
            final int port = dataSrvSock.getLocalPort();
            String host = "";
            for (int i = 0; i < addr.length; i++) {
                host += (addr[i] & 0xFF) + ",";
            }
            host += (port >>> 8 & 0xFF) + "," + (port & 0xFF);
            if (m_debugOut != null) {
                m_debugOut.println ("$ localHost: " + m_localHost.toString() +
                    ":" + port);
            }

            //  Set up the data socket on the FTP system.
            FTPResponse resp = doCommand ("PORT", host);
            // PORT must be answered with a 2xx reply.
            if (resp.m_code / 100 != 2) {
                throw new FTPException (resp.m_code, "Can't set FTP data " +
                    "port (" + resp.m_code + "): " + port);
            }

            //  Execute the command on the FTP system.
            resp = doCommand (command, argument);
            // The data command must get a 1xx preliminary reply, such as 150, before the FTP
            // system opens the data connection.
            if (resp.m_code / 100 != 1) {
                throw new FTPException (resp.m_code, "Can't execute FTP " +
                    "command (" + resp.m_code + "): " + command);
            }
            
            //  Open socket, accept a connection from the FTP system
            //  and set up the data I/O streams.
            m_dataSock = dataSrvSock.accept();
            m_dataSock.setSoTimeout (m_timeOut * 1000);
            m_dataIn = m_dataSock.getInputStream();
            m_dataOut = m_dataSock.getOutputStream();
            // Only the listen socket is closed by the finally block; the accepted data socket
            // stays open for the transfer.
            return (resp);
        }
        finally {
            try {
                if (dataSrvSock != null) {
                    dataSrvSock.close();
                }
            }
            catch (final IOException ignored) { }
        }
    }//openLocalDataPort
}
