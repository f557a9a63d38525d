/*
 * Builds the directory listing for a VCS filesystem backed by a CMS library on a remote OpenVMS
 * server. list() is the entry point: it mounts the library, resolves directory variables, then
 * runs three remote DCL commands in a fixed order (element fetch, reservation list, difference
 * check) through runCommand, whose output arrives line by line in outputData. Boolean flags set
 * around each runCommand call tell outputData which shared collection to fill: CMSElements,
 * reservedFiles or differentFiles. Local files from readLocalFiles and Java package placement from
 * createDirTree are then merged with those collections in fillFilesByName into filesByName entries
 * of name, status and generation, and the generation database is written back to the CMSINFO
 * directory.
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
import org.netbeans.modules.vcs.profiles.list.AbstractListCommand;
import org.netbeans.modules.vcscore.Variables;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cmdline.UserCommand;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;
import org.netbeans.modules.vcscore.commands.VcsCommand;
import org.netbeans.modules.vcscore.commands.VcsCommandExecutor;
import org.netbeans.modules.vcscore.commands.VcsDescribedCommand;
import org.openide.awt.StatusDisplayer;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.LocalFileSystem;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.src.Identifier;
import org.openide.src.SourceElement;
import org.openide.util.Task;
import org.openide.util.Utilities;

public class CMSListCommand extends AbstractListCommand 
{
    /**
     * Debug tracing is on when either system property is true; the non-short-circuit | evaluates
     * both lookups.
     */
    private static boolean debug = Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.CMSListCommand")
	                           | Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.ALL");
    /**
     * The three command names passed to list(); list() accepts only an array of exactly three.
     */
    private String[] args = null;
    private Hashtable symbolicNames = new Hashtable();   // Symbolic Name table for filesByName
    
    // Directory for list
    private String dir = null;
    /**
     * Local counterpart of dir, built by initDir from LOCALROOTDIR, LOCALMODULE and LOCALDIR
     * joined with File.separator.
     */
    private String localdir = null;
    /**
     * Holds ROOTDIR plus '/' and MODULE when MODULE is set; fillFilesByName compares it with dir
     * to detect that the filesystem root is being listed.
     */
    private String mountpoint = null;  // global directory for location(like mount point)
    /**
     * createDirTree compares this with localdir to decide whether a Java source without a package
     * statement belongs in the listed directory.
     */
    private String localMountPoint = null;  // local mount point through which the filesystem is mounted
    /**
     * Set from each reservation output line that starts with a non-space character; the indented
     * detail lines that follow are attributed to this name.
     */
    private String lastReservedFile = null;  // the last file retrieved from the reserved files list
    
    // Variables
    private Hashtable vars = null;

    // The VCS Filesystem object
    private VcsFileSystem fileSystem = null;
    /**
     * Root directory of the VCS filesystem, set in list(); the CMSINFO work directory and package
     * folders are resolved under it.
     */
    private File fsLocalRoot = null;
    /**
     * Local path of the CMSINFO work directory where temporary wrapper and list files are created;
     * processorDirVMS names the same directory as an OpenVMS path for use on the server.
     */
    private String processorDir = null;
    
	// GPL filename constant
	private static final String GPL_FILENAME = "gpl.txt";
	private static final String GPL_PACKAGE = "vcs/commands/";
	
	// Status names
	private static final String LIST_SENTINEL = " @@@@@@@@";
	/**
	 * Status strings stored in slot 1 of each filesByName entry; fillFilesByName chooses among
	 * them, using a Reserved variant whenever the name is a key of reservedFiles.
	 */
	private static final String STATUS_LADD = "Locally Added";
	private static final String STATUS_NCO = "No Local Copy";
	private static final String STATUS_NCOR = "No Local Copy Reserved";
	private static final String STATUS_UTD = "Up-to-Date";
	private static final String STATUS_LMOD = "Locally Modified";
	private static final String STATUS_UTDR = "Up-to-Date Reserved";
	private static final String STATUS_LMODR = "Locally Modified Reserved";
	private static final String STATUS_UNK = "Unknown";
	private static final String STATUS_UNKR = "Unknown Reserved";
	/**
	 * Shown in the status bar while the listing runs; list() sets it before the reservation fetch
	 * and again at the end.
	 */
	private static final String REFRESH_STATUS = "Command Refresh is running ...";
	private static final String CMS_SHOW_GEN_HEADER = "Element generations in CMS Library";
	private static final String CMS_SHOW_GEN_REV = "File revision:";
	
    // local objects to used to determine the file attributes
    private HashMap localFiles = null;
    private HashSet fileSystemList = null;
    /**
     * Java sources fetched from CMS whose package maps to a directory other than localdir; list()
     * resets it before each fetch and createDirTree fills it.
     */
    private HashSet CMSFilesNotInRoot = null;
    /**
     * Names of fetched Java sources that belong in localdir; recreated on each
     * createDirTree call.
     */
    private HashSet CMSFilesInCurrentDir = null;
    /**
     * Element names taken from fetch output lines that contain LIST_SENTINEL.
     */
    private HashSet CMSElements = null;
    /**
     * Element name to GenDBEntry, read from CMSINFO at the start of list(), updated by outputData
     * and fillFilesByName, and written back at the end.
     */
    private Hashtable fileGenerationDB = null;
    /**
     * Element name to a six-slot reservation entry built in outputData; slot 0 is the name and
     * slot 3 the reserved generation.
     */
    private Hashtable reservedFiles = null;
    /**
     * Local elements judged modified, either by the date check in getFileDifferencesByDate or by
     * the remote difference output.
     */
    private HashSet differentFiles = null;
    /**
     * Local elements whose modification state could not be decided from the database; the
     * difference output removes each name it reports.
     */
    private HashSet unknownFiles = null;
    /**
     * Last directory entry built by readLocalFiles: name with a trailing '/', the status "Local"
     * and an empty generation.
     */
    private volatile String[] dirInfo = null;
    private volatile String[] fileInfo = null;
    private boolean gettingFolders = false;
    private boolean gettingLocalFiles = false;
    /**
     * While runCommand is running, the caller sets one of these flags to pick how outputData
     * parses each line; outputData tests the element, reservation and difference flags in that
     * order.
     */
    private boolean gettingCMSElements = false;
    private boolean gettingDifferentFiles = false;
    private boolean gettingReservedFiles = false;
    private boolean filesAreDifferent = false;
    /**
     * When true, readLocalFiles removes the CMSINFO directory entry from filesByName instead of
     * listing it.
     */
    private boolean hideTempDir = true;
	private String tmpFileName;
	private String processorDirVMS;
	/**
	 * Names reported as reserved by CMS that also have a generation database entry; filled in
	 * outputData, read and then cleared by fillFilesByName.
	 */
	private HashSet allReservedFilesList = new HashSet();
	
    /** Create a new command that can do something with filesystem. */
    public CMSListCommand() 
    {
	if(debug)
	{
	    System.out.println("CMSListCommand object created");
	}
    }
    
    protected void finalize() throws IOException 
    {
	if(debug)
	{
	    System.out.println("CMSListCommand object destroyed");
	}
    }

    /** Set the filesystem this command works with. 
     * @param fileSystem the filesystem
     */
    public void setFileSystem(org.netbeans.modules.vcscore.VcsFileSystem fileSystem) 
    {
	if(debug)
	{
	    System.out.println("Entering setFileSystem...");
	}
	super.setFileSystem(fileSystem);
	this.fileSystem = fileSystem;
	// Both the superclass and this class keep the filesystem; the ignore pattern keeps the CMSINFO
	// work directory and .nbintdb files out of the filesystem view.
	fileSystem.setIgnoredGarbageFiles("^CMSINFO$|.nbintdb");
	
	if(debug)
	{
	    System.out.println("...Leaving setFileSystem");
	}
    }
   
    /**
     * method to get relevant directory variables.
     * @param vars the variables
     */
    private void initDir(Hashtable vars)
    {
	if(debug)
	{
	    System.out.println("Entering initDir...");
	}

	// ROOTDIR and LOCALROOTDIR are copied into mountpoint and localMountPoint before the '.'
	// defaults below are applied, so those two fields keep the raw values.
	String rootDir = (String)vars.get("ROOTDIR");
	if(debug)
	{
	    System.out.println("ROOTDIR = " + rootDir);
	}
	String localRootDir = (String)vars.get("LOCALROOTDIR");
	if(debug)
	{
	    System.out.println("LOCAL ROOTDIR = " + localRootDir);
	}

	localMountPoint = localRootDir;
	mountpoint = rootDir;

	if(rootDir == null)
	{
	    rootDir = ".";
	}
	if(localRootDir == null)
	{
	    localRootDir = ".";
	}

	dir = (String)vars.get("DIR");
	localdir = (String)vars.get("LOCALDIR");
	if(debug)
	{
	    System.out.println("DIR = " + dir + " LOCAL DIR = " + localdir);
	}

	// A leading separator is stripped so the relative DIR can be appended after rootDir and the
	// module.
	if(dir == null)
	{
	    dir = "";
	}
	else if((dir.length() > 0) && dir.charAt(0) == '/')
	{
	    dir = dir.substring(1);
	}
	if(localdir == null)
	{
	    localdir = "";
	}
	else if((localdir.length() > 0) && localdir.charAt(0) == File.separatorChar)
	{
	    localdir = localdir.substring(1);
	}
	if(debug)
	{
	    System.out.println("dir = " + dir);
	}
	if(debug)
	{
	    System.out.println("local dir = " + localdir);
	}
	String module = (String)vars.get("MODULE");
	if(debug)
	{
	    System.out.println("module = " + module);
	}
	if((module != null) && (module.length() > 0))
	{
	    mountpoint = mountpoint + '/' + module;
	}
	    
	String localmodule = (String)vars.get("LOCALMODULE");
	if(debug)
	{
	    System.out.println("local module = " + localmodule);
	}
	if((localmodule != null) && (localmodule.length() > 0))
	{
	    localMountPoint = localMountPoint + File.separator + localmodule;
	}
	    
	// Example: ROOTDIR=/lib, MODULE=m, DIR=/a/b gives dir=/lib/m/a/b; with DIR empty it gives
	// /lib/m, which equals mountpoint and so marks the root directory for fillFilesByName.
	if(dir.equals(""))
	{
	    dir = rootDir;
	    if( (module != null) && (module.length() > 0))
	    {
		dir += '/' + module;
	    }
	} 
	else if( (module != null) && (!module.equals("")))
	{
	    dir = rootDir + '/' + module + '/' + dir;
	}
	else 
	{
	    dir = rootDir + '/' + dir;
	}

	if(localdir.equals(""))
	{
	    localdir = localRootDir;
	    if((localmodule != null) && (localmodule.length() > 0))
	    {
		localdir += File.separator + localmodule;
	    }
	}
	else if( (localmodule != null) && (!localmodule.equals("")))
	{
	    localdir = localRootDir + File.separator + localmodule + 
		File.separator + localdir;
	}
	else 
	{
	    localdir = localRootDir + File.separator + localdir;
	}
	
	// One trailing File.separatorChar is removed so the later equality checks against mountpoint,
	// localMountPoint and package-derived paths can match.
	if(dir.charAt(dir.length()-1) == File.separatorChar)
	{
	    dir = dir.substring(0, dir.length()-1);
	}
	if(localdir.charAt(localdir.length()-1) == File.separatorChar)
	{
	    localdir = localdir.substring(0, localdir.length()-1);
	}
	if(debug)
	{
	    System.out.println("The mount point is " + mountpoint + 
			       "; the current directory is " + dir);
	    System.out.println("The local mount point is " + localMountPoint +
			       "; the current local directory is " + localdir);
	    System.out.println("...Leaving initDir");
	}
    }
    
    /**
     * method to collect the names of all files below the mount point,
     * skipping the files whose parent is the temporary directory.
     * @param mpName the mount point
     * @param tempDir the temporary directory
     */
    private void initFileList(String mpName, String tempDir)
    {
	if(debug)
	{
	    System.out.println("Entering initFileList...");
	}

	try {
      	// The set is rebuilt on each call; an exception while walking leaves whatever names were
      	// collected before it.
      	fileSystemList = new HashSet();
		LocalFileSystem lf_source = new LocalFileSystem();
	  	File f_source = new File(mpName);
      	lf_source.setRootDirectory(f_source);
      	FileObject fo_source = lf_source.getRoot();
      
      	// getChildren(true) walks the tree recursively; files whose parent's string form equals
      	// tempDir are skipped, and names are stored as name.ext, so a file without extension ends
      	// in a bare dot.
      	for (Enumeration children = fo_source.getChildren(true); children.hasMoreElements(); ) 
		{
           	FileObject fod = (FileObject) children.nextElement();
		   	if(debug)
		   	{
		    	System.out.println("Processing: " + fod.getName() + "." + fod.getExt());
		   	}
			String parentDir = fod.getParent().toString();
			if(!parentDir.equals(tempDir)){
	       		fileSystemList.add(fod.getName() + "." + fod.getExt());
			}
		}
	}
    catch (Exception io) {
		//nothing to add to file system list
	}
	if(debug)
	{
	    System.out.println("...Leaving initFileList");
	}

	return;
    }

    /**
     * Case-insensitive depth-first search for a file name under dir, skipping CMSINFO directories;
     * it returns the first match or null, joining paths with File.separator, and dir.list() returning
     * null ends that branch.
     */
    private static File findFile(String fileName, File dir){
      File foundFile = null;
      String[] dirList = dir.list();
	 	
      if (dirList != null) {
		for(int i = 0; foundFile == null && i < dirList.length; i++){
      		if(dirList[i].equalsIgnoreCase(fileName)){
				foundFile = new File(dir.getPath() + File.separator + dirList[i]);
			    if(debug)
			    {
			    	System.out.println("File was found: " + dir.getPath() + File.separator + dirList[i]);
			    }
			}
			else{
	  			File curFile = new File(dir.getPath() + File.separator + dirList[i]);	 
	  			if(curFile.isDirectory() && !(curFile.getName().equals("CMSINFO"))){
					foundFile = findFile(fileName, curFile); 
		        }
			}
		}
      }	
      
      return foundFile;
   }
    
    /**
     * method to get the list of differrent files
     * @param cmsCommand command to use on remote server
     */
    private boolean getFileDifferencesByDate(String cmsCommand)
    {
	GenDBEntry dbEntry = null;
	FileCache currentFile = null;
	File tempFile = null;
	Hashtable varsDiff = null;
	boolean status = true;
	
	if(debug)
	{
	    System.out.println("Entering getFileDifferencesByDate...");
	}
	
	// Check the last modified time for all the local files
	differentFiles = new HashSet();
	unknownFiles = new HashSet();
	// Each local file that is a CMS element is classified: unchanged when its stored date equals
	// its disk time and the previous or reserved generation is empty or both are equal; modified
	// otherwise; unknown when there is no dated database entry. Files that are not elements are
	// not classified here.
	Collection fileList = localFiles.values();
	if (fileList.size() > 0) 
	{
	    int numFiles = fileList.size();
	    
	    Iterator itr=fileList.iterator();
	    if(debug)
	    {
		System.out.println("Total number of local files to check: " + numFiles);
	    }
	    for(;itr.hasNext();) 
	    {
		currentFile = (FileCache)itr.next();
		if(CMSElements.contains(currentFile.getName()))
		{
		    if(debug)
		    {
			System.out.println("Local file " + currentFile.getName() + 
					   " is an element in the CMS repository");
		    }
		    if(fileGenerationDB != null)
		    {
			if(fileGenerationDB.containsKey(currentFile.getName()))
			{
			    dbEntry = (GenDBEntry)fileGenerationDB.get(currentFile.getName());
			    if(debug)
			    {
				System.out.println(currentFile.getName() + 
						   " is contained in the generation database; last modified: " + 
						   dbEntry.getFileDate());
			    }
			    // A stored date of 0 is treated as never recorded, so the file goes to
			    // unknownFiles for the remote check below.
			    if(dbEntry.getFileDate() != 0)
			    {
				long fileDate = currentFile.lastModified();
				if(debug)
				{
				    System.out.println("Local file last modified: " + fileDate);
				}
				
				// Example: matching dates with previous generation 3 and reserved generation 4
				// fail the generation test, so the file counts as modified even though its time is
				// unchanged.
				if((dbEntry.getFileDate() == fileDate) && 
				   (dbEntry.getPreviousGen().equals("") || 
				    dbEntry.getReservedGen().equals("") ||
				    dbEntry.getPreviousGen().equals(dbEntry.getReservedGen())))
				{
				    if(debug)
				    {
					System.out.println("File has not been modified");
				    }
				}
				else
				{
				    if(debug)
				    {
					System.out.println("File has been modified; adding to list");
				    }
				    differentFiles.add(currentFile.getName());
				}
			    }
			    else
			    {
				if(debug)
				{
				    System.out.println("The last modified time for " + currentFile.getName() +
						       " has not been set");
				    System.out.println("Can't determine if file has been modified; adding to the unknown list");
				}
				unknownFiles.add(currentFile.getName());
			    }
			}
			else
			{
			    if(debug)
			    {
				System.out.println(currentFile.getName() + 
						   " has no entry in the generation database");
				System.out.println("Can't determine if file has been modified; adding to the unknown list");
			    }
			    unknownFiles.add(currentFile.getName());
			}
		    }
		    else
		    {
			if(debug)
			{
			    System.out.println("The generation database doesn't exist");
			    System.out.println("Can't determine if file has been modified; adding to the unknown list");
			}
			unknownFiles.add(currentFile.getName());
		    }
		}
		else
		{
		    if(debug)
		    {
			System.out.println(currentFile.getName() + 
					   " is not an element in the CMS repository");
		    }
		}
	    }
	}
	else
	{
	    if(debug)
	    {
		System.out.println(dir + " directory is empty");
	    }
	}

	// If there were any unknown files, find out if they have changed since
	// they were first added to the repository
	Object[] templist = unknownFiles.toArray();
	// Unknown files are resolved remotely: their names and generations are written to a list file
	// in CMSINFO, diffcmd reads it through TEMPFILELIST, and outputData then moves each reported
	// name into differentFiles or records its generation.
	if(Array.getLength(templist) > 0)
	{
	    try
	    {
		File tempDir = new File(processorDir);
		// createTempFile only reserves a unique name; the empty file is deleted here and written
		// again by createFileList.
		tempFile = File.createTempFile("CMSDIFF", ".txt", tempDir);
		tempFile.delete();					
				
		createFileList(tempFile.getPath(), templist);
	    }
	    catch(IOException e)
	    {
		if(debug)
		{
		    System.out.println("An error occurred while creating " +
				       tempFile.getPath());
		    System.out.println("Error = " + e);
		}
		// A failure to write the list returns false; list() does not check this result.
		return false;
	    }
			
	    // Use the TEMPFILELIST filename as the list of files that should be checked to 
	    // find out which files have been modified.
	    varsDiff = new Hashtable(vars);
	    // TEMPFILELIST gives the server the OpenVMS path of the list file; TEMPFETCHDIR is
	    // CMSINFO/FETCH under MOUNTDIR, which list() has set to the translated local root.
	    varsDiff.put("TEMPFILELIST", processorDirVMS + tempFile.getName());
	    varsDiff.put("TEMPFETCHDIR", varsDiff.get("MOUNTDIR") + "/" + "CMSINFO" + "/" + "FETCH");
	    // The FileObject returned before the command is passed to cleanUp afterwards, together
	    // with the file name stripped of its .txt extension.
	    FileObject fobj = CMSRemoteUtil.refreshLocalDir(tempFile.getPath(), false);
	    try
	    {
		if(debug)
		{
		    System.out.println("Fetching the list of files...");
		}
		// The flag routes the command's output to the difference branch of outputData; an
		// interruption skips the reset and makes this method return false.
		gettingDifferentFiles = true;
		runCommand(varsDiff, cmsCommand);
		gettingDifferentFiles = false;
	    }
	    catch(InterruptedException iexc)
	    {
		status = false;
	    }
	    // The list file is removed whether diffcmd finished or was interrupted.
	    if (tempFile.exists()) {
		CMSRemoteUtil.cleanUp(fobj, tempFile.getName().substring(0, tempFile.getName().lastIndexOf('.')),"txt");
		tempFile.delete();
            }
		
	    if(debug)
	    {
		System.out.println("Now need to get file dates");
	    }
	}
	else
	{
	    if(debug)
	    {
		System.out.println("There are no unknown files in this directory");
	    }
	    status = true;
	}
	
	if(debug)
	{
	    System.out.println("...Leaving getFileDifferencesByDate");
	}

	return status;
    }

    
    /**
     * method to write the CMS elements of a list of files, each with its
     * generation, to a file.
     * @param filename the name of the file
     * @param fileList the list of files
     */
    private void createFileList(String filename, Object[] fileList) 
	throws IOException
    {
	GenDBEntry dbEntry = null;
	PrintWriter pout = null;
	int fileCount = 0;  // the number of names actually written to the file
	
	if(debug)
	{
	    System.out.println("Entering createFileList...");
	}
	
	// Only names in CMSElements are written, one per line as name and generation; the generation
	// is the database's current one or -1 when none is known, for example Foo.java 3 or Bar.java
	// -1. An empty array creates no file at all.
	int numFiles = Array.getLength(fileList);
	if(debug)
	{
	    System.out.println("Total number of files in the list: " + numFiles);
	}
	if(numFiles > 0)
	{
	    try
	    {
		OutputStream outFile = new FileOutputStream(filename);
	    	Writer out = new BufferedWriter(new OutputStreamWriter(outFile));
		// The PrintWriter autoflushes only on println, so lines written with print and '\n' stay
		// buffered until close() in the finally block flushes them.
		pout = new PrintWriter(out, true);
		for(int index=0;index < numFiles;index++)
		{
		    String currentFile = fileList[index].toString();
		    if(CMSElements.contains(currentFile))
		    {
			if(debug)
			{
			    System.out.println("Local file " + currentFile + 
					       " is an element in the CMS repository");
			}
			String dbGen = "-1";
			if(fileGenerationDB != null)
			{
			    if(fileGenerationDB.containsKey(currentFile))
			    {
				dbEntry = (GenDBEntry)fileGenerationDB.get(currentFile);
				if(!dbEntry.getCurrentGen().equals(""))
				{
				    dbGen = dbEntry.getCurrentGen();
				}
				if(debug)
				{
				    System.out.println(currentFile + 
						       " is contained in the generation database; generation: " + 
						       dbEntry.getCurrentGen());
				}
			    }
			    else
			    {
				if(debug)
				{
				    System.out.println(currentFile + 
						       " has no entry in the generation database");
				}
			    }
			}
			else
			{
			    if(debug)
			    {
				System.out.println("The generation database doesn't exist");
			    }
			}
			if(debug)
			{
			    System.out.println("Adding " + currentFile + " to the file list; generation = " + 
					       dbGen);
			}
			pout.print(fileList[index].toString() + " " + dbGen + '\n');
			fileCount++;
		    }
		    else
		    {
			if(debug)
			{
			    System.out.println(currentFile + 
					       " is not an element in the CMS repository");
			}
		    }
		}
		if(debug)
		{
		    System.out.println("File list " + filename + " was successfully created");
		}
	    }
	    finally 
	    {
		if(pout != null) pout.close();
	    }
	}
	    
	if(debug)
	{
	    System.out.println("Actual # of filenames written: " + fileCount);
	    System.out.println("...Leaving createFileList");
	}
    }
    
    // Method to support the creation of sub folders 
    private boolean createDirTree(String sourceFS)
    {
	boolean status = true;
	// Rebuilt on each call, whereas CMSFilesNotInRoot is reset in list() before the fetch.
	CMSFilesInCurrentDir = new HashSet();
	if(debug)
	{
	    System.out.println("Entering createDirTree");
	}

	try 
	{
	    LocalFileSystem lf_source = new LocalFileSystem();
	    LocalFileSystem lf_target = new LocalFileSystem();
	    File f_source = new File(sourceFS);
	    File f_target = new File(localdir);

	    // sourceFS is the temporary directory under the filesystem root that receives the fetched
	    // sources; it is created when absent so a LocalFileSystem can be rooted at it.
	    if (! f_source.exists()) {
		f_source.mkdirs();
	    }
	    lf_source.setRootDirectory(f_source);
	    lf_target.setRootDirectory(f_target);
	    CMSRemoteUtil.getJavaTempFO(sourceFS);
	    FileObject fo_source = lf_source.getRoot();
	    
	    // Refreshing makes files written by the remote fetch visible; only the direct children are
	    // scanned below.
	    fo_source.refresh(false);
	    
	    
	    for (Enumeration children = fo_source.getChildren(false); children.hasMoreElements(); ) 
	    {
		FileObject fod = (FileObject) children.nextElement();
		if(debug)
		{
		    System.out.println("Processing " + fod.getNameExt());
		}
		try
		{
		    DataObject doj = DataObject.find(fod);
		    if(debug)
		    {
			System.out.println("DataObject retrieved - " + doj.toString());
		    }
		    // Only .java and .JAVA files are parsed; other children add nothing to either set.
		    if (fod.getNameExt().endsWith(".java") || fod.getNameExt().endsWith(".JAVA")) 
		    {
			if(debug)
			{
			    System.out.println("Processing Java source file");
			}
						
			// Check the source element to see if the package statement
			// exists.
			JavaDataObject jdo = (JavaDataObject)doj;
			SourceElement source = jdo.getSource();
			Task sourceTask = source.prepare();
			// waitFinished blocks until parsing is done; while getStatus() still returns 1 the
			// source is fetched and prepared again, at most 30 more times.
			sourceTask.waitFinished();
			// Retry parsing while the source status is still 1
			if (source.getStatus() == 1) 
			{
			    if(debug)
			    {
				System.out.println("******" + source.getStatus());
			    }
				
				for (int count = 0; ((source.getStatus() == 1) && (count < 30)); count++) 
				{
				source = jdo.getSource();
				sourceTask = source.prepare();
				sourceTask.waitFinished();	   
				}
			} 
						
			// Without a package statement, a file counts as belonging here only when the listed
			// directory is the local mount point itself.
			Identifier ident = source.getPackage();
			if(ident == null)
			{
			    if(debug)
			    {
				System.out.println(localMountPoint + " " + localdir);
			    }
			    if(localMountPoint.equals(localdir))
			    {
				if(debug)
				{
				    System.out.println("This file belongs in the current directory");
				}
				CMSFilesInCurrentDir.add(fod.getNameExt());
			    }
			    else
			    {
				if(debug)
				{
				    System.out.println("This file does not contain a package statement");
				}
			    }
			}
			else
			{
			    String packname = ident.getFullName();
			    if(debug)
			    {
				System.out.println("Package name: " + packname);
			    }
			    if(packname != "")
			    {
				// Package p.q maps to fsLocalRoot/p/q; the folder is created through the VCS
				// filesystem when missing. Example: root /ws, package a.b and localdir /ws/a/b put
				// the file in CMSFilesInCurrentDir, while localdir /ws/a puts it in
				// CMSFilesNotInRoot.
				String newdir = fsLocalRoot + File.separator + 
				    packname.replace('.', File.separatorChar);
				if(debug)
				{
				    System.out.println("Full directory path: " + newdir);
				}
				File targetdir = new File(newdir);
				if(!targetdir.exists())
				{
				    if(debug)
				    {
					System.out.println("The directory doesn't exist; creating it...");
				    }
					FileUtil.createFolder(fileSystem.getRoot(), packname.replace('.', '/'));
				}
								
				if(debug)
				{	
				    System.out.println("localdir:" + localdir);
				}
				
				if(newdir.equals(localdir))
				{
				    if(debug)
				    {
					System.out.println("This file belongs in the current directory");
				    }
				    CMSFilesInCurrentDir.add(fod.getNameExt());
				}
				else
				{
				    if(debug)
				    {
					System.out.println("This file does not belong in the current directory");
				    }
				    CMSFilesNotInRoot.add(fod.getNameExt());
				}
			    }
			    else
			    {
				if(debug)
				{
				    System.out.println("This file does not belong in the current directory");
				}
				CMSFilesNotInRoot.add(fod.getNameExt());
			    }
			    // The parsed temporary copy is deleted after classification; sources without a
			    // package statement are not deleted here.
			    fod.delete();
			}
		    }
		}
		catch(DataObjectNotFoundException e)
		{
		    if(debug)
		    {
			System.out.println("Object not found - " + e);
		    }
		    // A missing DataObject sets the result to false, but the loop carries on with the next
		    // child.
		    status = false;
		}
	    }
	} 
	catch (Exception io) {
	    if(debug)
	    {
		System.out.println("Exception - " + io);
	    }
	    // Any other exception ends the scan; list() stops when this method returns false.
	    status = false;
	}
	
	if(debug)
	{
	    System.out.println("...Leaving createDirTree");
	}

	return status;
    }

    private boolean runCommand(Hashtable vars, String cmdName)
	throws InterruptedException
    {
	String currentFile = (String)vars.get("FILE");
	String[] DCLCommandLine = new String[1];
	File tempFile = null;
	
	// Execute the requested command using a temporary file as the data
	// source; the file could be in the form of a list of file names
	// or the file fetch directory
	if(debug)
	{
	    System.out.println("Entering runCommand...");
	    System.out.println("The command symbol is " + cmdName);
	    System.out.println("FILE = " + currentFile);
	    System.out.println("DIR = " + (String)vars.get("DIR"));
	    System.out.println("PATH = " + (String)vars.get("PATH"));
	}
	// Properties of the command named cmdName (upper-cased) are copied into wrapCmd via copyFrom,
	// and only wrapCmd's exec property is replaced below.
	Hashtable runVars = new Hashtable(vars);
	VcsCommand cmd = fileSystem.getCommand(cmdName.toUpperCase());
	UserCommand wrapCmd = new UserCommand();
	wrapCmd.copyFrom(cmd);
		
	// Since this command requires an unbounded, unspecified list of elements, use a temporary
	// file as the list of elements. First the raw command needs to be expanded so that the 
	// variables can be evaluated.
	String cmdStr = cmd.getProperty("exec").toString();
	if(debug)
	{
	    System.out.println("Raw command = " + cmdStr);
	}
	// Variables are expanded locally first so the DCL line written to the wrapper is complete; the
	// '@' prefix invokes it as a DCL command procedure.
	String prepared = Variables.expand(runVars, cmdStr, true);
	if(debug)
	{
	    System.out.println("Prepared command: " + prepared);
	}
	DCLCommandLine[0] = new String("@" + prepared);
	// The one-line command array goes through preprocessDCLCmds, and the resulting Vector is what
	// createDCLFile writes into the wrapper.
	Vector DCLCommandWrapper = DCLExecutor.preprocessDCLCmds(DCLCommandLine, DCLExecutor.DCL_EXECUTION_STDOUT);
	try
	{
	    File tempDir = new File(processorDir);
	    // The wrapper lives in the CMSINFO directory; createTempFile only picks a unique name
	    // before createDCLFile writes the file.
	    tempFile = File.createTempFile("CMS", ".txt", tempDir);
	    tempFile.delete();
	    if(debug)
	    {
		System.out.println("DCLWrapper: " + tempFile.getPath());
	    }
	    DCLExecutor.createDCLFile(tempFile.getPath(), DCLCommandWrapper);
	    if(debug)
	    {
		System.out.println(tempFile.getPath() + " was successfully created");
	    }
	}
	catch(IOException e)
	{
	    if(debug)
	    {
		System.out.println("An error occurred while creating " +
				   tempFile.getPath());
		System.out.println("Error = " + e);
	    }
	    // A wrapper-creation failure returns false, which list() treats the same as a failed
	    // command.
	    return false;
	}

	// Generate the path of the temporary file (as it applies to the remote server)
	String tempFilePath = processorDirVMS + tempFile.getName();
	String tempFilePathUnix = FileUtility.openVMSPathToUnixPath(tempFilePath, false);
	if(debug) System.out.println("remote command : @" + tempFilePath + " " + tempFilePathUnix);
	wrapCmd.setProperty("exec", "@" + tempFilePath + " " + "\"" + tempFilePathUnix + "\"");
	FileObject fobj = CMSRemoteUtil.refreshLocalDir(tempFile.getPath(), false);
	VcsCommandExecutor ec = CMSRemoteUtil.getCommandExecutor(wrapCmd, 
							    runVars, 
							    fileSystem);
	// Each output line is delivered to outputData, where the getting flag set by the caller
	// decides how it is parsed.
	ec.addDataOutputListener(this);

	// preprocess command
	CMSRemoteUtil.preprocessCommand(ec, vars, fileSystem);
	// The cast requires getCommandExecutor to return a RemoteExecuteCommand.
	VcsDescribedCommand myCmd = ((RemoteExecuteCommand) ec).getDescribedCommand();
	myCmd.setPreferredExec(wrapCmd.getProperty("exec").toString());
				
	// execute command
	CMSRemoteUtil.startExecutor(ec);
	if(debug)
	{
	    System.out.println("... command started");
	}
		
	// Blocks until the remote command ends; on interruption the executor is killed and the
	// wrapper removed before the exception reaches the caller.
	try {
	    CMSRemoteUtil.waitToFinish(ec);
	} catch (InterruptedException iexc) {
	    CMSRemoteUtil.kill(ec);
	    CMSRemoteUtil.cleanUp(fobj, tempFile.getName().substring(0, tempFile.getName().lastIndexOf('.')), "txt");
	    tempFile.delete();
	    throw iexc;
	}

	// With debugging off the wrapper is always cleaned up; with debugging on it is cleaned up when
	// the exit status is even, zero included, and kept when it is odd.
	if (!debug || ec.getExitStatus() == 0) 
	{
	    if(tempFile.exists())
	    {
		CMSRemoteUtil.cleanUp(fobj, tempFile.getName().substring(0, tempFile.getName().lastIndexOf('.')), "txt");
	    }
	    tempFile.delete();
	}

	if (!debug || (ec.getExitStatus()&1) != 1) 
	{
	    if(tempFile.exists())
	    {
		CMSRemoteUtil.cleanUp(fobj, tempFile.getName().substring(0, tempFile.getName().lastIndexOf('.')), "txt");
	    }
	    tempFile.delete();
	}
	if(debug)
	{
	    System.out.println("Leaving runCommand");
	}
	
	// Only an exit status of exactly 0 counts as success.
	return (ec.getExitStatus() == 0);
    }

    private void fillFilesByName() {
      File mpDir = null;
      
      if(debug)
      {
	  System.out.println("Entering fillFilesByName...");
      }
      
      mpDir = new File(localMountPoint);

	  if(debug)
	  {
	      System.out.println("Processing local files...");
	  }
	  // First pass: one entry per local file in the form name, status, generation; the generation
	  // is the database's current generation when an entry exists.
	  for (Iterator localList = localFiles.keySet().iterator(); 
	       localList.hasNext(); ) 
	  {
	      String[] fileEntry = new String[3];
	      String currentFile = (String)localList.next();
	      fileEntry[0] = currentFile;
	      fileEntry[1] = "";
	      fileEntry[2] = "";
	      if(debug)
	      {
		  System.out.println("Determining status and generation for " +
				     currentFile);
	      }
	      if(fileGenerationDB != null)
	      {
		  if(debug)
		  {
		      System.out.println("The file generation DB has entries");
		  }
		  if(fileGenerationDB.containsKey(currentFile))
		  {
		      if(debug)
		      {
			  System.out.println("File has an entry in the generation DB");
		      }
		      GenDBEntry dbEntry = (GenDBEntry)fileGenerationDB.get(currentFile);
		      if(debug)
		      {
			  System.out.println("File: " + currentFile);
			  System.out.println("Generation: " + dbEntry.getCurrentGen());
		      }
		      fileEntry[2] = dbEntry.getCurrentGen();
		  }
		  else
		  {
		      if(debug)
		      {
			  System.out.println("The file generation DB does not contain: " +
					     currentFile);
		      }
		  }
	      }
	      // Status for a decided file: not an element gives Locally Added with no generation; an
	      // element in differentFiles gives Locally Modified, otherwise Up-to-Date, each with its
	      // Reserved variant when reservedFiles has the name. Files in unknownFiles become Unknown
	      // or Unknown Reserved.
	      if(!unknownFiles.contains(currentFile))
	      {
		if(CMSElements.contains(currentFile))
		{
		    if(debug)
		    {
			System.out.println("The file exists in the CMS library");
		    }
		    // Check for any previous reservations in CMS and correct
		    // the fileGenerationDB
		    if(!allReservedFilesList.contains(currentFile))
		    {
			if(debug)
			{
			    System.out.println("The file is not reserved. Make the reserve entry field to \"\"");
			}

			GenDBEntry dbEntry = (GenDBEntry)fileGenerationDB.get(currentFile);
			dbEntry.setReservedGen("");
		    }
		    
		    if(differentFiles.contains(currentFile))
		    {
			if(debug)
			{
			    System.out.println("The file has been changed");
			}
			if(reservedFiles.containsKey(currentFile))
			{
			    if(debug)
			    {
				System.out.println("The file is contained in the reserved files list");
			    }
			    if(debug)
			    {
				System.out.println("The file is reserved");
			    }
			    fileEntry[1] = STATUS_LMODR;
			}
			else
			{
			    if(debug)
			    {
				System.out.println("The file is not reserved");
			    }
			    fileEntry[1] = STATUS_LMOD;
			}
		    }
		    else
		    {
			if(debug)
			{
			    System.out.println("The file has not been changed");
			}
			if(reservedFiles.containsKey(currentFile))
			{
			    if(debug)
			    {
				System.out.println("The file is contained in the reserved files list");
			    }
			    if(debug)
			    {
				System.out.println("The file is reserved");
			    }
			    fileEntry[1] = STATUS_UTDR;
			}
			else
			{
			    if(debug)
			    {
				System.out.println("The file is not reserved");
			    }
			    fileEntry[1] = STATUS_UTD;
			}
		    }
		}
		else
		{
		    if(debug)
		    {
			System.out.println("The file is not in the CMS library");
		    }
		    fileEntry[1] = STATUS_LADD;
		    fileEntry[2] = "";
		}
	      }
	      else
	      {
		  if(reservedFiles.containsKey(currentFile))
		  {
		      fileEntry[1] = STATUS_UNKR;
		  }
		  else
		  {
		      fileEntry[1] = STATUS_UNK;
		  }
	      }
	      if(debug)
	      {
		  System.out.println("Adding - " +
				     currentFile + "; status = " + fileEntry[1] +
				     "; generation = " + fileEntry[2]);
	      }
	      filesByName.put(currentFile, fileEntry);
	  }
	    // Cleared after the first pass so the next list() run starts with no reservations
	    // recorded.
	    allReservedFilesList.clear();
	  
	  // Go through the list of CMS elements
	  if(debug)
	  {
	      System.out.println("Processing remaining CMS elements...");
	  }
	  // Second pass: CMS elements without a local file get an entry only when a rule below sets a
	  // status, and an empty status keeps the element out of this directory. The default
	  // generation is "1", replaced by the reserved generation for reserved elements.
	  for(Iterator itr=CMSElements.iterator();itr.hasNext();) 
	  {
	      String[] fileEntry = new String[3];
	      String currentFile = (String)itr.next();
	      fileEntry[0] = currentFile;
	      fileEntry[1] = "";
	      fileEntry[2] = "1";
	      String generation = "";
	      
	      // Slot 3 of the reservation entry is the generation token parsed in outputData.
	      if(reservedFiles.containsKey(currentFile))
	      {
		  String[] reserveEntry = (String[])reservedFiles.get(currentFile);
		  generation = reserveEntry[3];
	      }
	      
	      if(!filesByName.containsKey(currentFile))
	      {
		  if(debug)
		  {
		      System.out.println("Creating entry for " + currentFile);
		  }
		  // An element that createDirTree placed in this directory has no local copy, so it
		  // becomes No Local Copy or its Reserved variant.
		  if(CMSFilesInCurrentDir.contains(currentFile))
		  {
		      if(debug)
		      {
			  System.out.println("This file exists only in the CMS library");
		      }
		      if(reservedFiles.containsKey(currentFile))
		      {
			  fileEntry[1] = STATUS_NCOR;
			  fileEntry[2] = generation;
		      }
		      else
		      {
			  fileEntry[1] = STATUS_NCO;
		      }
		  }
		  else
		  {
		      String fname = null;
		      // Example: Foo.class and Foo.form both give the base name Foo, which the checks
		      // below look up as Foo.java.
		      int extIndex = currentFile.indexOf(".class");
		      if(extIndex == -1)
		      {
			  extIndex = currentFile.indexOf(".form");
			  
		      }
		      if(extIndex != -1)
		      {
			  fname = currentFile.substring(0, extIndex);
		      }
		      
		      // At the root directory of the filesystem, Java elements that were
		      // not found to belong in this directory are not listed. Class and form
		      // files with a corresponding Java file in this directory are marked
		      // as missing.
		      if((mountpoint.equals(dir)) && 
			 !CMSFilesInCurrentDir.contains(fname + ".java") && currentFile.endsWith(".java"))
		      {
			  fileEntry[1] = "";
		      }
		      else if(CMSFilesInCurrentDir.contains(fname + ".java"))
		      {
			  if(debug)
			  {
			      System.out.println("This file should be in this directory or elsewhere in the filesystem");
			  }
			  if(reservedFiles.containsKey(currentFile))
			  {
			      fileEntry[1] = STATUS_NCOR;
			      fileEntry[2] = generation;
			  }
			  else
			  {
			      fileEntry[1] = STATUS_NCO;
			  }
		      }
		      else
		      {
			  
			  if(debug && (mountpoint.equals(dir)))
			  {
			      System.out.println("This is the root directory of this filesystem");
			  }
			  
			  // At the root, a remaining element is listed as missing unless it or its .java
			  // companion was placed elsewhere; below the root such elements keep an empty status
			  // and get no entry.
			  if((mountpoint.equals(dir)) && 
			     !CMSFilesNotInRoot.contains(fname + ".java") && 
			     !CMSFilesNotInRoot.contains(currentFile))
			  {
			      if(debug)
			      {
				  System.out.println("The file does not exist in this filesystem");
			      }
			      if(reservedFiles.containsKey(currentFile))
			      {
				  fileEntry[1] = STATUS_NCOR;
				  fileEntry[2] = generation;
			      }
			      else
			      {
				  fileEntry[1] = STATUS_NCO;
			      }
			  }
		      }
		  }
		  if(fileEntry[1] != "")
		  {
		      if(debug)
		      {
			  System.out.println("Adding - " +
					     currentFile + "; status = " + fileEntry[1] +
					     "; generation = " + fileEntry[2]);
		      }
		      filesByName.put(currentFile, fileEntry);
		  }
	      }
	  }
	  
	  if(debug)
	  {
	      System.out.println("...Leaving fillFilesByName");
	  }
	  
      return;
    }


	/**
	 * Called by the VCS framework; it returns false at the first failed step: argument check,
	 * mount, library validation, element fetch, createDirTree, readLocalFiles or the reservation
	 * fetch. The difference step's result is not checked, and on reaching the end it returns the
	 * negation of the inherited shouldFail flag.
	 */
	public boolean list(Hashtable vars,
				    String[] args,
				    Hashtable filesByName,
				    CommandOutputListener stdoutNRListener,
				    CommandOutputListener stderrNRListener,
				    CommandDataOutputListener stdoutListener,
				    String dataRegex,
				    CommandDataOutputListener stderrListener,
				    String errorRegex) 
    {
	if(debug)
	{
	    System.out.println("Entering LIST. . .");
	}
	long starttime = System.currentTimeMillis();

	this.stdoutNRListener = stdoutNRListener;
	this.stderrNRListener = stderrNRListener;
	this.stdoutListener = stdoutListener;
	this.stderrListener = stderrListener;
	this.dataRegex = dataRegex;
	this.errorRegex = errorRegex;
	this.filesByName = filesByName;

        this.args = args;
        // vars is copied so the MOUNTDIR, CMSPROC, DIR and PATH changes below stay in this
        // command's table; the caller's table is still read for DIR and CMSPROC.
        this.vars = new Hashtable(vars);
	
	if(debug)
	{
	    Enumeration enumeration = vars.keys(); 
	    while(enumeration.hasMoreElements())
	    {
		Object key = enumeration.nextElement();
		System.out.println("key:" + key.toString() + " value:" + vars.get(key));
	    }
	}
	
	// Listing the CMSINFO work directory itself succeeds with nothing added; vars must contain DIR
	// here.
	if((vars.get("DIR").toString().equalsIgnoreCase(File.separatorChar + "CMSINFO")))
	{
	    return true;
	}
	
	// args must hold the fetch, difference and reservation command names, in the order assigned
	// after initDir.
	if(args.length != 3)
        {
	    if(stderrNRListener != null)
	    {
		stderrNRListener.outputLine("Bad number of arguments. " + 
		    "Expecting three arguments: LIST_FETCHER, LIST_FILE_READER and LIST_RESERVATION_READER");
	    }
	    return false;
	}
	if(debug)
	{
	    System.out.println("Running list");
	}

// Mount the CMS filesystem
	if(!CMSRemoteUtil.mountCMSFS(vars, fileSystem, fileSystem.getVariables(), stderrNRListener))
	{
	    return false;
	}
// Universal changes to VMS or UNIX paths in the path variables
		CMSRemoteUtil.changeVariablesIntoUnixSpec(this.vars,fileSystem);
		// MOUNTDIR is the local filesystem root translated, according to the local OS, to the
		// OpenVMS UNIX-style path used by the server; it is stored only when non-empty.
		fsLocalRoot = fileSystem.getRootDirectory();
		String mountDir;
		if (Utilities.isWindows())
			mountDir = CMSRemoteUtil.windowToOpenVMSUNIXPath(fsLocalRoot.getAbsolutePath(),true);	
		else
// Translate the local root path into an OpenVMS UNIX-style path
			mountDir = CMSRemoteUtil.unixToOpenVMSUNIXPath(fsLocalRoot.getAbsolutePath(),true);
					
		if(debug)
	    {
        System.out.println("MountDir : " + mountDir);
        } //end of debug
        
        if ((mountDir != null) && (mountDir.length() > 0))
            this.vars.put("MOUNTDIR", mountDir);  
			// The CMSINFO directory under the local root holds the temporary wrapper and list
			// files and the generation database.
			processorDir = fsLocalRoot.getAbsolutePath() +
	          File.separatorChar + "CMSINFO";
	        processorDirVMS = FileUtility.unixPathToOpenVMSPath(mountDir + "/" + "CMSINFO",true);
        if(debug)
	    {
   		System.out.println("ProcessorDir : " + processorDir);
	    }
	    File processorDirFile = new File(processorDir);
        if(!processorDirFile.exists())
        {
            // Refreshing the local root makes the newly created CMSINFO directory visible to the
            // filesystem.
            processorDirFile.mkdir();
			CMSRemoteUtil.refreshLocalDir(fsLocalRoot.getAbsolutePath(), true);
        }
		
		// Determine if the library is NOT valid
		String processorName = vars.get("CMSPROC").toString();
		// The DCL processor is located under /ide$cms/ by the CMSPROC name; after the library
		// check CMSPROC in this.vars is replaced by that path in OpenVMS form.
		String processorPath = "/ide$cms/" + processorName;
	
		if(!CMSUtils.CMSLibraryIsValid(this.vars.get("LIBRARY").toString(), processorPath))
		{
			if(stderrNRListener != null)
			{
				stderrNRListener.outputLine("\"" + this.vars.get("LIBRARY").toString() + "\" is not a valid library. ");
			}
			return false;
		}
		else
		{
			this.vars.put("CMSPROC", FileUtility.unixPathToOpenVMSPath(processorPath, false));
			if(debug) System.out.println("Full DCL processor path: " + this.vars.get("CMSPROC"));
		}
		this.initVars(this.vars);
		// initDir reads ROOTDIR, DIR, MODULE and their local counterparts from this.vars after
		// initVars has run on the same table.
		this.initDir(this.vars);
		//  Strip off the leading slash from the dir, if necessary
        String dirName = (String)vars.get("DIR");
        
        // DIR is re-read from the caller's table, stripped of a leading '/', and stored as both
        // DIR and PATH for the remote commands.
        if((dirName != null) && (dirName.length() > 0) && (dirName.charAt(0) == '/')) 
        {
	    	dirName = dirName.substring(1);
	    	this.vars.put("DIR",dirName);
		}
    	this.vars.put("PATH",dirName);
		
	String fetchcmd = args[0];
	String diffcmd = args[1];
	String reservationcmd = args[2];
	
	// Read the file generation database of the local CMS-controlled files
	fileGenerationDB = CMSUtils.readFileGenerationDB(fsLocalRoot.getAbsolutePath() + 
			File.separatorChar + "CMSINFO");
	// A missing database is replaced by an empty table so later steps can add entries to it.
	if(fileGenerationDB == null)
	{
		fileGenerationDB = new Hashtable();
	} 
	// fetch the current list of CMS elemets
	try
	{
	    // The flag routes fetch output into CMSElements; both element sets are reset just before
	    // the fetch.
	    gettingCMSElements = true;
	    CMSElements = new HashSet();
	    CMSFilesNotInRoot = new HashSet();
	    if(debug)
	    {
		System.out.println("Running the Java file fetcher command");
	    }
	    if(!runCommand(this.vars, fetchcmd))
	    {
		return false;
	    }
	    gettingCMSElements = false;
	    if(debug)
	    {
		System.out.println("List of CMS elements:");
		Object[] templist = CMSElements.toArray();
		for(int tempn=0;tempn < CMSElements.size();tempn++)
		{
		    System.out.println("Element - " + templist[tempn].toString());
		}
	    }
	}
	catch(InterruptedException iexc)
	{
	    if(debug)
	    {
		System.out.println("An InterruptedException occurred - " +
				   iexc);
	    }
	    return false;
	}

	
	if(debug)
	{
	    System.out.println("createDirTree arg 2: " + fsLocalRoot.getAbsolutePath() +
			   File.separatorChar + CMSRemoteUtil.CMS_JAVA_TEMP + " dir " + localdir);
	}
	// Create the directory tree from the file objects that were just retrieved. The Java
	// source files are parsed in createDirTree to determine which files actually exist at this
	// level and which files do not.
	if(!createDirTree(fsLocalRoot.getAbsolutePath()+ File.separatorChar + CMSRemoteUtil.CMS_JAVA_TEMP))
	{
	    return false;
	}
	
	// readLocalFiles needs dir and localdir from initDir, since it lists dir on the server and
	// refreshes localdir.
	if(!readLocalFiles())
	{
	    return false;
	}
	
	// Get the list of reserved files
		StatusDisplayer.getDefault().setStatusText(REFRESH_STATUS);
	try
	{
	    // Reservation output fills reservedFiles and updates fileGenerationDB, so it has to run
	    // before the difference check and fillFilesByName, which read both.
	    gettingReservedFiles = true;
	    reservedFiles = new Hashtable();
	    if(debug)
	    {
		System.out.println("Running the command to retrieve the reservation list");
	    }
	    if(!runCommand(this.vars, reservationcmd))
	    {
		return false;
	    }
	    gettingReservedFiles = false;
	}
	catch(InterruptedException iexc)
	{
	    return false;
	}
	
	// The result is ignored; a failed or interrupted difference run leaves its files in
	// unknownFiles, so they are listed as Unknown.
	getFileDifferencesByDate(diffcmd);
	
	// Build the files by name from the local files list and the CMS elements list.
	fillFilesByName();
    	
	// The database, now holding reservation generations and file dates, is saved for the next run.
	CMSUtils.writeFileGenerationDB(fsLocalRoot.getAbsolutePath() + 
			File.separatorChar + "CMSINFO", fileGenerationDB);
	if(debug)
	{
	    System.out.println("Finished list");
	}
	
	long endtime = System.currentTimeMillis();

	if(debug){
            System.out.println( "time elapsed : " + (endtime - starttime)/1000);
        }
	// The running text is cleared; the IDE reports the refresh's end once it has the rows.
		StatusDisplayer.getDefault().setStatusText("");
	if(debug)
	{
	    System.out.println("...Leaving LIST");
	}
	    
	return !shouldFail;

    }

	private boolean readLocalFiles()
	{
	    // localFiles is rebuilt on each call, keyed by file name, from getRemoteFilesInfo on dir
	    // rather than from java.io listings.
	    localFiles = new HashMap();
	    if(debug)
	    {
			System.out.println("Entering readLocalFiles...");  
	    }
	    CMSRemoteUtil.refreshLocalDir(localdir, true);
	    ArrayList subFiles = null;
		try
		{
			subFiles = CMSRemoteUtil.getRemoteFilesInfo(vars, dir, "(.*)");
		}
		catch (IOException e)
		{
			// Errors are reported through stderrNRListener, which has to be non-null for this
			// path.
			stderrNRListener.outputLine(e.getMessage());
			return false;
		}
	    if(subFiles == null)
	    {
		stderrNRListener.outputLine("Local file listing is not valid. Please try refresh again.");
		return (false);
	    }	
	   
	    FileCache fCache ;
	    
	    // Add all the regular files and directories at the top level; note that there
	    // is no recursion into sub-directories.
	    for(int i=0;i < subFiles.size();i++) 
	    {
		fCache = new FileCache((RemoteFileInfo)subFiles.get(i));
		if(fCache.isFile())
		{
		    if(debug)
		    {
			System.out.println("Adding local file: " + fCache.getName());
		    }
		    localFiles.put(fCache.getName(), fCache);
		}
		else if(((fCache.getName().equals("CMSINFO") && hideTempDir)))
		{
		    Object retval = filesByName.remove(fCache.getName() + File.separatorChar);
		    if(debug)
		    {
			if(retval == null)
			{
			    System.out.println("Temporary directory " + fCache.getName() + " could not be hidden");
			}
			else
			{
			    System.out.println("Temporary directory " + fCache.getName() + " was successfully hidden");
			}
		    }
		}
		else
		{
		    // Other directories are added under the key name plus '/' with the status "Local" and
		    // no generation.
		    dirInfo = new String[3];
		    dirInfo[0] = fCache.getName() + "/";
		    dirInfo[1] = "Local";
		    dirInfo[2] = "";
		    if(debug)
		    {
			System.out.println("Adding local directory: " + fCache.getName());
		    }
		    filesByName.put(dirInfo[0], dirInfo);	
		}
	    }
	    
	    if(debug)
	    {
		System.out.println("...Leaving readLocalFiles...");
	    }
	    return true;
	}
	
	public void outputData(String []elements) {
		boolean addThisEntry = true;

	    // Only elements[0] is used as the output line; null or empty input is ignored.
	    if(elements == null || elements.length == 0 || elements[0] == null) return;

	    String stdoutLine = elements[0];
		
	    if(gettingCMSElements)
	    {
		// Element lines carry LIST_SENTINEL after the name, including its leading space; the text
		// before it is the element, for example "Foo.java @@@@@@@@" adds Foo.java, and lines
		// without it are skipped.
		int index = stdoutLine.indexOf(LIST_SENTINEL);
		if(index != -1)
		{
		    CMSElements.add(stdoutLine.substring(0, index));
		}
	    }
	    else if(gettingReservedFiles)
	    {
		// The first "field" of the output contains the name
		// of the file reserved; if there is one that begins
		// with a space, then it is a text line output by CMS.
		if((stdoutLine.length() > 0) && (stdoutLine.charAt(0) != ' '))
		{
		    lastReservedFile = stdoutLine;
		}
		else if((stdoutLine.length() > 4) && (stdoutLine.charAt(4) == '('))
		{
		    // Split the reservation details into tokens; the generation is the third one
		    String[] reservedEntry = new String[6];
		    // A detail line has '(' at position 4; its first five whitespace-separated tokens fill
		    // slots 1 to 5 after the file name in slot 0, making the third token the generation in
		    // slot 3.
		    StringTokenizer reservedStringTokens = new StringTokenizer(stdoutLine);

		    reservedEntry[0] = lastReservedFile;
		    for(int index=1;index < reservedEntry.length;index++)
		    {
			reservedEntry[index] = reservedStringTokens.nextToken();
		    }

		    if(debug)
		    {
			System.out.println("Reserved file: " + 
					   reservedEntry[0] + ", Generation: " + reservedEntry[3]);
		    }
		    // Check the generation of the reserved file from the CMS repository 
		    // against the current generation of the file in the local filesystem.
		    if(fileGenerationDB != null)
		    {
			if(fileGenerationDB.containsKey(reservedEntry[0]))
			{
			    GenDBEntry dbEntry = (GenDBEntry)fileGenerationDB.get(reservedEntry[0]);
			    
			    // If the current generation is empty, set it to the reserved generation
			    allReservedFilesList.add(reservedEntry[0]);
			    if(dbEntry.getCurrentGen().equals(""))
			    {
				if(debug)
				{
				    System.out.println("This entry has no current generation " +
						       "in the DB; setting it to " +
						       reservedEntry[3]);
				}
				// Set generations in the database to the value of the CMS reserved generation
				dbEntry.setCurrentGen(reservedEntry[3]);
				dbEntry.setReservedGen(reservedEntry[3]);
				fileGenerationDB.put(reservedEntry[0], dbEntry);
			    }
			    else
			    {
				if(debug)
				{
				    System.out.println("This entry has a current generation " +
						       "in the DB: " + dbEntry.getCurrentGen());
				}
				// Example: database current 3 with CMS 3 sets reserved to 3 and keeps the entry;
				// current 2, reserved 3 with CMS 3 keeps it unchanged; current 2, reserved 4 with
				// CMS 3 drops it from reservedFiles, so the file is listed as not reserved.
				if(dbEntry.getCurrentGen().equals(reservedEntry[3]))
				{
				    if(debug)
				    {
					System.out.println("The current gen of the local file is the " +
							   "same as the one reserved in CMS");
					System.out.println("This reserved entry will be added");
				    }
				    // Set generations in the database to the value of the CMS reserved generation
				    dbEntry.setReservedGen(reservedEntry[3]);
				    fileGenerationDB.put(reservedEntry[0], dbEntry);
				}
				else if(dbEntry.getReservedGen().equals(reservedEntry[3]))
				{
				    if(debug)
				    {
					System.out.println("The reserved gen of the local file is the " +
							   "same as the one reserved in CMS");
					System.out.println("This reserved entry will be added");
				    }
				}
				else
				{
				    if(debug)
				    {
					System.out.println("The current gen of the local file is " +
							   "different from the one reserved in CMS");
					System.out.println("This reserved entry will not be added");
				    }
				    addThisEntry = false;
				}
			    }
			}
			else
			{
			    if(debug)
			    {
				System.out.println("This entry is not in the DB; creating one...");
			    }
			    // If the entry does not exist in the DB, then add it
			    GenDBEntry dbEntry = new GenDBEntry();
			    dbEntry.setFileName(reservedEntry[0]);
			    dbEntry.setCurrentGen(reservedEntry[3]);
			    dbEntry.setReservedGen(reservedEntry[3]);
			    fileGenerationDB.put(reservedEntry[0], dbEntry);
			}
		    }
		    else
		    {
			if(debug)
			{
			    System.out.println("File generation DB is null");
			}
		    }
		    if(addThisEntry)
		    {
			reservedFiles.put(lastReservedFile, reservedEntry);
		    }
		}
	    }
	    // If the current generation of the file is not the latest file 
	    // generation in the CMS repository, then the file is different
	    else if(gettingDifferentFiles)
	    {
		// Space, tab, '-' and ':' are all delimiters, so a line such as name DD-MON-YYYY
		// HH:MM:SS.FF rev splits into name, day, month, year, hour, minute, seconds with fraction
		// and revision; more than seven tokens are required.
		StringTokenizer stok = new StringTokenizer(stdoutLine, " \t-:");
		String fileName, date, month, year, hour, min, sec, rev, mili;
		if(stok.countTokens() > 7)
		{
		    fileName = stok.nextToken();
		    date = stok.nextToken();
		    month = stok.nextToken();
		    year = stok.nextToken();
		    hour = stok.nextToken();
		    min = stok.nextToken();
		    sec = stok.nextToken();
		    mili = sec.substring(sec.indexOf('.')+1, sec.length());
		    sec = sec.substring(0, sec.indexOf('.'));
		    rev = stok.nextToken();
		    
		    GenDBEntry dbEntry = null;
	
		    // The CMS date becomes a millisecond time via getFileTime; the reported name is looked
		    // up in localFiles and has to be present there.
		    long lastModified = CMSRemoteUtil.getFileTime(date, month, year, 
				hour, min, sec, mili); 
		    FileCache workingFile = (FileCache)localFiles.get(fileName);
		    if(debug)
		    {
			System.out.println("File Name:" + fileName + " CMS:" + lastModified +
					   " rev:" + rev);
			System.out.println("local file:" + workingFile.getName() +
					   " DISK:" + workingFile.lastModified());
		    }
		    
		    // Update the generation database with the file date
		    if(fileGenerationDB.containsKey(fileName))
		    {
			if(debug)
			{
			    System.out.println("DB entry exists; adding date");
			}
			dbEntry = (GenDBEntry)fileGenerationDB.get(fileName);
			dbEntry.setFileDate(lastModified);
			if(debug)
			{
			    System.out.println("File date was set to: " + 
					       dbEntry.getFileDate());
			}
		    }
		    else
		    {
			if(debug)
			{
			    System.out.println("DB entry does not exist; creating new entry");
			}
			dbEntry = new GenDBEntry();
			dbEntry.setFileName(fileName);
			dbEntry.setFileDate(lastModified);
			if(debug)
			{
			    System.out.println("File name was set to: " + 
					       dbEntry.getFileName());
			    System.out.println("File date was set to: " + 
					       dbEntry.getFileDate());
			}
		    }

		    // Compare the CMS generation time to the local file time
		    if(workingFile.lastModified() != lastModified)
		    {
			differentFiles.add(fileName);
		    }
		    else
		    {
			dbEntry.setCurrentGen(rev);
		    }
		    fileGenerationDB.put(fileName, dbEntry);
		    unknownFiles.remove(fileName);
		}
	    }
	}
} //end of class
