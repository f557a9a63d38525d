/*
 * Works out the CMS status of one file and of the library elements around it, for a NetBeans VCS
 * command run against an OpenVMS CMS library. exec prepares the directories, temporary paths and
 * generation database, then runs up to three remote commands through runCommand. Each command's
 * output comes back to outputData, and whichever getting-flag is set decides whether a line
 * becomes an element name, a reservation entry or a changed-file name. After that,
 * getFileDifferencesByDate compares dates, fillFilesByName builds name/status/generation triples,
 * sendFilesByName reports them, and the updated generation database is written back. The steps
 * share instance fields rather than passing results, so they must run in the order exec uses.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.list;

import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.CMSRemoteUtil;
import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.CMSUtils;
import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.DCLExecutor;
import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.FileCache;
import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.FileUtility;
import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.GenDBEntry;
import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.RemoteExecuteCommand;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.netbeans.modules.distributed.rmi.protocol.RemoteFileInfo;
import org.netbeans.modules.java.JavaDataObject;
import org.netbeans.modules.vcscore.Variables;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cmdline.UserCommand;
import org.netbeans.modules.vcscore.cmdline.VcsAdditionalCommand;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;
import org.netbeans.modules.vcscore.commands.VcsCommand;
import org.netbeans.modules.vcscore.commands.VcsCommandExecutor;
import org.netbeans.modules.vcscore.commands.VcsDescribedCommand;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.LocalFileSystem;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.src.Identifier;
import org.openide.src.SourceElement;

/**
 * Acts as its own data listener: runCommand registers this instance on every executor, so remote
 * output comes back through outputData into the collections chosen by the current flags.
 */
public class CMSListFileCommand implements VcsAdditionalCommand, CommandDataOutputListener {
 
    /**
     * Both system properties are evaluated (non-short-circuit |); setting either one to true
     * enables every debug print in this class.
     */
    private static boolean debug = Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.CMSListCommand")|Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.ALL");
    
    /**
     * Holds the three command names from exec, in the order fetch, difference and reservation;
     * getReservedFileList reads the third one directly.
     */
    private String[] args = null;
    private Hashtable symbolicNames = new Hashtable();
    /**
     * Remote current directory, built by initDir from ROOTDIR, MODULE and DIR, with no trailing
     * slash.
     */
    private String dir = null;
    /**
     * Local counterpart of dir, built from LOCALROOTDIR, LOCALMODULE and LOCALDIR with
     * File.separator.
     */
    private String localdir = null;
    /**
     * ROOTDIR plus '/' and MODULE when a module is set; fillFilesByName treats dir equal to this
     * as being at the file system's root.
     */
    private String mountpoint = null;
    private String localMountPoint = null;
    /**
     * Local root of the VCS file system; CMSINFO and its FETCH subfolder are resolved beneath it.
     */
    private File fsLocalRoot = null;
    /**
     * Name from the most recent unindented reservation line; the indented detail lines that follow
     * are filed under it.
     */
    private String lastReservedFile = null;
    private Hashtable vars = null;
    private VcsFileSystem fileSystem = null;
    /**
     * Local CMSINFO folder where temporary wrapper and list files are created; processorDirVMS
     * names the same folder for the remote side, so a temp file is addressed remotely as
     * processorDirVMS plus its name.
     */
    private String processorDir = null;
    private String processorDirVMS = null;
    private static final String GPL_FILENAME = "gpl.txt";
    private static final String GPL_PACKAGE = "vcs/commands/";
    /**
     * Only element-listing lines that contain this marker are taken as element names, and the text
     * before it is the name.
     */
    private static final String LIST_SENTINEL = " @@@@@@@@";

    /**
     * These strings become the second field of each reported entry; fillFilesByName picks one per
     * file, and an entry with status "" is not reported.
     */
    public static final String STATUS_LADD = "Locally Added";
    public static final String STATUS_NCO = "No Local Copy";
    public static final String STATUS_NCOR = "No Local Copy Reserved";
    public static final String STATUS_UTD = "Up-to-Date";
    public static final String STATUS_LMOD = "Locally Modified";
    public static final String STATUS_UTDR = "Up-to-Date Reserved";
    public static final String STATUS_LMODR = "Locally Modified Reserved";
    public static final String STATUS_UNK = "Unknown";
    public static final String STATUS_UNKR = "Unknown Reserved";

    /**
     * File name to FileCache for the file named by FILE, filled by readLocalFile; it is the source
     * of local dates and of the local names in fillFilesByName.
     */
    private HashMap localFiles = null;
    
    private HashSet fileSystemList = null;
    /**
     * Entries for Java sources whose package directory is not the current one; fillFilesByName
     * uses it to avoid listing such files at the root.
     */
    private HashSet CMSFilesNotInRoot = null;
    /**
     * Names that fillFilesByName treats as belonging to the current directory when it reports
     * elements that have no local copy.
     */
    private HashSet CMSFilesInCurrentDir = new HashSet();
    //will contain names of CMS elements known to CMS LIBRARY
    private HashSet CMSElements = new HashSet();

    //Will map file names to generation database entries
    private Hashtable fileGenerationDB = null;

    //will map filenames to reservation entries
    //[0] - name (String)
    //[1] - [5] - tokens of the reservation line
    //[3] - reserved generation (String)
    private Hashtable reservedFiles = null;

    /**
     * Names of local CMS elements judged changed, filled by getFileDifferencesByDate; it is
     * created there, so it is null until that method runs.
     */
    private HashSet differentFiles = null;

    //This contains files whose modified status(es) cannot be derived by comparing date.
    //This is required for legacy file generation database.
    private HashSet unknownFiles = new HashSet();

    private volatile String[] dirInfo = null;
    private volatile String[] fileInfo = null;

    /**
     * outputData tests gettingCMSElements, then gettingReservedFiles, then gettingDifferentFiles,
     * so each output line goes to at most one collection.
     */
    private boolean gettingFolders = false;
    private boolean gettingLocalFiles = false;
    private boolean gettingCMSElements = false;
    private boolean gettingDifferentFiles = false;
    private boolean gettingReservedFiles = false;

    private boolean filesAreDifferent = false;

    private static FileChangeListener fileChangeListener = null;

    /**
     * File name to String[3] of name, status and generation; recreated at the start of every exec.
     */
    private Hashtable filesByName = null;

    /**
     * exec returns the negation of this as its final result.
     */
    private boolean shouldFail = false;

    /**
     * Set by outputData when a reservation detail line for FILE is parsed and cleared before each
     * reservation run; exec reads it after that run to decide whether to clear the stored reserved
     * generation.
     */
    private boolean isFileReserved = false;

    //If the information of (hidden) temporary directory must be shown
    //to the filesystem (required for tracing for example).
    private boolean hideTempDir = true;

    /**
     * Kept from exec so helper methods can report errors; readLocalFile writes to it without a
     * null check.
     */
    private CommandOutputListener stderrNRListener;
    
    public CMSListFileCommand() {
    	if(debug) System.out.println("CMSListFileCommand object created");
    }
    
    /** Sets the VCS File system.
     * @param fileSystem the VCS File system
     */    
  	public void setFileSystem(VcsFileSystem fileSystem) {
		this.fileSystem = fileSystem;
	} 


    protected void finalize() throws IOException {
    	if(debug) System.out.println("CMSListFileCommand object destroyed");
    }

	/**
	 * Runs the reservation command and fills the reserved files list.
	 * @return true if the command succeeded
	 */
	private boolean getReservedFileList(){
				
		// The table is replaced before each run, so reservations from an earlier call never
		// remain.
		try{
		String reservationcmd = args[2];
	
		// The flag must be set before runCommand, because the command's output is routed to
		// reservedFiles only while it is true.
		gettingReservedFiles = true;
		reservedFiles = new Hashtable();
		isFileReserved = false;
					
		if(debug) System.out.println("Running the command to retrieve the reservation list");
			
		// When the command fails, false is returned before the flag is cleared.
		if(runCommand(vars, reservationcmd) == false){
				return false;
	    }
			
		gettingReservedFiles = false;
	
   }catch(InterruptedException iexc){
		return false;
   }
		
   return true;
	}
		
	/**
	 * Reruns the reservation command and then looks the file up by name plus extension, so its
	 * answer reflects CMS at the moment of the call.
	 */
	private boolean fileReserved(FileObject fo){
		
	  //need to update the reservation list first
	  if(getReservedFileList() == false) return false;
	  
	  //now check if file is contained in the reserved files list
	  if(reservedFiles.containsKey(fo.getNameExt())) return true;
	  
	  return false;
	}	
	
    /**
     * Computes the mount points and the current remote and local directories from vars.
     * @param vars the command variables
     */
    private void initDir(Hashtable vars) {
    	
	if(debug) System.out.println("Entering initDir...");
    
	// FFJ: create mountpoint from vars
	String rootDir = (String) vars.get ("ROOTDIR");
	if(debug) System.out.println("ROOTDIR = " + rootDir);
	String localRootDir = (String) vars.get ("LOCALROOTDIR");
	if(debug) System.out.println("LOCAL ROOTDIR = " + localRootDir);

	//Cache them
	localMountPoint = localRootDir;
	// The raw values are cached before the "." defaults below, so mountpoint and localMountPoint
	// stay null when the variables are missing, while dir and localdir fall back to ".".
	mountpoint = rootDir;


	if (rootDir == null) rootDir = ".";
	if (localRootDir == null) localRootDir = ".";

	// FFJ: create and adjust dir, localdir from vars
	dir = (String) vars.get ("DIR");
	localdir = (String) vars.get ("LOCALDIR");

	if(debug){
		System.out.println("DIR = " + dir         + " LOCAL DIR = " + localdir);
	}
	
	
	// A missing DIR becomes ""; otherwise one leading '/' is removed so it can be appended after
	// the root and module.
	if (dir == null) dir = "";
	else {
		if ((dir.length() > 0) && (dir.charAt(0) == '/')) {
			dir = dir.substring (1);
		}
		
		if ((localdir != null) && (localdir.length() > 0) && (localdir.charAt(0) == File.separatorChar)) {
			localdir = localdir.substring (1);
		}
	}
	
	// A missing LOCALDIR becomes ""; a leading separator is removed for the same reason as for
	// DIR.
	if (localdir == null) localdir = "";
	else {
		if ((localdir.length() > 0) && (localdir.charAt(0) == File.separatorChar)) {
			localdir = localdir.substring (1);
		}
	}
	
	if(debug) System.out.println("dir = " + dir);
	if(debug) System.out.println("local dir = " + localdir);

	String module = (String) vars.get ("MODULE");
	
	if(debug) System.out.println("module = " + module);
	if ((module != null) && (module.length() > 0)) {
		// For example, ROOTDIR "/disk/proj" and MODULE "src" give the mount point
		// "/disk/proj/src".
		mountpoint += '/' + module;
	}
	
	String localmodule = (String) vars.get ("LOCALMODULE");
	
	if(debug) System.out.println("local module = " + localmodule);
	
	if ((localmodule != null) && (localmodule.length() > 0)) {
		localMountPoint += File.separator + localmodule;
	}

	
	// Continuing that example, an empty DIR gives "/disk/proj/src", and DIR "a/b" gives
	// "/disk/proj/src/a/b".
	if (dir.equals ("")) {
		dir = rootDir;
		if ((module != null) && (module.length() > 0)) dir += '/' + module;
	} else {
		if ((module != null) && !(module.equals (""))) dir = rootDir + '/' + module + '/' + dir;
		else dir = rootDir + '/' + dir; 
	}
	
	// The local path is built the same way, using File.separator and LOCALMODULE in place of '/'
	// and MODULE.
	if (localdir.equals ("")) {
		localdir = localRootDir;
		if ((localmodule != null) && (localmodule.length() > 0)) localdir += File.separator + localmodule;
	} else {
		if ((localmodule != null) && !(localmodule.equals(""))) localdir = localRootDir + File.separator + localmodule + File.separator + localdir;
		else localdir = localRootDir + File.separator + localdir; 
	}
	

	// vars are unchanged in this method
	if(dir.charAt(dir.length()-1) == '/') dir = dir.substring(0,dir.length()-1);
	// Both dir and localdir lose one trailing separator here; each must be non-empty, because
	// charAt(length - 1) throws on an empty string.
	if(localdir.charAt(localdir.length()-1) == File.separatorChar) localdir = localdir.substring(0,localdir.length()-1);
	if(debug) System.out.println("The mount point is " + mountpoint + "; the current directory is " + dir);
	if(debug) System.out.println("The local mount point is " + localMountPoint + "; the current local directory is " + localdir);
	if(debug) System.out.println("...Leaving initDir");
	
		
    }  
    
    /**
     * Collects the names of all files below mpName, except those whose parent is tempDir.
     * @param mpName root directory to scan
     * @param tempDir directory to skip
     */
    private void initFileList(String mpName, String tempDir){

		if(debug) System.out.println("Entering initFileList...");
	    // Any exception ends the scan silently, so fileSystemList may be left partly filled.
	    try{
	    	
	    	fileSystemList = new HashSet();
	  		
	  		LocalFileSystem lf_source = new LocalFileSystem();
	  		File f_source = new File(mpName);
		
	  		lf_source.setRootDirectory(f_source); //need to check the exceptions on this
	  		FileObject fo_source = lf_source.getRoot();
	  		// Passing true to getChildren makes the enumeration recursive, so files in every
	  		// subfolder below mpName are included.
	  		Enumeration children = fo_source.getChildren(true);
		
	  		while(children.hasMoreElements()){
	    		FileObject fod = (FileObject) children.nextElement();
	    		if(debug) System.out.println("Processing: " + fod.getName() + "." + fod.getExt());
	    		// The parent is compared by its string form, so tempDir must match
	    		// FileObject.toString of the folder for its files to be skipped.
	    		String parentDir = fod.getParent().toString();
	    		// getExt returns "" for a file with no extension, so such a file is stored as
	    		// "NAME." with a trailing dot.
	    		if(!parentDir.equals(tempDir)) fileSystemList.add(fod.getName() + "." + fod.getExt());
	  		}
			
	   }catch(Exception io){}
	  
		if(debug) System.out.println("...Leaving initFileList");
	}

    /**
     * Recursively searches dir (skipping CMSINFO) for a file named fileName, ignoring case.
     * @param fileName the file name
     * @param dir the directory to search
     * @return the file found, or null
     */
	private static File findFile(String fileName, File dir){

		File foundFile = null;

		// list() returns null when dir is not a directory or cannot be read, and the search then
		// returns null.
		String[] dirList = dir.list();

		if(dirList != null){

			// The loop stops at the first hit; because a subdirectory is searched as soon as it is
			// met, a match deep inside an earlier entry wins over a later entry in dir itself.
			for(int i = 0; (foundFile == null) && (i < dirList.length); i++){

				// Names match without regard to case, as CMS element names and local names may
				// differ in case.
				if(dirList[i].equalsIgnoreCase(fileName)){
					// Paths are joined with File.separator.
					foundFile = new File(dir.getPath() + File.separator + dirList[i]);
					if(debug) System.out.println("File was found: " + dir.getPath() + File.separator + dirList[i]);
				}else{
					File curFile = new File(dir.getPath() + File.separator + dirList[i]);
					// Any folder named exactly CMSINFO is skipped, because it holds this command's
					// temporary and fetched files.
					if(curFile.isDirectory() && !(curFile.getName().equals("CMSINFO"))){
						foundFile = findFile(fileName, curFile);
					}
			    }
			}
		}

		return foundFile;
	  }


    //note that fileGenerationDB is loaded before this function is called
	
    /**
     * Determines which local CMS elements differ from the library, using the dates
     * stored in the generation database or fetched from CMS.
     * @param cmsCommand the fetch command for files whose status is unknown
     * @return false if an error occurred
     */
    private boolean getFileDifferencesByDate(String cmsCommand){
    	
	GenDBEntry dbEntry = null;
	File tempFile = null;
	Hashtable varsDiff = null;
	boolean status = true;

	if(debug) System.out.println("Entering getFileDifferencesByDate...");
	
	// Both sets are rebuilt on each call, so results from an earlier run are discarded.
	differentFiles = new HashSet();
	unknownFiles = new HashSet();

	//now need to generate a list of local files that contains a subset of CMS elements
	//mark files who fail as unknownFiles
	    	
	Collection fileList = localFiles.values();
	
	// When there are no local files the date loop is skipped; the unknown set then stays empty and
	// no fetch is run.
	if (fileList.size() > 0){
	    
		Iterator itr = fileList.iterator();
		
    		if(debug) System.out.println("Total number of local files to check: " + fileList.size());
			
    		while(itr.hasNext()){
				    		    
				FileCache currentFile = (FileCache) itr.next();
				    		    
				// Only files that CMS knows are checked; any other local file is left for
				// fillFilesByName to mark as locally added.
				if(CMSElements.contains(currentFile.getName())){
				
					if(debug) System.out.println("Local file " + currentFile.getName() + " is an element in the CMS repository");

					//Check the generation of this file in an external database
					if(fileGenerationDB != null){
						// A file with no database entry, or a stored date of 0, cannot be judged
						// by date and goes to unknownFiles for the fetch below.
						if(fileGenerationDB.containsKey(currentFile.getName())){
								
							dbEntry = (GenDBEntry) fileGenerationDB.get(currentFile.getName());
								
							if(debug) System.out.println(currentFile.getName() + " is contained in the generation database; last modified: " + dbEntry.getFileDate());
								
							if(debug) System.out.println("prevGen:" + dbEntry.getPreviousGen() + " reservedGen:" +dbEntry.getReservedGen());
							//check if date modified is stored in the database
				    		if(dbEntry.getFileDate() != 0){
				    			//we have the date, file has been modified if date is different
								long fileDate = currentFile.lastModified();
								if(debug) System.out.println("Local file last modified: " + fileDate);
				    				
								// The file counts as unchanged only if the dates match and the
								// previous and reserved generations are empty or equal. For
								// example, with matching dates, previousGen "3" and reservedGen ""
								// give unchanged, while "3" and "4" give modified.
								if((dbEntry.getFileDate() == fileDate)&&(dbEntry.getPreviousGen().equals("")||dbEntry.getReservedGen().equals("")||dbEntry.getPreviousGen().equals(dbEntry.getReservedGen()))){
									if(debug) System.out.println("File has not been modified");
								}else{
				    					if(debug) System.out.println("File has been modified; adding to list");
				    					differentFiles.add(currentFile.getName());
				    			}
				      		}else{
				    			if(debug) System.out.println("The last modified time for " + currentFile.getName() + " has not been set");
				    			if(debug) System.out.println("Can't determine if file has been modified; adding to the unknown list");
				    			unknownFiles.add(currentFile.getName());
				    		}
				    				
				    	}else{
							if(debug) System.out.println(currentFile.getName() + " has no entry in the generation database");
							if(debug) System.out.println("Can't determine if file has been modified; adding to the unknown list");
							unknownFiles.add(currentFile.getName());
						}
		
					}else{
						if(debug) System.out.println("The generation database doesn't exist");
						if(debug) System.out.println("Can't determine if file has been modified; adding to the unknown list");
						unknownFiles.add(currentFile.getName());
				    }
								
		    	}else{
					if(debug) System.out.println(currentFile+ " is not an element in the CMS repository");
				}
			}
	    	
		}else{
			if(debug) System.out.println(dir + " directory is empty");
	    }
    
    //Now we have a list of files whose status is unknown; need to
    //run the fetch command and extract date from each.  This will be added to fileGenerationDB.
		
    Object [] templist = unknownFiles.toArray();
		
    //now create the temp file			
    if(Array.getLength(templist) > 0) {
    	
    	//write the file names
    	
    	try{
    		  	
    		// The list goes into the local CMSINFO folder so the remote command can read it under
    		// processorDirVMS.
    		File tempDir = new File(processorDir);
    		// createTempFile only reserves a unique name; the file is deleted at once so
    		// createFileList creates it new.
    		tempFile = File.createTempFile("CMSDIFF",".txt",tempDir);
    		tempFile.delete();
    		// Every unknown name is a CMS element, so each becomes a line of the list, with its
    		// generation or -1.
    		createFileList(tempFile.getPath(), templist);
    			
    	}catch(IOException e){
    		if(debug) System.out.println("An error occurred while creating " + tempFile.getPath());
    		if(debug) System.out.println("Error = " + e);
    		return false;
    	}
	 			
    	// A copy is used so TEMPFILELIST and TEMPFETCHDIR are never added to the shared vars.
    	varsDiff = new Hashtable(vars);
    	varsDiff.put("TEMPFILELIST", processorDirVMS + tempFile.getName());
	 				
    	// Refreshes the local view of the new file before the remote command is told to read it.
    	CMSRemoteUtil.refreshLocalDir(tempFile.getPath(), false);//sync the local and remote filesystem
    	// Because exec derives MOUNTDIR from fsLocalRoot, this remote folder is the same one that
    	// fetchPath names locally below.
    	varsDiff.put("TEMPFETCHDIR", varsDiff.get("MOUNTDIR") + "/" + "CMSINFO" + "/" + "FETCH");
    	//execute the fetch command, then get the date from each file of interest
    	//do this on files that are not contained in the fileGenerationDB,
    	//and could not be derived from date
	    	
    	try{
    		if(debug) System.out.println("Fetching the list of files...");
    		// A failed or interrupted fetch sets status to false, and the names then stay in
    		// unknownFiles without reading dates from missing copies.
    		status = runCommand(varsDiff, cmsCommand);   		
    	}catch(InterruptedException iexc){
    		status = false;
    	}
	    	
    	//Remove temp file
    	if(tempFile.exists()) tempFile.delete();
    	if(!status) return false;
	 	    
    	if(debug) System.out.println("Now need to get file dates");
    	//at this point we have files; need to get file dates for each
    	String fetchPath = fsLocalRoot.getAbsolutePath() + File.separatorChar + "CMSINFO" + File.separatorChar + "FETCH";
	 				
    	if(debug) System.out.println("fetchPath = " + fetchPath);
	 				
    	for(int i = 0; i < Array.getLength(templist); i++){
    				
	    	if(debug) System.out.println("Processing: " + (String) templist[i]);
	    	// The fetched copy in CMSINFO/FETCH supplies the library date for this name.
	    	FileCache unkFile = new FileCache(new File(fetchPath, (String) templist[i]));
	        // Every name in templist came from localFiles, so the working copy is found here.
	        FileCache workingFile = (FileCache) localFiles.get(templist[i]);
     		if(debug) System.out.println("File exists: " + unkFile.exists());
    
    		//update the fileGenDB
	    	if(fileGenerationDB.containsKey((String) templist[i])){
	    		if(debug) System.out.println("DB entry exists; adding date");
	    		dbEntry = (GenDBEntry) fileGenerationDB.get((String) templist[i]);
	    		dbEntry.setFileDate(unkFile.lastModified());
	    		if(debug) System.out.println("File date was set to: " + dbEntry.getFileDate());
	    	}else{
	    		if(debug) System.out.println("DB entry does not exist; creating new entry");
	    		dbEntry = new GenDBEntry();
	    		dbEntry.setFileName((String) templist[i]);
				    		    
	    		dbEntry.setFileDate(unkFile.lastModified());
	    		if(debug) System.out.println("File name was set to: " + dbEntry.getFileName());
	    		if(debug) System.out.println("File date was set to: " + dbEntry.getFileDate());
	    	}
	    	
	    	// Compare the time stamp of the fetched file with
	    	// the time stamp of the working file.
	    	//
	    	if(workingFile.lastModified() != unkFile.lastModified()) {
	    		// The fetched copy's date is stored in the entry, so a later run can compare it
	    		// with the working file's date without fetching again.
	    		differentFiles.add((String) templist[i]);
	    	}
		    	    	
	    	fileGenerationDB.put((String) templist[i], dbEntry);
	 	    // Removing the name means fillFilesByName reports a known status instead of Unknown.
	 	    unknownFiles.remove(templist[i]);			  
	    }
	    	
  	} else {
  		if(debug) System.out.println("There are no unknown files in this directory");  	
  		status = true;
  	}
	
    	if(debug) System.out.println("...Leaving getFileDifferencesByDate");
    	return status;
    }

	/**
	 * Creates a list of files in filename using valid elements from fileList
	 * @param filename the file to write
	 * @param fileList the candidate file names
	 * @throws java.io.IOException
	 */
	private void createFileList(String filename, Object[] fileList) throws IOException{
				         
		GenDBEntry dbEntry = null;
		PrintWriter pout = null;
		int fileCount = 0;
      
		if(debug) System.out.println("Entering createFileList...");
	    // The number of candidate names; with zero no file is created at all.
	    int numFiles = Array.getLength(fileList);
		  
	    if(debug){
	      	System.out.println("Total number of files in the list: " + numFiles);
		}

		//only create the temporary file list if the incoming set of files is more than zero elements
		if(numFiles > 0){
                
      		try{
      			// writing to file list
                
      			OutputStream outFile = new FileOutputStream(filename);
           		// The writer uses the platform default charset, and autoflush is on, so each print
           		// reaches the stream.
           		Writer out = new BufferedWriter(new OutputStreamWriter(outFile));
           		pout = new PrintWriter(out, true);
                
               	for (int index = 0; index< numFiles; index++){
               		
                    //If no generation is found in the file generation DB,
                    //the generation is written as -1.
               	
	           	    String currentFile = fileList[index].toString();
	           	    
	           	    // Names that are not CMS elements are skipped, so the file can hold fewer
	           	    // lines than fileList, or none.
	           	    if(CMSElements.contains(currentFile)){
	           	    
	           	      if(debug) System.out.println("Local file " + currentFile + " is an element in the CMS repository");
		    	
		    		  // -1 is written when there is no database, no entry for the name, or an
		    		  // entry with an empty current generation.
		    		  String dbGen = "-1";
		    		  //Check the generation of this file in an external database
		    		  if(fileGenerationDB != null){
		    		      if(fileGenerationDB.containsKey(currentFile)){
		    		        dbEntry = (GenDBEntry) fileGenerationDB.get(currentFile);
		    			    if(!(dbEntry.getCurrentGen().equals(""))){
		    					dbGen = dbEntry.getCurrentGen();
		    				}
		    				if(debug) System.out.println(currentFile + " is contained in the generation database; generation: " + dbEntry.getCurrentGen());
		    			  }else{
		    				if(debug) System.out.println(currentFile + " has no entry in the generation database");
		    			  }
		    			}else{
		    			  if(debug) System.out.println("The generation database doesn't exist");
		    			}
			
		    			if(debug) System.out.println("Adding " + currentFile + " to the file list; generation = " + dbGen);
		    			// Each line is "NAME GEN" ended by an explicit '\n', for example "FOO.JAVA
		    			// 3" or "BAR.TXT -1".
		    			pout.print(fileList[index].toString() + " " + dbGen + '\n');
		    			fileCount++;
		    		}else{
						if(debug) System.out.println(currentFile+ " is not an element in the CMS repository");
		    		}
				}

				if(debug) System.out.println("File list " + filename + " was successfully created");
				
	 		}finally{
				// The writer is closed in finally; an IOException from opening the stream still
				// propagates to the caller.
				if(pout != null) pout.close();
			}
		}
          
	 	if(debug){
	 	    System.out.println("Actual # of filesnames written: " + fileCount);
	 		System.out.println("...Leaving createFileList");
	 	}
	 		
	}

  /**
   * Creates package folders for the Java sources in sourceFS and sorts them into
   * files of the current directory and files elsewhere.
   * @param sourceFS directory holding the sources
   * @return false if an error occurred
   */
  private boolean createDirTree(String sourceFS){
  	
  	boolean status = true;
  	// The set is replaced, so each call classifies files from scratch.
  	CMSFilesInCurrentDir = new HashSet();

  	if(debug) System.out.println("Entering createDirTree");
  	
   
    try{		
    	LocalFileSystem lf_source = new LocalFileSystem();
    	LocalFileSystem lf_target = new LocalFileSystem();
    
    	File f_source = new File(sourceFS);
    	File f_target = new File(localdir);
	
    	lf_source.setRootDirectory(f_source);
    	lf_target.setRootDirectory(f_target);
    	
    	CMSRemoteUtil.getJavaTempFO(sourceFS);
	
    	FileObject fo_source = lf_source.getRoot();
	    // Only the direct children of sourceFS are examined here, not subfolders.
	    Enumeration children = fo_source.getChildren(false);

	    // Only the .java files are processed; the other files are skipped.
	    //
	    
	  	while(children.hasMoreElements()){
	  		
	    	FileObject fod = (FileObject) children.nextElement();
	    	if(debug) System.out.println("Processing " + fod.getNameExt());
	    	
	    	try{
	    
	   		// A DataObject is looked up for every child; a DataObjectNotFoundException marks the
	   		// result false but lets the loop go on.
	   		DataObject doj = DataObject.find(fod);
            if(debug) System.out.println("DataObject retrieved - " + doj.toString());
			   
	   		// The match is case-sensitive, so only the all-lower and all-upper extensions are
	   		// treated as Java sources.
	   		if(fod.getNameExt().endsWith(".java") || (fod.getNameExt().endsWith(".JAVA"))){
                if(debug) System.out.println("Processing Java source file");
	   			
	   			// FFJ: get package statement from file such as "payroll.reports" and then compare directory payroll/reports.
	   			//
	   		
	   			JavaDataObject jdo = (JavaDataObject) doj;
	   			
	   			// we need to use the openide api
	   			SourceElement source = jdo.getSource();
	   			
	   			Identifier ident = source.getPackage();
	   			if(ident == null) {
	   				if(debug) System.out.println("This file does not contain a package statement");
	   				// A source with no package statement is put in neither set.
	   				continue;
	   			}
	   			
	   			String packname = ident.getFullName();
	   			if(debug) System.out.println("Package name: "+packname);
	   			if(packname != ""){
	   			
	   			//local directory of the packname
                String newdir = fsLocalRoot.getAbsolutePath() + File.separator +
	   							packname.replace('.', File.separatorChar);
                if(debug) System.out.println("Full directory path: " + newdir);
                File targetdir = new File(newdir);
                if(!targetdir.exists()){
                	if(debug) System.out.println("The directory doesn't exist; creating it...");
                	// Creates the whole package path under the file system root when it is
                	// missing; for example, "payroll.reports" creates payroll, then reports.
                	FileUtil.createFolder (fileSystem.getRoot(), packname.replace('.', '/'));
                }
                
                //if the package directory is the current directory,
                //add this to the CMS file list of the current directory;
                if(newdir.equals(dir)){
                	// The file is counted as in the current directory only when the absolute
                	// package path equals dir exactly.
                	if(debug) System.out.println("This file belongs in the current directory");
                	CMSFilesInCurrentDir.add(fod.getNameExt());
                }else {
                	if(debug) System.out.println("This file does not belong in the current directory");
                	CMSFilesNotInRoot.add(fod.getNameExt());
                }
               }
		       else {
					if(debug) System.out.println("This file does not belong in the current directory");
		 			CMSFilesNotInRoot.add(fod.getNameExt());
		       }
	   		}

	  		 }catch(DataObjectNotFoundException e){
	  			 if(debug) System.out.println("Object not found - " + e);
	  			 status = false;
	  		 }
	  	 }
    
    }catch(Exception io){
    	// Any other exception, including a failed cast to JavaDataObject, ends the whole scan with
    	// status false.
    	if(debug) System.out.println("Exception - " + io);
    	status = false;
    }
	
	  if(debug) System.out.println("...Leaving createDirTree");
	
	  return status;
  }
    
  
  /**
   * Runs the named command through a temporary DCL wrapper file.
   * @param vars the command variables
   * @param cmdName the command name
   * @return true if the command exited with status 0
   * @throws java.lang.InterruptedException
   */
private boolean runCommand(Hashtable vars, String cmdName) throws InterruptedException{

		String currentFile = (String) vars.get("FILE");
		// Holds the single DCL line, "@" followed by the expanded command.
		String[] DCLCommandLine = new String[1]; //have to use an array because preprocessDCLCmd requires a String[]
		File tempFile = null;
		  
		if(debug) System.out.println("Entering runCommand...");
		if(debug) System.out.println("The command symbol is " + cmdName);
		if(debug) System.out.println("FILE = " + currentFile);
		if(debug) System.out.println("DIR = " + (String) vars.get("DIR"));
		if(debug) System.out.println("PATH = " + (String) vars.get("PATH"));
                // Variables are expanded against a copy so the caller's table is not altered.
                Hashtable runVars = new Hashtable (vars);
		//Find the command and execute it.
		VcsCommand cmd = fileSystem.getCommand(cmdName.toUpperCase());
                // A copy of the named command is run instead of the original, so setting its exec
                // property does not change the file system's command definition.
                UserCommand wrapCmd = new UserCommand();
                wrapCmd.copyFrom (cmd);
                // The command named by cmdName must exist and define an exec property.
                String cmdStr = cmd.getProperty("exec").toString();
                // Do the substitution here
                if(debug) System.out.println("Raw command = " + cmdStr);
                // Expands the variable references in the exec string from runVars.
                String prepared = Variables.expand (runVars, cmdStr, true);
                if(debug) System.out.println("Prepared command: " + prepared);
                // The "@" prefix makes DCL run the expanded text as a command procedure.
                DCLCommandLine[0] = new String("@" + prepared);
                Vector DCLCommandWrapper = DCLExecutor.preprocessDCLCmds(DCLCommandLine, DCLExecutor.DCL_EXECUTION_STDOUT);

                try{
                     File tempDir = new File(processorDir);
                     // A unique name for the wrapper is reserved and then deleted, so
                     // createDCLFile writes a new file under that name.
                     tempFile = File.createTempFile("CMS",".txt",tempDir);
                     tempFile.delete();
                     if(debug) System.out.println("DCLWrapper: " + tempFile.getPath());
                     DCLExecutor.createDCLFile(tempFile.getPath(), DCLCommandWrapper);
                     if(debug) System.out.println(tempFile.getPath() + " was successfully created");
                   }catch(IOException e){
                     if(debug){
                       System.out.println("An error occurred while creating " + tempFile.getPath());
                       System.out.println("Error = " + e);
                     }
                     return false;
                }

                // Remote OpenVMS path of the wrapper; the Unix form of the same path is passed to
                // it as its one quoted argument.
                String tempFilePath = processorDirVMS + tempFile.getName();
                String tempFilePathUnix = FileUtility.openVMSPathToUnixPath(tempFilePath, false);

                if(debug) System.out.println("remote command : @" + tempFilePath + " " + tempFilePathUnix);

                // For a wrapper named CMS123.txt, exec becomes "@" plus processorDirVMS plus
                // "CMS123.txt", then a space and the quoted Unix form of that path.
                wrapCmd.setProperty("exec","@" + tempFilePath + " \"" + tempFilePathUnix + "\"");
                // Refreshes the wrapper file so it is visible before the remote run; the returned
                // FileObject is kept for cleanUp.
                FileObject fobj = CMSRemoteUtil.refreshLocalDir(tempFile.getPath(), false);

                VcsCommandExecutor ec = CMSRemoteUtil.getCommandExecutor(wrapCmd, runVars, fileSystem);
                // Output lines from the run reach outputData, which files them according to the
                // getting-flags set by the caller.
                ec.addDataOutputListener(this);
                CMSRemoteUtil.preprocessCommand(ec, vars, fileSystem);
                VcsDescribedCommand myCmd = ((RemoteExecuteCommand) ec).getDescribedCommand();
                myCmd.setPreferredExec(wrapCmd.getProperty("exec").toString());
                CMSRemoteUtil.startExecutor(ec);
                // Waits for the remote command to finish; on interruption the executor is killed,
                // the wrapper file removed and the exception passed on.
                try {
	                CMSRemoteUtil.waitToFinish(ec);
                }catch(InterruptedException iexc){
	                CMSRemoteUtil.kill(ec);
	                CMSRemoteUtil.cleanUp(fobj, tempFile.getName().substring(0,tempFile.getName().lastIndexOf('.')),"txt");
	                tempFile.delete();
	                throw iexc;
                }
                // The wrapper is removed only after a successful run.
                if(ec.getExitStatus() == 0) {
					if(tempFile.exists()) {
						// cleanUp gets the wrapper's base name without ".txt", together with the
						// extension.
						CMSRemoteUtil.cleanUp(fobj, tempFile.getName().substring(0,tempFile.getName().lastIndexOf('.')),"txt");
	                }
                    tempFile.delete();
                }
		if(debug) System.out.println("Leaving runCommand");
		// Success means exit status 0.
		return ec.getExitStatus() == 0;
	}

    /**
     * Fills filesByName with the status and generation of the local files and
     * of the remaining CMS elements.
     */
    private void fillFilesByName(){
   	
    	String [] fileEntry; //Name, status, generation
    	String fname;
    	String currentFile; // name of the file
    	Iterator localList;
    	Object [] CMSlist;
    	File mpDir = null;
    	
    	if(debug) System.out.println("Entering fillFilesByName...");
   	
    	// Root of the local mount, searched by findFile when deciding whether an element already
    	// exists elsewhere.
    	mpDir = new File(localMountPoint);

    	if(debug) System.out.println("Processing local files...");
    	// First pass: every local file gets an entry, whether or not CMS knows it.
    	localList = localFiles.keySet().iterator();

    	while(localList.hasNext()){
    	
    		fileEntry = new String[3];
    	
    		currentFile = (String) localList.next();
                fileEntry[0] = currentFile;
                fileEntry[1] = "";
                fileEntry[2] = ""; //need to get current gen

            if(debug) System.out.println("Determining status and generation for " + currentFile);

            //check file gen from DB
            if(fileGenerationDB != null){
            	if(debug) System.out.println("The file generation DB has entries");
                if(fileGenerationDB.containsKey(currentFile)){
                	if(debug) System.out.println("File has an entry in the generation DB");
                	GenDBEntry dbEntry = (GenDBEntry) fileGenerationDB.get(currentFile);
                    if(debug) System.out.println("File: " + currentFile);
                    if(debug) System.out.println("Generation: " + dbEntry.getCurrentGen());
                    // The generation is the database's current generation, which may be "".
                    fileEntry[2] = dbEntry.getCurrentGen();
                 }else{
                 	if(debug) System.out.println("The file generation DB does not contain: " + currentFile);
                 }
              }
            //Local File is CMS element: status depends on date comparison + generation DB
            //not a CMS element: locally added

            if(!(unknownFiles.contains(currentFile))){
                // Known status: a changed element gives Locally Modified, an unchanged one gives
                // Up-to-Date, each with Reserved when listed in reservedFiles, and a non-element
                // gives Locally Added with its generation cleared.
                if(CMSElements.contains(currentFile)){
                	if(debug) System.out.println("The file exists in the CMS library");
                    if(differentFiles.contains(currentFile)){// the file has been changed (by date).
                    	if(debug) System.out.println("The file has been changed");
                        //this is a changed file.
                        if(reservedFiles.containsKey(currentFile)){
                        	if(debug) System.out.println("The file is contained in the reserved files list");
                            //now also check out-by user; no info available
                            if(debug) System.out.println("The file is reserved");
                            fileEntry[1] = STATUS_LMODR;
                        }else{
                        	if(debug) System.out.println("The file is not reserved");
                            fileEntry[1] = STATUS_LMOD;
                        }
                    }else{//NO DIFFERENCES by date or comparison
                    	if(debug) System.out.println("The file has not been changed");
                        if(reservedFiles.containsKey(currentFile)){
                        	if(debug) System.out.println("The file is contained in the reserved files list");
                            //now also check out-by user; no info available
                            if(debug) System.out.println("The file is reserved");
                            fileEntry[1] = STATUS_UTDR;
                        }else{
                        	if(debug) System.out.println("The file is not reserved");
                            fileEntry[1] = STATUS_UTD;
                        }
                     }
                 }else{ //Local file is NOT a CMS element; locally added
                 	if(debug) System.out.println("The file is not in the CMS library");
                 	fileEntry[1] = STATUS_LADD;
                    fileEntry[2] = "";
                 }
               }else{// unknownFiles contains currentFile
               		  // An undecided file is reported Unknown, or Unknown Reserved when it is
               		  // reserved.
               		  if(reservedFiles.containsKey(currentFile)){
               		     fileEntry[1] = STATUS_UNKR;
               		  }else{
               		     fileEntry[1] = STATUS_UNK;
               		  }
               }

            if(debug) System.out.println("Adding - " + currentFile + "; status = " + fileEntry[1] + "; generation = " + fileEntry[2]);
            // adding to the filesByName hash table
            filesByName.put(currentFile, fileEntry);
		}//end while
		if(debug) System.out.println("Processing remaining CMS elements...");
		// Second pass: CMS elements without a local entry may be added as No Local Copy.
		CMSlist = CMSElements.toArray();

		for(int n = 0; n < CMSElements.size(); n++){
		  fileEntry = new String[3]; //Name, status, generation
		  currentFile = CMSlist[n].toString();
		  fileEntry[0] = currentFile;
		  fileEntry[1] = "";
		  // A no-local-copy entry keeps generation "1" unless a reservation supplies the reserved
		  // generation.
		  fileEntry[2] = "1";
		  String generation = "";
		  
		  if(reservedFiles.containsKey(currentFile)){
		    // The new array is replaced by the stored reservation entry, whose index 3 is the
		    // reserved generation.
		    String [] reserveEntry = (String []) reservedFiles.get(currentFile);
		    generation = reserveEntry[3]; //reserved generation
		  }
		  
		  // Skip the file if it is already in the filesByName list, i.e. it has a local copy.
		  //
		  if(!filesByName.containsKey(currentFile)){
		  	if(debug) System.out.println("Creating entry for " + currentFile);
		  	// Elements recorded as belonging to the current directory are always reported, as No
		  	// Local Copy or No Local Copy Reserved.
		  	if(CMSFilesInCurrentDir.contains(currentFile)){
		  		if(debug) System.out.println("This file exists only in the CMS library");
		  		//CMS element that exists only in the repository
		  		if(reservedFiles.containsKey(currentFile)){
		  			fileEntry[1] = STATUS_NCOR;
				    fileEntry[2] = generation;
			  	}else{
				  	  fileEntry[1] = STATUS_NCO;//CMS element that has no local copy
				  }
		    }else{
		    	//java, class or form files that are not in the current DIR
		    	
		      fname = null;
		      // For "Foo.class" or "Foo.form", fname becomes "Foo" and "Foo.java" is then looked
		      // up; for any other name fname stays null, and the lookups use the string
		      // "null.java".
		      int extIndex = currentFile.indexOf(".class");
		      if(extIndex == -1) extIndex = currentFile.indexOf(".form");
		      if(extIndex != -1) fname = currentFile.substring(0,extIndex);
		  
		  	  // At the root, a .java element not recorded for the current directory keeps status
		  	  // "", so it is not reported.
		  	  if(mountpoint.equals(dir) && 
		      	(!CMSFilesInCurrentDir.contains(fname + ".java")) && 
		        currentFile.endsWith(".java")){
		        	 //If we are at the root of the filesystem, then java files should
		    	     //only be listed if they are in the CMSFilesList
		    		  fileEntry[1] = "";
		    	}else{
		    		// A class or form file whose Java source belongs to the current directory is
		    		// reported as having no local copy.
		    		if(CMSFilesInCurrentDir.contains(fname + ".java")){
		    			if(debug) System.out.println("This file should be in this directory or elsewhere in the filesystem");
		    			//Files associated with Java file can either be in this directory or anywhere else in the filesystem
		    			if(reservedFiles.containsKey(currentFile)){
		    		 		fileEntry[1] = STATUS_NCOR;
				    		fileEntry[2] = generation;
		    		 	}else{
				    	 	fileEntry[1] = STATUS_NCO;//CMS element that has no local copy
						}
		    	    }else{//all other files including java files not in the root directly, class or form files
		    	    	if(debug && mountpoint.equals(dir)) System.out.println("This is the root directory of this filesystem");
		    	 		// A file that has a java origin and is not in this directory should
		    	 		// not be shown; this causes duplicate files to be listed
		    			if(mountpoint.equals(dir)&&
		    					(!CMSFilesNotInRoot.contains(fname + ".java")) &&
		    					(!CMSFilesNotInRoot.contains(currentFile)) &&
		    					(findFile(currentFile, mpDir) == null)){
		  	             // Outside the root, or when the file's Java source lies elsewhere or the
		  	             // file exists anywhere under the mount, the status stays "" and nothing
		  	             // is reported.
		  	             if(debug) System.out.println("The file does not exist in this filesystem");
		  	        	  
		  	              if(reservedFiles.containsKey(currentFile)){
		  	              	   fileEntry[1] = STATUS_NCOR;
				  	           fileEntry[2] = generation;
		  	       		  }else{
		  	   					fileEntry[1] = STATUS_NCO;//CMS element that has no local copy
		  				  }
		        	
		        	
		  	      }
		      }
		    }
		  }
		  }

		  // This reference comparison works because every status set here is either the literal ""
		  // or a status constant.
		  if(fileEntry[1] != ""){
		     if(debug) System.out.println("Adding - " + currentFile + "; status = " + fileEntry[1] + "; generation = " + fileEntry[2]);
           
		     filesByName.put(currentFile, fileEntry);
           
		  }
        
        }
		if(debug) System.out.println("...Leaving fillFilesByName");
    }

    /**
     * Fetches a locally deleted Java file from CMS and checks from its package
     * whether it belongs in the current directory.
     * @param diskFile the deleted local file
     * @return false if an error occurred
     */
    private boolean processDeletedJavaFile(File diskFile)
    {
      if( debug ) System.out.println( "Entering processDeletedJavaFile" );
      boolean status = true;
      File tempFile = null;
      String fileName = diskFile.getName();

      try{	
        // Create a temporary file list.
        //
        File tempDir = new File(processorDir);
        tempFile = File.createTempFile("CMSJAVAFETCH",".txt",tempDir);
        tempFile.delete();
        // The list holds only the deleted file's name; createFileList writes it only if that name
        // is a CMS element.
        Object [] templist = new String[] { fileName };
        createFileList(tempFile.getPath(), templist);

        // Wait till we have the file list locally.
        //
        CMSRemoteUtil.refreshLocalDir( tempFile.getAbsolutePath(), false );										       
      }catch(IOException e){
      	if(debug){
      		System.out.println("An error occurred while creating " + tempFile.getPath());
      		System.out.println("Error = " + e);
      	}
		return false;		
      }

      Hashtable varsDiff = new Hashtable(vars);

      // Execute the DCL command.
      //
      varsDiff.put("TEMPFILELIST", processorDirVMS + tempFile.getName());
      // The fetch goes into CMSINFO/FETCH relative to the mount, and the local fetchPath below is
      // built from the local root and this PATH.
      varsDiff.put("PATH", "CMSINFO/FETCH");
      
      try{
        if(debug) System.out.println("Fetching the list of files...");
        // This command name is fixed rather than taken from args; a failed run returns at once and
        // leaves the temporary list in place.
        status = runCommand(varsDiff, "LIST_FETCH_UNKNOWN_FILES");
        if(status == false) return status;
      }catch(InterruptedException iexc){
        // An interruption only sets status to false; the search below still runs.
        status = false;
      }
	    	
	    	
      // delete the temporary file list.
      //
      if(tempFile.exists()) tempFile.delete();

      // now the fetch path should be accessible locally.
      //
      String fetchPath = fsLocalRoot.getAbsolutePath() + File.separatorChar + (String) varsDiff.get("PATH");
 
      if(debug) System.out.println("fetchPath = " + varsDiff.get("PATH"));
      	 				
      if(debug) System.out.println("Processing: " + fileName);

      // Create a DataObject out of the .Java file.
      //
      try{    	
        LocalFileSystem lf_source = new LocalFileSystem();
        File f_source = new File(fetchPath);
    	    	
        lf_source.setRootDirectory(f_source); 
        FileObject fo_source = lf_source.getRoot();	    
        // The fetch folder is searched recursively for the fetched copy.
        Enumeration children = fo_source.getChildren(true);

        while( children.hasMoreElements() )
        {
          FileObject fod = (FileObject) children.nextElement();

          // Only a child whose name and extension equal the deleted file's name, with case, is
          // parsed.
          if( fod.getNameExt().equals(diskFile.getName()))
          {
            DataObject doj = DataObject.find(fod);
            if(debug) System.out.println("DataObject retrieved - " + doj.toString());
            if(debug) System.out.println("Processing Java source file");
	   			
            JavaDataObject jdo = (JavaDataObject) doj;
            SourceElement source = jdo.getSource();
            Identifier ident = source.getPackage();

            if(ident == null) {
              if(debug) System.out.println(mountpoint + " " + dir);
				
              if(mountpoint.equals(dir))
              {
                if(debug) System.out.println("This file belongs in the current directory");
                // A source without a package statement counts as belonging to the current
                // directory only at the mount root.
                CMSFilesInCurrentDir.add(fod.getNameExt());
              }else{
                if(debug) System.out.println("This file does not contain a package statement");
              }
            }

            // If the package path matches the current directory,
            // add the file to "CMSFilesInCurrentDir"

            String packname = (ident == null) ? null : ident.getFullName();
            if(debug) System.out.println("package name + module " + packname + "  " + vars.get("DIR"));

            // vars is the field, whose DIR had its leading separator removed in exec. For example,
            // package "payroll.reports" on Unix gives "payroll/reports" and matches DIR
            // "payroll/reports".
            if(packname != null && packname.replace('.', File.separatorChar).equals((String)vars.get("DIR")))
            {
              // The plain file name is added because fillFilesByName looks elements up by name.
              CMSFilesInCurrentDir.add(diskFile.getName());
            }
          }
        }// while children hasMoreElements
      }catch( Exception e ){
        // Any failure while parsing the fetched source only makes the result false.
        status = false;
      }

      if( debug ) System.out.println( "Leaving processDeletedJavaFile" );
      return status;
    }

    /* (non-Javadoc)
     * @see org.netbeans.modules.vcscore.cmdline.VcsAdditionalCommand#exec(java.util.Hashtable, java.lang.String[], org.netbeans.modules.vcscore.commands.CommandOutputListener, org.netbeans.modules.vcscore.commands.CommandOutputListener, org.netbeans.modules.vcscore.commands.CommandDataOutputListener, java.lang.String, org.netbeans.modules.vcscore.commands.CommandDataOutputListener, java.lang.String)
     */
    public boolean exec(Hashtable vars, String args[],CommandOutputListener stdoutNRListener, CommandOutputListener stderrNRListener, CommandDataOutputListener stdoutListener, String dataRegex, CommandDataOutputListener stderrListener, String errorRegex)
    {
    	if(debug) System.out.println("Entering LIST_FILE. . .");
    	// Per-call state is set here, and vars is copied so later puts do not touch the caller's
    	// table.
    	this.stderrNRListener = stderrNRListener;
    	this.args = args;
    	this.vars = new Hashtable(vars);
    	filesByName = new Hashtable();
		
		// The internal CMSINFO folder is never listed; DIR must be present, because toString is
		// called on it.
		if (vars.get("DIR").toString().equalsIgnoreCase(File.separatorChar+"CMSINFO")) return true; 
    	
    	// Exactly three command names are required: element fetcher, difference fetch and
    	// reservation reader.
    	if (args.length != 3){
    		if(stderrNRListener != null )
    			stderrNRListener.outputLine("Bad number of arguments. Expecting three arguments: LIST_FETCHER, LIST_FILE_READER and LIST_RESERVATION_READER");
    		return false;
    	}
    	
    	if (debug) System.out.println("Running listfile");
    	
    	if (!CMSRemoteUtil.mountCMSFS(vars, fileSystem, fileSystem.getVariables(), stderrNRListener)) return false;
    	// Only the copy is converted to the Unix form; the original vars keep their form and are
    	// still read below for DIR and FILE.
    	CMSRemoteUtil.changeVariablesIntoUnixSpec (this.vars, fileSystem);
    	fsLocalRoot = fileSystem.getRootDirectory();
    	String mountDir = CMSRemoteUtil.windowToOpenVMSUNIXPath(fsLocalRoot.getAbsolutePath(), true);
    	// Remote form of the local CMSINFO folder, used as the prefix for every temporary file
    	// name passed to remote commands.
    	processorDirVMS = FileUtility.unixPathToOpenVMSPath(mountDir + "/" + "CMSINFO", true);
    	
    	if(debug) System.out.println("MountDir : " + mountDir);
    	if(mountDir != null && mountDir.length() > 0){
    		this.vars.put("MOUNTDIR", mountDir);    		
    	}
    	
    	// Local CMSINFO folder, where temporary files are created and where the generation
    	// database is stored.
    	processorDir = fsLocalRoot.getAbsolutePath() + File.separatorChar + "CMSINFO";
    	if(debug) System.out.println("ProcessorDir : " + processorDir);
    	
    	String processorName = vars.get("CMSPROC").toString();
    	// For example, CMSPROC "proc.com" gives "/ide$cms/proc.com", which is checked with the
    	// library and then stored back in its OpenVMS form.
    	String processorPath = "/ide$cms/"+processorName;
    	
    	if (!CMSUtils.CMSLibraryIsValid(this.vars.get("LIBRARY").toString(), processorPath))
		{
    		if(stderrNRListener != null)
    			stderrNRListener.outputLine("\"" + this.vars.get("LIBRARY").toString() + "\" is not a valid library. ");
    		return false;
		}
    	
    	this.vars.put("CMSPROC", FileUtility.unixPathToOpenVMSPath(processorPath, false));
    	
    	if(debug) System.out.println("Full DCL processor path: " + (String) this.vars.get("CMSPROC"));
    	
    	// initDir must run before any helper, because they all use dir, localdir and the mount
    	// points it sets.
    	initDir(this.vars);

        // The leading separator is removed from the caller's DIR and stored in the copy, so
        // processDeletedJavaFile can compare it with a package path.
        String dirName = (String) vars.get("DIR");
        if(dirName != null&&dirName.length()>0&&dirName.charAt(0)==File.separatorChar){
            dirName = dirName.substring(1);
            this.vars.put("DIR",dirName);
        }
    	
    	String fetchcmd = args[0];
    	String diffcmd = args[1];
    	// A missing database becomes an empty table, so the steps below can add entries and it can
    	// be written back.
    	fileGenerationDB = CMSUtils.readFileGenerationDB( fsLocalRoot.getAbsolutePath() + File.separatorChar + "CMSINFO");
    	
    	if(fileGenerationDB == null)
    		fileGenerationDB = new Hashtable();
    	
    	// FILE must be present; the file is expected under the local current directory.
    	File diskFile = new File( localdir + File.separatorChar + vars.get("FILE").toString());
    	try{
	    	// Sets the flag before the fetch so that outputData collects element names;
	    	// CMSFilesNotInRoot is also reset here.
	    	gettingCMSElements = true;
	    	CMSElements = new HashSet();
	    	CMSFilesNotInRoot = new HashSet();
	    	
	    	if(debug) System.out.println("Running the Java file fetcher command");
	    	
	    	if(runCommand(this.vars, fetchcmd) == false){
	    		return false;
	    	}
	    		    	
		    gettingCMSElements = false;
					
		 	if(debug){
		 		System.out.println("List of CMS elements:");
		 		Object [] templist = CMSElements.toArray();
		 		for(int tempn = 0; tempn < CMSElements.size(); tempn++)
		 			System.out.println("Element - " + templist[tempn].toString());
		 	}
		 
		 	// With no elements and no local file there is nothing to report, so true is returned
		 	// without sending data or writing the database.
		 	if(CMSElements.size() < 1 && (! diskFile.exists()) ){
		 		return true;
		 	}
	
	    }catch(InterruptedException iexc){
	   	 
	    	if(debug) System.out.println("An InterruptedException occurred - " + iexc);
	   		return false;
	    }
    	
    	
    	// Read the info of the local file.
    	//
    	if(!readLocalFile(dir, vars.get("FILE").toString()))
    		return false;
    	
    	
    	if(debug) System.out.println(dir + '/' + vars.get("FILE").toString());
    	
    	// A missing local .java file is fetched to find out whether its package places it in this
    	// directory; the helper's result is not checked.
    	if((! diskFile.exists()) && diskFile.getName().endsWith(".java") && CMSElements.size() > 0)
    		processDeletedJavaFile(diskFile);
    	
    	// With no elements, every local file becomes Locally Added, so fillFilesByName never
    	// reaches differentFiles or reservedFiles.
    	if(CMSElements.size() > 0){
    		// Update reserved file list; clear the reserved generation of an unreserved file
    		//
    		if(getReservedFileList() == false)
    			return false;
    		// When no reservation detail line for FILE was seen, its stored reserved generation is
    		// cleared, so the date check treats it as unreserved.
    		if(!isFileReserved && 
    		   (fileGenerationDB != null) && 
    		   fileGenerationDB.containsKey(vars.get("FILE").toString()))
    		{
    			GenDBEntry dbEntry = (GenDBEntry) fileGenerationDB.get(vars.get("FILE").toString());
    			if(debug) System.out.println("This file is not reserved, setting reserved gen to \"\"");
    			dbEntry.setReservedGen("");
    			fileGenerationDB.put(vars.get("FILE").toString(), dbEntry);
    		}
    		// The date comparison's result is not checked; names it could not judge stay in
    		// unknownFiles.
    		getFileDifferencesByDate(diffcmd);
    	}//end if
    	
    	// filesByName must be built from the element, reservation and difference results before it
    	// is sent.
    	fillFilesByName();
    	sendFilesByName(stdoutListener);
    	
    	// Generations and dates learned during this run are saved for the next one.
    	CMSUtils.writeFileGenerationDB( fsLocalRoot.getAbsolutePath() + File.separatorChar + "CMSINFO", fileGenerationDB);
    	
    	if(debug) System.out.println("Finished listfile");
    	
    	if(debug)System.out.println("...Leaving LIST_FILE");
    	return !shouldFail;
    }

	/**
	 * @param stdoutDataListener receives one entry per file
	 */
	private void sendFilesByName(CommandDataOutputListener stdoutDataListener) {
		// Hashtable order is unspecified, so the listener receives entries in no set order.
		Iterator elIt = filesByName.values().iterator();
		while (elIt.hasNext()) {
			String[] elements = (String[]) elIt.next();
			// Each entry passed on is the name, status and generation array.
			stdoutDataListener.outputData(elements);
		}
	}

	/**
	 * Reads the info of the file fname in dir into localFiles.
	 * @param dir the remote directory
	 * @param fname the file name
	 * @return false if the listing failed or the file is a folder
	 */
	private boolean readLocalFile(String dir, String fname) {
		// The map is replaced on each call, so only the requested file's info remains.
		localFiles = new HashMap(); 
		if(debug) System.out.println("Entering readLocalFiles...");
		// The local folder is refreshed before the remote information is read.
		CMSRemoteUtil.refreshLocalDir(localdir, true);
		
		ArrayList subFiles = null;
		try {
			if(debug) System.out.println("dir:" + dir + " fname:" + fname);
			// Asks the remote side for information on fname within dir; this can return one or
			// more entries.
			subFiles = CMSRemoteUtil.getRemoteFilesInfo(vars, dir,fname);
		} catch (IOException e) {
			stderrNRListener.outputLine(e.getMessage());
			return false;
		}
		
		if(subFiles == null){
			stderrNRListener.outputLine("Local file listing is not valid. Please try refresh again.");
			return false;
		}
		
		for (int i = 0; i < subFiles.size(); i++) {
			FileCache fCache = new FileCache((RemoteFileInfo) subFiles.get(i));
			// Any folder in the result fails the whole call, even if some files were already
			// added.
			if (!fCache.isFile()) {
				stderrNRListener.outputLine("Can't Refresh File a folder");
				return false;
			}
			if(debug) System.out.println("Adding local file: " + fCache.getName());
			// Entries are keyed by name, so a repeated name keeps only the last entry.
			localFiles.put(fCache.getName(), fCache);
		}
		
		if(debug) System.out.println("...Leaving readLocalFiles...");
		return true;
	}

    /* (non-Javadoc)
     * @see org.netbeans.modules.vcscore.commands.CommandDataOutputListener#outputData(java.lang.String[])
     */
    public void outputData(String[] elements) {
    	boolean addThisEntry = true;
        // Null or empty data, or a null first field, is ignored.
        if(elements == null || (elements != null && elements.length == 0) || (elements[0] == null))
        	return;

    	// Only the first field of the data is used.
    	String stdoutLine = elements[0];
        String[] reservedEntry;
        int index;
        StringTokenizer reservedStringTokens;
    	
    	if(gettingCMSElements){
    		// strip the sentinel appended to each element name
    		if( (index = stdoutLine.indexOf(LIST_SENTINEL)) != -1)
    			CMSElements.add(stdoutLine.substring(0, index));
    		// Returning here means a line without the marker is dropped; for example, "FOO.JAVA
    		// @@@@@@@@" adds "FOO.JAVA".
    		return;
    	}
    	
    	// An unindented line names a reserved file; a line with '(' at index 4 is a reservation
    	// detail for that file; any other line is ignored.
    	if(gettingReservedFiles){
    		
    		//then store the current FILE object
    		if(stdoutLine.length() > 0 && stdoutLine.charAt(0) != ' ')// new file to be added
    			lastReservedFile = stdoutLine;
    		else //entry describing current file
    			if(stdoutLine.length() > 4 && stdoutLine.charAt(4) == '(') {
    			// Slot 0 holds the file name and slots 1 to 5 the first five whitespace tokens, so
    			// slot 3 is the third token, the reserved generation; nextToken throws when there
    			// are fewer than five.
    			reservedEntry = new String[6];
    			reservedStringTokens =  new StringTokenizer(stdoutLine);
    			reservedEntry[0] = lastReservedFile;
    			for(int index2 = 1; index2 < reservedEntry.length; index2++){
    				reservedEntry[index2] = reservedStringTokens.nextToken();
    			}
    			if(debug) System.out.println("Reserved file: " + reservedEntry[0] + ", Generation: " + reservedEntry[3]);
    			//Generation must be same as the one in the DB.
    			if(reservedEntry[0].equals(vars.get("FILE"))) isFileReserved = true;
    			if(fileGenerationDB!=null){
    			  if(fileGenerationDB.containsKey(reservedEntry[0])){
    				  GenDBEntry dbEntry = (GenDBEntry) fileGenerationDB.get(reservedEntry[0]);
    				  // An entry with no current generation takes the reserved generation as both
    				  // its current and reserved generation.
    				  if( dbEntry.getCurrentGen().equals("") ){
    					  // All old style entries should be replaced
    			          //	   
    			          if(debug) System.out.println("This entry has no current generation in the DB; setting it to " + reservedEntry[3]);
    			          dbEntry.setCurrentGen( reservedEntry[3] );
    			          dbEntry.setReservedGen( reservedEntry[3] );
    				      fileGenerationDB.put(reservedEntry[0], dbEntry);
    				  }
    				  else {
    				  	 if(debug) System.out.println("This entry has a current generation in the DB: " + dbEntry.getCurrentGen());
    					 // When the local current generation equals the reserved one, it is kept
    					 // as the reserved generation.
    					 if(dbEntry.getCurrentGen().equals(reservedEntry[3])){
    						 if(debug) System.out.println("The current gen of the local file is the same as the one reserved in CMS");
    						 if(debug) System.out.println("This reserved entry will be added");
    						 //have to keep this as reserved gen
    						 dbEntry.setReservedGen( reservedEntry[3] );
    					     fileGenerationDB.put(reservedEntry[0], dbEntry);
    					 }else if(dbEntry.getReservedGen().equals(reservedEntry[3])){
    						 if(debug) System.out.println("The reserved gen of the local file is the same as the one reserved in CMS");
    						 if(debug) System.out.println("This reserved entry will be added");
    					 }else{
    						 if(debug) System.out.println("The current gen of the local file is different from the one reserved in CMS");
    						 if(debug) System.out.println("This reserved entry will not be added");
    						 // A reservation whose generation matches neither stored generation is
    						 // not recorded; for example, current "4", reserved "3" and CMS "5"
    						 // drop it, so the file is not shown as reserved.
    						 addThisEntry = false;
    					 }
    				  }
    			  } else {
    				 if(debug) System.out.println("This entry is not in the DB; creating one...");
    				 // The new entry has no date, so the next date check puts the file in
    				 // unknownFiles.
    				 GenDBEntry dbEntry = new GenDBEntry();
    				 dbEntry.setFileName(reservedEntry[0]); //cannot set the date
    				 dbEntry.setCurrentGen(reservedEntry[3]);
    				 dbEntry.setReservedGen(reservedEntry[3]);
    				 fileGenerationDB.put(reservedEntry[0], dbEntry);
    			  }
    			} else {
    			    if(debug) System.out.println("File generation DB is null");
    			}
    			
    			if(addThisEntry){
	   			  // The entry is keyed by lastReservedFile, the same name held in its slot 0.
	   			  reservedFiles.put(lastReservedFile, reservedEntry);
    			}	 
    		}
    		return;
    	}
    	
    	if(gettingDifferentFiles){
    		// Each line is taken whole as a file name; differentFiles must exist while this flag
    		// is set.
    		differentFiles.add(stdoutLine);
    		return;
    	}
    }

}
