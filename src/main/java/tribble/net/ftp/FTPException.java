package tribble.net.ftp;

import java.io.IOException;

/**
 *  The <tt>FTPException</tt> is thrown by <tt>FTPClient</tt> objects to
 *  indicate an FTP I/O error. This class implements chained exceptions.
 *
 *  @version    $Revision: 1.3 $
 */
public class FTPException extends IOException
{
    /**  Revision and date. */
    static final String REV = "@(#)tribble/net/ftp/FTPException.java API " +
        "2.0 $Revision: 1.3 $ $Date: 2010/07/12 21:30:20 $\n";

    //
    //  INSTANCE DATA
    //

    /**  Error code, if any. */
    private int m_code;

    /**
     *  Builds an <tt>FTPException</tt> without a description.
     */
    public FTPException()
    {//FTPException
    }//FTPException

    /**
     *  Builds an <tt>FTPException</tt> with a description.
     *
     *  @param  descr the description.
     */
    public FTPException (final String descr)
    {//FTPException
        // No code is given, so getErrorCode returns 0.
        super (descr);
    }//FTPException

    /**
     *  Builds an <tt>FTPException</tt> with an exception code and a
     *  description.
     *
     *  @param  code the exception code.
     *  @param  descr the description.
     */
    public FTPException (final int code, final String descr)
    {//FTPException
        super (descr);
        this.m_code = code;
    }//FTPException

    /**
     *  Builds an <tt>FTPException</tt> with a description and cause.
     *
     *  @param  descr the description.
     *  @param  throwable the cause.
     */
    public FTPException (final String descr, final Throwable throwable)
    {//FTPException
        super (descr);
        // The cause is attached after construction. Throwable allows this only once, so initCause
        // must not be called again on this exception.
        this.initCause (throwable);
    }//FTPException

    /**
     *  Builds an <tt>FTPException</tt> with a description, cause, and
     *  exception code.
     *
     *  @param  code the exception code.
     *  @param  descr the description.
     *  @param  throwable the cause.
     */
    public FTPException (final int code,
                         final String descr,
                         final Throwable throwable)
    {//FTPException
        // The code is stored after the cause; neither step depends on the other.
        super (descr);
        this.initCause (throwable);
        this.m_code = code;
    }//FTPException

    /**
     *  Returns the FTP error code. If the FTP exception was not caused
     *  by an FTP system return code of the form <b>ddd</b> (where <b>d</b>
     *  is a digit between 0 and 9), then the error code is 0 (zero).
     *
     *  @return  the FTP error code.
     */
    public int getErrorCode()
    {//getErrorCode
        // Returns 0 for exceptions built by a constructor that takes no code.
        return (m_code);
    }//getErrorCode
}
