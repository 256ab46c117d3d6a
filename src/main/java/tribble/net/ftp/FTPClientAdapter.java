package tribble.net.ftp;

import java.io.PrintStream;

/**
 *  <tt>FTPClientAdapter</tt> is the base class of the FTP clients. It holds
 *  the debug trace stream, which <tt>FTPClientRun</tt> sets with its
 *  <tt>-D</tt> and <tt>-D-</tt> actions.
 *
 *  @version $Revision: 1.1 $
 *
 *  @see        tribble.net.ftp.FTPClient
 */
public abstract class FTPClientAdapter implements FTPClientI
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPClientAdapter.java " +
        "API 2.0 $Revision: 1.1 $ $Date: 2026/12/12 00:00:00 $\n";

    //
    //  INSTANCE DATA
    //

    /**  Debug trace stream, or null for no tracing. */
    PrintStream m_debugOut;
}
