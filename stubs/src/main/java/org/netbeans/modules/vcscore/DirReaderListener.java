/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore;

import java.util.Collection;

/** Told when the listing of a directory has finished. */
public interface DirReaderListener {
    void readDirFinished(String path, Collection files, boolean success);
    void readDirFinishedRecursive(String path, VcsDirContainer dirContainer, boolean success);
}
