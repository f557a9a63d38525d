/*
 * Connects a version-control profile to remote network file systems mounted in the IDE repository.
 * Most helpers walk the repository's mounted file systems and pick the AbstractNetworkFileSystem
 * whose local root matches a given path; they then refresh it, look up a resource in it, change
 * its reference count, remove it, or ask it for its remote runtime. The path helpers turn local
 * Windows or Unix paths into the remote OpenVMS form, retrying with refreshes until the
 * translation changes. mountCMSFS ties these together: it picks a remote runtime by display name
 * and mounts an FTP or network file system through one shared request processor. It records the
 * mount roots in the configuration variable vector and remembers the mounted file system for each
 * VcsFileSystem in mountMap, which notifySisterFS reads later to refresh and reopen files. The
 * command helpers wrap a UserCommand in a RemoteExecuteCommand and drive it through its described
 * command and task.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFileChooser;

import org.netbeans.api.vcs.VcsManager;
import org.netbeans.api.vcs.commands.Command;
import org.netbeans.api.vcs.commands.CommandTask;
import org.netbeans.modules.distributed.DistributedModule;
import org.netbeans.modules.distributed.property.RemoteRootProperty;
import org.netbeans.modules.distributed.propertyeditors.FileEditor;
import org.netbeans.modules.distributed.propertyeditors.RemoteRootCustomEditor;
import org.netbeans.modules.distributed.propertyeditors.RemoteRootEditor;
import org.netbeans.modules.distributed.propertyeditors.RemoteRuntimeTypeCustomEditor;
import org.netbeans.modules.distributed.propertyeditors.RemoteRuntimeTypeEditor;
import org.netbeans.modules.distributed.remotefs.AbstractNetworkFileSystem;
import org.netbeans.modules.distributed.remotefs.NetworkFileSystem;
import org.netbeans.modules.distributed.remotefs.core.RemoteFile;
import org.netbeans.modules.distributed.remotefs.ftpfs.FTPFileSystem;
import org.netbeans.modules.distributed.remotefs.wizard.RemoteFTPSelectVisualPanel;
import org.netbeans.modules.distributed.rmi.protocol.RemoteFileService;
import org.netbeans.modules.distributed.rmi.protocol.RemoteRuntime;
import org.netbeans.modules.distributed.services.RemoteRuntimeType;
import org.netbeans.modules.distributed.settings.DistributedSettings;
import org.netbeans.modules.distributed.util.FileUtility;
import org.netbeans.modules.distributed.util.Utils;
import org.netbeans.modules.vcscore.VcsConfigVariable;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cmdline.UserCommand;
import org.netbeans.modules.vcscore.commands.CommandOutputListener;
import org.netbeans.modules.vcscore.commands.VcsCommand;
import org.netbeans.modules.vcscore.commands.VcsCommandExecutor;
import org.netbeans.modules.vcscore.commands.VcsDescribedCommand;
import org.netbeans.spi.vcs.commands.CommandSupport;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.cookies.CloseCookie;
import org.openide.cookies.EditCookie;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileRenameEvent;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

/**
 * Collection of utility methods for CMS File system.
 */
public class CMSRemoteUtil {

    // Constants ...............................................................

    public static final String CMS_IDE_PATH = "/ide$cms/";//NOI18N
    /**
     * Built with the platform separator, so on Windows it reads CMSINFO\JAVA and on Unix
     * CMSINFO/JAVA.
     */
    public static final String CMS_JAVA_TEMP = "CMSINFO"+File.separatorChar+"JAVA"; //NOI18N

    /**
     * Read once when the class loads. It is true if either system property is set to "true". The
     * non-short-circuit | evaluates both lookups but gives the same result as ||.
     */
    private static boolean debug = Boolean.getBoolean
                        ("VCS.OpenVMS.cmsprofile.debug.CMSListCommand") |
                        Boolean.getBoolean
                        ("VCS.OpenVMS.cmsprofile.debug.ALL");//NOI18N

    /** if <=0 then PreprocessCommand was cancelled */
    public static final int PREPROCESS_CANCELLED = 0;
    /** proceed with next file on the list (if recursive/multiple) */
    public static final int PREPROCESS_NEXT_FILE = 1;
    /** finish (only one file in list or not recursive command) */
    public static final int PREPROCESS_DONE = 2;

    // Variables ...............................................................

    /** The request processor that mounts and removes file systems. */
    private static RequestProcessor fsMounter = null;
    /**
     * Maps a VcsFileSystem to the FileSystem that mountCMSFS mounted for it. notifySisterFS reads
     * it back. It is a plain HashMap shared by static methods, and entries are only ever added.
     */
    private static HashMap mountMap = new HashMap();
    
    /**
     * Creates the named processor on first use. The method is synchronized so that two threads
     * calling it for the first time at once cannot each create one. Mounts, removals and refresh
     * loops are all posted to this single instance, so they queue behind one another.
     */
    private static synchronized RequestProcessor requestProcessor() {
        if (fsMounter == null) {
            fsMounter = new RequestProcessor("CMSFS-mounter");//NOI18N
        }
        return fsMounter;
    }

    // Public access to data objects repository......................................................
    
    private static DataFolder findFolder(boolean template) {
	// Resolves the Mount folder with an empty name: "/Mount" for objects, or "/Templates/Mount"
	// when template is true.
	return findFolder("Mount","",template);
    }

    static private String prefTemplates( String root ) {
	return "Templates/"+root;
    }

    static private String prefObjects( String root ) {
	return root;
    }
    
    /**
     * Looks up root plus name in the default file system and creates the folder if it is missing.
     * No separator is added between root and name, so a non-empty name must bring its own leading
     * '/'; for example root "Mount" with name "/x" gives "/Mount/x". An IOException is rethrown as
     * an IllegalStateException annotated with the original, so the error manager still shows the
     * underlying cause.
     */
    static DataFolder findFolder(String root,String name,boolean template) {
	try {
	    FileSystem fs = Repository.getDefault().getDefaultFileSystem();
	    if (template)
		name = '/'+prefTemplates(root)+name;
	    else
		name = '/'+prefObjects(root)+name;
	    FileObject fo = fs.findResource(name);
	    // When a template lookup fails, the name falls back to the bare templates root, for
	    // example "Templates/Mount". The folder created below is then the root folder, not the
	    // named subfolder.
	    if ((fo == null) && template) {
		name = prefTemplates(root);
	    }
	    if (fo == null) {
		fo = FileUtil.createFolder(fs.getRoot(), name);
	    }
	    return DataFolder.findFolder(fo);
	}
	catch (IOException ex) {
	    IllegalStateException e = new IllegalStateException(ex.getMessage());
	    ErrorManager.getDefault().annotate(e, ex);
	    throw e;
	}
    }
    
    /**
     * Maps each network file system's remote root to its display name. If two mounts share a
     * remote root, the one enumerated last overwrites the earlier entry.
     */
    public static HashMap getRemoteRoots() {
        Enumeration efs = Repository.getDefault().fileSystems();
        HashMap map = new HashMap();
        while (efs.hasMoreElements()) {
            Object fs = efs.nextElement();
            if (fs instanceof AbstractNetworkFileSystem) {
                AbstractNetworkFileSystem nfs = (AbstractNetworkFileSystem)fs;
                map.put(nfs.getRemoteRoot(), nfs.getDisplayName());
            }
        }
        return map;
    }


    /**
     * Uses LOCALROOTDIR, the untranslated root that changeVariablesIntoUnixSpec saves. A file
     * system matches when either path, ending in a separator, is a case-insensitive prefix of the
     * other, and the first match in repository order wins. For example, dir "C:\work\lib" matches
     * a mount at "C:\work", but "C:\work2" does not. A missing or empty LOCALROOTDIR, or no match
     * at all, gives null.
     */
    public static RemoteRuntimeType getRemoteRuntimeType(Hashtable vars) {
        String dir = (String)vars.get("LOCALROOTDIR");
        if (dir != null && dir.length() > 0) {
            if (!dir.endsWith(File.separator)) {
                dir = dir + File.separator;
            }
            Enumeration efs = Repository.getDefault().getFileSystems();
            while (efs.hasMoreElements()) {
                Object fs = efs.nextElement();
                if (fs instanceof AbstractNetworkFileSystem) {
                    AbstractNetworkFileSystem nfs = (AbstractNetworkFileSystem)fs;
                    String fsRoot = nfs.getLocalRoot();
                    if (!fsRoot.endsWith(File.separator)) {
                        fsRoot = fsRoot + File.separator;
                    }
                    if ((fsRoot.toLowerCase().startsWith(dir.toLowerCase()) ||
                        (dir.toLowerCase().startsWith(fsRoot.toLowerCase())))) {
                        return nfs.getRemoteRuntimeType();
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Creates the file through the runtime's remote file service. A missing runtime and any
     * RemoteException both surface as IOException; only the message of the remote exception is
     * kept. On success it returns true and never returns false.
     */
    public static boolean createRemoteTempFile(
                Hashtable vars, String path) throws IOException {
        RemoteRuntimeType rrt = getRemoteRuntimeType(vars);
        if (rrt == null) {
            throw new IOException("RemoteRuntime is null");
        }
        RemoteRuntime rt = rrt.getRemoteRuntime();
        RemoteFileService rfs = rt.getRemoteFileService();
        try {
            rfs.createFile(path);
            return true;
        } catch (RemoteException e) {
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Returns whatever the remote file service's findFilesDates gives for the directory and
     * pattern. Failures follow the same IOException rules as createRemoteTempFile.
     */
    public static ArrayList getRemoteFilesInfo(
                Hashtable vars,
                String dir, String pattern) throws IOException {
        RemoteRuntimeType rrt = getRemoteRuntimeType(vars);
        if (rrt == null) {
            throw new IOException("RemoteRuntime is null");
        }
        RemoteRuntime rt = rrt.getRemoteRuntime();
        RemoteFileService rfs = rt.getRemoteFileService();
        try {
            return rfs.findFilesDates(dir, pattern);
        } catch (RemoteException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Finds the first network file system whose local root equals root, ignoring case and one
     * trailing separator on each side. It then posts a background refresh and returns at once
     * without waiting for it.
     */
    public static void refreshRoot(String root) {
        Enumeration efs = Repository.getDefault().fileSystems();
        if (debug)
            System.out.println("Entering refreshRoot");//NOI18N
        while (efs.hasMoreElements()) {
            Object fs = efs.nextElement();
            if (!(fs instanceof AbstractNetworkFileSystem)) {
                continue;
            }
            final AbstractNetworkFileSystem nfs = (AbstractNetworkFileSystem)fs;
            String rootPath = nfs.getLocalRoot();
            if (rootPath.endsWith(File.separator)) {
                rootPath = rootPath.substring(0, rootPath.length() -1);
            }
            // root is reassigned here, so the stripped value carries into later loop passes.
            if (root.endsWith(File.separator)) {
                root = root.substring(0, root.length() -1);
            }
            if (debug)
                System.out.println(root + " " + rootPath);//NOI18N
            if (root.equalsIgnoreCase(rootPath)) {
                requestProcessor().post(new Runnable() {
                    public void run() {
                        // Only a NetworkFileSystem gets refreshed: 15 passes, one second apart,
                        // about 15 seconds in all. For any other network file system the loop
                        // count is zero and the task does nothing.
                        int loopCount = nfs instanceof NetworkFileSystem ?
                                15 : 0;
                        for (int i = 0 ; i < loopCount ; i ++) {
                            nfs.getFSRoot().refresh(false);
                            try { 
                                Thread.currentThread().sleep(1000);
                            } catch (Exception  e) {//ignore
			    }
                        }
                    }
                });
                
                if (debug)
                    System.out.println("refreshing root " + root);//NOI18N
                break;
            }
        }
    }

    /**
     * Maps an absolute local folder path to a resource inside the matching mount. Separators are
     * added to both paths so the prefix test lines up on a directory boundary. For example, root
     * "C:\cms" and path "C:\cms\CMSINFO\JAVA" give the resource "CMSINFO/JAVA". The first mount
     * that contains the resource wins; if none does, the result is null.
     */
    public static FileObject getJavaTempFO(String path) {
        Enumeration efs = Repository.getDefault().fileSystems();
        while (efs.hasMoreElements()) {
            Object fs = efs.nextElement();
            if (fs instanceof AbstractNetworkFileSystem) {
                AbstractNetworkFileSystem nfs = (AbstractNetworkFileSystem)fs;
                String rootPath = nfs.getLocalRoot();
                if (!rootPath.endsWith(File.separator)) {
                    rootPath = rootPath + File.separator;
                }
                // path is reassigned, so the appended separator stays for the remaining mounts in
                // the loop.
                if (!path.endsWith(File.separator)) {
                    path = path + File.separator;
                }
                if (path.toLowerCase().startsWith(rootPath.toLowerCase()) &&
                    (path.charAt(rootPath.length() - 1) == File.separatorChar)) {
                    String resrc = path.substring(rootPath.length());
                    resrc = resrc.replace(File.separatorChar, '/');
                    if (resrc.endsWith("/")) {//NOI18N
                        resrc = resrc.substring(0, resrc.length() - 1);
                    }
                    if (resrc.startsWith("/")) {//NOI18N
                        resrc = resrc.substring(1);
                    }
                    if (debug)
                        System.out.println("refreshing:" + resrc);//NOI18N
                    FileObject fobj = nfs.findResource(resrc);
                    if (fobj != null) {
                        // Each child's input stream is opened and closed once before the folder is
                        // refreshed. Any failure on a child is ignored so that the remaining
                        // children are still read.
                        FileObject fobjs[] = fobj.getChildren();
                        if (fobjs != null) {
                            for (int i = 0 ; i < fobjs.length ; i++) {
                                try {
                                    fobjs[i].getInputStream().close();
                                } catch (Exception ex) {
                                }
                            }
                        }
                        fobj.refresh(false);
                        return fobj;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the same path-to-resource mapping as getJavaTempFO but returns the file object itself.
     * When open is true, its stream is opened and closed first. If that throws, the match is
     * dropped and the search goes on to the next mount, so the result can be null even though the
     * resource exists.
     */
    public static FileObject getTempFile(String path, boolean open) {
        Enumeration efs = Repository.getDefault().fileSystems();
        while (efs.hasMoreElements()) {
            Object fs = efs.nextElement();
            if (fs instanceof AbstractNetworkFileSystem) {
                AbstractNetworkFileSystem nfs = (AbstractNetworkFileSystem)fs;
                String rootPath = nfs.getLocalRoot();
                if (!rootPath.endsWith(File.separator)) {
                    rootPath = rootPath + File.separator;
                }
                if (!path.endsWith(File.separator)) {
                    path = path + File.separator;
                }
                if (path.toLowerCase().startsWith(rootPath.toLowerCase()) &&
                    (path.charAt(rootPath.length() - 1) == File.separatorChar)) {
                    String resrc = path.substring(rootPath.length());
                    resrc = resrc.replace(File.separatorChar, '/');
                    if (resrc.endsWith("/")) {//NOI18N
                        resrc = resrc.substring(0, resrc.length() - 1);
                    }
                    if (resrc.startsWith("/")) {//NOI18N
                        resrc = resrc.substring(1);
                    }
                    if (debug)
                        System.out.println("refreshing:" + resrc);//NOI18N
                    FileObject fobj = nfs.findResource(resrc);
                    if (fobj != null) {
                        try {
                            if (open)
				fobj.getInputStream().close();
                            return fobj;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * For a directory it refreshes that folder. For a file it refreshes the file's parent. For
     * example, root "C:\cms" and file "C:\cms\src\A.java" refresh "src". A file directly under the
     * root, such as "A.java", has no '/' in its resource, so the file itself is looked up and
     * refreshed.
     */
    public static FileObject refreshLocalDir(String path, boolean isDir) {
        Enumeration efs = Repository.getDefault().fileSystems();
        while (efs.hasMoreElements()) {
            Object fs = efs.nextElement();
            if (fs instanceof AbstractNetworkFileSystem) {
                AbstractNetworkFileSystem nfs = (AbstractNetworkFileSystem)fs;
                String rootPath = nfs.getLocalRoot();
                if (!rootPath.endsWith(File.separator)) {
                    rootPath = rootPath + File.separator;
                }
                if (isDir && !path.endsWith(File.separator)) {
                    path = path + File.separator;
                }
                if (path.toLowerCase().startsWith(rootPath.toLowerCase()) &&
                    (path.charAt(rootPath.length() - 1) == File.separatorChar)) {
                    String resrc = path.substring(rootPath.length());
                    resrc = resrc.replace(File.separatorChar, '/');
                    if (!isDir && resrc.indexOf('/') >= 0)
                        resrc = resrc.substring(0, resrc.lastIndexOf('/'));
                    if (resrc.endsWith("/")) {//NOI18N
                        resrc = resrc.substring(0, resrc.length() - 1);
                    }
                    if (resrc.startsWith("/")) {//NOI18N
                        resrc = resrc.substring(1);
                    }
                    if (debug)
                        System.out.println("refreshing:" + resrc);//NOI18N
                    FileObject fobj = nfs.findResource(resrc);
                    if (fobj != null) {
                        // The children are listed before refresh(false); the array that comes back
                        // is not used.
                        fobj.getChildren();
                        fobj.refresh(false);
                        return fobj;
                    }
                }
            }
        }
        return null;

    }
    /**
     * Translates to the OpenVMS form with retries, then converts that result into the Unix-style
     * OpenVMS spelling through FileUtility.
     */
    public static String unixToOpenVMSUNIXPath(
                                String unixPath, boolean isDir) {
        String vmsPath = CMSRemoteUtil.unixToOpenVMSPath(
                                            unixPath, isDir);
        return com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.FileUtility.openVMSPathToUnixPath(
                                            vmsPath, isDir);
    }

    /**
     * Treats a result equal to the input as not yet translated. In the worst case it refreshes
     * three times and sleeps 13 times, for about 13 seconds, and then returns the input unchanged.
     * Callers must therefore handle getting back the same string they passed in.
     */
    public static String unixToOpenVMSPath(
                                String unixPath, boolean isDir) {
        refreshLocalDir(unixPath, isDir);
        String vmsPath = FileUtility.
                __unixPathToOpenVMSPath(unixPath, isDir);
        // Retry until the path gets translated; the directory is refreshed
        // on the first and sixth attempt, otherwise wait a second.
        for (int i = 0 ; i < 15 ; i++) {
            if (debug)
                System.out.println("vmsPath:"+vmsPath);//NOI18N
            if (!unixPath.equals(vmsPath))
                return vmsPath;
            else if (i != 0 && i !=5) {
                try  {
                    // An interrupt only cuts short the current one-second wait; the retry loop
                    // keeps going.
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            else
                refreshLocalDir(unixPath, isDir);
            vmsPath = FileUtility.
                    __unixPathToOpenVMSPath(unixPath, isDir);
        }
        return vmsPath;
    }

    /**
     * Windows counterpart of unixToOpenVMSUNIXPath, going through windowToOpenVMSPath.
     */
    public static String windowToOpenVMSUNIXPath(
                                String winPath, boolean isDir) {
        String vmsPath = CMSRemoteUtil.windowToOpenVMSPath(
                                            winPath, isDir);
        return com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.FileUtility.openVMSPathToUnixPath(
                                            vmsPath, isDir);
    }
 
    /**
     * Follows the same retry and refresh schedule as unixToOpenVMSPath but uses the Windows path
     * translator. An unchanged path still comes back after about 13 seconds.
     */
    public static String windowToOpenVMSPath(
                                String winPath, boolean isDir) {
        refreshLocalDir(winPath, isDir);
        String vmsPath = FileUtility.
            __winPathToOpenVMSPath(winPath, isDir);
        for (int i = 0 ; i < 15 ; i++) {
            if (debug)
                System.out.println("vmsPath:"+vmsPath);//NOI18N
            if (!winPath.equals(vmsPath))
                return vmsPath;
            else if (i != 0 && i !=5) {
                try  {
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            else
                refreshLocalDir(winPath, isDir);
            vmsPath = FileUtility.
                __winPathToOpenVMSPath(winPath, isDir);
        }
        return vmsPath;
    }

    /**
     * Rewrites the command variables in place for remote use. LIBRARY and ROOTDIR go through the
     * OpenVMS translators once, without the retrying wrappers, and are then turned into Unix-style
     * OpenVMS paths. DIR and MODULE only have their separators replaced by '/'. The local values
     * of ROOTDIR, DIR and MODULE are first copied into the LOCAL* names, and PS is set to "/".
     */
    public static void changeVariablesIntoUnixSpec(Hashtable vars, VcsFileSystem fileSystem) {
        String dir = (String)vars.get("LIBRARY");//NOI18N
        if (dir != null && dir.length() > 0) {
            String vmsPath;
            if (org.openide.util.Utilities.isWindows()) {
                vmsPath = FileUtility.__winPathToOpenVMSPath(
                    dir, true);
            } else {
                vmsPath = FileUtility.__unixPathToOpenVMSPath(
                    dir, true);
            }
            String unixPath = com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.FileUtility.openVMSPathToUnixPath(vmsPath, true);
            vars.put("LIBRARY", unixPath);//NOI18N
            if (debug)
                System.out.println("library:"+unixPath);//NOI18N
        }
        dir = (String)vars.get("ROOTDIR");//NOI18N
        // ROOTDIR must be present: Hashtable.put throws NullPointerException on a null value, and
        // DIR and MODULE below follow the same rule. getRemoteRuntimeType later relies on
        // LOCALROOTDIR holding this untranslated path.
        vars.put("LOCALROOTDIR",dir); //NOI18N
        if (dir != null && dir.length() > 0) {
            String vmsPath;
            if (org.openide.util.Utilities.isWindows()) {
                vmsPath = FileUtility.__winPathToOpenVMSPath(
                    dir, true);
            } else {
                vmsPath = FileUtility.__unixPathToOpenVMSPath(
                    dir, true);
            }
            if (debug)
                System.out.println("vmspath:"+vmsPath);//NOI18N
            String unixPath = com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.FileUtility.openVMSPathToUnixPath(vmsPath, true);
            vars.put("ROOTDIR", unixPath);//NOI18N
            if (debug)
                System.out.println("rootdir:"+unixPath);//NOI18N
        }
        dir = (String)vars.get("DIR");//NOI18N
        vars.put("LOCALDIR",dir); //NOI18N
        if (dir != null && dir.length() > 0) {
            String unixPath = dir.replace(File.separatorChar, '/');
            vars.put("DIR", unixPath);//NOI18N
            if (debug)
                System.out.println("dir:"+unixPath);//NOI18N
        }
        dir = (String)vars.get("MODULE");//NOI18N
        vars.put("LOCALMODULE",dir); //NOI18N
        if (dir != null && dir.length() > 0) {
            String unixPath = dir.replace(File.separatorChar, '/');
            vars.put("MODULE", unixPath);//NOI18N
            if (debug)
                System.out.println("module:"+unixPath);//NOI18N
        }
        vars.put("PS","/");  
    }

    /** Preprocesses a command, possibly shows GUI customizers
     * in order to prepare the command to be executed later.
     * <p><I>User interface:</I> this method is allowed to
     * block the calling thread and show dialogs to user.
     * </p>
     * @return {@link #PREPROCESS_CANCELLED}, {@link #PREPROCESS_NEXT_FILE},
     *    or {@link #PREPROCESS_DONE}
     */
    public static int preprocessCommand(VcsCommandExecutor vce, Hashtable vars, VcsFileSystem fileSystem) {
        // Only a RemoteExecuteCommand shows its described command's customizer. Accepting the
        // customizer gives PREPROCESS_DONE and dismissing it gives PREPROCESS_CANCELLED; every
        // other executor gets PREPROCESS_DONE. PREPROCESS_NEXT_FILE is never returned.
        if (vce instanceof RemoteExecuteCommand) {
            Command cmd = ((RemoteExecuteCommand)vce).getDescribedCommand();
            return VcsManager.getDefault().showCustomizer(cmd) ?
                    PREPROCESS_DONE : PREPROCESS_CANCELLED;
        }
        return PREPROCESS_DONE;        
    }
    public static void startExecutor(VcsCommandExecutor vce) {
        startExecutor(vce, null);
    }

    /**
     * Runs the described command that getCommandExecutor attached; executors of other types are
     * ignored without notice. The described command is set only when the created command was a
     * VcsDescribedCommand, so that must hold for this call to work.
     */
    public static void startExecutor(VcsCommandExecutor vce, VcsFileSystem fileSystem) {
        
        if (!(vce instanceof RemoteExecuteCommand))
            return;
        Command cmd = ((RemoteExecuteCommand)vce).getDescribedCommand();
        cmd.execute();
    }
    
    /**
     * Blocks on the RemoteExecuteCommand's task; other executor types return at once.
     */
    public static void waitToFinish(VcsCommandExecutor vce) 
    throws InterruptedException {
        if (!(vce instanceof RemoteExecuteCommand))
            return;
        CommandTask task = ((RemoteExecuteCommand)vce).getTask();
        task.waitFinished(0);
    }
    
    /**
     * Stops the task of a RemoteExecuteCommand; other executor types are left alone.
     */
    public static void kill(VcsCommandExecutor vce) {
        if (!(vce instanceof RemoteExecuteCommand))
            return;
        CommandTask task = ((RemoteExecuteCommand)vce).getTask();
        task.stop();
    }

    /**
     * Only a UserCommand with a non-null file system produces an executor; anything else gives
     * null. The remote runtime is resolved from the variables and can be null when no mount
     * matches LOCALROOTDIR. When the created command is a VcsDescribedCommand, it receives the
     * variables and is linked to the executor in both directions, which startExecutor and
     * waitToFinish depend on.
     */
    public static VcsCommandExecutor getCommandExecutor(VcsCommand command, Hashtable variables, VcsFileSystem fileSystem) {
        if (command instanceof UserCommand) {
            if (fileSystem == null) return null;
            UserCommand ucmd = (UserCommand) command;
            CommandSupport cmdSupp = new RemoteUserCommandSupport(ucmd, fileSystem, 
                        getRemoteRuntimeType(variables));
            Command cmd = cmdSupp.createCommand();
            if (cmd instanceof VcsDescribedCommand) {
                ((VcsDescribedCommand)cmd).setAdditionalVariables(variables);
            }
            RemoteExecuteCommand executor = new RemoteExecuteCommand(
                fileSystem, ucmd, variables, 
                getRemoteRuntimeType(variables));
            if (cmd instanceof VcsDescribedCommand) {
                executor.setDescribedCommand((VcsDescribedCommand)cmd);                
                ((VcsDescribedCommand)cmd).setExecutor(executor);
            }
            return executor;
        }

        return null;

    }
    /**
     * Returns the first network mount whose local root equals root, ignoring case. Trailing
     * separators are not normalized, so "C:\work\" does not match a mount at "C:\work".
     */
    public static FileSystem isMounted(String root) {
        Enumeration fse = Repository.getDefault().getFileSystems();
        while (fse.hasMoreElements()) {
            FileSystem fs = (FileSystem)fse.nextElement();
            if (fs instanceof AbstractNetworkFileSystem) {
                String lroot = ((AbstractNetworkFileSystem)fs).getLocalRoot();
                if (lroot.equalsIgnoreCase(root))
                    return fs;
            }
        }
        return null;
    }
    
    /**
     * Removes one file system from the repository when run. It is posted to the shared processor
     * so that removals queue with the mounts. A failure is reported at informational level and not
     * rethrown.
     */
    static class FSRemover implements FileSystem.AtomicAction, Runnable {
        
        FileSystem rem;
        
        /** Constructor. */
        public FSRemover( FileSystem f ) {
            rem = f;
        }
        /** Removes the file system from the repository. */
        public void run() {
            try {
                Repository.getDefault().removeFileSystem(rem);
            }
            catch (Exception e) {
                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            }
        }
        
    }


    /**
     * Mounts either an FTPFileSystem or a NetworkFileSystem for the local and remote roots. The
     * repository add runs on the shared processor, and the caller waits for it. The mounted file
     * system is returned. On failure the message goes to stderrNRListener if one is given, and
     * null is returned.
     */
    public static FileSystem mount(Hashtable vars, String localRoot, String remoteRoot,
                                RemoteRuntimeType remoteRuntime,
                                CommandOutputListener stderrNRListener, boolean hide,
				boolean useFTP) {
        if (useFTP) {
	    try {
		// FTP_PORT falls back to 21 when it is missing or not a number; for example, "2121" gives
		// 2121 and "abc" gives 21.
		int ftpPort = 21;
		try {
		    ftpPort = Integer.parseInt((String)vars.get("FTP_PORT"));
		} catch (Exception ex) {
		    ftpPort = 21;
		}

		String readOnlyS = (String)vars.get("FTP_READ_ONLY");
		boolean readOnly = false;
		// Read-only is set only for the exact string "true"; any other value, or none, leaves the
		// mount writable.
		if (readOnlyS != null && 
		    readOnlyS.equals(Boolean.TRUE.toString()))
		    readOnly = true;
		boolean portForward = false;
		boolean isPassive = false; 
		// USE_PORT_FORWARD and PASSIVE_MODE must both be present, because the cast value is
		// dereferenced directly; each flag is on only for the exact string "true".
		if (((String)vars.get("USE_PORT_FORWARD")).
		    equals(Boolean.TRUE.toString()))
		    portForward = true;
		if (((String)vars.get("PASSIVE_MODE")).
		    equals(Boolean.TRUE.toString()))
		    isPassive = true;
		final FTPFileSystem fs = new FTPFileSystem(
		    remoteRuntime,
		    ftpPort,
		    localRoot, remoteRoot, portForward, isPassive);
		
                fs.setReadOnly(readOnly);
                fs.setAutoSync(true);
		RequestProcessor.Task task = requestProcessor().
		    post(new Runnable() {
                        public void run() {
                            Repository.getDefault().addFileSystem(fs);
                        }
                    });
                // Waiting here makes mount synchronous for the caller, while the add itself still
                // runs in order behind any queued mount or removal.
                task.waitFinished();
		return fs;
	    } catch (IOException e) {
		if (stderrNRListener != null)
		    stderrNRListener.outputLine("Can't mount FileSystem:"
						+ e.getMessage());
                return null;
	    }
	} else {
	    final NetworkFileSystem fs = new NetworkFileSystem(remoteRuntime);
	    
	    // The remote root property is set before the hidden flag and root directory. Only the
	    // latter two can fail, with PropertyVetoException or IOException, and both failures are
	    // caught below.
	    fs.setRemoteRoot(new RemoteRootProperty(fs, remoteRoot, localRoot, hide));
	    try {
		fs.setHidden(hide);
		fs.setRootDirectory(new File(localRoot));
                
		RequestProcessor.Task task = requestProcessor().
                    post(new Runnable() {
                        public void run() {
                            Repository.getDefault().addFileSystem(fs);
                        }
                    });
                task.waitFinished();
		return fs;
	    } catch (PropertyVetoException e) {
		if (stderrNRListener != null)
		    stderrNRListener.outputLine("Can't mount FileSystem:"
						+ e.getMessage());
                return null;
	    } catch (IOException e) {
		if (stderrNRListener != null)
		    stderrNRListener.outputLine("Can't mount FileSystem:"
						+ e.getMessage());
                return null;
	    }
	}
    }

    /**
     * Each entry must be an AbstractNetworkFileSystem. Entries with a reference count below 2 are
     * removed asynchronously; higher counts are only decremented. For example, a count of 1
     * removes the mount, and a count of 3 becomes 2 and the mount stays.
     */
    public static void removeCMSFS(List fs) {
        for (int i = 0 ; i < fs.size() ; i++) {
            if (((AbstractNetworkFileSystem)fs.get(i)).getRefCount() < 2) {
                FSRemover rem = new FSRemover((FileSystem)fs.get(i));
                requestProcessor().post(rem);
            } else {
                ((AbstractNetworkFileSystem)fs.get(i)).decRefCount();
            }
        }
        
    }
    
    /**
     * Shows a modal runtime picker. It returns the chosen RemoteRuntimeType only on OK; Cancel, or
     * OK with nothing chosen, gives null.
     */
    public static RemoteRuntimeType createRemoteRuntimeDialog(String title) {
        RemoteRuntimeTypeCustomEditor editor = new RemoteRuntimeTypeCustomEditor(
            new RemoteRuntimeTypeEditor());
        DialogDescriptor dialogDescriptor = new DialogDescriptor (editor, title);

        if (DialogDisplayer.getDefault().notify(
            dialogDescriptor).equals(NotifyDescriptor.OK_OPTION)) {
            if (editor.getPropertyValue() != null && debug)
                System.out.println(editor.getPropertyValue().toString());
            return (RemoteRuntimeType)editor.getPropertyValue();
        }
        return null;
    }

    /**
     * Builds a NetworkFileSystem that is never mounted, only so the root editor can browse the
     * runtime. On OK it returns {localRoot, remoteRoot} in that order, otherwise null.
     */
    public static String[] createRemoteRootDialog(String title, RemoteRuntimeType rrt,
        boolean alwaysHide) {
        RemoteRootEditor peditor = new RemoteRootEditor();
        NetworkFileSystem fs = new NetworkFileSystem(rrt);
        RemoteRootProperty remoteRoot = new RemoteRootProperty(fs, "", "", alwaysHide);
        peditor.setValue(remoteRoot);
        RemoteRootCustomEditor editor = new RemoteRootCustomEditor(
            peditor, alwaysHide);
        if (debug)
            System.out.println("boolean:"+editor.isHideChecked());
        DialogDescriptor dialogDescriptor = new DialogDescriptor (
            editor, title);
        if (DialogDisplayer.getDefault().notify(dialogDescriptor).equals(
            NotifyDescriptor.OK_OPTION)) {
            if (debug)
                System.out.println(((RemoteRootProperty)
                    editor.getPropertyValue()).getLocalRoot());
            RemoteRootProperty prop = ((RemoteRootProperty)editor.getPropertyValue());
            String[] roots = { prop.getLocalRoot(), prop.getRemoteRoot() };
            return roots;
        }
        return null;
    }


    /**
     * Lets the user pick a remote directory. It returns only the selected entry's name, not its
     * full path, and prints that name to standard output whether debug is on or not. Cancel gives
     * null.
     */
    public static String createRemoteLibDialog(String title, RemoteRuntimeType rrt) {
        JFileChooser chooser = FileEditor.createRemoteFileChooser(rrt);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(title);
        chooser.setControlButtonsAreShown(true);
        int returnVal = chooser.showDialog(WindowManager.getDefault().
                                    getMainWindow(), "OK");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            System.out.println(chooser.getSelectedFile().getName());
            return chooser.getSelectedFile().getName();
        }
        return null;
    }

    /**
     * On OK it returns six strings in a fixed order: local cache root, remote FTP root, port,
     * read-only, SSH forwarding and passive mode. Callers must read them by position. The panel's
     * auto-sync is turned off before it is shown.
     */
    public static String[] createRemoteFTPRootDialog(String title, RemoteRuntimeType rrt,
        boolean alwaysHide) {
	RemoteFTPSelectVisualPanel editor = new RemoteFTPSelectVisualPanel(rrt);
	editor.disableAutoSync();
        DialogDescriptor dialogDescriptor = new DialogDescriptor (
            editor, title);
        if (DialogDisplayer.getDefault().notify(dialogDescriptor).equals(
            NotifyDescriptor.OK_OPTION)) {
            String[] roots = 
		{ editor.getLocalCacheRoot(), editor.getRemoteFTPRoot(), 
		  editor.getFTPPortValue().toString(), 
		  editor.getReadOnly().toString(),
		  editor.getUseSSHForwarding().toString(),
		  editor.getUsePassiveMode().toString()
		 };
            return roots;
        }
        return null;
    }
    
    /**
     * Deletes the child name.ext of the folder if it exists. A null folder and a failed delete are
     * both ignored.
     */
    public static void cleanUp(FileObject fobj, String name, String ext) {
        try {
            if (fobj != null) {
                FileObject fo = fobj.getFileObject(name, ext);
                if (fo != null) 
                    fo.delete();
            }
        } catch (IOException e) {
        }
    }
    
    /**
     * Deletes every plain file in the folder except file_info.cms (matched in any case).
     * Subfolders are kept, a failed delete is skipped, and the folder is refreshed afterwards.
     */
    public static void cleanUpAll(FileObject fobj) {
        if (fobj != null) {
            FileObject[] fobjs = fobj.getChildren();
            if (fobjs != null) {
                for (int i = 0 ; i < fobjs.length ; i++) {
                    try {
                        if (!fobjs[i].isFolder() && 
                            !fobjs[i].getNameExt().equalsIgnoreCase("file_info.cms")) 
                            fobjs[i].delete();
                    } catch (Exception e) {
                    }
                }
            }
            fobj.refresh(false);
        }
    }
    
    /**
     * Asks FileUtility for the remote share behind the local directory; an empty result is
     * returned as null.
     */
    public static String findRemoteRoot(RemoteRuntimeType rrt,
                                            String localDirectory) {
        String share = FileUtility.getRemoteDirectoryShare(rrt,
                                            localDirectory);
        if (share != null && share.length() > 0)
            return share;
        return null;
    }

    /**
     * Builds an OpenVMS directory spec from a Windows path under a drive. For example, remote root
     * "DKA0:[HOME]" and local "C:\proj\src\" drop the trailing backslash and the "C:", giving
     * ".proj.src", and then "DKA0:[HOME.proj.src]". With remote root "DKA0:", which has no closing
     * bracket, the result is "DKA0:[.proj.src]".
     */
    private static String createRemoteDirectory(String remoteRoot,
                                            String localDirectory) {
        StringBuffer localDir = new StringBuffer(localDirectory);
        StringBuffer remoteDir = new StringBuffer(remoteRoot);
        // A drive root maps to the remote root itself
        if (localDirectory.length() == 3) {
            return remoteRoot;
        }
        if (localDirectory.endsWith("\\"))
            localDir.deleteCharAt(localDirectory.length() - 1);
        localDir.delete(0, 2);
        String relRemoteDir = localDir.toString().replace('\\', '.');
        if (remoteRoot.endsWith("]")) {
            remoteDir.deleteCharAt(remoteRoot.length() - 1);
        } else {
            remoteDir.append('[');
        }
        remoteDir.append(relRemoteDir);
        remoteDir.append("]");
        return remoteDir.toString();
    }
    


    /**
     * Mounts the CMS working directory named by ROOTDIR on the runtime named by REMOTERUNTIME. If
     * that directory is already mounted, it only records the existing mount for vfs. HIDE defaults
     * to "True", so the mount is hidden unless told otherwise. It returns true only when a mount
     * exists afterwards. Every failure path writes a message to stderrNRListener when one is given
     * and returns false.
     */
    public static boolean mountCMSFS(Hashtable vars,
		    VcsFileSystem vfs, Vector fvars,
                CommandOutputListener stderrNRListener) {
                
	String hide = (String)vars.get("HIDE");
	if (hide == null) {
	    hide = "True";
	}
	
        String rrtID = (String)vars.get("REMOTERUNTIME");//NOI18N
	// isUseFTP picks FTP unless a USE_FTP entry is empty or null.
	boolean useFTP = isUseFTP(fvars);
        
        if (rrtID != null && !rrtID.equals("")) {
            RemoteRuntimeType runtime = null;
            Set runtimes = DistributedSettings.getDefault().
                                getRemoteRuntimes();
            Iterator itr = runtimes.iterator();
            // Mount work directory if required.
            String localdir = (String)vars.get("ROOTDIR");//NOI18N
            String remotedir = (String)vars.get("WORK_REMOTE_ROOT");
            rrtID = (String)vars.get("REMOTERUNTIME");//NOI18N
            if (localdir != null && !localdir.equals("") && 
                    rrtID != null && !rrtID.equals("")) {
                if (debug) 
                    System.out.println("mountng work:"+localdir);

                FileSystem nfs = null;
                if ((nfs = isMounted(localdir)) == null) {
                    while (itr.hasNext()) {
                        RemoteRuntimeType curRrt = (RemoteRuntimeType)itr.next();
                        // The loop does not break, so if several runtimes share a display name,
                        // ignoring case, the last one wins.
                        if (curRrt.displayName().equalsIgnoreCase(rrtID)) {
                            runtime = curRrt;
                        }
                    }
                    // An empty WORK_REMOTE_ROOT makes the remote root come from the runtime's
                    // share for the local directory.
                    if (remotedir == null || remotedir.equals("")) {
                        remotedir = CMSRemoteUtil.findRemoteRoot(runtime, localdir);
                    }
                    if ((remotedir == null || localdir == null) ||
                            remotedir.equals("") || localdir.equals("")) {
                        if (stderrNRListener != null) {
                            stderrNRListener.outputLine(
                                "Can't mount CMS working directory " + localdir +
                                "\nPlease mount the Remote File System for CMS working directory");
                        }
                        return false;
                    }
                    if (runtime == null) { 
                        if (stderrNRListener != null) {
                            stderrNRListener.outputLine(
                                "Can't mount CMS working directory " + localdir +
                            " Check the Remote Server " + rrtID +
                                " from the Runtime tab");
                        }
                        return false;
                    } else {
                        nfs = mount(vars, localdir, remotedir, runtime, 
                            stderrNRListener, hide.equalsIgnoreCase("true"),
			    useFTP);
                        if (nfs == null) {
                            if (stderrNRListener != null)
                                stderrNRListener.outputLine(
                                    "Can't mount CMS working directory " + localdir);
                            return false;
                        } else {
                            // Clearing WORK_REMOTE_ROOT makes the next mount derive the remote
                            // root again. The previous working mount, unless it is the directory
                            // just mounted again, is then released through decNetworkFSRefCount,
                            // and WORK_LOCAL_ROOT is set to the new directory, in that order.
                            CMSRemoteUtil.updateFVSVar(fvars,
                                "WORK_REMOTE_ROOT", "");
                            String prevMountDir = (String)vars.get("WORK_LOCAL_ROOT");
                            if (debug)
                                System.out.println("prevmountdir:"+prevMountDir);
                            if (prevMountDir != null && !prevMountDir.equals("") &&
                                    !prevMountDir.equalsIgnoreCase(localdir))
                                CMSRemoteUtil.
                                    decNetworkFSRefCount(prevMountDir);
                            CMSRemoteUtil.updateFVSVar(fvars,
                                "WORK_LOCAL_ROOT", localdir);
                        }
                    }
                }
                // The mount recorded for a given vfs is that of its current working directory;
                // a later mount of another directory replaces it.
                if (nfs != null && mountMap.get(vfs) != nfs) {
                    mountMap.put(vfs, nfs);
                }

                return true;
            }
            if (stderrNRListener != null)
                stderrNRListener.outputLine("Can't mount CMS working directory. "+ 
                    "Check the Remote Server or the file system where the directory is mounted");
            return false;
        }
        if (stderrNRListener != null)
            stderrNRListener.outputLine("Can't mount CMS library. "+
                "Check the Remote Server or the file system where the library is mounted");
        return false;
    }

    /**
     * Acts only when the mount recorded for vfs is an FTPFileSystem; path is a resource path
     * inside it. It refreshes the cached remote file and the file system, then asks Utils to close
     * any editor on the file. Only when that reports true does it reopen the file, through its
     * OpenCookie or else its EditCookie. The data object must offer one of the two. IOExceptions
     * go to the error manager.
     */
    public static void notifySisterFS(String path, VcsFileSystem vfs) {
        FileSystem fs = (FileSystem)mountMap.get(vfs);
        if (fs != null && fs instanceof FTPFileSystem) {
            try {
                FTPFileSystem ffs = (FTPFileSystem)fs;
                RemoteFile rf = ffs.getRemoteFile(path);
                if (rf != null) {
                    rf.refresh();
                }            
                ffs.refresh(false);
                FileObject fobj = ffs.findResource(path);
		if (fobj == null)
		    return;
		boolean closed = Utils.closeEditorFileObj(fobj);
		if (!closed) {
		    return;
		}
		DataObject dobj = null;
		CloseCookie cc = null;
		try {
		    dobj = DataObject.
			find(fobj);
		    if (dobj != null) 
			cc = (CloseCookie)dobj.getCookie(
			    closeCookieClass != null ? closeCookieClass
			    : (closeCookieClass = 
			    loadClass("org.openide.cookies.CloseCookie")));
		} catch (DataObjectNotFoundException e) {
		    // After this error is reported, dobj stays null, so the warning dialog below is shown
		    // as well.
		    DistributedModule.err.notify(e);
		}
		if (dobj == null) {
		    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation("Error Opening "+ path+". Please close it now. The file can be corrupted if continue using", 
			NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.WARNING_MESSAGE));
		    return;
		}
		
		// The cookie classes are resolved once through loadClass and cached in the static fields
		// below.
		OpenCookie oc = (OpenCookie)dobj.getCookie(
		    openCookieClass != null ? openCookieClass
		    : (openCookieClass = 
			    loadClass("org.openide.cookies.OpenCookie")));
		if (oc == null) {
		    EditCookie ec = (EditCookie)dobj.getCookie(
			editCookieClass != null ? editCookieClass
			: (editCookieClass = 
			    loadClass("org.openide.cookies.EditCookie")));
		    ec.edit();
		} else {
		    oc.open();                    
		}
            } catch (IOException e) {
                ErrorManager.getDefault().notify(e);
            }
        }
    }
    
    /**
     * Returns the value of the first variable whose name matches exactly, with case counted, or
     * null if none does.
     */
    public static String findFVSVar(Vector vars, String varName) {
        for (int i = 0 ; i < vars.size() ; i++) {
            VcsConfigVariable var = (VcsConfigVariable)vars.get(i);
            if (var.getName().equals(varName)) {
                return var.getValue();
            }
        }
        return null;
    }
    
    /**
     * Increments the count of every valid mount whose local root matches fsName ignoring case, not
     * just the first one.
     */
    public static void incNetworkFSRefCount(String fsName) {
        Enumeration fse = Repository.getDefault().getFileSystems();
        while (fse.hasMoreElements()) {
            FileSystem fs = (FileSystem)fse.nextElement();
            if (fs instanceof AbstractNetworkFileSystem) {
                String lroot = ((AbstractNetworkFileSystem)fs).getLocalRoot();
                if (lroot.equalsIgnoreCase(fsName) && 
                    (fs.isValid())) {
                    ((AbstractNetworkFileSystem)fs).incRefCount();
                }
            }
        }
    }
    
    /**
     * Posts an FSRemover for each valid matching mount whose count is below 2, and decrements the
     * count of those with higher counts, which stay mounted.
     */
    public static void decNetworkFSRefCount(String fsName) {
        Enumeration fse = Repository.getDefault().getFileSystems();
        while (fse.hasMoreElements()) {
            FileSystem fs = (FileSystem)fse.nextElement();
            if (fs instanceof AbstractNetworkFileSystem) {
                String lroot = ((AbstractNetworkFileSystem)fs).getLocalRoot();
		if (debug)
		    System.out.println(fsName+" "+lroot+" "+
			    ((AbstractNetworkFileSystem)fs).getRefCount());
                if (lroot.equalsIgnoreCase(fsName) && 
                    (fs.isValid())) {
                    if (((AbstractNetworkFileSystem)fs).getRefCount() < 2) {
		        FSRemover rem = new FSRemover(fs);
		        requestProcessor().post(rem);
                    } else {
                        ((AbstractNetworkFileSystem)fs).decRefCount();
                    }
                }
            }
        }
    }
    
    /**
     * The first USE_FTP entry with an empty or null value gives false, and one with "true" gives
     * true. Any other value is passed over and the scan goes on. When no entry decides, the result
     * is true.
     */
    public static boolean isUseFTP(Vector vars) {
	for (int i = 0 ; i < vars.size() ; i++) {
	    VcsConfigVariable var = (VcsConfigVariable)vars.get(i);
	    if (var.getName().equals("USE_FTP")) {
		if (var.getValue() == null || var.getValue().
		    equals(""))
		    return false;
		if (var.getValue().equals("true"))
		    return true;
	    }
	}
	return true;
    }

    /**
     * Sets the first variable with that exact name in place. If there is none, it appends a new
     * VcsConfigVariable with a null label and every flag false. The caller's Vector is changed
     * either way.
     */
    public static void updateFVSVar(Vector vars, String varName, String value) {
        for (int i = 0 ; i < vars.size() ; i++) {
            VcsConfigVariable var = (VcsConfigVariable)vars.get(i);
            if (var.getName().equals(varName)) {
                var.setValue(value);
                if (debug)
                    System.out.println("updating again:" + varName + " " + value);//NOI18N
                return;
            }
        }
        if (debug)
            System.out.println("updating:" + varName + " " + value);//NOI18N
        VcsConfigVariable var = new VcsConfigVariable(varName, 
            null, value, false, false, false, null);
        vars.add(var);
    }

    /**
     * Builds a local-time timestamp from text fields. Month abbreviations are matched ignoring
     * case, for example "mar" gives 2, and an unknown month falls back to January. month must not
     * be null. Any field that is not a number makes the result 0.
     */
    public static long getFileTime(
                    String date, String month, String year,
                    String hour, String min, String sec, String mili) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field, including milliseconds, so nothing from the current time is
        // left in the result. The parsed mili value is never set, so milliseconds stay 0.
        cal.clear();
        int nmonth = 0;
        int ndate  = 0;
        int nyear  = 0;
        int nhour  = 0;
        int nmin   = 0;
        int nmili  = 0;
        int nsec   = 0;
        if (month.equalsIgnoreCase("JAN")) {
            nmonth = 0;
        } else
        if (month.equalsIgnoreCase("FEB")) {
            nmonth = 1;
        } else
        if (month.equalsIgnoreCase("MAR")) {
            nmonth = 2;
        } else
        if (month.equalsIgnoreCase("APR")) {
            nmonth = 3;
        } else
        if (month.equalsIgnoreCase("MAY")) {
            nmonth = 4;
        } else
        if (month.equalsIgnoreCase("JUN")) {
            nmonth = 5;
        } else
        if (month.equalsIgnoreCase("JUL")) {
            nmonth = 6;
        } else
        if (month.equalsIgnoreCase("AUG")) {
            nmonth = 7;
        } else
        if (month.equalsIgnoreCase("SEP")) {
            nmonth = 8;
        } else
        if (month.equalsIgnoreCase("OCT")) {
            nmonth = 9;
        } else
        if (month.equalsIgnoreCase("NOV")) {
            nmonth = 10;
        } else
        if (month.equalsIgnoreCase("DEC")) {
            nmonth = 11;
        } 
        try {
            nhour = Integer.parseInt(hour);
            nmin  = Integer.parseInt(min);
            nsec  = Integer.parseInt(sec);
            nyear = Integer.parseInt(year);
            nmili = Integer.parseInt(mili);
            ndate = Integer.parseInt(date);
        } catch (NumberFormatException e) {
            return 0;
        }
        // Calendar is lenient by default, so out-of-range values roll over; for example, hour 25
        // moves to 01 of the next day.
        cal.set(Calendar.HOUR_OF_DAY, nhour);
        cal.set(Calendar.MINUTE, nmin);
        cal.set(Calendar.SECOND, nsec);
        cal.set(Calendar.YEAR, nyear);
        cal.set(Calendar.MONTH, nmonth);
        cal.set(Calendar.DATE, ndate);
        return cal.getTimeInMillis();
    }

    /**
     * A missing class becomes a NoClassDefFoundError, an unchecked Error, so callers do not have
     * to catch it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Filled lazily by notifySisterFS on first use; null means the class has not been loaded yet.
     */
    static Class closeCookieClass;
    static Class openCookieClass;
    static Class editCookieClass;

    /**
     * Ignores every file event except a change. A change is acted on only when the watched file
     * system is an FTPFileSystem.
     */
    static class FileChangeListenerImpl extends FileChangeAdapter {

        private String status;
        FileSystem fs;
        
        public FileChangeListenerImpl( FileSystem fs ) {
            status = null;
            this.fs = fs;
        }
        
        public void fileDeleted(FileEvent fe) {
        }
        
        public void fileRenamed(FileRenameEvent fe) {
        }
        
        public void fileFolderCreated(FileEvent fe) {
        }
        
        public void fileChanged(FileEvent fe) {
            if (fs instanceof FTPFileSystem) {
                try {
                    // getName() has no extension, so "main.c" and "main.java" both match. The
                    // cached remote file is looked up by its '/'-separated path with extension,
                    // for example "dir/main.c", and then refreshed.
                    if (fe.getFile().getName().equals("main")) {
                        FTPFileSystem ffs = (FTPFileSystem)fs;
                        RemoteFile rf = ffs.getRemoteFile(fe.getFile().
                                    getPackageNameExt('/','.'));
                        rf.refresh();
                    }
                } catch (IOException e) {
                    ErrorManager.getDefault().notify(e);
                }            
            }
        }
        
        public void fileDataCreated(FileEvent fe) {
        }
    }
    
}
