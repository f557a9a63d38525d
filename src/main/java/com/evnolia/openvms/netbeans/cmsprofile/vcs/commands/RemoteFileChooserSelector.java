/*
 * Lets the user pick a remote runtime server, a remote working directory or a remote CMS library
 * through dialogs, chosen by the first command argument. For the directory and library cases, it
 * first resolves the REMOTERUNTIME variable to a connected runtime. It then runs the matching
 * dialog, writes the chosen roots back into the file system's variables and sends the first chosen
 * value to the data output listener. The runtime case skips the lookup and sends the chosen
 * runtime's text instead. The file system must be set before the command runs.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.netbeans.modules.distributed.services.RemoteRuntimeType;
import org.netbeans.modules.distributed.settings.DistributedSettings;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cmdline.VcsAdditionalCommand;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class RemoteFileChooserSelector implements VcsAdditionalCommand {

    /**
     * Supplies the variable list that each dialog reads and updates; it stays null until
     * setFileSystem is called.
     */
    private VcsFileSystem fileSystem;

    public static final String LIB_LOCAL_ROOT   = "LIB_LOCAL_ROOT";
    public static final String LIB_REMOTE_ROOT  = "LIB_REMOTE_ROOT";
    public static final String WORK_LOCAL_ROOT  = "WORK_LOCAL_ROOT";
    public static final String WORK_REMOTE_ROOT = "WORK_REMOTE_ROOT";
    public static final String VAR_AUTO_FILL    = "AUTO_FILL_VARS";
    public static final String HIDE             = "HIDE";

    /**
     * Debug output is on when either system property is set to true.
     */
    private static boolean debug = Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.CMSListCommand")
                                 | Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.ALL");

    public RemoteFileChooserSelector() {
    }

    public void setFileSystem(VcsFileSystem fileSystem) {
	this.fileSystem = fileSystem;
    }

    /**
     * Any arg other than "runtime" or "work" takes the library path, and arg must not be null.
     * When the remote server cannot be resolved or a required FTP root is empty, the method shows
     * only a warning and sends no output.
     */
    private void startDialog(CommandDataOutputListener stdoutListener, String arg) {

	Vector vars = fileSystem.getVariables();

	if (!arg.equals("runtime")) {
	    String rrtString = CMSRemoteUtil.findFVSVar(vars,
		"REMOTERUNTIME");

	    if (rrtString == null) {
		DialogDisplayer.getDefault().notify(
		    new NotifyDescriptor.Message(
		         "Remote server is not selected.\n"
		       + "Please select Remote Server first",
			    NotifyDescriptor.WARNING_MESSAGE));
		return;
	    }

	    if (debug) System.out.println("rrt:" + rrtString);

	    RemoteRuntimeType rrt = null;
	    Set runtimes = DistributedSettings.getDefault()
			    .getRemoteRuntimes();
	    Iterator itr = runtimes.iterator();
	    // Only connected runtimes are compared, ignoring case, and the first match wins, so a
	    // matching but disconnected server leaves rrt null and leads to the "invalid" warning.
	    while (itr.hasNext()) {
		RemoteRuntimeType curRrt = (RemoteRuntimeType) itr.next();
		if (curRrt.isConnected()) {
		    if (rrtString.equalsIgnoreCase(curRrt.getAsText())) {
			rrt = curRrt;
			break;
		    }
		}
	    }

	    if (rrt == null) {
		DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
		    "Selected Remote server is invalid.\n"
		  + "Please select Remote Server again",
		    NotifyDescriptor.WARNING_MESSAGE));
		    return;
	    }

	    String[] roots = null;

		if (arg.equals("work")) {
		    // Obtain Working & ROOT dir

		    if (CMSRemoteUtil.isUseFTP(vars)) {
			roots = CMSRemoteUtil.createRemoteFTPRootDialog(
				    "Select Remote Working Directory", rrt, false);
			if (roots != null) {
			    // The FTP dialog result is read as six entries: local root, remote root, port,
			    // read-only flag, port-forward flag and passive-mode flag.
			    if (roots[0] == null || roots[0].equals("")) {
				DialogDisplayer.getDefault().notify(
				    new NotifyDescriptor.Message(
				        "Local FTP Directory Root of the FTP filesystem is not specified.",
				        NotifyDescriptor.WARNING_MESSAGE));
				return;
			    }
			    if (roots[1] == null || roots[1].equals("")) {
				DialogDisplayer.getDefault().notify(
				    new NotifyDescriptor.Message(
				        "Remote FTP Directory Root of the FTP filesystem is not specified.",
				        NotifyDescriptor.WARNING_MESSAGE));
				return;
			    }
			    // A failure to set the root directory is printed, and then neither the variables
			    // below are updated nor the root is sent.
			    try {
				fileSystem.setRootDirectory(new File(roots[0]));
			    } catch (Exception e) {
				e.printStackTrace(System.err);
				return;
			    }

			    CMSRemoteUtil.updateFVSVar(vars, "ROOTDIR",          roots[0]);

			    CMSRemoteUtil.updateFVSVar(vars, WORK_REMOTE_ROOT,   roots[1]);
			    CMSRemoteUtil.updateFVSVar(vars, "USE_FTP",          "true");
			    CMSRemoteUtil.updateFVSVar(vars, "FTP_PORT",         roots[2]);
			    CMSRemoteUtil.updateFVSVar(vars, "FTP_READ_ONLY",    roots[3]);
			    CMSRemoteUtil.updateFVSVar(vars, "USE_PORT_FORWARD", roots[4]);
			    CMSRemoteUtil.updateFVSVar(vars, "PASSIVE_MODE",     roots[5]);
			}

		    } else {
			roots = CMSRemoteUtil.createRemoteRootDialog(
				    "Select Remote Working Directory", rrt, false);
			if (roots != null) {
			    try {
				fileSystem.setRootDirectory(new File(roots[0]));
			    } catch (Exception e) {
				e.printStackTrace(System.err);
				return;
			    }


			    CMSRemoteUtil.updateFVSVar(vars, "ROOTDIR",        roots[0]);

			    CMSRemoteUtil.updateFVSVar(vars, WORK_REMOTE_ROOT, roots[1]);
			    CMSRemoteUtil.updateFVSVar(vars, HIDE,             "False");
			}
		    }
		} else {
		    // Obtain LIB_REMOTE_ROOT
		    String remoteRoot =  CMSRemoteUtil.createRemoteLibDialog("Select Remote CMS Library",
				    rrt);
		    if (remoteRoot != null) {
			CMSRemoteUtil.updateFVSVar(vars, LIB_REMOTE_ROOT, remoteRoot);
			// Wrapping the library path in a one-element array lets the shared output step below
			// send it the same way as in the working-directory case.
			roots = new String[1];
			roots[0] = remoteRoot;
		    }

		}
		// A null dialog result sends nothing. Otherwise the working-directory case sends the local
		// root and the library case sends the remote library path.
		if (roots != null) {
		    stdoutListener.outputData(new String [] { roots[0] });
		}

	    return;
	}
	// Reached only when arg is "runtime", with no remote server lookup beforehand.
	RemoteRuntimeType rrt = CMSRemoteUtil
		.createRemoteRuntimeDialog("Select Remote Runtime Server");
	if (rrt != null) {
	    if (debug) System.out.println("rrt:" + rrt.getAsText());
	    stdoutListener.outputData(new String[] { rrt.getAsText() });
	}

    }

    /**
     * Only args[0] is read, so args must hold at least one element, and the vars table is not
     * consulted because the variables come from the file system. Returns true in every case,
     * including null dialog results and warnings.
     */
    public boolean exec(Hashtable vars, String[] args,
		CommandOutputListener stdoutNRListener,
		CommandOutputListener stderrNRListener,
		CommandDataOutputListener stdoutListener,
		String dataRegex,
		CommandDataOutputListener stderrListener,
		String errorRegex) {
	    startDialog(stdoutListener, args[0]);
	    return true;
	}
    }
