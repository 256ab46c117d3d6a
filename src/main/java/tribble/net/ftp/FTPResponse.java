package tribble.net.ftp;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *  <tt>FTPResponse</tt> represents a response from an FTP system. The FTP
 *  response stores separate lines in byte arrays, rather than building
 *  strings. The finalizer clears the arrays of the FTP system response.
 *
 *  @version    $Revision: 1.3 $
 *
 *  @see        tribble.net.ftp.FTPClient
 */
class FTPResponse
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPResponse.java " +
        "API 2.0 $Revision: 1.3 $ $Date: 2010/07/12 21:30:44 $\n";

    //
    //  INSTANCE DATA
    //

    /**  Response code. */
    int m_code;

    /**
     *  Sequenced array of lines returned with the response.
     *  Each element is an array of bytes which contains the text of the
     *  response line.
     */
    ArrayList m_lines;

    /**
     *  Returns a response line by index. This method takes an integer
     *  line number argument, and returns an array of bytes which
     *  represents the line with that index.
     *
     *  @param  lineNo the line number.
     *
     *  @return  an array of bytes which represents the response line.
     */
    byte[] line (final int lineNo)
    {//line
        // Each element of m_lines is a byte array, and line 0 is the first. An index out of range
        // throws IndexOutOfBoundsException.
        return ((byte[]) m_lines.get (lineNo));
    }//line

    /**
     *  Clears system storage. This method clears the array of byte arrays
     *  which contain the received FTP response lines.
     */
    protected void finalize() throws Throwable
    {//finalize
        // Overwrites every stored line with zeros before the object is reclaimed, so the response
        // text does not remain in memory. Counts down from size - 1 to 0.
        for (int i = m_lines.size(); i-- > 0; ) {
            Arrays.fill ((byte[]) m_lines.get (i), (byte) 0);
        }
        // The superclass finalizer runs after this class's own clearing.
        super.finalize();
    }//finalize
}
