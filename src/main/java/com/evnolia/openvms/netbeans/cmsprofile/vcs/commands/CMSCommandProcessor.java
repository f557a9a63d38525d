/*
 * Runs CMS version-control commands for a NetBeans VCS filesystem on OpenVMS. Each prepared
 * command line is written into a temporary DCL wrapper file under the mounted root's CMSINFO
 * directory, and that file is executed remotely. exec is the entry point: it mounts the
 * filesystem, normalises the directory variables, derives OpenVMS paths for the temporary
 * directory and the processor, and loads the file generation DB. It then hands off to runCommand,
 * which uses one wrapper per file, or runCommandOnce, which uses one wrapper plus a list file
 * covering all files. Output lines are collected in the shared buff field, and trackFileGeneration
 * tokenises them to update generation entries and report file statuses through sendFileRefresh.
 * Most per-call state lives in fields set by exec, so the run methods depend on exec having run
 * first on the same instance.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.modules.distributed.rmi.protocol.RemoteFileInfo;
import org.netbeans.modules.vcscore.Variables;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.caching.VcsCacheDir;
import org.netbeans.modules.vcscore.caching.VcsFSCache;
import org.netbeans.modules.vcscore.cmdline.UserCommand;
import org.netbeans.modules.vcscore.cmdline.VcsAdditionalCommand;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;
import org.netbeans.modules.vcscore.commands.VcsCommand;
import org.netbeans.modules.vcscore.commands.VcsCommandExecutor;
import org.netbeans.modules.vcscore.commands.VcsDescribedCommand;
import org.netbeans.modules.vcscore.util.VcsUtilities;
import org.openide.awt.StatusDisplayer;
import org.openide.filesystems.FileObject;
import org.openide.util.Utilities;

/**
 * Additional command processor that runs the CMS profile commands
 * through temporary DCL wrapper files on the OpenVMS system and
 * keeps track of the file generations.
 */
public class CMSCommandProcessor implements VcsAdditionalCommand
{
    //Debugging is turned off by default
    private static boolean debug = Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.CMSCommandProcessor") |
                                           Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.ALL");
    
    /**
     * Marker word in CMS success output. In both parsers the generation number is the next token,
     * and the file name follows two more tokens after that.
     */
    private final static String GENERATION_MSG          = "generation";
    /**
     * The -S- forms and the -I- forms below are tested together in one condition. Any of the six
     * arms the parsers to look for the next GENERATION_MSG token, whatever command was run.
     */
    private final static String RESERVE_SUCCESS_MSG     = "%CMS-S-RESERVED";
    private final static String FETCH_SUCCESS_MSG       = "%CMS-S-FETCHED";
    private final static String REPLACE_SUCCESS_MSG     = "%CMS-S-GENCREATED";
    private final static String GROUP_RESERVE_SUCCESS_MSG    = "%CMS-I-RESERVED";
    private final static String GROUP_FETCH_SUCCESS_MSG      = "%CMS-I-FETCHED";
    private final static String GROUP_REPLACE_SUCCESS_MSG    = "%CMS-I-GENCREATED";
    private final static String DIFF_FILENAME    = "diff.exe";
    private final static String DIFF_PACKAGE     = "vcs/commands/";
    private final static String CMS_STATUS_FILENAME    = "NB$CMS_STATUS.EXE";
    private final static String CMS_STATUS_PACKAGE     = "vcs/commands/";
    
    //String buffer to accumulate command output
    private final StringBuffer buff = new StringBuffer(); 
  
    //directory where the temporary files are created
    private String processorDir    = null;
    /**
     * OpenVMS form of the CMSINFO directory, set in exec. It is concatenated directly with
     * temporary file names (processorDirVMS + name), so it must already end in OpenVMS directory
     * form.
     */
    private String processorDirVMS = null;
  
    //Directories of the processed files
    private HashSet directoryList = new HashSet();
  
    //Variables
    private Hashtable vars         = null;
  
    /**
     * Must be set through setFileSystem before exec runs. exec dereferences it at once to mount
     * the filesystem and read its variables and root directory.
     */
    private VcsFileSystem fileSystem;
  
    // The local mount point for the vcs object's file system
    private File fsLocalRoot;
  
    // Other variables
    private String dir            = null;   // eg. /cmsmsrc/xxx
    /**
     * Built by initDir from LOCALROOTDIR, LOCALMODULE and LOCALDIR. It is the directory listed
     * before multi-file commands, and the base used to locate local files for group commands.
     */
    private String localdir       = null;   // eg. /vob/cmsmsrc/xxx
    private String mountpoint     = null;
    private String localMountPoint = null;
    private String dataRegex      = null;   // parsing regex for stdout data
    private String errorRegex     = null;   // parsing regex for stderr data
  
    //Hashtable that contains all files with their information (name,
    //date, generations).
    private Hashtable fileGenerationDB = null; 
  
    //Standard output and error listeners
    private CommandOutputListener stdoutNRListener = null;
    /**
     * Non-data listeners receive raw output lines. The data listeners below receive parsed rows
     * such as the name, status and generation triples sent by sendFileRefresh.
     */
    private CommandOutputListener stderrNRListener = null;
    private CommandDataOutputListener stdoutListener = null;
    private CommandDataOutputListener stderrListener = null;
    /**
     * Maps a remote file name to its RemoteFileInfo. It is rebuilt from scratch after each
     * successful runCommandOnce, and it stays null until then, so date lookups fall back to local
     * file dates.
     */
    private HashMap remoteFileDates;
    
    //folder in which the temporary file exists
    private FileObject tempFOFolder;
    
    //Set when the refresh command has finished or failed
    private volatile boolean finished = false;
    
    /**
     * Constructor
     */
    
    public CMSCommandProcessor()
    {
        if (debug) System.out.println ("CMSCommandProcessor object created");
    
    }

    protected void finalize() throws IOException {
    
        if (debug) System.out.println ("CMSCommandProcessor object destroyed");
    
    }

    /**
     * Has to be called before exec, because exec uses the filesystem immediately to mount and to
     * fetch its variables.
     */
    public void setFileSystem (VcsFileSystem fileSystem) {
	this.fileSystem = fileSystem; 
    }

  
    /**
     * Returns the array elements of a string array as a single,
     * space-delimited string.
     *
     * @param sa array of strings
     */
    protected String array2string( String[] sa ) {
	
	// Builds the result by appending each element followed by one space. Example: {"a","b"} yields
	// "a b " with a trailing space, and a null array yields an empty string.
	StringBuffer sb = new StringBuffer(255);

      if (sa!=null)
	for (int i=0 ; i<sa.length ; ++i)
	  if (!"".equals(sa[i]))
	      sb.append(sa[i] + " ");
         else
	   sb.append(sa[i] + "\"\" ");
	
	return new String(sb);

    }

    /**
     * Returns the remote last modified date of a file, or 0 if it is
     * not known.
     *
     * @param fname file name
     */
    private long getRemoteLastModifiedDate(String fname) {
       
        RemoteFileInfo rf = null;
        
        // No runCommandOnce has completed on this instance yet, so no remote dates are known.
        if ( remoteFileDates == null ) return 0L;
        
        rf = (RemoteFileInfo)remoteFileDates.get(fname);
        
        if ( debug && rf != null ) {
            
            System.out.println("remote last modified:" + fname + " " + rf.lastModified());
        }
	
        // Zero is the "unknown" value. Callers replace it with the local file's lastModified.
        if ( rf != null ) return rf.lastModified();
        
        return 0L;
    }

    /**
     * Parses the file list and returns the individual file paths
     * in an arraylist.
     *
     * @param paths file list as a single string; files are delimited by quotes
     * @param qt quote type (UNIX or DCL)
     */
    private static ArrayList getFilePaths( String paths , String qt )
    {
        
        // qt is a regex. Callers pass "(\\Q${QUOTE}\\E)", so the literal text ${QUOTE} is the
        // delimiter. Example: "${QUOTE}src\a.c${QUOTE} ${QUOTE}b.c${QUOTE}" on Windows gives
        // ["src/a.c", "b.c"], because the whitespace-only token between the quotes is dropped.
        ArrayList files = new ArrayList();
    
        //Split paths string into a string array using the quote delimiter
    
        String[] stok = paths.split( qt );
    
        //For each token, if the file doesn't exist in the list, add it
        //to the list
    
        for( int i = 0 ; i < stok.length ; i++ )
        {
	
          //Do nothing for white spaces
          String tok = stok[ i ].trim();
        
          // The duplicate test uses the '/'-normalised form, so the same file written with either
          // separator is listed once, in the order it first appeared.
          if( !( tok.equals( "" )) && !files.contains( tok.replace( File.separatorChar , '/' ) ) )
	  {
    	    files.add( tok.replace( File.separatorChar , '/' ) );
            if( debug ) System.out.println( "getFilePaths:" + tok.replace( File.separatorChar , '/' ) );
	  }
        }
    
        return files;
    
    }   
    
  
    /**
     * Parses the file list and returns the individual file paths
     * in a hash table (file name, path).
     *
     * @param paths file list as a single string; files are delimited by a doubled separator
     * @param prefix prefix prepended to the path
     * @param ps path separator
     */
    private static Hashtable getFileTable( String paths , String prefix , char ps )
    {
        
        // Segments are separated by a doubled ps. Each file name maps to the prefix plus its
        // directory part, with a trailing separator. Example: "a/x.c//y.c" with prefix "/r/" and
        // ps '/' gives x.c → "/r/a/" and y.c → "/r/".
        Hashtable files = new Hashtable();
        
        // Null or empty input returns an empty table rather than failing on indexOf.
        if(paths == null || paths.length() <= 0) return files;
        
	
        int len = paths.length();
        int begin = 0;
        do{
            int index = paths.indexOf("" + ps + ps, begin);
            // The final segment has no trailing doubled separator, so it runs to the end of the
            // string.
            if(index < 0) index = len;
            String file = paths.substring(begin, index);
	    
            String path = null;
            int slashIndex = -1;
            if(!files.contains(file.replace(ps, '/'))){
                slashIndex = file.lastIndexOf(ps);
                if(slashIndex < 0){
                    files.put(file, prefix);
                }
                else{
                    path = prefix + file.substring(0,slashIndex + 1);
                    file = file.substring(slashIndex+1);
                    files.put(file,path);
                }
                
                if( debug ) System.out.println( "FileTable entry : " + file + " " + path );
            }
            // Adding 2 skips both characters of the doubled separator. The loop ends once begin
            // reaches or passes the string length.
            begin = index+2;
        }
        while( begin < len );
        
        return files;
    }
    /**
     * Maps each bare file name to prefix + File.separatorChar + the full token. Example on
     * Windows: prefix "C:\root" and token "src\a.c" give "a.c" → "C:\root\src\a.c". runCommandOnce
     * and trackFileGeneration use it to find local files from names parsed out of CMS output.
     */
    private static Hashtable getFileTableWin( String paths , String prefix , String qt )
    {
        
        Hashtable files = new Hashtable();
        
        //Split paths string into a string array using the quote delimiter
        String[] stok = paths.split( qt );
        
        //For each token, if the file doesn't exist in the list, add it
        //to the list
        
        for( int i = 0 ; i < stok.length ; i++ )
        {
            //Do nothing for white spaces
            String tok = stok[ i ].trim();
	    
            if( !( tok.equals( "" )) )
            {
                int lastSep = tok.lastIndexOf( File.separatorChar );
                // With no separator, -1 becomes 0, so the whole token is taken as the name.
                lastSep =  lastSep ==-1? 0 : lastSep + 1;
                if( !files.containsKey( tok.substring( lastSep ) ) )
                {
                    files.put(tok.substring( lastSep ),prefix+File.separatorChar+tok);
                    if( debug ) System.out.println( "getFileTableWin:" + tok.substring( lastSep ) + " " + prefix+File.separatorChar+tok);
                }
            }
        }
        
        return files;
    }
    /**
     * Initializes the directory variables.  If a module is defined,
     * then it is appended to the mount point and the current directory.
     *
     * @param vars hashtable of variables
     */
    private void initDir( Hashtable vars )
    {
    
	// Missing variables default to "." for the root directories and "" for DIR and LOCALDIR.
	// Because of this, dir and localdir are never empty when their last character is checked
	// below.
	String rootDir = ( String ) vars.get( "ROOTDIR" );
	if (rootDir == null) rootDir = ".";
	String localRootDir = (String) vars.get( "LOCALROOTDIR" );
	if(localRootDir == null) localRootDir = ".";
	dir = ( String ) vars.get( "DIR" );
	if(dir == null) dir = "";
	localdir = (String) vars.get( "LOCALDIR" );
	if(localdir == null) localdir = "";
	
	String module = ( String ) vars.get( "MODULE" );
	mountpoint = rootDir;
	localMountPoint = localRootDir;
	if( module != null && module.length() > 0 ){
	    mountpoint = mountpoint + '/' + module;
	}
	
	String localmodule = (String) vars.get("LOCALMODULE");
	if(localmodule != null && localmodule.length() > 0){
	    localMountPoint = localMountPoint + File.separator + localmodule;
	}
	
	// Example: ROOTDIR "/cms" with MODULE "m" gives "/cms/m" when DIR is empty, and "/cms/m/sub"
	// when DIR is "sub". With no MODULE and DIR "sub", the result is "/cms/sub".
	if( dir.equals( "" ) ){
	    // here module is within root, if dir is empty inside module	    	
	    dir = rootDir;
	    if(module != null && module.length() > 0) dir = dir + '/' + module;
	}
	else if( module == null || module.length() == 0 ){
	    dir = rootDir + '/' + dir;
	}
	else{
	    dir = rootDir + '/' + module + '/' + dir;
	}
	// The local directory is assembled the same way with File.separator, starting from
	// LOCALROOTDIR.
	if(localdir.equals("")){
	    localdir = localRootDir;
	    if(localmodule != null && localmodule.length() > 0) localdir = localdir + File.separator + localmodule;
	}                  
	else if(localmodule != null && !localmodule.equals("")){
	    localdir = localRootDir + File.separator + localmodule + File.separator + localdir;
	}
	else{
	    localdir = localRootDir + File.separator + localdir;
	}
	
	// A single trailing separator is removed, so callers can append '/' plus a file name without
	// doubling it.
	if( dir.charAt(dir.length() - 1) == '/' ){
	    dir = dir.substring(0,dir.length() - 1);
	}
	
	if( localdir.charAt(localdir.length() - 1) == File.separatorChar ){
	    localdir = localdir.substring(0,localdir.length() - 1);
	}
	
	if( debug ){
            System.out.println("The mount point is " + mountpoint 
                               + "; the current directory is " + dir );
            System.out.println("The local mount point is " + localMountPoint 
                               + "; the current local directory is " + localdir);
	    System.out.println("...Leaving initDir");
	}
	
    }
    
    /**
     * Check to see if the requested command is a group command
     *
     * @param cmd name of command
     */
    

    private boolean isGroupCommand ( String cmd ) 
    {
    
        // The comparison ignores case. Only these six names count as group commands, and exec
        // rejects them when GROUP_NAME is missing or blank.
        if ( ! cmd.equalsIgnoreCase( "get_group" ) &&
	     ! cmd.equalsIgnoreCase( "remove_group" ) &&
             ! cmd.equalsIgnoreCase( "checkin_group" ) &&
             ! cmd.equalsIgnoreCase( "checkout_group" ) &&
             ! cmd.equalsIgnoreCase( "undo_checkout_group" ) &&
             ! cmd.equalsIgnoreCase( "history_group" )
           )
            return false;
        
        return true;
    
    }
  
    /**
     * Replace a group command name with its command file counterpart
     *
     * @param cmdName name of the VCS command
     * @param preparedCmd command line that is prepared to be executed
     */
    
    private String replaceToGroupCommand ( String cmdName , String preparedCmd )
    {
    
        // Matching here is case-sensitive, and names not listed are returned unchanged. replaceAll
        // treats the name as a regex, which works because these names contain no metacharacters.
        // Example: "x get_group y" becomes "x get y", and remove_group becomes the quoted two-word
        // form "remove group".
        if ( cmdName.equals( "get_group" ) )
            return preparedCmd.replaceAll( "get_group" , "get" );
        else if ( cmdName.equals( "remove_group" ) )
            return preparedCmd.replaceAll( "remove_group" , "\"remove group\"" );
        else if ( cmdName.equals( "checkout_group" ) )
	    return preparedCmd.replaceAll( "checkout_group" , "checkout" );
        else if ( cmdName.equals( "undo_checkout_group" ) )
	    return preparedCmd.replaceAll( "undo_checkout_group" , "undo_checkout" );
        else if ( cmdName.equals( "history_group" ) )
	    return preparedCmd.replaceAll( "history_group" , "history" );
    
        return preparedCmd;
    
    }
  
    
    /**
     * Execute the command, modifying the command if necessary.  Commands
     * that target multiple files are executed only once on all of them.
     *
     * @param vars hashtable of variables
     * @param args array of strings
     * @param stdoutNRListener standard output listener
     * @param stderrNRListener standard error output listener
     * @param stdoutListener standard output listener
     * @param dataRegex parsing regex for stdout data
     * @param stderrListener standard error output listener
     * @param errorRegex parsing regex for stderr data
     */
    
    public boolean exec( Hashtable vars, String[] args,
                         CommandOutputListener stdoutNRListener,
                         CommandOutputListener stderrNRListener,
                         CommandDataOutputListener stdoutListener,
                         String dataRegex,
                         CommandDataOutputListener stderrListener,
                         String errorRegex )
    {
	
      //Init the data and (non-data) listener
      boolean status = false;
      // When true, runCommandOnce runs the command a single time for all selected files. Otherwise
      // runCommand runs it once per file.
      boolean doMultiple = false;
      this.stdoutNRListener = stdoutNRListener;
      this.stderrNRListener = stderrNRListener;
      this.stdoutListener = stdoutListener;
      this.stderrListener = stderrListener;
    
      //Init the regex variables
      this.dataRegex = dataRegex;
      this.errorRegex = errorRegex;
      // Every later variable change (Unix path conversion, CMSPROC, MOUNTDIR and the temporary
      // directory paths) goes into this copy, so the caller's table stays untouched. The checks
      // below for QPATHS, GROUP_NAME and NUM_FILES still read the original table.
      this.vars = new Hashtable( vars );
      
      if( debug )
      {
	
        // Debug-only dump of the incoming variables before any of them are converted.
        Enumeration enumeration = vars.keys();
      
        while( enumeration.hasMoreElements() )
	  {
    	    Object key = enumeration.nextElement();
    
    	    System.out.println( "key:" + key.toString() + " value:" + vars.get( key ) );
	  }
	
      }
    
      // Get the command (exec) name
      String command = args[1];
    
      //Nothing to do for DELETE_FILE without quoted paths
      if( command.equalsIgnoreCase( "delete_file" ) && !vars.containsKey( "QPATHS" ) )
	return true;
    
    // Mount the CMS filesystem
    if( ! CMSRemoteUtil.mountCMSFS( vars  , fileSystem , fileSystem.getVariables() , stderrNRListener ) ){
      // Mounting failure ends the command at once. Any error is reported through stderrNRListener
      // by the mount call.
      return false;
    }
    
    // The copy is converted to Unix path form before initDir reads ROOTDIR, DIR and related
    // variables from it.
    CMSRemoteUtil.changeVariablesIntoUnixSpec( this.vars , fileSystem );
    
    fsLocalRoot = fileSystem.getRootDirectory();
    
    // Has to run after the conversion above, because dir, localdir and the mount points are built
    // from the converted values.
    initDir( this.vars );
    
    if( debug )
    {
      
      System.out.println( "Entering CMSCommandProcessor..." );
      for ( int n=0 ; n<args.length ; n++ )
	System.out.println("var - "+args[n]);
      
    }
      
    //First handle the special command "delete_file"
    if( command.equalsIgnoreCase( "delete_file" ) ){
      
      // Refresh the local root
      CMSRemoteUtil.refreshRoot(fsLocalRoot.getAbsolutePath() );
      // delete_file returns here, before any library validation, generation DB load or remote
      // execution. runDeleteFile always returns true.
      return runDeleteFile( command );
      
    }
    
    // If the command is a group command, check for a group name
    if ( isGroupCommand( command ) && ( ( vars.get( "GROUP_NAME" ) == null ) ||
                                        ( ( ( String ) vars.get ( "GROUP_NAME" ) ).trim().equals( "" ) ) ) )
    {
      // A group command with a missing or whitespace-only GROUP_NAME is refused before anything
      // runs remotely.
      stdoutNRListener.outputLine( "\n\n" + command.toUpperCase() + " command requires a group name.\n" +
                                   "Please fill in the group name and try again." );
      return false;
    }
    // Refreshes file status before the real command runs. Any exception in this block, such as a
    // missing or non-numeric NUM_FILES, is caught and ignored, and execution continues.
    try {
        int numFiles = Integer.parseInt((String)vars.get("NUM_FILES"));
        // A single non-group file gets a LIST_FILE command for just that file. Everything else
        // lists the whole local directory and waits.
        if(numFiles == 1 && !isGroupCommand(command)) {
            //Get information for one file
            
            CMSUtils.invokeCommand(fileSystem, "LIST_FILE", vars, stderrListener);
        } else { // More than one file
   

            CMSUtils.invokeListCommand(fileSystem, this.localdir , null);

        ChangeListener slistener;

        // Reset before the listener is registered, so a finished flag left over from an earlier
        // call cannot end the wait early.
        finished = false;
        //Wait until the refresh command has finished or failed
        StatusDisplayer.getDefault().addChangeListener
            (slistener = 
             new ChangeListener(){
	     // Watches the global status line and sets finished when either exact refresh message
	     // appears.
	     public void stateChanged(ChangeEvent e){

		 if( StatusDisplayer.getDefault().getStatusText().equals("Command Refresh finished.")||
                 StatusDisplayer.getDefault().getStatusText().equals("Command Refresh failed.")){					 
		     finished = true;					 
		 }
	     }
	 });

        // Blocks the calling thread, checking every 500 ms, until the listener sets finished.
        try {
        while(!finished) {

		Thread.currentThread().sleep(500);
	}
        } finally {
        // Removed after the wait, even an interrupted one, so the listener does not keep reacting
        // to later status changes.
        StatusDisplayer.getDefault().removeChangeListener(slistener);
        }
        }
    } catch(Exception e) {}
    
    
    //Handle CMS commands that targets multiple files
    //In that case the command executes only once on all the targeted files.
    
    if(command.equalsIgnoreCase("UNDO_CHECKOUT") ||
       command.equalsIgnoreCase("CHECKOUT") ||
       command.equalsIgnoreCase("HISTORY") ||
       command.equalsIgnoreCase("ADD") ||
       command.equalsIgnoreCase("REMOVE") ||
       command.equalsIgnoreCase("CHECKIN") ||
       command.equalsIgnoreCase("GET") ||
       command.equalsIgnoreCase("UNDO_CHECKOUT_GROUP") ||
       command.equalsIgnoreCase("CHECKOUT_GROUP") ||
       command.equalsIgnoreCase("HISTORY_GROUP") ||
       command.equalsIgnoreCase("REMOVE_GROUP") ||
       command.equalsIgnoreCase("CHECKIN_GROUP") ||
       command.equalsIgnoreCase("GET_GROUP"))
      doMultiple = true;
    
    
    // Directory of the temporary command files and path of the DCL processor
    this.processorDir = fsLocalRoot.getAbsolutePath()+File.separatorChar+"CMSINFO";
    // CMSPROC must be present. Its value is the processor's file name under /ide$cms/, for example
    // "proc.com" becomes "/ide$cms/proc.com".
    String processorName = this.vars.get("CMSPROC").toString();
    String processorPath = "/ide$cms/" + processorName;
    
    
    // The library is checked against the processor before any temporary files are created. An
    // invalid library is reported and the command fails.
    if ( ! CMSUtils.CMSLibraryIsValid( this.vars.get( "LIBRARY" ).toString(),
                                       processorPath) )
      {
        if ( stderrNRListener != null ) 
	    stderrNRListener.outputLine( "\"" + this.vars.get( "LIBRARY" ).toString() + "\" is not a valid library. " ); 
        return false;
      }
    
    
    
    //Change the proc path into OPENVMS path
    this.vars.put("CMSPROC",
                  FileUtility.unixPathToOpenVMSPath(processorPath, false));
    if(debug) System.out.println("Full DCL processor path (VMS format): " + this.vars.get("CMSPROC"));
    
    //Get the OpenVMS temporary directory path that's needed for the processor to execute CMS commands
    String mountDirVMS;
    
    // The local root is converted to an OpenVMS path in a way that depends on the host OS. It is
    // then converted back to a Unix-style remote path, which becomes mountDir, the base for all
    // temporary-directory variables.
    if (Utilities.isWindows() ) {  
	mountDirVMS = CMSRemoteUtil.windowToOpenVMSPath( fsLocalRoot.getAbsolutePath() , true );
    } 
    else { 
	mountDirVMS = CMSRemoteUtil.unixToOpenVMSPath( fsLocalRoot.getAbsolutePath() , true );
    }
    String mountDir = FileUtility.openVMSPathToUnixPath(mountDirVMS,true);
    // The OpenVMS path of mountDir/CMSINFO. Wrapper and list file names are appended directly to
    // it.
    processorDirVMS = FileUtility.unixPathToOpenVMSPath(mountDir + "/" + "CMSINFO",true);
    
    if(debug) System.out.println("MountDir : " +  mountDir);
    // MOUNTDIR is set only for a non-empty result, so an empty conversion leaves any existing
    // value in place.
    if(mountDir != null && mountDir.length()>0)
      this.vars.put("MOUNTDIR",mountDir);
    
    // Temporary directory for the processor
    this.vars.put("UNIXTMPDIR",mountDir + '/' + "CMSINFO" + '/');
    // UNIXTMPDIR ends with '/', while VMSTMPDIR just below is the same directory in OpenVMS form.
    if(debug) System.out.println("Full temporary directory path (Unix format): " + this.vars.get("UNIXTMPDIR"));
    
    this.vars.put("VMSTMPDIR",FileUtility.unixPathToOpenVMSPath(mountDir + '/' + "CMSINFO",true));
    if(debug) System.out.println("Full temporary directory path (VMS format): " + this.vars.get("VMSTMPDIR"));
    // This is a variable holding the TEMPDIR value from VCS config file
    if(this.vars.containsKey("TEMPDIR")) {
	
        // Set only when TEMPDIR exists. It gets the same CMSINFO path as VMSTMPDIR.
        this.vars.put("VMSVCSTMPDIR",FileUtility.unixPathToOpenVMSPath(mountDir + '/' + "CMSINFO",true));
        if(debug) System.out.println("Full VCS temporary directory path (VMS format): " + this.vars.get("VMSVCSTMPDIR"));
    }
    
    // This variable 'KEEP_FILE' is needed, otherwise, dialog box will warn user with some default value.
    if(!this.vars.containsKey("KEEP_FILE")) {
        // An empty KEEP_FILE is added only when the key is absent, so an existing value is never
        // overwritten.
        this.vars.put("KEEP_FILE","");
        if(debug) System.out.println("Initializing KEEP_FILE to prevent warning dialog");
    }
    
    // Name of the command directory on OpenVMS
    this.vars.put("VMSCMDDIR",this.processorDirVMS);
    // VMSCMDDIR and VMSTMPDIR hold the same CMSINFO directory.
    if(debug) System.out.println("Full command directory path (VMS format): " + this.vars.get("VMSCMDDIR"));
    
    //Replace quotes in REMARK field with alternate char to prevent DCL parsing errors later.
    String remark = (String)this.vars.get("REMARK");
    if(remark != null && !remark.equals("")) {
        remark = remark.replace('"','\u0080');
        this.vars.put("REMARK",remark);
    }
    
    //Initialize file/generation Hashtable
    fileGenerationDB = CMSUtils.readFileGenerationDB(fsLocalRoot.getAbsolutePath()
						     + File.separatorChar + "CMSINFO");
    
    // Substituting an empty table lets the run and tracking methods call containsKey and put
    // without null checks.
    if (fileGenerationDB == null)
      {
        if (debug) System.out.println("Reservation DB doesn't exist; creating empty hash table...");
        fileGenerationDB = new Hashtable();
      }
    
    // On an InterruptedException, status stays false, so the generation DB is not written, but the
    // local root is still refreshed below.
    try{
        if( ! doMultiple)
	  status = runCommand( this.vars, command,false );
        else 
	  status = runCommandOnce( this.vars, command,false );
    }catch(InterruptedException iexc) {
    }
    
    // Flush the generation DB when we're done.
    if(status){
        // The DB is persisted only after a successful run. A failed command leaves the on-disk DB
        // as it was before this call.
        CMSUtils.writeFileGenerationDB( fsLocalRoot.getAbsolutePath()
					+ File.separatorChar + "CMSINFO", fileGenerationDB );
      }
    // Per-file variable prompting is switched off on the filesystem after every non-delete
    // command, successful or not.
    fileSystem.setPromptForVarsForEachFile(false);
    if(debug) System.out.println("Finished " + args[1]);
    if(debug) System.out.println("...Leaving CMSCommandProcessor");
    
    // Refresh the local root
    CMSRemoteUtil.refreshRoot(fsLocalRoot.getAbsolutePath() );
    // true only if the chosen run method reported success.
    return status;
    
    }

    /**
     * Executes the "delete_file" command.  Locally added files are
     * removed from the cache; the other files are reported as having
     * no local copy.
     *
     * @param cmdName name of the VCS command
     */
    
    private boolean runDeleteFile( String cmdName )
    {
      
      //Get a hashtable containing filename and path pairs (key,value)
      String localPrefix = ( String ) vars.get( "LOCALROOTDIR" );
      // Uses the converted variable copy. QMPATHS is split on ${QUOTE} into a bare-name → full
      // local path table rooted at LOCALROOTDIR.
      Hashtable filePairsWin = getFileTableWin( (String) vars.get( "QMPATHS" ),localPrefix,"(\\Q${QUOTE}\\E)"  );
      if( cmdName.equalsIgnoreCase( "DELETE_FILE" ) )
      {
    
    	// The status provider is assumed to be a VcsFSCache. Its per-path status and revision
    	// drive what is reported.
    	VcsFSCache fsp = (VcsFSCache) fileSystem.getStatusProvider();	

    	Iterator itr = filePairsWin.keySet().iterator();
    	
	while( itr.hasNext() ) {
    
    	  String fname = (String) itr.next();
    	  String fpath = (String) filePairsWin.get( fname );
          // Strips the local root and one separator to get the cache key. Example: root "C:\fs"
          // and path "C:\fs\src\a.c" give "src/a.c". The path must lie under the root.
          fpath = fpath.substring(fsLocalRoot.getAbsolutePath().length()+1).replace(File.separatorChar,'/');
	  String cacheStatus = fsp.getFileStatus(fpath);
	  String rev = fsp.getFileRevision(fpath);
	  
	  // Files that exist only locally are removed from the cache. Files known to CMS are reported
	  // instead.
	  if(cacheStatus.equals("Locally Added") || cacheStatus.equals("Local"))
	      fsp.remove(fpath,false);
	  else{
	      // Example: "Up-to-Date Reserved" becomes "No Local Copy Reserved", and "Locally
	      // Modified" becomes "No Local Copy". The row is sent as name, status and revision.
	      cacheStatus = cacheStatus.replaceAll("(Up-to-Date|(Locally Modified))", "No Local Copy");
      	      stdoutListener.outputData( new String[] { fname , cacheStatus , rev } );
	  }
	  // Sister filesystems are notified for every selected file, whichever branch was taken.
	  CMSRemoteUtil.notifySisterFS( fpath, fileSystem );
        }
        
      }   
      
      return true;
	
    }
    
    /**
     * This version will execute some given command only once on all
     * the selected files, e.g. "get", "checkin", "checkout", etc.
     * The files and their generations are written to a temporary list file.
     *
     * @param vars vars for the current command
     * @param cmdName name of the command
     * @param addErrOut boolean value for adding the error output
     */
    protected boolean runCommandOnce( Hashtable vars, String cmdName, boolean addErrOut ) throws InterruptedException {
    
      // Runs the processor a single time against a list file of "name revision directory" lines,
      // one per selected file. For a group command the file holds a single "group revision
      // directory" line. After success, it collects remote dates and updates the generation DB
      // from the output.
      boolean status = true;
      String currentFile = null;
      String currentPath = null;
      String[] DCLCommandLine = null;
      File tempDir = null;
      File tempFile = null;
      File tempListFile = null;
      
      if(debug) System.out.println("Entering runCommandOnce...");
    
      if(debug) System.out.println("PATHS = " + vars.get("PATHS"));
      
      //splits paths into files and places them into an array
      ArrayList filePaths = getFilePaths( (String) vars.get( "QMPATHS" ) , "(\\Q${QUOTE}\\E)" );
        
      // The remote root alone is the prefix for each file's directory column. MODULE is not added
      // to it.
      String rootDir = ( String ) vars.get( "ROOTDIR" );
      String prefix = rootDir;
      String localRootDir = (String) vars.get("LOCALROOTDIR");
      String localPrefix = localRootDir;
      
      // File name and local path pairs of the selected files
      Hashtable filePairsWin = getFileTableWin( (String) vars.get( "QMPATHS" ),localPrefix,"(\\Q${QUOTE}\\E)"  );
    
      // Only element 0 is ever filled, with the single "@" command line.
      DCLCommandLine = new String[filePaths.size()];
    
      // TEMPFILELIST is added only to this copy, so the vars passed to preprocessCommand never
      // contain it.
      Hashtable runVars = new Hashtable( vars );
    
      String savedRevision = ( String ) vars.get( "REVISION" );
    
      // The VCS command definition is looked up by its upper-case name, and its exec property is
      // the template.
      VcsCommand cmd = fileSystem.getCommand( cmdName.toUpperCase() );
      UserCommand wrapCmd = new UserCommand();
      
      //This is where the command gets modified for CMS
      String cmdStr = cmd.getProperty( "exec" ).toString();
      // Drops everything up to and including the first space of the template. Example: "proc get
      // ${X}" becomes "get ${X}", and a template with no space is kept whole because indexOf
      // returns -1.
      if( cmdName.toUpperCase() != "LIST" )
	  cmdStr = cmdStr.substring( cmdStr.indexOf( ' ' ) + 1 );
      
      if( debug ) System.out.println( "Raw command = " + cmdStr );
    
      // createTempFile only reserves unique names in the local CMSINFO directory. Both files are
      // deleted at once and written again later, the list file below and the wrapper by
      // createDCLFile.
      tempDir  = new File( processorDir );    
      try {
        tempFile = File.createTempFile("CMS", ".txt", tempDir ); 
	tempListFile = File.createTempFile("CMSFileList",".txt",tempDir);
	tempFile.delete();
	tempListFile.delete();
        
    }  catch (IOException e ){
        if(debug){
	  System.out.println( "An error occurred while creating the temporary filename");
	  System.out.println( "Error = " + e );
        }
        // Without temporary names nothing is run, and the failure is shown only in debug output.
        return false;
      }      
      if( debug ) System.out.println("DCLWrapper: " + tempFile.getName());
      
      
      // Create a temporary file containing a list of file names and their generations.
      
      PrintWriter pout = null;
      
      // The writer is opened with auto-flush, and the finally block closes it even if a write
      // fails.
      try{
        OutputStream outFile = new FileOutputStream( tempListFile.getAbsolutePath());   
        Writer out = new BufferedWriter(new OutputStreamWriter(outFile));
        pout = new PrintWriter( out, true );

	for( int index = 0 ; index < filePaths.size() ; index++ ) {
	  String prepared = new String();
          // Group commands skip per-file path parsing, so currentFile and currentPath keep their
          // earlier values (null on the first pass).
          if ( ! isGroupCommand( cmdName ) ) {
	      if( debug ) System.out.println( "Processing: " + filePaths.get( index ) );
	      
	      //Clear the current buffer
	      
	      buff.delete( 0 , buff.length() );
	      
	      //Get the file name and path
	      
	      currentFile = filePaths.get( index ).toString();
	      
	      // Example: "src/a.c" gives path "src" and file "a.c", while "a.c" gives path "" and file
	      // "a.c".
	      if( currentFile.indexOf( '/' ) != -1 )
		{
		  currentPath = currentFile.substring( 0 , currentFile.lastIndexOf( '/' ) );
		}
	      else
		currentPath = "";
	      
	      if( currentFile.indexOf( '/' ) != -1 )
		currentFile = currentFile.substring( currentFile.lastIndexOf( '/' ) + 1 );
	      
	      if( debug )
		{
		  System.out.println( "File: " + currentFile );	
		  System.out.println( "Path: " + currentPath );
		}
	      
	      // Save previously accessed directories.
	      
	      if( ! directoryList.contains( currentPath ) )
		{
		  if( debug ) System.out.println( "Adding \"" + currentPath + "\" to directory list" );
		  directoryList.add( new String( currentPath ) );
		}
	      
	  }	    
	  //REVISION CAN CHANGE BETWEEN CALLS, WE NEED A FRESH COPY
	  
	  String revision = ( savedRevision == null ) ? null : new String( savedRevision );
	  
	  if( debug ) System.out.println( "REVISION = " + revision  );
	  
	  // An empty REVISION is resolved for every command except get. Non-group commands take the
	  // DB's current generation, or "-1" if the file has no entry. checkin_group and
	  // undo_checkout_group use "0", and other group commands use "-1". Example: checkout with DB
	  // current "3" for a.c writes revision 3.
	  if( ( revision == null ) || 
	      ( ( revision.equals( "" ) ) && 
		( ! cmdName.equals( "get" ) ) && ( ! cmdName.equals( "get_group" ) ) ) )
	    {
	      if( debug ) System.out.println( "REVISION is empty" );
	      
	      //Check the file generation Hashtable to see if this file is
	      //contained within the database.
	      
	      if( ( fileGenerationDB != null ) && ( ! isGroupCommand( cmdName ) ) )
		{
		  if( debug ) System.out.println( "The file generation DB has entries" );
		  
		  if( fileGenerationDB.containsKey( currentFile ) )
		    {
		      GenDBEntry dbEntry = ( GenDBEntry ) fileGenerationDB.get( currentFile );
		      String dbGen = dbEntry.getCurrentGen();
		      
		      if( debug ) System.out.println( currentFile + " is contained in the generation database; " +
						      "setting REVISION variable to " + dbGen );
		      revision = new String( dbGen );
		    }
		  else
		    {  // So there are entries but not this particular file.
		      revision = "-1";
		      if( debug ) System.out.println( currentFile + " has no entry in the generation DB" );
		    }
		  
		}
	      else if( cmdName.equals( "checkin_group" ) )
		revision = new String( "0" );
	      else if( cmdName.equals( "undo_checkout_group" ) )
		revision = new String( "0" );
	      else
		{  // There are no entries in the database
		  revision = new String( "-1" );
		  if( debug ) System.out.println( "The file generation DB is empty" );
		}
	      
	    }
	  else if( cmdName.equals( "checkin" ) )
	    {
	      // A revision that doesn't start with a digit is prefixed with the current generation
	      try { Integer.parseInt( revision.substring( 0, 1 ) ); }
	      catch ( NumberFormatException e ) {
		
		if ( fileGenerationDB != null )
		  {
		    if( debug ) System.out.println( "The file generation DB has entries" );
		    
		    if( fileGenerationDB.containsKey( currentFile ) )
		      {
			GenDBEntry dbEntry = ( GenDBEntry ) fileGenerationDB.get( currentFile );
			String dbGen = dbEntry.getCurrentGen();
			
			revision = new String( dbGen + revision );
			if( debug ) System.out.println( currentFile + " is contained in the generation database; " + "setting REVISION variable to " + revision );
		      }
		    else
		      {
			if( debug ) System.out.println( currentFile + " has no entry in the generation DB" );
		      }
		    
		  }
	      }
	    }
	  
	  if( debug ) System.out.println( "REVISION = " + revision );
	  
	  //if .rev is still empty put in -1 to make sure we use the most current file
	  
	  if( ( revision.equals( "" ) ) || ( revision == null ) )
	      revision = "-1";
	  
          // For a group command, one line carrying the group name and the current remote directory
          // is written. The loop then stops, so the number of selected files does not matter.
          if( isGroupCommand( cmdName ) ) {
	      pout.write( ( String ) vars.get( "GROUP_NAME" ) + " " + 
			  revision + " " + 
			  FileUtility.unixPathToOpenVMSPath( dir,true ) + '\n' );
	      System.out.println( "prepared command: " + 
			  ( String ) vars.get( "GROUP_NAME" ) + " " + 
			  revision + " " + 
			  FileUtility.unixPathToOpenVMSPath( dir,true ) );
	      break;
	  }
	  // Add path for command processor since OPENVMS could lack of path information
		
	  prepared = VcsUtilities.getFileNamePart(filePaths.get( index ).toString()) + " " + 
	      revision + " " + 
	      FileUtility.unixPathToOpenVMSPath( prefix + '/' + currentPath , true );
	  
	  if( debug ) System.out.println("Prepared command: " + prepared);
		
	  // An explicit '\n' is used, so the line ending does not depend on the host platform.
	  pout.print(prepared + '\n');
        } 
      } catch( IOException ie ){
	  // A write failure aborts the run before anything executes. The finally block still closes
	  // the writer.
	  ie.printStackTrace();
          return false;
      } finally {
          if( pout != null ) pout.close();
      }
      
      //Put file name into the runVars so that the correct generation information can be acquired
      runVars.put( "TEMPFILELIST" , processorDirVMS + tempListFile.getName() );
      
      
      // TEMPFILELIST has to be in runVars before expansion, so the template can point the
      // processor at the list file just written.
      String preparedCmd = Variables.expand( runVars , cmdStr , true );
      
      //If it's a group command, convert it from the lib profile version to a standard cmd file version
      
      preparedCmd = replaceToGroupCommand( cmdName , preparedCmd );
      
      if ( debug ) System.out.println( "Prepared command: " + preparedCmd );
      
      //The DCL command needs to be preceeded with a '@' for DCL executor
      
      DCLCommandLine[ 0 ] = new String( "@" + preparedCmd );
      
      // The single "@" line is turned into the wrapper lines written to the DCL file.
      Vector DCLCommandWrapper = DCLExecutor.preprocessDCLCmds( DCLCommandLine , DCLExecutor.DCL_EXECUTION_STDOUT );
      
      try {
	
	// A failure to write the wrapper is only logged, and execution continues with whatever file is
	// or is not there.
	DCLExecutor.createDCLFile( tempFile.getPath() , DCLCommandWrapper );
	if( debug ) System.out.println( tempFile.getPath() + " was successfully created" );
	
      }catch( IOException e ) {
	
	if( debug )
	  {
	    System.out.println( "An error occurred while creating " + tempFile.getPath() );
	    System.out.println( "Error = " + e );
	  }
	
      }
      
      //Refresh the local fs
      tempFOFolder = CMSRemoteUtil.refreshLocalDir(tempFile.getPath(),false);
      wrapCmd.setName("CMS_COMMAND");
      wrapCmd.setDisplayName(null);  
      
      String tempFilePath = processorDirVMS + tempFile.getName();
      String tempFilePathUnix = FileUtility.openVMSPathToUnixPath(tempFilePath,false);
      if(debug) System.out.println("remote command : @"+tempFilePath+" "+tempFilePathUnix);
      // The remote exec line is "@" plus the wrapper's OpenVMS path, followed by the same file's
      // Unix-style path in quotes.
      wrapCmd.setProperty("exec","@" + tempFilePath + " \"" + tempFilePathUnix + "\"" );
      // ignoreFail keeps the framework from treating a non-zero exit as fatal. Success is decided
      // from the exit status checked below.
      wrapCmd.setProperty("ignoreFail",new Boolean(true) );
      
      // Don't refresh the current folder after the command
      wrapCmd.setProperty("refreshCurrentFolder",new Boolean(false));
      
      VcsCommandExecutor ec = CMSRemoteUtil.getCommandExecutor( wrapCmd , runVars , fileSystem );
      
      // Preprocessing receives this call's vars rather than runVars.
      CMSRemoteUtil.preprocessCommand( ec , vars , fileSystem );
      
      //Finally set the command
      VcsDescribedCommand myCmd = ( ( RemoteExecuteCommand ) ec ).getDescribedCommand();
      myCmd.setPreferredExec( wrapCmd.getProperty( "exec" ).toString() );
	
      // Every stdout line is appended to buff, including null lines as blank lines.
      // trackFileGeneration and getRemoteFileDatesForGroupCommand parse this text after the run.
      ec.addOutputListener( new CommandOutputListener()
	{ // Accumulate (command processor) output messages.
	  public void outputLine( String line )
	    {
	      buff.append (( (line !=null)?line:"") + "\n");
	    }
	} );
      
      // Unlike runCommand, no stdout data listener is attached here. Status rows come from
      // sendFileRefresh instead, and exec always passes addErrOut as false.
      if( addErrOut )
	ec.addDataErrorOutputListener(stderrListener);
      ec.addOutputListener( stdoutNRListener );
      ec.addErrorOutputListener( stderrNRListener );
      
      // Finally the command is ready to be executed
      CMSRemoteUtil.startExecutor( ec );
      
      // On interruption the remote executor is killed before the exception is rethrown, so exec
      // stops waiting and the command does not keep running.
      try {
	CMSRemoteUtil.waitToFinish( ec );
      } catch( InterruptedException iexc ) {
	// we have to kill the executor on interrupt
	CMSRemoteUtil.kill(ec);
	throw iexc;
      }
      // Exit status bit 1 marks a failed command; in debug mode the failed command file is kept
      if( (!debug || ( ec.getExitStatus() & 1 ) != 1 )) {
	CMSRemoteUtil.cleanUp(tempFOFolder , tempFile.getName().substring(0,tempFile.getName().lastIndexOf('.')) , "txt" );
	tempFile.delete();
      }
      
      // On failure the method returns at once. Remote-date collection, list-file cleanup and
      // generation tracking are all skipped.
      if( ( ec.getExitStatus() & 1 ) == 1 )
	{
	  status = false;
	  return status;
	}
      else {
	  
	  status = true;
      }

      
      // Group commands rebuild a file list from the command output, because their list file names
      // a group rather than files. Other commands reuse TEMPFILELIST, converted to a Unix path.
      try { // Store the remote dates of the files
	  ArrayList list = null;
          if(isGroupCommand(cmdName)) {
              String fname = getRemoteFileDatesForGroupCommand(cmdName);
	      list = CMSRemoteUtil.getRemoteFilesInfo(vars, "", FileUtility.openVMSPathToUnixPath(fname,false));
	  } else {
	      list = CMSRemoteUtil.getRemoteFilesInfo(vars, "", 
						      FileUtility.openVMSPathToUnixPath((String)runVars.get("TEMPFILELIST"),false));
	  }
	  // The map is replaced, not merged, so only dates from this run are available to
	  // trackFileGeneration.
	  remoteFileDates= new HashMap(); 

	  for(int i=0;i<list.size();i++){
	      if(debug){
                  System.out.println(((RemoteFileInfo)list.get(i)).getFileName() + " " + 
				     ((RemoteFileInfo)list.get(i)));
	      }
	      remoteFileDates.put(((RemoteFileInfo)list.get(i)).getFileName(),((RemoteFileInfo)list.get(i)));				
	  }

      } catch(IOException e ) {
        if(debug) e.printStackTrace();
	stderrNRListener.outputLine(e.getMessage());
	status = false;
      }
      // The list file is cleaned up on this path whether or not the date lookup worked.
      CMSRemoteUtil.cleanUp(tempFOFolder, tempListFile.getName().substring(0,tempListFile.getName().lastIndexOf('.')), "txt");
      tempListFile.delete();
      
      // Tracking reads buff and looks up local paths in filePairsWin. It runs only after both the
      // command and the date lookup succeeded.
      if(status)
          trackFileGeneration( cmdName , filePairsWin );
      if( debug ) System.out.println("...Leaving runCommandOnce");
      return status;
    }
  
    
    /**
     * Executes the command once for every selected file, looking up
     * the generation of each file in the file generation DB when no
     * revision was given.
     *
     * @param vars vars for the current command
     * @param cmdName name of the command
     * @param addErrOut boolean value for adding the error output
     */
    
    protected boolean runCommand( Hashtable vars, String cmdName, boolean addErrOut ) throws InterruptedException
    {
      
      // Runs the command once per selected file through one reused wrapper name and stops at the
      // first failed execution. It never calls trackFileGeneration, so fileGenerationDB is left
      // unchanged here.
      boolean status = true;
      
      String[] DCLCommandLine = new String[ 1 ];
      
      File tempDir = null;
      File tempFile = null;
      
      if( debug )
	System.out.println( "Entering runCommand..." );
      
      if( debug ) System.out.println( "PATHS = " + vars.get( "PATHS" ) );
      
      //splits paths into files and places them into an array
      ArrayList filePaths = getFilePaths( (String)vars.get( "QMPATHS" ) , "(\\Q${QUOTE}\\E)" );
      
      if( debug )
	{
	  System.out.println( "MODULE = " + vars.get( "MODULE" ) );
	  System.out.println( "ROOTDIR = " + vars.get( "ROOTDIR" ) );
	  System.out.println( "REVISION = " + vars.get( "REVISION" ) );
	}
      
      String rootPath;
      
      if( ( !vars.get( "MODULE" ).equals( "" ) ) )
	rootPath = ( String ) vars.get( "ROOTDIR" ) + '/' + ( String ) vars.get( "MODULE" ) + '/';
      else
	rootPath = ( String ) vars.get( "ROOTDIR" ) + '/';
      
      if ( debug )
	System.out.println( "rootPath = " + rootPath );
      
      // One shared copy is used for all files. REVISION is reset from savedRevision at the start
      // of every iteration.
      Hashtable runVars = new Hashtable( vars );
      
      String savedRevision = ( String ) runVars.get( "REVISION" );
      
      VcsCommand cmd = fileSystem.getCommand( cmdName.toUpperCase() );
      UserCommand wrapCmd = new UserCommand();
      
      //This is where the command gets modified for CMS
      String cmdStr = cmd.getProperty( "exec" ).toString();
      
      // Same first-word stripping as in runCommandOnce.
      if( cmdName.toUpperCase() != "LIST" )
	cmdStr = cmdStr.substring( cmdStr.indexOf( ' ' ) + 1 );
      
      if( debug ) System.out.println( "Raw command = " + cmdStr );
      
      // One wrapper name serves every file, and the file is rewritten on each pass.
      tempDir  = new File( processorDir );
      
      try{
	tempFile = File.createTempFile( "CMS", ".txt", tempDir );
	tempFile.delete();
      }catch( IOException e ){
	if(debug){
	  System.out.println( "An error occurred while creating the temporary filename");
	  System.out.println( "Error = " + e );
	}
	return false;
      }
      
      if( debug ) System.out.println( "DCLWrapper: " + tempFile.getName() );
      
      for( int index = 0 ; index < filePaths.size() ; index++ )
	{
	  if( debug ) System.out.println( "Processing: " + filePaths.get( index ) );
	  
	  //Reset the revision
	  
	  if( savedRevision == null ) runVars.remove( "REVISION" );
	  else runVars.put( "REVISION" , savedRevision );
	  
	  //Clear the current buffer
	  
	  buff.delete( 0 , buff.length() );
	  
	  //Get the file name and path
	  
	  String currentFile = filePaths.get( index ).toString();
	  String currentPath;
	  
	  if( currentFile.indexOf( '/' ) != -1 )
	    {
	      currentPath = currentFile.substring( 0 , currentFile.lastIndexOf( '/' ) );
	    }
	  else
	    currentPath = "";
	  
	  if( currentFile.indexOf( '/' ) != -1 )
	    currentFile = currentFile.substring( currentFile.lastIndexOf( '/' ) + 1 );
	  
	  if( debug )
	    {
	      System.out.println( "File: " + currentFile );
	      System.out.println( "Path: " + currentPath );
	    }
	  
	  // Save previously accessed directories.	  
	  if( ! directoryList.contains( currentPath ) )
	    {
	      if( debug ) System.out.println( "Adding \"" + currentPath + "\" to directory list" );
	      directoryList.add( currentPath );
	    }
	  
	  //REVISION CAN CHANGE BETWEEN CALLS, WE NEED A FRESH COPY
	  
	  if( debug ) System.out.println( "REVISION = " + ( String ) runVars.get( "REVISION" ) );
	  
	  // An empty REVISION takes the DB's current generation only when the file has an entry.
	  // Unlike runCommandOnce, it otherwise stays empty or null instead of becoming "-1".
	  if( ( runVars.get( "REVISION" ) == null ) ||
	      ( ( ( String ) runVars.get( "REVISION" ) ).equals( "" ) &&
		! cmdName.equals( "get" ) && ! cmdName.equals( "get_group" ) ) )
	    {
	      if( debug ) System.out.println( "REVISION is empty" );
	      
	      //Check the file generation Hashtable to see if this file is
	      //contained within the database.
	      
	      if( fileGenerationDB != null )
		{
		  if( debug ) System.out.println( "The file generation DB has entries" );
		  
		  if( fileGenerationDB.containsKey( currentFile ) )
		    {
		      GenDBEntry dbEntry = ( GenDBEntry ) fileGenerationDB.get( currentFile );
		      String dbGen = dbEntry.getCurrentGen();
		      
		      if(debug)System.out.println( currentFile + " is contained in the generation database; "
						   +"setting REVISION variable to " + dbGen);
		      
		      runVars.put( "REVISION" , dbGen );
		    }
		  else
		    {  //So there are entries but not this particular file.
		      if( debug ) System.out.println( currentFile + " has no entry in the generation DB" );
		    }
		  
		}
	      else if( debug ) System.out.println( "The file generation DB is empty" );
	    }
	  
	  if( debug ) System.out.println( "REVISION = " + ( String ) runVars.get( "REVISION" ));
	  
	  //Finally, prepare the command
	  String prepared = Variables.expand(runVars , cmdStr , true);
	  if(debug) System.out.println("Prepared command: " + prepared);
	  
	  DCLCommandLine[ 0 ] = new String( "@" + prepared );
	  
	  Vector DCLCommandWrapper = DCLExecutor.preprocessDCLCmds( DCLCommandLine , DCLExecutor.DCL_EXECUTION_STDOUT );
	  
	  try {
	    DCLExecutor.createDCLFile( tempFile.getPath() , DCLCommandWrapper );
	    if( debug ) System.out.println( tempFile.getPath() + " was successfully created" );
	  }catch( IOException e ) {
	    if( debug )
	      {
		System.out.println( "An error occurred while creating " + tempFile.getPath() );
		System.out.println( "Error = " + e );
	      }
	    // If the wrapper cannot be written, this file is skipped without running, and the loop
	    // moves on to the next one.
	    continue;
	  }
      
      //Refresh the local file system
      tempFOFolder = CMSRemoteUtil.refreshLocalDir(tempFile.getPath(),false);
      
	wrapCmd.setName("CMS_COMMAND");
	wrapCmd.setDisplayName(null);  
      
	String tempFilePath = processorDirVMS + tempFile.getName();
	String tempFilePathUnix = FileUtility.openVMSPathToUnixPath(tempFilePath,false);

	if(debug) System.out.println("remote command : @"+tempFilePath+" "+tempFilePathUnix);
	wrapCmd.setProperty("exec","@" + tempFilePath + " \"" + tempFilePathUnix + "\"");
	
	if(debug) System.out.println("PROPERTY_EXEC: " + wrapCmd.getProperty("exec"));
      
      wrapCmd.setProperty("ignoreFail",new Boolean(true) );
      
      // Don't refresh the current folder after the command
      wrapCmd.setProperty("refreshCurrentFolder",new Boolean(false) );
      
      VcsCommandExecutor ec = CMSRemoteUtil.getCommandExecutor( wrapCmd , runVars , fileSystem );
      
      //Do pre-processing before setting the output listeners
                           
      CMSRemoteUtil.preprocessCommand( ec , vars , fileSystem );
      
      //Finally set the command
      
      VcsDescribedCommand myCmd = ( ( RemoteExecuteCommand ) ec ).getDescribedCommand();
      myCmd.setPreferredExec( wrapCmd.getProperty( "exec" ).toString() );
      ec.addOutputListener( new CommandOutputListener() 
	{ // Accumulate (command processor) output messages.
	  public void outputLine( String line )
	    {
	      buff.append (( (line !=null)?line:"") + "\n");
	    }
	} );
      
      // Parsed stdout data goes straight to stdoutListener here, because this path does not call
      // sendFileRefresh.
      ec.addDataOutputListener( stdoutListener );
      
      if( addErrOut )
	ec.addDataErrorOutputListener( stderrListener );
      ec.addOutputListener( stdoutNRListener );
      ec.addErrorOutputListener(stderrNRListener);
      
      // Finally the command is ready to be executed
      
      CMSRemoteUtil.startExecutor( ec );
      
      try {
	
	// On interrupt the executor is killed and the exception propagates, which abandons the rest of
	// the files.
	CMSRemoteUtil.waitToFinish( ec );
	
      } catch( InterruptedException iexc ) {
	// we have to kill the executor on interrupt
	CMSRemoteUtil.kill( ec );
	throw iexc;
      }
      // Exit status bit 1 marks a failed command; in debug mode the failed command file is kept
      if( (!debug || ( ec.getExitStatus() & 1 ) != 1 )){
	CMSRemoteUtil.cleanUp(tempFOFolder ,  tempFile.getName().substring(0,tempFile.getName().lastIndexOf('.')) , "txt");
	tempFile.delete();
      }
      
      // The first failed file stops the loop, so later files are not run.
      if( ( ec.getExitStatus() & 1 ) == 1 ){
	status = false;
	break;
      }
      else { status = true; };
      
      
    } // loop over filePaths ends here.
    
    if ( debug ) System.out.println( "...Leaving runCommand" );
    
    // The result reflects the last file executed. An empty selection returns true.
    return status;
    
  }
  
    
    /**
     * Reports the new status of a file to the status listener and
     * notifies the sister filesystems after get, checkin and checkout.
     *
     * @param dbEntry file entry
     * @param status new file status
     * @param command name of the command
     */
    
    private void sendFileRefresh(GenDBEntry dbEntry , String status,String command )
    {
        // Removed files are not reported. The remove branch of trackFileGeneration updates the
        // cache directly instead.
        if(status.equals("removed")) {
            return;
	}

        // Builds the same name, status and generation row format that runDeleteFile sends to the
        // data listener.
        String [] fileEntry = new String[3];
      
        fileEntry[ 0 ] = dbEntry.getFileName();
      
        fileEntry[ 1 ] = status;
      
        fileEntry[ 2 ] = dbEntry.getCurrentGen();
      
        /* If current gen is empty send 1 */
        if(fileEntry[ 2 ].equals("") && !status.equals("Locally Added")) {
            fileEntry[ 2 ] = "1";
        }
        //For the file status window
        stdoutListener.outputData( fileEntry );

        String path;
        String module = ( String ) vars.get( "MODULE" );
      
        // The condition amounts to MODULE being non-null and non-empty. Example: dir "/cms/m/sub"
        // gives "/cms/m/sub/a.c", and otherwise the bare name is used.
        if( module != null &&
	    ( module == null || module.length() != 0 ) )
	  path = dir + '/' + dbEntry.getFileName();
        else
	  path = dbEntry.getFileName();
        // Notify sister filesystems only when the corresponding action was performed.
        if(command.equalsIgnoreCase("get") || command.equalsIgnoreCase("get_group") 
           || command.equalsIgnoreCase("checkin") || command.equalsIgnoreCase("checkin_group")
           || command.equalsIgnoreCase("checkout")|| command.equalsIgnoreCase("checkout_group") ) {
            // Only get, checkin and checkout (including their group forms) notify sister
            // filesystems.
            CMSRemoteUtil.notifySisterFS(path, fileSystem);
        }
    }
    
  
  
    /**
     * Writes the names of the files found in the group command output
     * to a temporary list file.
     * 
     * @param commandName name of the command
     * @return the OpenVMS path of the list file
     */
    private String getRemoteFileDatesForGroupCommand( String commandName ) throws IOException
    {
      
      // Scans buff the same way trackFileGeneration does but collects only file names. It then
      // writes them to a new CMSINFO list file with revision -1 and the current directory, and
      // returns that file's OpenVMS path.
      if ( debug )
	{
	  System.out.println( "Entering getRemoteFileDatesForGroupCommand" );
	  System.out.println( "Command output = " + buff.toString() );
	}
      
      //Build the tokens that we'll process
      StringTokenizer reservationStringTokens = new StringTokenizer( buff.toString() , ", \t\n\r\f" ); //This breaks up the buffer
      
      String fileName;
      String token;
      ArrayList fnameList = new ArrayList();
    
      boolean msgFound = false;
    
      // msgFound stays set from a success message until the next GENERATION_MSG token, which names
      // the file.
      while( reservationStringTokens.hasMoreTokens() )
      {
    
    fileName = null;
    
    token = reservationStringTokens.nextToken();
    
    //Check for matches
    
    if( ( ! commandName.equals( "add" ) ) &&
      ( ! commandName.equals( "remove" ) )  &&
      ( ! commandName.equals( "remove_group" ) ) &&
      ( ! commandName.equals( "undo_checkout" ) ) &&
      ( ! commandName.equals( "undo_checkout_group" ) ) )
      {
        if( ( ! commandName.equals( "checkin" ) ) &&
    	  ( ! commandName.equals( "checkin_group" ) ) &&
    	  ( ! commandName.equals( "checkout" ) )  &&
    	  ( ! commandName.equals( "checkout_group" ) )  &&
    	  ( ! commandName.equals( "get" ) ) &&
    	  ( ! commandName.equals( "get_group" ) ) )
    	  {
    	    // Commands outside both groups, such as history_group, contribute no names, so the
    	    // list file ends up empty.
    	    continue;
    
    	  }
          
          if( ! msgFound )
    	  {
    	    if( token.equals(REPLACE_SUCCESS_MSG) ||
    	      token.equals(GROUP_REPLACE_SUCCESS_MSG)||
	      token.equals(RESERVE_SUCCESS_MSG) ||
	      token.equals(GROUP_RESERVE_SUCCESS_MSG) ||
	      token.equals(FETCH_SUCCESS_MSG) ||
	      token.equals(GROUP_FETCH_SUCCESS_MSG) )
	      {
    
    		msgFound = true;
    
	      }
    
    	  }
          else // message found, let's get the file name
    	  {
    
    	    // The token sequence "generation G X Y NAME" yields NAME. The generation and the two
    	    // tokens after it are skipped.
    	    if( token.equals( GENERATION_MSG ) )
    	      {
		reservationStringTokens.nextToken();

    		for(int i = 0 ; i < 2 ; i ++ )
    		  reservationStringTokens.nextToken();
    
		fileName = reservationStringTokens.nextToken();
    
		// Keeps only the text after the last ']' or ':'. Example: "DEV:[D]F.C" becomes "F.C", and
		// a name with neither character is kept whole.
		int lastIndex = fileName.lastIndexOf(']');
		
		if(lastIndex <0)// In case the path delimiter is ':'
		    lastIndex = fileName.lastIndexOf(':');

		fileName = fileName.substring(lastIndex + 1);
    
		fnameList.add(fileName);

		msgFound = false;
    
    	      }
    
    	  }
    
      }
      else
      { //Look for file deletions and removals
    
        // After a deletion, creation or unreserve message, one token is skipped and the next is
        // taken as the file spec.
        if( token.equals( "%CMS-S-DELETED" ) ||
    	  token.equals( "%CMS-I-DELETED" ) ||
    	  token.equals( "%CMS-S-CREATED" ) ||
    	  token.equals( "%CMS-S-UNRESERVED" ) ||
	  token.equals( "%CMS-I-UNRESERVED" ) )
    	  {
    	    reservationStringTokens.nextToken();
    
    	    fileName = reservationStringTokens.nextToken();
    
    	    int lastIndex = fileName.lastIndexOf(']');
    
			if(lastIndex <0)// In case the path delimiter is ':'
                lastIndex = fileName.lastIndexOf(':');
            
            fileName = fileName.substring(lastIndex + 1);
    	    fnameList.add(fileName);
    
          }
    
      }
    }
      // As in runCommandOnce, the temporary name is reserved and then deleted so the
      // FileOutputStream creates the file fresh.
      File tempDir = new File( processorDir );
      File tempListFile = File.createTempFile( "CMSFileList", ".txt", tempDir );
      tempListFile.delete();
      
      PrintWriter pout = null;
      
      try{
      OutputStream outFile = new FileOutputStream( tempListFile.getAbsolutePath() );
      Writer out = new BufferedWriter(new OutputStreamWriter(outFile));
      pout = new PrintWriter( out, true );
      
      for( int i = 0 ; i < fnameList.size() ; i ++ ) {
          // Every name gets revision -1 and the OpenVMS form of dir, in the same three-column
          // format runCommandOnce writes.
          pout.print( (String ) fnameList.get( i )  + " -1 " +
		      FileUtility.unixPathToOpenVMSPath( dir,true ) + '\n' );
      }
      } finally {
	if( pout != null)
	    pout.close();
      }
      
      // Makes the list file visible locally before its path is handed to the remote file-info
      // lookup.
      CMSRemoteUtil.refreshLocalDir(tempListFile.getPath(),false);
      
      if ( debug ){
	System.out.println( "...Leaving getRemoteFileDatesForGroupCommand" );
      }
      
      // The list file is not removed here.
      return processorDirVMS + tempListFile.getName();
    
    }
  
  
    /**
     * Tracks the file generation for all CMS commands by parsing the
     * command output and updating the file generation DB.  The date is
     * kept in case a file is reserved.
     *
     * @param commandName name of the VCS command
     * @param pathTable file name and local path pairs
     */
    
    private boolean trackFileGeneration( String commandName , Hashtable pathTable )
    {
      
      // Walks the output tokens with the same msgFound scheme used above. For each file found it
      // builds a new GenDBEntry from the command type, any existing DB entry and the file dates,
      // stores it, and reports its status through sendFileRefresh.
      if ( debug ) System.out.println( "Command output = " + buff.toString() );
      
      //Build the tokens that we'll process
      StringTokenizer reservationStringTokens = new StringTokenizer( buff.toString() , ", \t\n\r\f" ); //This breaks up the buffer
      
      String fileName;
      GenDBEntry dbEntry;
      GenDBEntry fileEntry;
      String statusCMS = "";
      String token;
      
      boolean msgFound = false;
      
      while( reservationStringTokens.hasMoreTokens() )
      {
	
    fileName = null;
    dbEntry = null;
    // A new entry is created for every token, but only entries whose file name was parsed are
    // stored or reported.
    fileEntry = new GenDBEntry();
    statusCMS = "";
    token = reservationStringTokens.nextToken();
    
    //Check for matches
    
    if( ( ! commandName.equals( "add" ) ) &&
      ( ! commandName.equals( "remove" ) )  &&
      ( ! commandName.equals( "undo_checkout" ) ) &&
      ( ! commandName.equals( "remove_group" ) ) &&
      ( ! commandName.equals( "undo_checkout_group" ) ) )
      {
        if( ( ! commandName.equals( "checkin" ) ) &&
    	  ( ! commandName.equals( "checkin_group" ) )  &&
    	  ( ! commandName.equals( "checkout" ) )  &&
    	  ( ! commandName.equals( "checkout_group" ) ) &&
    	  ( ! commandName.equals( "get" ) ) &&
    	  ( ! commandName.equals( "get_group" ) ) )
    	  {
    	    continue;
    
    	  }
          
          if( ! msgFound )
    	  {
    	    if( token.equals(REPLACE_SUCCESS_MSG) ||
    	      token.equals(GROUP_REPLACE_SUCCESS_MSG)||
	      token.equals(RESERVE_SUCCESS_MSG) ||
	      token.equals(GROUP_RESERVE_SUCCESS_MSG) ||
	      token.equals(FETCH_SUCCESS_MSG) ||
	      token.equals(GROUP_FETCH_SUCCESS_MSG) )
	      {
    
    		if( debug ) System.out.println( "Replace/reserve/fetch success message was found" );
    		
    		msgFound = true;
    
	      }
    
    	  }
          else // message found, let's get the file generation
    	  {
    
    	    if( token.equals( GENERATION_MSG ) )
    	      {
    
    		// The token right after the word generation is the generation just produced. The two
    		// tokens after it are skipped to reach the file spec.
    		String generation = reservationStringTokens.nextToken();
		
    		if( debug ) System.out.println( "File generation was found; " + 
    						"generation = " + generation );
    
	    	for(int i = 0 ; i < 2 ; i ++ )
		    reservationStringTokens.nextToken();
    
		fileName = reservationStringTokens.nextToken();
    
		int lastIndex = fileName.lastIndexOf(']');
    
		if(lastIndex <0)// In case the path delimiter is ':'
		    lastIndex = fileName.lastIndexOf(':');
		fileName = fileName.substring(lastIndex + 1);
				
		// For an existing entry, its old date is copied first. Later branches may overwrite it.
		if( fileGenerationDB.containsKey( fileName ) )
		  {
		    
		    if( debug ) System.out.println( "File has an entry in the generation DB" );
		    
		    //File already has an entry; keep its date
		    dbEntry = ( GenDBEntry ) fileGenerationDB.get( fileName );
		    fileEntry.setFileDate( dbEntry.getFileDate() ); //Keep old date
		    
		    if( debug )
		      {
			System.out.println( "Previous generation: " + dbEntry.getPreviousGen() );
			System.out.println( "Current generation: " + dbEntry.getCurrentGen() );
			System.out.println( "Reserved generation: " + dbEntry.getReservedGen() );
		      }
		  }
		else if( debug )
		  System.out.println( "File does not have an entry in the generation DB" );
    
		File fileInfo = null;
    
		// Group commands locate the local file under localdir. Other commands take its path from
		// the QMPATHS table built by runCommandOnce.
		if ( isGroupCommand( commandName ) )
		  {
		    fileInfo = new File( localdir + File.separatorChar + fileName );
		  }
		else
		  {
		    fileInfo = new File( ( String ) pathTable.get( fileName ) );
		  }
    
		// The remote date is used when known. Otherwise the local lastModified is used, which is 0
		// for a missing file.
		long fileDate = getRemoteLastModifiedDate(fileName);
		fileDate = (fileDate==0L) ? fileInfo.lastModified() : fileDate;
		
		if( debug ) {
                    System.out.println( "Last modified date = Disk " + fileDate);
		}
		
		//Set the current generation.  If we checkout, then we set
		//the reserve generation as the next generation.
		//If we checkin, then we set the current generation as next
		//generation, set the previous generation as previous generation,
		//and set the reserve generation to "".
		//The get command always sets the current generation and keeps
		//the reserved generation of a reserved file.
		
		if ( commandName.equals( "checkout" ) || commandName.equals( "checkout_group" ) )
		  {
		    if( debug ) System.out.println( "This is the checkout command" );
		    fileEntry.setReservedGen( generation );
		    
		    // Reads FETCH_FILE from the field vars, so that key must exist for checkout commands.
		    if( ! vars.get( "FETCH_FILE" ).toString().equals( "" ) )
		      {
			if( debug )
			  System.out.println( "File was fetched; FETCH_FILE = " + vars.get( "FETCH_FILE" ).toString() );
			fileEntry.setPreviousGen( generation );
			
			//File was fetched, so we update the current generation,
			//the reserved generation, and the date.
			fileEntry.setCurrentGen( generation );
			statusCMS = "Up-to-Date Reserved";
		      }
		    else
		      {
			if( debug ) System.out.println( "File was not fetched; FETCH_FILE = " + 
							vars.get( "FETCH_FILE" ).toString() );
			
			//File wasn't fetched, so we update the current generation,
			//but we don't update the date.
			if( dbEntry != null )
			  {
			    fileEntry.setPreviousGen( dbEntry.getCurrentGen() );
			    fileEntry.setCurrentGen( generation );
			  }
			else
			  {
			    fileEntry.setPreviousGen( "" );
			    fileEntry.setCurrentGen( generation );
			  }
			
			if( ! fileInfo.exists() )
			  {
			    statusCMS = "No Local Copy Reserved";
			  }
			else if( ( ( dbEntry != null ) && ( dbEntry.getFileDate() != fileDate ) ) ||
				 ( ( dbEntry != null ) && 
				   ( ! dbEntry.getPreviousGen().equals( "" ) ) &&
				   ( ! generation.equals( dbEntry.getPreviousGen() ) ) ) )
			  {
			    statusCMS = "Locally Modified Reserved";
			  }
			else
			  {
			    statusCMS = "Up-to-Date Reserved";
			  }
		      }
		  }
		else if ( commandName.equals( "checkin" ) || commandName.equals( "checkin_group" ) )
		  {
		    if( debug ) System.out.println( "This is the checkin command" );
		    fileEntry.setPreviousGen( generation );
		    fileEntry.setCurrentGen( generation );
		    
		    fileEntry.setReservedGen( "" );
		    
		    statusCMS = "Up-to-Date";
		  }
		//We now look if a "get" or "get_group" command was executed
		else if ( commandName.equals( "get" ) || commandName.equals( "get_group" ) )
		  {
		    if( debug ) System.out.println( "This is the get command" );
		    
		    //Check if the file is reserved
		    if( ( dbEntry != null ) && 
			! dbEntry.getReservedGen().equals( "" ) )
		      {
			if( debug ) System.out.println( "Reserved generation= " + dbEntry.getReservedGen() );
			
			//Save the reserved generation by not updating it
			fileEntry.setPreviousGen( generation );
			
			fileEntry.setCurrentGen( dbEntry.getCurrentGen() );
			fileEntry.setReservedGen( dbEntry.getReservedGen() );
			
			if ( ! generation.equals( dbEntry.getReservedGen() ) )
			  {
			    //Locally modified but reserved file
			    statusCMS = "Locally Modified Reserved";
			  }
			else
			  {
			    statusCMS = "Up-to-Date Reserved";
			  }
		      }
		    else
		      {
			if( debug ) System.out.println( "Reserved generation isn't set" );
			
			// With no reservation, get simply makes the fetched generation current.
			fileEntry.setPreviousGen( "" );
			
			fileEntry.setCurrentGen( generation );	    	    
			statusCMS = "Up-to-Date";
		      }
		  }
    
		//Update if either the current or previous generation was updated.
		if( ( ( commandName.equals( "checkout" ) || 
		    commandName.equals( "checkout_group" ) ) && ( ! vars.get( "FETCH_FILE" ).toString().equals( "" ) ) ) ||
		  commandName.equals( "checkin" )  ||
		  commandName.equals( "checkin_group" ) ||
		  commandName.equals( "get" ) ||
		  commandName.equals( "get_group" ) )
		  {
		    //Only update when a "get" command wasn't run on a reserved file
		    if( ( ( ! commandName.equals( "get" ) ) && ( ! commandName.equals( "get_group" ) ) ) ||
			( fileEntry.getReservedGen().equals( "" ) ) ||
			( dbEntry == null ) ||
			( dbEntry.getFileDate() == 0 ) ) //Date of RESERVED dbEntry
		      {
			if( debug ) System.out.println( "Updating the file info DB entry's date" );
			fileEntry.setFileDate( fileDate );
		      }
		    else
		      {
			if( debug ) System.out.println( "\"get\" command on reserved file; " +
							"don't update the entry's date" );
		      }
		  }
    
		// The name is set after all branches, so it is non-null by the time the entry is stored.
		fileEntry.setFileName( fileName );
    	      	      
		if ( fileEntry.getFileName() != null )
		  {
		    if ( debug ) System.out.println( "Adding new/updated entry to generation database" );
		    fileGenerationDB.put( fileEntry.getFileName() , fileEntry );
		  }
    	      	      
		if ( debug )
		  {
		    System.out.println( "File: " + fileEntry.getFileName() + ", current generation: " +
					fileEntry.getCurrentGen() + ", previous generation: " + fileEntry.getPreviousGen() + 
					", reserved generation: " + fileEntry.getReservedGen() );
		  }
    
		// Cleared so the parser waits for the next success message before reading another
		// generation.
		msgFound = false;
    
		sendFileRefresh( fileEntry , statusCMS , commandName );
    	    
	      }
    
    	  }
      }
      else
      { //Look for file deletions and removals
    
        // Tokens other than these five messages are skipped for add, remove and undo_checkout
        // commands.
        if( ! token.equals( "%CMS-S-DELETED" ) &&
    	  ! token.equals( "%CMS-S-CREATED" ) &&
    	  ! token.equals( "%CMS-S-UNRESERVED" ) &&
	  ! token.equals( "%CMS-I-DELETED" ) &&
	  ! token.equals( "%CMS-I-UNRESERVED" ) )
    	  {
    	    continue;
    	  }
        
        if( debug ) System.out.println( commandName + " " + token );
        
        // One token is skipped and the next is taken as the file spec, then reduced to the text
        // after the last ']' or ':'.
        reservationStringTokens.nextToken();
        
        fileName = reservationStringTokens.nextToken();
        
        int lastIndex = fileName.lastIndexOf(']');
        if(lastIndex <0)// In case the path delimiter is ':'
	    lastIndex = fileName.lastIndexOf(':');
        
        fileName = fileName.substring(lastIndex + 1);
	
        if( fileGenerationDB.containsKey( fileName ) )
	  {
	    
	    if( debug ) System.out.println( "File has an entry in the generation DB" );
	    
	    dbEntry = ( GenDBEntry ) fileGenerationDB.get( fileName );
	    
	    if( debug )
	      {
		System.out.println( "Previous generation: " + dbEntry.getPreviousGen() );
		System.out.println( "Current generation: " + dbEntry.getCurrentGen() );
		System.out.println( "Reserved generation: " + dbEntry.getReservedGen() );
	      }
	    
	  }
        else if( debug )
	  System.out.println( "File does not have an entry in the generation DB" );
	
        File fileInfo = null;
        
        if( debug ) System.out.println( "Getting last modified date for " + fileName + ", pathTable path: "
					+ ( String )pathTable.get( fileName ) );
        
        if( isGroupCommand( commandName ) )
	  {
	    
	    fileInfo = new File( localdir + File.separatorChar + fileName );
	    
	  }
        else
        {
    	  fileInfo = new File( ( String )pathTable.get( fileName ));
        }
        
        long fileDate = getRemoteLastModifiedDate(fileName); 

        fileDate = (fileDate==0L) ? fileInfo.lastModified() : fileDate;
        
        if( debug ) System.out.println( "Last modified date = " + fileDate );
        
        // A newly added file starts at generation "1" with no previous generation and the date
        // just looked up.
        if( commandName.equals( "add" ) )
        {
    	    if( debug ) System.out.println( "Add new entry with file generation = 1" );
    	
    	    fileEntry.setFileName( fileName );
    	
    	    fileEntry.setPreviousGen( "" );
    	    fileEntry.setCurrentGen( "1" );
    	    fileEntry.setFileDate( fileDate );
    	
    	    statusCMS = "Up-to-Date";
    	
        }
        
        // The DB entry is removed. A file that still exists locally is reported as "Locally
        // Added". Otherwise it becomes "removed", which is not reported, and is dropped from the
        // status cache.
        if( commandName.equals( "remove" ) || commandName.equals( "remove_group" ) )
        {
    	    //remove the entry from the file generation database
    	    fileGenerationDB.remove( fileName );
	   
    	    fileEntry.setFileName( fileName );
    	
    	    if( fileInfo.exists() )
    	      {
		statusCMS = "Locally Added";
    	    } else {
		statusCMS = "removed";
		
		// Drop the file from the status cache
		// Example: root "/r" and file "/r/src/a.c" give fpath "src/a.c" and dpath "src". A file
		// directly in the root gives dpath "". The parent comparison ignores case.
		String fpath = fileInfo.getAbsolutePath().substring(fsLocalRoot.getAbsolutePath().length()+1).replace(File.separatorChar,'/');
		String dpath = "";
		if( ! fileInfo.getParent().equalsIgnoreCase( fsLocalRoot.getAbsolutePath() ) ) {
		    dpath = fileInfo.getParent().substring(fsLocalRoot.getAbsolutePath().length()+1).replace(File.separatorChar,'/');
		}
		// The file is removed from the cached directory, which is written to disk, and then its
		// own cache entry is removed.
		VcsCacheDir cdir = fileSystem.getCacheProvider().getDir(dpath);
		cdir.removeFile(fileName, true);
		cdir.writeToDisk();
		fileSystem.getCacheProvider().remove(fpath, false);
	    }
    	
        }
      
        //Undo checkout restores the generation that was current before the checkout
        
        if( commandName.equals( "undo_checkout" ) || commandName.equals( "undo_checkout_group" ) )
        {
    	    fileEntry.setFileName( fileName );
    	    fileEntry.setPreviousGen( "" );
	    if(dbEntry !=null) {
		fileEntry.setCurrentGen( ( ! dbEntry.getPreviousGen().equals( "" ) ) ?
					 dbEntry.getPreviousGen() : dbEntry.getCurrentGen() );
		fileEntry.setFileDate( fileDate );
		fileEntry.setReservedGen( "" ); //No reserved version
	    } else fileEntry.setCurrentGen( "");
        	                    
	    // The new date is compared with the old entry's date: a difference gives "Locally
	    // Modified", a non-zero date gives "Up-to-Date", and otherwise "No Local Copy".
	    if((dbEntry != null && fileDate != dbEntry.getFileDate())){
		statusCMS = "Locally Modified";
	    } else if( fileDate != 0L) {
		statusCMS = "Up-to-Date";
	    } else { statusCMS = "No Local Copy";
	    }
    	
        }
      
      
    //Update the file generation database
    
    if( ! commandName.equals( "remove" ) &&
    ! commandName.equals( "remove_group" ) )
    {
    
    if( fileEntry.getFileName() != null )
    {
    	if( debug ) System.out.println( "Adding new/updated entry to generation database" );
    	fileGenerationDB.put( fileEntry.getFileName() , fileEntry );
    }
    
    }
    
    
    if( debug ) System.out.println( "File: " + fileEntry.getFileName() + ", current generation: " +
    fileEntry.getCurrentGen() + ", previous generation: " + fileEntry.getPreviousGen() + 
    ", reserved generation: " + fileEntry.getReservedGen() );
    
    // Every matched deletion, creation or unreserve message produces a status report.
    sendFileRefresh( fileEntry , statusCMS , commandName );
    
      }
      }
      
      if ( debug ) System.out.println( "...Leaving trackFileGeneration" );
      
      // Always returns true, and runCommandOnce does not check the result.
      return true;
      
    }
  
}
