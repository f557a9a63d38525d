/*
 * Static helpers for the CMS profile: copying a named file between two directories through
 * NetBeans LocalFileSystem objects, reading and writing the generation database serialised as
 * file_info.cms in a given directory, a library validity check, and running a filesystem command
 * synchronously. The read and write methods are synchronized on the class, so within one JVM a
 * read never overlaps a write. The name constants are shared with the command classes that use the
 * temporary and fetch directories.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.netbeans.modules.vcscore.DirReaderListener;
import org.netbeans.modules.vcscore.VcsAction;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.VcsCommand;
import org.netbeans.modules.vcscore.commands.VcsCommandExecutor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.LocalFileSystem;

/**
 * Miscellaneous stuff
 *
 */

public class CMSUtils {


    /**
     * True when either system property is set; it only turns on console tracing.
     */
    private static boolean debug = (Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.CMSUtils") | Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.ALL"));


    /**
     * Appended to the directory passed to readFileGenerationDB and writeFileGenerationDB.
     */
    public static final String GENDB_FILE = "file_info.cms";
    public static final String FETCHDIR_NAME = "FETCH";
    public static final String TEMPDIR_NAME = "CMSINFO";
    /**
     * The first alternative must match the whole name CMSINFO; the second is unanchored, so it can
     * match anywhere in a name.
     */
    public static final String TEMPDIR_NAME_REGEX = ("^" + TEMPDIR_NAME + "$|.nbintdb");
    private static final String VERSION_NUM = "Version .014";


    /**
     * Copies a Patch file from the source directory onto a local filesystem (either
     * an OpenVMS or Windows NT)
     */
    public static boolean copyPatchFile(String sourceFilename, String sourcePathname, String destinationPathname, boolean copyAlways) {

	    // Stays empty when the file name has no dot, so the lookup and the copy then use an empty
	    // extension.
	    String fileExt="";
	    boolean status = false;
	
	    if (debug) System.out.println("Entering copyFilefromJar...");
	
	    // See if the destination directory exists
	    File DCLDir = new File(destinationPathname);
	    // mkdir creates only the last directory level, so the parent of destinationPathname must
	    // already exist.
	    if (!DCLDir.exists()){
	        if (debug) System.out.println("The directory " + destinationPathname + " doesn't exist; creating it...");
	        DCLDir.mkdir();
	    }
	
	    // See if the destination file exists
	    File outFile = new File(destinationPathname + File.separatorChar + sourceFilename);
	
	    // An existing target with copyAlways false counts as success without copying.
	    if(outFile.exists() && !copyAlways){
	        if (debug) System.out.println(outFile.toString() + " already exists");
	        status = true;
	    }
	    else {
	        if(outFile.exists()){
	            if (debug) System.out.println(outFile.toString() + " exists, overwriting...");
	        }
	        else{
	            if (debug) System.out.println(outFile.toString() + " does not exist, creating...");
	        }
	
	        // Either the destination file exists but we still want to copy it
	        // or it doesn't exist at all
	
	        // Split the filename into base + extension (if there is extension)
	        int dotPos = sourceFilename.lastIndexOf('.');
	        String fileBase = sourceFilename;
	        // The split is at the last dot, e.g. "PATCH.COM" gives "PATCH" and "COM", and "a.b.c"
	        // gives "a.b" and "c".
	        if (dotPos != -1) {
	            fileBase = sourceFilename.substring(0, dotPos);
	            fileExt = sourceFilename.substring(dotPos + 1);
	        }
	
	        try{
	            // Instantiate the source filesystem object (STEP 1)
	            LocalFileSystem sourceLF = new LocalFileSystem();
	            // The source filesystem is rooted at sourcePathname, so find with an empty package
	            // looks only in that directory.
	            sourceLF.setRootDirectory(new File(sourcePathname));
	
	            // Find the source file object (STEP 2)
	            FileObject sourceFileFO = sourceLF.find("",fileBase,fileExt);
	            // A missing source file gives false and nothing is copied.
	            if(sourceFileFO != null){
	                if (debug) System.out.println(sourceFilename + " found in default filesystem: " + sourceFileFO.toString());
	
	                // Instantiate the destination filesystem object (STEP 3)
	                LocalFileSystem destinationLF = new LocalFileSystem();
	                destinationLF.setRootDirectory(new File(destinationPathname));
	                // The copy lands in the root of a filesystem rooted at destinationPathname,
	                // i.e. directly in that directory.
	                FileObject destinationFO = destinationLF.getRoot();
	
	                // Copy the destination object (STEP 4)
	                // An old target is removed only now that the source is found, so the copy
	                // writes a new file under the same name.
	                outFile.delete();
	                sourceFileFO.copy(destinationFO, fileBase, fileExt);
	                if (debug) System.out.println(outFile.toString() + " copied successfully");
	
	                status = true;
	            } // end the source file "if" clause
	            else{
	                if (debug) System.out.println("The source file ("+sourceFilename+") was not found in the default filesystem!");
	                status = false;
	            }
	
	        } catch (java.io.IOException e) {
	            if (debug) System.out.println("An error occurred while copying " + outFile.toString());
	            if (debug) System.out.println("Error = " + e);
	            status = false;
	        } catch (Exception e) {
	            if (debug) System.out.println("An error occurred while copying " + outFile.toString());
	            if (debug) System.out.println("Error = " + e);
	            status = false;
	        }
	
	    }
	
	    if (debug) System.out.println("...Leaving copyFilefromJar...");
	    return status;
    }




    /**
     * This method reads the database of file generations.  If any error
     * occurs, it logs onto STDOUT (in debug mode) and returns null to caller.
     * The database is a <code>Hashtable</code> which maps
     * <code>filename</code> -> <code>Hashtable</code> mapping
     * <code>generation number</code> -> <code>revisionString</code>
     * (<code>VcsFileState.TAGS_PROPERTY_KEY</code> value, describing
     * the contents of that generation).
     *
     * The file with the above hashtable is located at "DCLDir/" + GENDB_FILE.
     * If DCLDir/GENDB_FILE doesn't exist, or if an error occurs
     * while reading the file, this method returns null and logs the error.
     */
    public  synchronized static Hashtable readFileGenerationDB(String filePath) {

	    Hashtable fileGenerationTable;
	    FileInputStream input_stream = null;
	    ObjectInputStream input_object;
	
	    if (debug) System.out.println("Entering readFileGenerationDB...");

	    try {
	        if (debug) System.out.println("Trying file: '" + filePath + File.separatorChar+ GENDB_FILE + "'");
	        // The path is filePath, the platform separator and file_info.cms.
	        input_stream = new FileInputStream(filePath + File.separatorChar + GENDB_FILE);
	        input_object = new ObjectInputStream(new BufferedInputStream(input_stream));
	        if (debug) System.out.println("Generation database successfully opened and read");
	        // A stored object that is not a Hashtable throws ClassCastException, which the catch
	        // below turns into null.
	        fileGenerationTable = (Hashtable) input_object.readObject();
		if(debug) System.out.println("Total # of file generation entries: " + fileGenerationTable.size());
	        input_object.close();
	        input_stream.close();
	    } catch (Exception e) {
	        if (debug) System.out.println("An error occurred - " + e);
	        // A missing file, an unreadable stream or an unknown class all lead to null, once an
	        // opened file is closed.
	        try {
	            if (input_stream != null) input_stream.close();
	        } catch (IOException ex) {
	        }
	        return null;
	    }
	
	    if(debug) System.out.println("...Leaving readFileGenerationDB");
	    return fileGenerationTable;
    }


    /**
     * This method writes the database of file generations to file
     * If any error occurs, it logs onto STDOUT (in debug mode) and returns FALSE to caller.
     * The database is a <code>Hashtable</code> which maps
     * <code>filename</code> -> <code>Hashtable</code> mapping
     * <code>generation number</code> -> <code>Tags_Property</code>
     * (<code>(Vector)VcsFileState.TAGS_PROPERTY_KEY</code> value, describing
     * the contents of that generation).
     *
     * The file with the above hashtable is located at "DCLDir/" + GENDB_FILE.
     * If an error occurs while writing the file, this method returns false.
     * A null table is not written.
     */
    public  synchronized static boolean writeFileGenerationDB(String filePath, Hashtable fileGenerationTable) {

	    FileOutputStream output_stream = null;
	    ObjectOutputStream output_object;
	
	    if (debug) System.out.println("Entering writeFileGenerationDB...");

	    // A null table is skipped and still reported as success.
	    if(fileGenerationTable != null){
	        try {
	            if (debug) System.out.println("Trying file: '" + filePath + File.separatorChar+ GENDB_FILE + "'");
	            // FileOutputStream replaces any existing database file rather than appending to
	            // it.
	            output_stream = new FileOutputStream(filePath + File.separatorChar + GENDB_FILE);
	            output_object = new ObjectOutputStream(new BufferedOutputStream(output_stream));
	            output_object.writeObject(fileGenerationTable);
	            if (debug) System.out.println("Generation database successfully opened and written");
	            // Flushing pushes the buffered bytes to the file before the streams are closed.
	            output_object.flush();
	            output_object.close();
	            output_stream.close();
	        } catch (Exception e) {
	            if (debug) System.out.println("An error occurred - " + e);
	            try {
	                if (output_stream != null) output_stream.close();
	            } catch (IOException ex) {
	            }
	            return false;
	        }
	    }
	
	    if(debug) System.out.println("...Leaving writeFileGenerationDB");
	    return true;
    }


    /**
     * Checks whether the <code>CMSLibrary</code> is valid. Currently every
     * library is reported as valid.
     */

    public static boolean CMSLibraryIsValid(String CMSLibraryPath, String CMSCommandProcessor){
	    boolean valid=false;
	
	    if (debug) System.out.println("Entering CMSLibraryIsValid...");
	    if (debug) System.out.println("Library path: " + CMSLibraryPath + "; command processor: " + CMSCommandProcessor);

	// Every pair of arguments, null included, is reported as valid; the arguments are only printed
	// in debug mode.
	valid = true;
	
	return valid;
    }

    /**
     * Invoke CommandExecutor to run some command.
     */
    public static boolean invokeCommand(VcsFileSystem fileSystem, String cmdName, Hashtable vars, 
                                        CommandDataOutputListener listener) {
        VcsCommand cmd = fileSystem.getCommand(cmdName);
        // An unknown command name returns false without running anything.
        if (cmd == null) return false;
        VcsCommandExecutor executor = CMSRemoteUtil.getCommandExecutor(cmd, vars, fileSystem);
        // The command is preprocessed by the filesystem's commands pool before the listener is
        // attached and the executor starts.
        fileSystem.getCommandsPool().preprocessCommand(executor, vars, fileSystem);
        executor.addDataOutputListener(listener);
        CMSRemoteUtil.startExecutor(executor);
        try {
            // An interrupt keeps the thread's interrupt flag and gives false, so true means the
            // command was found and ran to its end, not that it succeeded.
            CMSRemoteUtil.waitToFinish(executor);
        } catch (InterruptedException e) {
            if (debug) System.out.println(e.getMessage());
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
    
    /**
     * Invoke CommandExecutor to run List command.
     */
    public static void invokeListCommand(VcsFileSystem fileSystem, String dir, 
                                         DirReaderListener listener) {
        // The listing goes through VcsAction for dir; unlike invokeCommand, no executor is created
        // or waited on here.
        VcsAction.doList(fileSystem, dir);
    }
}
