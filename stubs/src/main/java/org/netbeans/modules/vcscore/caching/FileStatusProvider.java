/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.caching;

/** Gives and takes the VCS status of a file by its '/'-separated path in the filesystem. */
public interface FileStatusProvider {
    String getFileStatus(String path);
    void setFileStatus(String path, String status);
}
