/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.caching;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.modules.vcscore.cache.CacheFile;

/**
 * The status cache of one VCS filesystem: a VcsCacheDir per '/'-separated directory path,
 * persisted under the folder <netbeans.user>/system/vcs/cache/<cache id>.
 */
public class VcsFSCache implements FileStatusProvider {
    private final File cacheRoot;
    private final Map dirs = new HashMap();

    public VcsFSCache(String cacheIdStr) {
        cacheRoot = new File(System.getProperty("netbeans.user"), "system/vcs/cache/" + cacheIdStr);
    }

    /** The cache of a directory, created empty on first use. */
    public synchronized VcsCacheDir getDir(String dirPath) {
        VcsCacheDir dir = (VcsCacheDir) dirs.get(dirPath);
        if (dir == null) {
            dir = new VcsCacheDir(new File(cacheRoot, dirPath));
            dirs.put(dirPath, dir);
        }
        return dir;
    }

    private static String parent(String path) {
        return path.lastIndexOf('/') < 0 ? "" : path.substring(0, path.lastIndexOf('/'));
    }

    private CacheFile find(String path) {
        return getDir(parent(path)).getFile(path.substring(path.lastIndexOf('/') + 1));
    }

    public String getFileStatus(String path) {
        CacheFile file = find(path);
        return file == null ? null : file.getStatus();
    }

    public String getFileRevision(String path) {
        CacheFile file = find(path);
        return file == null ? null : file.getRevision();
    }

    public void setFileStatus(String path, String status) {
        setFile(path, status, getFileRevision(path));
    }

    /** Stores a file's status and revision, adding the file when it is new. */
    public void setFile(String path, String status, String revision) {
        CacheFile file = find(path);
        if (file == null) {
            getDir(parent(path)).add(new CacheFile(path.substring(path.lastIndexOf('/') + 1), status, revision));
        } else {
            file.setStatus(status);
            file.setRevision(revision);
        }
    }

    /** Forgets a file, or a whole directory with what is below it. */
    public synchronized void remove(String path, boolean recursive) {
        getDir(parent(path)).removeFile(path.substring(path.lastIndexOf('/') + 1), false);
        if (dirs.remove(path) != null && recursive) {
            dirs.keySet().removeIf(d -> ((String) d).startsWith(path + "/"));
        }
    }
}
