/*
 * Runs a file's history command on the OpenVMS side, parses each line of its output into a
 * revision item, and sends the sorted items to the caller's stdout data listener as one encoded
 * value. exec copies the variables, converts them to Unix form and works out the local and OpenVMS
 * paths of the CMSINFO temporary directory, then calls myrunLog. myrunLog wraps the expanded
 * command in a DCL command file and runs it with this object registered as the data listener, so
 * every output line reaches outputData while the command runs. revisionItems is shared state:
 * myrunLog clears it and outputData appends to it. setFileSystem must be called before exec.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.netbeans.modules.vcscore.Variables;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cmdline.UserCommand;
import org.netbeans.modules.vcscore.cmdline.VcsAdditionalCommand;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;
import org.netbeans.modules.vcscore.commands.VcsCommand;
import org.netbeans.modules.vcscore.commands.VcsCommandExecutor;
import org.netbeans.modules.vcscore.util.VcsUtilities;
import org.netbeans.modules.vcscore.versioning.RevisionItem;
import org.netbeans.modules.vcscore.versioning.impl.NumDotRevisionItem;
import org.netbeans.modules.vcscore.versioning.impl.NumDotRevisionList;
import org.openide.filesystems.FileObject;
import org.openide.util.Utilities;

/**
 * This class takes the list of generations for one file and
 * converts them into corresponding revisions which can then be compared.
 */

public class CMSRevisionListGetter implements VcsAdditionalCommand,
CommandDataOutputListener  {

    /**
     * True when either system property is set; it turns on console tracing and, in myrunLog, keeps
     * the temporary files of a command whose exit status has its low bit set.
     */
    private static boolean debug = (Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.CMSRevisionListGetter") | Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.ALL"));

    /** The name of the most recently discovered filename */
    private String lastGenerationFile = null;
    final StringBuffer buff = new StringBuffer();

    /** The list of RevisionItems for the current file (it is reset on each run) */
    private ArrayList revisionItems = new ArrayList();

    /** The last sorted list of revision items */
    private ArrayList lastRevisionItems = null;

    private VcsFileSystem fileSystem = null;
    private CommandOutputListener         stdoutNRListener = null;
    private CommandOutputListener         stderrNRListener = null;
    private CommandDataOutputListener stdoutListener = null;
    private CommandDataOutputListener       stderrListener = null;

    /**
     * A private copy of the caller's variables, made by exec, so its edits (Unix specs, CMSPROC,
     * CMS_HISTORY_UTIL) never reach the caller's table.
     */
    private Hashtable vars = null;
    /**
     * Local absolute path of the CMSINFO directory under the filesystem root, where the DCL
     * wrapper file is written.
     */
    private String processorDir = null;
    /**
     * The same CMSINFO directory in OpenVMS form; the wrapper's bare file name is appended to it
     * to build the remote command.
     */
    private String processorDirVMS = null;

    private File fsLocalRoot = null;     // The filesystem root directory
    /**
     * Prefixed with "ide$cms:" in exec to form the CMS_HISTORY_UTIL variable, which the history
     * command can use once variables are expanded.
     */
    private static final String CMS_HISTORY_FILENAME = "IDE$CMS_HISTORY.EXE";
    private static final String CMS_HISTORY_PACKAGE = "vcs/commands/";

    /** Sets the filesystem the commands are run on */
    public void setFileSystem(org.netbeans.modules.vcscore.VcsFileSystem fs) {
        fileSystem = fs;
    }

    /**
     * Returns true only when the wrapper file is created and the command's exit status has a clear
     * low bit; an interrupt kills the executor and is rethrown to exec.
     */
    private boolean myrunLog(Hashtable vars, String command)
        throws InterruptedException {

        boolean       status=true;
        String[]      DCLCommandLine;
        File          tempFile=null;

        DCLCommandLine=new String[1];
        // Cleared here so that outputData appends only the lines of this run.
        revisionItems = new ArrayList();

        // Get the raw command to be executed
        VcsCommand rawCmd = fileSystem.getCommand(command.toUpperCase());
        String cmdStr = rawCmd.getProperty("exec").toString();
        // Drops the first word of the exec property, e.g. "run A B" becomes "A B"; with no space,
        // indexOf gives -1, so the whole string is kept.
        cmdStr = cmdStr.substring(cmdStr.indexOf(' ') + 1); // Skip the first word of the exec command
        if(debug) System.out.println("Raw command = " + cmdStr);

        // Transform the raw command into something with variables replaced
        String prepared = Variables.expand(
            vars, cmdStr, true);

        if (debug) System.out.println("Command: " + prepared);

        // variables expanded to actual values
        DCLCommandLine[0]=new String("@" + prepared );

        if (debug) System.out.println("Command: " + prepared );

        // Create a dcl command file at the processor dir location for the command

        Vector DCLCommandWrapper = DCLExecutor.preprocessDCLCmds(DCLCommandLine, DCLExecutor.DCL_EXECUTION_STDOUT);
        // The temporary file name is reserved here and reused three times: as the local wrapper
        // path, as the OpenVMS path in the remote command, and as the base name for cleanup.
        try {
            File tempDir = new File(processorDir);
            tempFile = File.createTempFile("CMS", ".txt", tempDir);
            tempFile.delete(); // temp file should not exist prior to DCLExecutor.createDCLFile call

            if (debug) System.out.println("DCLWrapper: " + tempFile.getName());
            DCLExecutor.createDCLFile(tempFile.getPath(), DCLCommandWrapper);
            if (debug) System.out.println(tempFile.getPath() + " was successfully created");

        } catch (IOException e) {
            if (debug) System.out.println("An error occurred while creating " + tempFile.getPath());
            if (debug) System.out.println("Error = " + e);
            // A false return makes exec stop before any data is sent to the stdout listener.
            return false;
        }

        // A one-off command built in code rather than looked up from the filesystem's command
        // list.
        UserCommand  cmd=new UserCommand();
        cmd.setName("REVGETTER");
        cmd.setDisplayName(null);

        String tempFilePath = processorDirVMS + tempFile.getName();

        // The file path is also passed in Unix form
        String tempFilePathUnix = FileUtility.openVMSPathToUnixPath(tempFilePath, false);
        if (debug) System.out.println("remote command : @" + tempFilePath + " " + tempFilePathUnix);
        // The remote command runs the wrapper and passes it its own path in Unix form as the
        // single quoted parameter.
        cmd.setProperty("exec", "@" + tempFilePath + " \"" + tempFilePathUnix + "\"");

        // Refreshes the local folder so the new wrapper file is visible; the returned folder is
        // used later by cleanUp.
        FileObject tempFOFolder = CMSRemoteUtil.refreshLocalDir(tempFile.getPath(), false);

        // Failure is ignored at the executor level because the exit status is checked below.
        cmd.setProperty("ignoreFail", new Boolean(true));
        VcsCommandExecutor ec = CMSRemoteUtil.getCommandExecutor(cmd, vars, this.fileSystem);
        // Registering this object routes each output line to outputData, which fills
        // revisionItems.
        ec.addDataOutputListener(this);

        CMSRemoteUtil.startExecutor(ec, fileSystem);
        try {
            CMSRemoteUtil.waitToFinish(ec);
        } catch (InterruptedException iexc) {
            CMSRemoteUtil.kill(ec);
            throw iexc;
        }
        
        // In debug mode, the files of a failed command are kept
        if (!debug || ((ec.getExitStatus()&1) != 1)) {
            // Clean up files
            CMSRemoteUtil.cleanUp(tempFOFolder, tempFile.getName().substring(0,tempFile.getName().lastIndexOf('.')), "txt");
            // actually get rid of the tempfile
            tempFile.delete();
        }
        // Any exit status with its low bit set counts as failure, e.g. 1 or 3 gives false, while 0
        // or 2 gives true.
        if((ec.getExitStatus()&1) == 1) status=false;

        return status;
    }

    //--= Instance Methods =--

    /**
     This method runs the history command for the file and returns
     the sorted list of revisions, encoded, to the stdout listener.

     Received data is processed by outputData().
     */
    public boolean exec(Hashtable vars, String[] args,
                        CommandOutputListener stdoutNRListener,
                        CommandOutputListener stderrNRListener,
                        CommandDataOutputListener stdoutListener, String dataRegex,
                        CommandDataOutputListener stderrListener, String errorRegex) {

        boolean                 status;
        // Only the non-data listeners are stored; the stdoutListener parameter is used just for
        // the final encoded result.
        this.stdoutNRListener = stdoutNRListener;
        this.stderrNRListener = stderrNRListener;
        this.vars=new Hashtable(vars);
        
        //Change all variables into Unix system spec
        CMSRemoteUtil.changeVariablesIntoUnixSpec(this.vars, fileSystem);
        
        // The filesystem root is the base for both the local CMSINFO path and its OpenVMS
        // equivalent.
        fsLocalRoot = fileSystem.getRootDirectory();

        if (debug) System.out.println("Entering RevisionListGetter...");

        // Determine where the temporary files will be located

        processorDir = fsLocalRoot.getAbsolutePath() + File.separatorChar +
                       "CMSINFO";
	// The root is turned into an OpenVMS directory spec by the converter for the current platform,
	// then round-tripped through Unix form so CMSINFO can be joined as a path segment.
	String mountDirVMS; // format: my_disk:[my_dir]
	
	if(Utilities.isWindows()) mountDirVMS = CMSRemoteUtil.windowToOpenVMSPath(fsLocalRoot.getAbsolutePath(), true);
	else mountDirVMS = CMSRemoteUtil.unixToOpenVMSPath(fsLocalRoot.getAbsolutePath(), true);
	String mountDir = FileUtility.openVMSPathToUnixPath(mountDirVMS, true);
	processorDirVMS = FileUtility.unixPathToOpenVMSPath(mountDir + "/" + "CMSINFO", true);

	// vars must hold CMSPROC and LIBRARY; a processor name "P" becomes "/ide$cms/P", which is then
	// stored back in OpenVMS form.
	String processorName = this.vars.get("CMSPROC").toString();	
	String processorPath = "/ide$cms/" + processorName;
	this.vars.put("CMSPROC", FileUtility.unixPathToOpenVMSPath(processorPath, false));

	// Check if the library is valid	
	if(!CMSUtils.CMSLibraryIsValid(this.vars.get("LIBRARY").toString(), processorPath)){
	    // The error goes to the stderr listener only when one was given; no data is sent and exec
	    // returns false.
	    if (stderrNRListener != null) stderrNRListener.outputLine("\""+this.vars.get("LIBRARY").toString()+"\" is not a valid library. ");
	    return false;
	}
	
   	this.vars.put ( "CMS_HISTORY_UTIL", "ide$cms:"+CMS_HISTORY_FILENAME );
	    
        try {
            // args[0] names the history command; it is upper-cased in myrunLog before lookup, so
            // args must not be empty.
            status=myrunLog(this.vars, args[0]);
        } catch(InterruptedException iexc) {
            // An interrupt is reported as plain failure.
            status=false;
        }
        if (!status) {
            return status;
        }

        NumDotRevisionList list = new NumDotRevisionList();

        // Sort all the generation items
        Object[] revisionItemsSorted = revisionItems.toArray(new RevisionItem[0]);
        // The order comes from the items' own compareTo, so every element must be a RevisionItem
        // that compares with the others.
        Arrays.sort(revisionItemsSorted);
        revisionItems = new ArrayList(Arrays.asList(revisionItemsSorted));

        // Keeps a reference to this run's sorted list after exec returns.
        lastRevisionItems = revisionItems;

        Iterator it=revisionItems.iterator();
        RevisionItem item;

        while (it.hasNext()) {
            item=(RevisionItem)it.next();
            list.add(item);
        }

        // The whole list goes out as a single data element.
        returnEncodedList(list, stdoutListener);

        if (debug) System.out.println("Leaving RevisionListGetter...");

        // True is returned even if encoding failed and null was sent.
        return true;
    }

    /**
     * Serialises the list to a string with VcsUtilities.encodeValue; if that throws IOException, a
     * single null element is sent instead.
     */
    private void returnEncodedList(NumDotRevisionList list, CommandDataOutputListener dataListener) {
        String encodedList;
        try {
            encodedList = VcsUtilities.encodeValue(list);
        } catch (java.io.IOException ioExc) {
            encodedList = null;
        }
        dataListener.outputData(new String[] {encodedList});
    }

    /**
    This method processes one line of the history output.

     Record types:  1) lastGenerationFile (a line without spaces)

     2) Revision, Date, Time, Author, Comment

     Lines starting with '%' are skipped.
    */
    public void outputData(String[] elements){
        int i;

        if (debug) System.out.println("Entering OutputData()...");

        // Null, empty or blank lines are ignored.
        if((elements==null)||(elements.length==0)||(elements[0]==null)||(elements[0].trim().equals(""))){
            return;
        }
        if (debug) System.out.println("Element: '" + elements[0] + "'");

        String stdoutLine = elements[0];

        // Is this a filename?  Use simple heuristic: no spaces
        if (stdoutLine.indexOf(' ') < 0) {
            // Any line without spaces, even one starting with '%', is taken as a file name and
            // replaces the previous one.
            lastGenerationFile = stdoutLine;
            if (debug) System.out.println("Filename found: " + lastGenerationFile);
        } else if (stdoutLine.charAt(0) != '%' && new StringTokenizer(stdoutLine).countTokens() >= 4) {
            // Lines starting with '%' are the lead-in to the actual list

            StringTokenizer generationStringTokens = new StringTokenizer(stdoutLine);

            //Get data
            String revision = generationStringTokens.nextToken();
            String date = generationStringTokens.nextToken();
            String time = generationStringTokens.nextToken();
            String author = generationStringTokens.nextToken();

            // Tokens after the fourth are joined with single spaces and quoted, e.g. tokens "fix"
            // and "bug" give "\"fix bug\""; runs of spaces collapse to one.
            StringBuffer comment = new StringBuffer("\"");

            while (generationStringTokens.hasMoreTokens()) {
                comment.append(generationStringTokens.nextToken());

                if (generationStringTokens.hasMoreTokens()) {
                    comment.append(' ');
                }
            }
            comment.append('"');

            // Replace each run of letters and underscores with a dot
            String revisionVCS = new String(revision);
            // Each run of letters and underscores becomes one dot, e.g. "3A2" gives "3.2" and
            // "3AB_4" gives "3.4"; revisionVCS keeps the raw form.
            StringBuffer revisionBuf = new StringBuffer();
            for(i = 0; i < revision.length(); i++){
                if(Character.isLetter(revision.charAt(i)) || revision.charAt(i) == '_'){
                    revisionBuf.append('.');
                    while( (i < revision.length()) && (Character.isLetter(revision.charAt(i)) || revision.charAt(i) == '_'))
                        i++;
                    i--;
                }else
                    revisionBuf.append(revision.charAt(i));
            }
            revision = revisionBuf.toString();

            // ".1" is inserted after the first number, e.g. "3.2" becomes "3.1.2" and "5" becomes
            // "5.1".
            if(revision.indexOf('.') < 0)
                revision += ".1";
            else
                revision = revision.substring(0, revision.indexOf('.')) + ".1" + revision.substring(revision.indexOf('.'));

            NumDotRevisionItem item = new NumDotRevisionItem(revision);
            item.setRevisionVCS(revisionVCS);
            // Date and time tokens are joined with one space into the item's date.
            item.setDate(date + " " + time);
            item.setAuthor(author);
            item.setMessage(comment.toString());
            revisionItems.add(item);

            if (debug) System.out.println("Revision: " + item.getRevision());
            if (debug) System.out.println("RevisionVCS: " + item.getRevisionVCS());
            if (debug) System.out.println("Date: " + item.getDate());
            if (debug) System.out.println("Author: " + item.getAuthor());
            if (debug) System.out.println("Comment: " + item.getMessage());
        }
        if (debug) System.out.println("...Leaving OutputData()");
        return;
    }
}
