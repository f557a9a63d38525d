/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.caching;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.netbeans.modules.vcscore.cache.CacheFile;

/**
 * The cached files of one directory. writeToDisk stores them, one "name TAB status TAB revision"
 * line each, in the file vcs.cache of the directory's cache folder.
 */
public class VcsCacheDir {
    private final File cacheFolder;
    private final Map files = new LinkedHashMap();

    VcsCacheDir(File cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    public void add(CacheFile file) {
        files.put(file.getName(), file);
    }

    public CacheFile getFile(String name) {
        return (CacheFile) files.get(name);
    }

    public void removeFile(String name, boolean fireEvent) {
        files.remove(name);
    }

    public void writeToDisk() {
        cacheFolder.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(cacheFolder, "vcs.cache"), "UTF-8")) {
            for (Iterator it = files.values().iterator(); it.hasNext(); ) {
                CacheFile f = (CacheFile) it.next();
                out.println(f.getName() + '\t' + f.getStatus() + '\t' + f.getRevision());
            }
        } catch (IOException e) {
            org.openide.ErrorManager.getDefault().notify(e);
        }
    }
}
