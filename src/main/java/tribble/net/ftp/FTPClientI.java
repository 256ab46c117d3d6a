package tribble.net.ftp;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  The <tt>FTPClientI</tt> interface extends the simple FTP client API with
 *  the calls that the command line runner <tt>FTPClientRun</tt> uses:
 *  transfers of named local files, directory listings to a stream, and the
 *  FTP system information commands.
 *
 *  <h3>Test program:</h3>
 *  <p>See <tt>FTPClient.main</tt>.</p>
 *
 *  @version $Revision: 1.1 $
 */
public interface FTPClientI extends FTPSimpleClientI
{
    /**  Revision and date. */
    String REV = "@(#)tribble/net/ftp/FTPClientI.java " +
        "API 2.0 $Revision: 1.1 $ $Date: 2026/12/12 00:00:00 $\n";

    /**
     *  Gets a file. This method copies a remote file to a local file,
     *  named relative to the local directory.
     *
     *  @param  srcName the source (remote) file name.
     *  @param  destName the destination (local) file name.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    void getFile (final String srcName, final String destName)
        throws IOException;

    /**
     *  Puts a file. This method copies a local file, named relative to the
     *  local directory, to the remote FTP system.
     *
     *  @param  srcName the source (local) file name.
     *  @param  destName the destination (remote) file name.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    void putFile (final String srcName, final String destName)
        throws IOException;

    /**
     *  Appends to a file. This method appends a local file, named relative
     *  to the local directory, to a remote file.
     *
     *  @param  srcName the source (local) file name.
     *  @param  destName the destination (remote) file name.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    void appendFile (final String srcName, final String destName)
        throws IOException;

    /**
     *  Writes a long remote directory listing (LIST) to a stream.
     *
     *  @param  dirName the remote directory name; empty for the current one.
     *  @param  out the output stream.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    void getDirectoryList (final String dirName, final OutputStream out)
        throws IOException;

    /**
     *  Writes a short remote directory listing (NLST), one name a line, to
     *  a stream.
     *
     *  @param  dirName the remote directory name; empty for the current one.
     *  @param  out the output stream.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    void getDirectoryNames (final String dirName, final OutputStream out)
        throws IOException;

    /**
     *  Writes the FTP system's help text (HELP) to a stream.
     *
     *  @param  out the output stream.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    void getHelp (final OutputStream out)
        throws IOException;

    /**
     *  Writes the FTP system's status (STAT) to a stream.
     *
     *  @param  out the output stream.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    void getStatus (final OutputStream out)
        throws IOException;

    /**
     *  Writes the FTP system's identification (SYST) to a stream.
     *
     *  @param  out the output stream.
     *
     *  @exception  IOException if an I/O error occurs.
     */
    void getSystemInfo (final OutputStream out)
        throws IOException;

    /**
     *  Pings the FTP system (NOOP).
     *
     *  @exception  IOException if an I/O error occurs.
     */
    void ping()
        throws IOException;
}
