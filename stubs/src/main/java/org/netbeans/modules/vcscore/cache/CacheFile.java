/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.cache;

/** The cached state of one file: name, status and revision. */
public class CacheFile {
    private final String name;
    private String status;
    private String revision;

    public CacheFile(String name, String status, String revision) {
        this.name = name;
        this.status = status;
        this.revision = revision;
    }

    public String getName() { return name; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getRevision() { return revision; }
    public void setRevision(String revision) { this.revision = revision; }
}
