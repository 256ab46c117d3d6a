package tribble.net.ftp;

/**
 *  The <tt>FTPStoppedException</tt> indicates that an FTP operation was
 *  stopped.
 *
 *  @version    $Revision: 1.2 $
 */
public class FTPStoppedException extends FTPException
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPStoppedException.java " +
        "$Revision: 1.2 $ $Date: 2010/07/12 21:31:48 $\n";

    /**
     *  Builds an <tt>FTPStoppedException</tt> without a description.
     */
    public FTPStoppedException()
    {//FTPStoppedException
    }//FTPStoppedException

    /**
     *  Builds an <tt>FTPStoppedException</tt> with a description.
     *
     *  @param  descr the description.
     */
    public FTPStoppedException (final String descr)
    {//FTPStoppedException
        // The error code stays 0. As a subclass of FTPException it is caught by IOException
        // handlers.
        super (descr);
    }//FTPStoppedException
}
