/*
 * Drives any FTPClientI implementation from command-line arguments. run reads four positional
 * arguments (host, port spec, user, password), configures the client, connects, logs in and
 * selects text mode, then hands the rest of the arguments to runCommands. runCommands walks those
 * arguments as a sequence of actions, each mapped to one client call. The static s_debugs flag is
 * shared by both methods: it switches an FTPClientAdapter's debug stream and adds blank lines
 * between actions. A connection left open is closed in run's finally block, whether the actions
 * succeed or throw.
 */
package tribble.net.ftp;

import java.io.File;
import java.io.IOException;

/**
 * <tt>FTPClientRun</tt> provides a common command line interface to FTP
 * clients, making it easier to compare different FTP implementations.
 *
 * @version $Revision: 1.12 $
 */
public abstract class FTPClientRun
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPClientRun.java API " +
        "2.0 $Revision: 1.12 $ $Date: 2010/07/12 21:28:59 $\n";

    //
    //  CLASS VARIABLES
    //

    /**  Debugs flag. */
    static boolean s_debugs = false;

    /**
     *  Runs arbitrary FTP commands. This method is meant to be called by
     *  the <tt>main</tt> methods of FTP client classes.  Here's an example:
     *
     *  <pre>
     *  public class FTPClient
     *  {
     *      public static void main (String[] args)
     *          throws Exception
     *      {
     *          FTPClientRun.run (new tribble.net.ftp.FTPClient(), args);
     *      }
     *  }
     *  </pre>
     *
     *  This method supports these command line actions:
     *
     *  <p><nobr>
     *  <table cellspacing=5 border=3>
     *      <tr><th align=left nowrap>Action       <th align=left nowrap>Meaning
     *      <tr><td align=left nowrap>-D           <td>Enable debug tracing.
     *      <tr><td align=left nowrap>-D-          <td>Disable debug tracing.
     *      <tr><td align=left nowrap>-I           <td>Ignore exceptions.
     *      <tr><td align=left nowrap>-I-          <td>Stop if an exception
     *                                                 occurs
     *      <tr><td align=left nowrap>-a           <td>Set text (ASCII) mode.
     *      <tr><td align=left nowrap>-af file dest<td>Append a renamed
     *                                                 local file.
     *      <tr><td align=left nowrap>-app file    <td>Append to a remote file.
     *      <tr><td align=left nowrap>-b           <td>Set binary mode.
     *      <tr><td align=left nowrap>-cd dir      <td>Set remote directory.
     *      <tr><td align=left nowrap>-cu          <td>Set remote directory up
     *                                                 one level.
     *      <tr><td align=left nowrap>-d           <td>Remote directory
     *                                                 listing.
     *      <tr><td align=left nowrap>-g file      <td>Get a file.
     *      <tr><td align=left nowrap>-gf src dest <td>Get a renamed remote
     *                                                 file
     *      <tr><td align=left nowrap>-h           <td>Display FTP help.
     *      <tr><td align=left nowrap>-lcd dir     <td>Change the local
     *                                                 working directory.
     *      <tr><td align=left nowrap>-md dir      <td>Create a remote
     *                                                 directory.
     *      <tr><td align=left nowrap>-mn          <td>Non-passive data port
     *                                                 mode.
     *      <tr><td align=left nowrap>-mp          <td>Passive data port mode.
     *      <tr><td align=left nowrap>-p file      <td>Put a file.
     *      <tr><td align=left nowrap>-pf src dest <td>Put a renamed local
     *                                                 file.
     *      <tr><td align=left nowrap>-ping        <td>Ping the remote
     *                                                 FTP system.
     *      <tr><td align=left nowrap>-mv src dest <td>Rename a file.
     *      <tr><td align=left nowrap>-pwd         <td>Get current remote
     *                                                 directory.
     *      <tr><td align=left nowrap>-rd dir      <td>Remove a remote
     *                                                 directory.
     *      <tr><td align=left nowrap>-rm file     <td>Remove a remote file.
     *      <tr><td align=left nowrap>-stat        <td>Get remote system
     *                                                 status.
     *      <tr><td align=left nowrap>-sys         <td>Get system
     *                                                 identification.
     *      <tr><td align=left nowrap>-to secs     <td>Set socket I/O
     *                                                 time-out.
     *  </table>
     *  </nobr>
     *
     *  @param  client the FTP client to use.
     *  @param  args the command line arguments.
     *
     *  @exception  Exception if an exception occurs.
     */
    static void run (final FTPClientI client, final String[] args)
        throws Exception
    {//static
        // i indexes the next unread argument; run consumes exactly the four positional arguments
        // and passes the resulting index on to runCommands.
        int i = 0;
        // Checks early only when -D is the first action (the fifth argument), so that tracing is
        // active during connect and login; runCommands later meets the same -D and sets the flag
        // again.
        if (args.length > 4 && args[4].equals ("-D")) {
            s_debugs = true;
            if (client instanceof FTPClientAdapter) {
                System.out.println ("] Debugs enabled");
                ((FTPClientAdapter) client).m_debugOut = System.out;
            }
        }
        // Since i is still 0 here, this tests args.length < 4: with too few positional arguments,
        // usage is printed and the process exits before any client setting or network call.
        if (args.length - i < 4) {
            System.out.println ("Simple FTP client.");
            System.out.println ();
            System.out.println ("usage:  java " + client.getClass().getName());
            System.out.println ("            host cport[:dport]|- " +
                "user|- password [-action...]");
            System.out.println ();
            System.out.println ("Actions:");
            System.out.println ("    -D              Enable debug " +
                "tracing.");
            System.out.println ("    -D-             Disable debug " +
                "tracing.");
            System.out.println ("    -I              Ignore exceptions.");
            System.out.println ("    -I-             Terminate if an " +
                "exception occurs.");
            System.out.println ("    -a              Set text (ASCII) mode.");
            System.out.println ("    -af file dest   Append a renamed file; " +
                "if 'file' is '-', read data from");
            System.out.println ("                    standard input.");
            System.out.println ("    -app file       Append to a remote " +
                "file.");
            System.out.println ("    -b              Set binary mode.");
            System.out.println ("    -cd dir         Set remote directory.");
            System.out.println ("    -cu             Set remote directory " +
                "up one level.");
            System.out.println ("    -lcd dir        Set local directory.");
            System.out.println ("    -d              Remote directory " +
                "listing.");
            System.out.println ("    -dl dir         Remote directory " +
                "listing.");
            System.out.println ("    -ds             Short directory listing.");
            System.out.println ("    -g file         Get a file.");
            System.out.println ("    -gf file dest   Get a renamed file; if " +
                "'dest' is '-', write data to");
            System.out.println ("                    standard output.");
            System.out.println ("    -h              Display FTP help.");
            System.out.println ("    -mn             Non-passive data port " +
                "mode.");
            System.out.println ("    -mp             Passive data port mode.");
            System.out.println ("    -p file         Put a file.");
            System.out.println ("    -pf file dest   Put a renamed file; if " +
                "'file' is '-', read data from");
            System.out.println ("                    standard input.");
            System.out.println ("    -ping           Ping the remote FTP " +
                "system.");
            System.out.println ("    -md dir         Create a remote " +
                "directory.");
            System.out.println ("    -mv file dest   Rename a file.");
            System.out.println ("    -pwd            Get current remote " +
                "directory.");
            System.out.println ("    -rd dir         Remove a remote " +
                "directory.");
            System.out.println ("    -rm file        Remove a remote file.");
            System.out.println ("    -stat           Get remote system status.");
            System.out.println ("    -sys            Get remote system " +
                "identification.");
            System.out.println ("    -to secs        Set socket I/O time-out " +
                "(seconds).");
            // Exit status 255 marks a usage error; nothing after this point runs.
            System.exit (255);
        }

        // Passive data port mode is the default for every run; a later -mn action switches it off.
        client.setPassive (true);

        client.setHost (args[i++]);
        // A "-" port argument leaves the client's own default ports; otherwise "cport:dport" such
        // as "21:20" splits at index 2 into command port 21 and data port 20.
        if (!args[i].equals ("-")) {
            final int j = args[i].indexOf (':');
            // j > 0 needs at least one character before the colon; a value like ":20" has j == 0,
            // so it falls to the else branch where parseInt rejects the whole string with
            // NumberFormatException.
            if (j > 0) {
                client.setCommandPort (
                    Integer.parseInt (args[i].substring (0, j)));
                client.setDataPort (
                    Integer.parseInt (args[i].substring (j + 1)));
            }
            else {
                client.setCommandPort (Integer.parseInt (args[i]));
            }
        }
        // Advances past the port argument in both cases, including "-".
        i++;
        // A "-" user argument selects the anonymous user ID; the password argument gets no such
        // substitution and is passed verbatim.
        if (args[i].equals ("-")) {
            client.setUserID ("anonymous");
        }
        else {
            client.setUserID (args[i]);
        }
        i++;
        // After this post-increment i is 4, pointing at the first action, if any.
        client.setPassword (args[i++]);

        try {
            System.out.println ("] Connecting: " + client.getHost());
            // Order matters: login needs an open connection, and the mode change and commands need
            // a logged-in session.
            client.connect();
            System.out.println ("] Logging on: " + client.getUserID());
            client.login();
            System.out.println ("] Set text (ASCII) mode");
            // Transfers start in text mode until a -b action; the previous mode returned here is
            // discarded.
            client.setTextMode (true);
            System.out.println ("] Local directory is: " + client.getLocalDir());
            System.out.println ();
            // With no actions (exactly four arguments), runCommands' loop does nothing and the run
            // only connects, logs in and disconnects.
            runCommands (client, args, i);
        }
        catch (final Exception ex) {
            // Reports the failure, then rethrows so the caller still sees it; the finally block
            // below runs after the rethrow.
            System.out.println();
            System.out.println ("*** Exception: " + ex.getClass().getName());
            System.out.println ("*** " + ex.getMessage ());
            System.out.println();
            throw ex;
        }
        finally {
            // Guarded by isConnected so that a failure inside connect does not lead to a
            // disconnect call on a client that never connected.
            if (client.isConnected()) {
                System.out.println ("] Disconnecting: " + client.getHost());
                client.disconnect();
            }
        }
    }//static

    /**
     * Works through the actions starting at index i. Actions that take operands advance the local
     * i inside their branch, and the loop's i++ then steps past the last operand. For example,
     * with "-gf a b -b" and -gf at index k, i += 2 leaves i at k+2 ("b"), and the loop moves on to
     * k+3 ("-b").
     */
    private static void runCommands (final FTPClientI client,
                                     final String[] args,
                                     int i)
        throws Exception
    {//runCommands
        // Starts false on every call and is changed only by -I and -I-. It affects only the two
        // exception types caught below; any other exception, such as NumberFormatException from
        // -to, always ends the loop.
        boolean ignoreErrors = false;

        for (; i < args.length; i++) {
            // Declared outside the try so that the catch blocks can name the action being
            // processed.
            String arg = "?";
            try {
                boolean textMode;
                arg = args[i];
                if (arg.equals ("-a") || arg.equals ("-asc") ||
                    arg.equals ("-t"))
                {
                    System.out.println ("] Set text (ASCII) mode");
                    client.setTextMode (true);
                }
                else if (arg.equals ("-af") || arg.equals ("-appf")) {
                    // Operands are read after i is advanced. If fewer than two remain, the first
                    // args[i] access throws ArrayIndexOutOfBoundsException before any transfer
                    // starts, and it is reported as a missing argument.
                    i += 2;
                    // Setting text mode returns the previous mode, which is restored at once. The
                    // net effect is to read the current mode without changing it, so the message
                    // can label the transfer as text or binary.
                    textMode = client.setTextMode (true);
                    client.setTextMode (textMode);
                    System.out.println ("] Append file (" +
                        (textMode ? "text" : "binary") + "): " + args[i - 1] +
                        " to: " + args[i]);
                    // A source name of "-" streams standard input instead of reading a local file.
                    if (args[i - 1].equals ("-")) {
                        client.appendFile (System.in, args[i]);
                    }
                    else {
                        client.appendFile (args[i - 1], args[i]);
                    }
                }
                else if (arg.equals ("-app")) {
                    i++;
                    textMode = client.setTextMode (true);
                    client.setTextMode (textMode);
                    System.out.println ("] Append file (" +
                        (textMode ? "text" : "binary") + "): " + args[i]);
                    // -app uses its single operand as both the local source name and the remote
                    // destination name.
                    client.appendFile (args[i], args[i]);
                }
                else if (arg.equals ("-b") || arg.equals ("-bin")) {
                    System.out.println ("] Set binary mode");
                    client.setTextMode (false);
                }
                else if (arg.equals ("-cd") || arg.equals ("-chdir")) {
                    i++;
                    System.out.println ("] Set remote directory: " +
                        args[i]);
                    // Prints the directory name returned by the client rather than the operand, so
                    // the user sees the name the client reports.
                    final String remoteDir = client.setRemoteDir (args[i]);
                    System.out.println (
                        "] Remote directory is: " + remoteDir);
                }
                else if (arg.equals ("-cu") || arg.equals ("-cdup")) {
                    System.out.println ("] Set remote directory up");
                    final String remoteDir = client.setRemoteDirUp();
                    System.out.println (
                        "] Remote directory is: " + remoteDir);
                }
                else if (arg.equals ("-d") || arg.equals ("-dir") ||
                         arg.equals ("-ls"))
                {
                    System.out.println ("] Directory listing:");
                    // Differs from -dl only in passing an empty directory name instead of an
                    // operand.
                    client.getDirectoryList ("", System.out);
                }
                else if (arg.equals ("-D") || arg.equals ("-D+")) {
                    // Mid-sequence counterpart of the early check in run. The debug stream is
                    // attached only for FTPClientAdapter clients; for other clients only s_debugs
                    // changes.
                    s_debugs = true;
                    if (client instanceof FTPClientAdapter) {
                        System.out.println ("] Debugs enabled");
                        ((FTPClientAdapter) client).m_debugOut = System.out;
                    }
                }
                else if (arg.equals ("-D-")) {
                    // Nulling the adapter's debug stream stops its tracing; clearing s_debugs also
                    // stops the blank separator lines.
                    s_debugs = false;
                    if (client instanceof FTPClientAdapter) {
                        System.out.println ("] Debugs disabled");
                        ((FTPClientAdapter) client).m_debugOut = null;
                    }
                }
                else if (arg.equals ("-dl")) {
                    i++;
                    System.out.println ("] Directory listing: " + args[i]);
                    client.getDirectoryList (args[i], System.out);
                }
                else if (arg.equals ("-ds")) {
                    System.out.println ("] Short directory listing:");
                    client.getDirectoryNames ("", System.out);
                }
                else if (arg.equals ("-g") || arg.equals ("-get")) {
                    i++;
                    // The remote source name is the operand's last path component, and the local
                    // destination is the full operand; "-g /tmp/x/readme.txt" fetches remote
                    // "readme.txt" into /tmp/x/readme.txt.
                    final String name = new File (args[i]).getName();
                    textMode = client.setTextMode (true);
                    client.setTextMode (textMode);
                    System.out.println ("] Get file (" +
                        (textMode ? "text" : "binary") + "): " + name +
                        " to " + args[i]);
                    client.getFile (name, args[i]);
                }
                else if (arg.equals ("-gf") || arg.equals ("-getf")) {
                    i += 2;
                    textMode = client.setTextMode (true);
                    client.setTextMode (textMode);
                    System.out.println ("] Get file (" +
                        (textMode ? "text" : "binary") + "): " + args[i - 1] +
                        " to: " + args[i]);
                    // A destination of "-" writes the remote file's data to standard output.
                    if (args[i].equals ("-")) {
                        client.getFile (args[i - 1], System.out);
                    }
                    else {
                        client.getFile (args[i - 1], args[i]);
                    }
                }
                else if (arg.equals ("-h") || arg.equals ("-help") ||
                         arg.equals ("-?"))
                {
                    System.out.println ("] Help list:");
                    client.getHelp (System.out);
                }
                else if (arg.equals ("-I")) {
                    System.out.println ("] Ignore exceptions");
                    // Takes effect only for actions after it; earlier failures have already been
                    // handled under the previous setting.
                    ignoreErrors = true;
                }
                else if (arg.equals ("-I-")) {
                    System.out.println ("] Terminate on exception");
                    ignoreErrors = false;
                }
                else if (arg.equals ("-lcd")) {
                    i++;
                    System.out.println ("] Set local directory: " + args[i]);
                    client.setLocalDir (args[i]);
                    // Echoes the operand rather than querying the client, so this line shows the
                    // requested name.
                    System.out.println ("] Local directory is: " + args[i]);
                }
                else if (arg.equals ("-md") || arg.equals ("-mkdir")) {
                    i++;
                    System.out.println ("] Create remote directory: " +
                        args[i]);
                    client.createDirectory (args[i]);
                }
                else if (arg.equals ("-mv") || arg.equals ("-ren")) {
                    // Both names are read after i is advanced by two, so a missing new name is
                    // caught as ArrayIndexOutOfBoundsException before rename is called.
                    i += 2;
                    System.out.println ("] Rename remote file: " + args[i - 1] +
                        " to " + args[i]);
                    client.rename (args[i - 1], args[i]);
                }
                else if (arg.equals ("-mn") || arg.equals ("-na") ||
                         arg.equals ("-nopasv"))
                {
                    System.out.println ("] Non-passive data port mode");
                    // Only the mode flag is changed here; data connections are opened by the later
                    // transfer and listing calls.
                    client.setPassive (false);
                }
                else if (arg.equals ("-mp") || arg.equals ("-np") ||
                         arg.equals ("-pasv"))
                {
                    System.out.println ("] Passive data port mode");
                    client.setPassive (true);
                }
                else if (arg.equals ("-p") || arg.equals ("-put")) {
                    i++;
                    // The mirror of -g: the full local path is uploaded under its last component
                    // name, so "-p /home/u/a.zip" is stored remotely as "a.zip".
                    final String name = new File (args[i]).getName();
                    textMode = client.setTextMode (true);
                    client.setTextMode (textMode);
                    System.out.println ("] Put file (" +
                        (textMode ? "text" : "binary") + "): " + args[i] +
                        " to " + name);
                    client.putFile (args[i], name);
                }
                else if (arg.equals ("-pf") || arg.equals ("-putf")) {
                    i += 2;
                    textMode = client.setTextMode (true);
                    client.setTextMode (textMode);
                    System.out.println ("] Put file (" +
                        (textMode ? "text" : "binary") + "): " + args[i - 1] +
                        " to: " + args[i]);
                    // A source of "-" uploads standard input under the given remote name.
                    if (args[i - 1].equals ("-")) {
                        client.putFile (System.in, args[i]);
                    }
                    else {
                        client.putFile (args[i - 1], args[i]);
                    }
                }
                else if (arg.equals ("-ping")) {
                    System.out.println ("] Ping: " + client.getHost());
                    client.ping();
                }
                else if (arg.equals ("-pwd")) {
                    // Queries the client on each use instead of reusing a name printed earlier.
                    final String remoteDir = client.getRemoteDir();
                    System.out.println ("] Remote directory is: " +
                        remoteDir);
                }
                else if (arg.equals ("-rd") || arg.equals ("-rmdir")) {
                    i++;
                    System.out.println ("] Remove remote directory: " +
                        args[i]);
                    client.removeDirectory (args[i]);
                }
                else if (arg.equals ("-rm") || arg.equals ("-del")) {
                    i++;
                    System.out.println ("] Remove remote file: " + args[i]);
                    client.removeFile (args[i]);
                }
                else if (arg.equals ("-stat")) {
                    System.out.println ("] Get remote system status:");
                    client.getStatus (System.out);
                }
                else if (arg.equals ("-sys")) {
                    System.out.println ("] Remote system identification:");
                    client.getSystemInfo (System.out);
                }
                else if (arg.equals ("-to") || arg.equals ("-timeout")) {
                    i++;
                    System.out.println ("] Set I/O time-out: " + args[i]);
                    // A non-numeric value throws NumberFormatException, which neither catch block
                    // handles, so it ends the whole run even under -I.
                    client.setTimeOut (Integer.parseInt (args[i]));
                }
                else {
                    // Unknown options are only reported; no exception is raised and processing
                    // continues with the next argument.
                    System.out.println ("*** Bad option: '" + arg + "'");
                }
                // Prints a blank line to separate each action's output from the debug trace.
                if (s_debugs) {
                    System.out.println();
                }
            }
            catch (final ArrayIndexOutOfBoundsException ex) {
                // An action whose operands run past the end of the array lands here. Because i has
                // already been advanced past the end, continue under -I simply ends the loop.
                System.out.println ("*** Missing command line argument for: " +
                    arg);
                if (ignoreErrors) {
                    continue;
                }
                // Without -I the exception goes back to run, which prints it, disconnects and
                // rethrows.
                throw ex;
            }
            catch (final IOException ex) {
                // FTPException extends IOException, so server error replies reported by the client
                // are also caught here. Under -I they are printed and the next action runs.
                if (ignoreErrors) {
                    System.out.println ("*** Exception: " +
                        ex.getClass().getName());
                    System.out.println ("*** " + ex.getMessage());
                    System.out.println();
                    continue;
                }
                // Rethrown unchanged, so run's handler reports the exception class and message and
                // then disconnects.
                throw ex;
            }
        }
    }//runCommands
}
