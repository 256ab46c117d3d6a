package tribble.net.ftp;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 *  The <tt>FTPSimpleClientI</tt> interface defines the simple FTP client API
 *  methods.  The main interfaces to FTP client programs are also specified.
 *  <tt>FTPSimpleClientI</tt> specifies the API which is defined in
 *  the IETF standard RFC959 and in the other FTP RFC's.
 *
 *  <h3>Test program:</h3>
 *  <p>See <tt>FTPClient.main</tt>.</p>
 *
 *  @version $Revision: 1.6 $
 */
public interface FTPSimpleClientI
{
    /**  Revision and date. */
    String REV = "@(#)tribble/net/ftp/FTPSimpleClientI.java " +
        "API 2.0 $Revision: 1.6 $ $Date: 2010/07/12 21:27:40 $\n";

    //
    //  CONFIGURATION METHODS
    //

    /**
     *  Returns FTP system host name.
     *
     *  @return  Host name.
     */
    String getHost();

    /**
     *  Sets FTP system host name. This method should only be called when
     *  there is no connection to an FTP system open.
     *
     *  @param  name the FTP system host name.
     */
    void setHost (final String name);

    /**
     *  Returns command socket port number. The command socket is used to
     *  pass commands to the FTP system and receive responses from it.
     *
     *  @return  Command port number.
     */
    int getCommandPort();

    /**
     *  Sets the command port number. The command socket is used to pass
     *  commands to the FTP system and receive responses from it. This
     *  method should only be called when there is no connection to an
     *  FTP system open.
     *
     *  @param  port the command port number.
     */
    void setCommandPort (final int port);

    /**
     *  Returns data port number. The data socket is used to pass
     *  data to and receive data from the FTP system.
     *
     *  @return  Data port number.
     */
    int getDataPort();

    /**
     *  Sets the data port number. The data socket is used to pass
     *  data to and receive data from the FTP system. This method
     *  should only be called when there is no connection to an FTP
     *  system open.
     *
     *  @param  port the data port number.
     */
    void setDataPort (final int port);

    /**
     *  Returns the time-out value for socket I/O operations. When this
     *  number is exceeded, a <tt>java.io.InterruptedIOException</tt>
     *  is thrown.
     *
     *  @return  Time-out (seconds).
     */
    int getTimeOut();

    /**
     *  Sets the time-out value (seconds) for socket I/O operations. When
     *  this number is exceeded, a <tt>java.io.InterruptedIOException</tt>
     *  is thrown. This method should only be called when there is no
     *  connection to an FTP system open.
     *
     *  @param  seconds the time-out in seconds.
     */
    void setTimeOut (final int seconds);

    /**
     *  Sets (resets) FTP data transfer buffer size.
     *
     *  @param  size the buffer size in bytes.
     *
     *  @return  previous buffer size.
     */
    int setBufferSize (final int size);

    /**
     *  Returns the user ID which is used to log on to the FTP system.
     *
     *  @return  User ID. 
     */
    String getUserID();

    /**
     *  Sets the user ID which is used to log on to the FTP system. For
     *  anonymous logins, this should be set to "anonymous".  This method
     *  should only be called when there is no connection to an FTP system
     *  open.
     *
     *  @param  userID the user ID.
     */
    void setUserID (final String userID);

    /**
     *  Returns the password which is used to log on to the FTP system.
     *
     *  @return  Password.
     */
    String getPassword();

    /**
     *  Sets the password which is used to log on to the FTP system. For
     *  anonymous logins, this is good practice is to set this to the
     *  e-mail address of the originating user. This method should only
     *  be called when there is no connection to an FTP system open.
     *
     *  @param  password the password.
     */
    void setPassword (final String password);

    /**
     *  Sets passive or non-passive data port mode. If passive mode is
     *  used, the client connects to the FTP system data port. If non-
     *  passive mode is used, the FTP system connects to the client data
     *  port. Non-passive data port is normally required for FTP systems
     *  which don't support passive mode.  This method should only be
     *  called when there is no connection to an FTP system open.
     *
     *  @param  passive passive data mode request.
     *
     *  @return  previous passive data port mode.
     */
    boolean setPassive (final boolean passive);

    //
    //  COMMUNICATION METHODS
    //

    /**
     *  Makes a connection to an FTP system. This method supplies the
     *  communication details which are required to connect to an FTP
     *  system to the transport layer (protocol handler).
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #isConnected
     *  @see #disconnect
     */
    void connect() throws IOException;

    /**
     *  Disconnects from an FTP system. This method is supposed to close
     *  both sockets if they are open and clears the connection state.
     *
     *  @see #connect
     *  @see #isConnected
     */
    void disconnect();

    /**
     *  Tests for FTP system connection.
     *
     *  @return  <tt>true</tt> if connected to an FTP system, otherwise
     *           <tt>false</tt>.
     *
     *  @see #connect
     *  @see #disconnect
     */
    boolean isConnected();

    /**
     *  Logs in on an FTP system. This method is supposed to use the
     *  current user ID and password to log onto the remote FTP system
     *  and initialize the FTP session.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #isLoggedIn
     */
    void login() throws IOException;

    /**
     *  Tests for FTP system login status. This method is supposed to
     *  find out whether the login process has been completed and whether
     *  the FTP system is ready to process commands.
     *
     *  @return  <tt>true</tt> if connected to and logged in to an FTP
     *           system, otherwise <tt>false</tt>.
     *
     *  @see #isConnected
     */
    boolean isLoggedIn();

    //
    //  FILE TRANSFER METHODS
    //

    /**
     *  Sets text (ASCII) or binary transfer mode. This method returns
     *  the previous state of text mode.
     *
     *  @param  textMode text mode switch (false is binary mode).
     *
     *  @return  previous text mode.
     */
    boolean setTextMode (final boolean textMode);

    /**
     *  Sets the remote directory. This method is supposed to change the
     *  default directory for file transfers to the remote FTP system.
     *
     *  @param  name the remote directory name.
     *
     *  @return  the name of the new remote directory.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #getRemoteDir
     */
    String setRemoteDir (final String name) 
        throws IOException;

    /**
     *  Sets the remote directory to the directory above the current one.
     *  It is supposed to move the current directory context up in the
     *  remote FTP directory structure.
     *
     *  @return  the name of the new remote directory.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #setRemoteDir
     */
    String setRemoteDirUp() 
        throws IOException;

    /**
     *  Returns the current remote directory. This method is supposed to
     *  return either the default remote start-up directory name, or the
     *  last successfully set remote directory name.
     *
     *  @return  the current remote directory.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #setRemoteDir
     */
    String getRemoteDir() 
        throws IOException;

    /**
     *  Sets the local directory. This method is supposed to change the
     *  default directory for file transfers from the local host.
     *
     *  @param  name the local directory name.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #getLocalDir
     */
    void setLocalDir (final String name) 
        throws IOException;

    /**
     *  Returns the current local directory. This method is supposed to
     *  return either the default local start-up directory name, or the
     *  last successfully set local directory name.
     *
     *  @return  the current local directory.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #setLocalDir
     */
    String getLocalDir() 
        throws IOException;

    /**
     *  Gets a file. This method is supposed to copy a remote file to
     *  the local host computer.
     *
     *  @param  srcName the source (remote) file name.
     *  @param  destFile the destination (local) file.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #putFile
     *  @see #appendFile
     */
    void getFile (final String srcName,
                  final File destFile) 
        throws IOException;

    /**
     *  Gets a file. This method is supposed to copy a remote file to
     *  a stream.
     *
     *  @param  srcName the source (remote) file name.
     *  @param  out the output stream.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #putFile
     *  @see #appendFile
     */
    void getFile (final String srcName, 
                  final OutputStream out) 
        throws IOException;

    /**
     *  Puts a file. This method is supposed to copy a local file to
     *  the remote FTP system.
     *
     *  @param  srcFile the source (local) file.
     *  @param  destName the destination (remote) file.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #getFile
     *  @see #appendFile
     */
    void putFile (final File srcFile, 
                  final String destName) 
        throws IOException;

    /**
     *  Puts a file from a stream. This method is supposed to copy the
     *  stream's data to a file on the remote FTP system.
     *
     *  @param  in the input stream.
     *  @param  destName the destination (remote) file.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #getFile
     *  @see #appendFile
     */
    void putFile (final InputStream in, 
                  final String destName) 
        throws IOException;

    /**
     *  Appends to a file. This method is supposed to append a local file
     *  to a remote file.
     *
     *  @param  srcFile the source (local) file.
     *  @param  destName the destination (remote) file name.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #getFile
     *  @see #putFile
     */
    void appendFile (final File srcFile, 
                     final String destName) 
        throws IOException;

    /**
     *  Appends to a file from a stream. This method is supposed to append
     *  the stream's data to a remote file.
     *
     *  @param  in the input stream.
     *  @param  destName the destination (remote) file name.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #getFile
     *  @see #putFile
     */
    void appendFile (final InputStream in, 
                     final String destName) 
        throws IOException;

    /**
     *  Returns a directory name and file name list. This method is
     *  supposed to return a list of all fully-qualified file names
     *  of the files in a remote directory.
     *
     *  @param  dirName the directory name.
     *  @param  lineSep the line separator; a <tt>CR</tt> or a <tt>LF</tt>.
     *
     *  @return  a list of names of the files in a remote directory.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #getDirectoryNames (String,java.io.FilenameFilter,int)
     */
    ArrayList<String> getDirectoryNames (final String dirName, 
                                 final int lineSep) 
        throws IOException;

    /**
     *  Returns a directory name and file name list. This method is supposed
     *  to return a list of all fully-qualified file names of the files in a
     *  remote directory which pass the filter.
     *
     *  @param  dirName the remote directory name.
     *  @param  filter the filename filter.
     *  @param  lineSep the line separator; a <tt>CR</tt> or a <tt>LF</tt>.
     *
     *  @return  a list of names of the files in a remote directory.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #getDirectoryNames (String,int)
     */
    ArrayList<String> getDirectoryNames (final String dirName, 
                                 final FilenameFilter filter, 
                                 final int lineSep) 
        throws IOException;

    //
    //  FTP SYSTEM INFORMATION AND COMMAND  METHODS
    //

    /**
     *  Renames a file on an FTP system. This method is supposed to change
     *  the name of a remote file on the remote FTP system.
     *
     *  @param  oldName the remote file's old name.
     *  @param  newName the remote file's new name.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #removeFile
     */
    void rename (final String oldName, 
                 final String newName) 
        throws IOException;

    /**
     *  Removes a file on an FTP system. This method is supposed to cause
     *  the removal of a remote file on the remote FTP system.
     *
     *  @param  name the remote file's name.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #rename
     */
    void removeFile (final String name) 
        throws IOException;

    /**
     *  Creates a directory on an FTP system. This method is supposed to
     *  cause the creation of a remote directory on the remote FTP system.
     *
     *  @param  name the new remote directory name.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #removeDirectory
     */
    void createDirectory (final String name) 
        throws IOException;

    /**
     *  Removes a directory on an FTP system. This method is supposed to
     *  cause the removal of a remote directory on the remote FTP system.
     *
     *  @param  name the remote directory name.
     *
     *  @exception  IOException if an I/O error occurs.
     *
     *  @see #createDirectory
     */
    void removeDirectory (final String name) 
        throws IOException;
}
