/*
 * Stand-in for the remote-filesystem module's FileUtility: translates a local path to its
 * OpenVMS path, through the mounted network filesystems (remote root plus the rest of the path)
 * or else through the remote runtimes' folders (the folder name is the device). The spelling is
 * left to the CMS profile's own FileUtility. A path that nothing covers comes back unchanged.
 */
package org.netbeans.modules.distributed.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;

import org.netbeans.modules.distributed.remotefs.AbstractNetworkFileSystem;
import org.netbeans.modules.distributed.services.RemoteRuntimeType;
import org.netbeans.modules.distributed.settings.DistributedSettings;
import org.openide.filesystems.Repository;

public class FileUtility {

    private FileUtility() {
    }

    public static String __unixPathToOpenVMSPath(String localPath, boolean isDir) {
        return toOpenVMSPath(localPath, isDir);
    }

    public static String __winPathToOpenVMSPath(String localPath, boolean isDir) {
        return toOpenVMSPath(localPath, isDir);
    }

    /** The OpenVMS directory spec of localDir inside the runtime's folder, or "". */
    public static String getRemoteDirectoryShare(RemoteRuntimeType rrt, String localDir) {
        if (rrt == null || localDir == null)
            return "";
        String rest = rest(rrt.getFolder().getAbsolutePath(), localDir);
        if (rest == null)
            return "";
        return spec("/" + rrt.getFolder().getName(), rest, true);
    }

    private static String toOpenVMSPath(String localPath, boolean isDir) {
        if (localPath == null || localPath.length() == 0)
            return localPath;
        // the mount with the longest local root that covers the path
        AbstractNetworkFileSystem best = null;
        String bestRest = null;
        Enumeration en = Repository.getDefault().getFileSystems();
        while (en.hasMoreElements()) {
            Object o = en.nextElement();
            if (!(o instanceof AbstractNetworkFileSystem))
                continue;
            AbstractNetworkFileSystem nfs = (AbstractNetworkFileSystem) o;
            String remoteRoot = nfs.getRemoteRoot();
            if (remoteRoot == null || remoteRoot.length() == 0)
                continue;
            String rest = rest(nfs.getLocalRoot(), localPath);
            if (rest != null && (best == null || nfs.getLocalRoot().length() > best.getLocalRoot().length())) {
                best = nfs;
                bestRest = rest;
            }
        }
        if (best != null) {
            String base = com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.FileUtility
                .openVMSPathToUnixPath(best.getRemoteRoot(), true);
            return spec(base, bestRest, isDir);
        }
        for (Iterator it = DistributedSettings.getDefault().getRemoteRuntimes().iterator(); it.hasNext(); ) {
            File folder = ((RemoteRuntimeType) it.next()).getFolder();
            String rest = rest(folder.getAbsolutePath(), localPath);
            if (rest != null)
                return spec("/" + folder.getName(), rest, isDir);
        }
        return localPath;
    }

    /**
     * The part of path below root ('/'-separated, "" for root itself), or null when path is not
     * root or inside it. Compared ignoring case, on a directory boundary.
     */
    private static String rest(String root, String path) {
        String r = stripSeparators(root);
        String p = stripSeparators(path);
        if (p.equalsIgnoreCase(r))
            return "";
        String prefix = r.endsWith(File.separator) ? r : r + File.separator;
        if (p.length() > prefix.length() && p.regionMatches(true, 0, prefix, 0, prefix.length()))
            return p.substring(prefix.length()).replace(File.separatorChar, '/');
        return null;
    }

    private static String stripSeparators(String path) {
        while (path.length() > 1 && path.endsWith(File.separator)
               && !path.endsWith(":" + File.separator))
            path = path.substring(0, path.length() - 1);
        return path;
    }

    private static String spec(String unixBase, String rest, boolean isDir) {
        String unix = rest.length() == 0 ? unixBase : unixBase + "/" + rest;
        return com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.FileUtility
            .unixPathToOpenVMSPath(unix, isDir);
    }
}
