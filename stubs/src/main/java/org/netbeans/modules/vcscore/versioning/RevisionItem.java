/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.versioning;

import java.io.Serializable;

/** One revision of a file: number, date, author and message. */
public abstract class RevisionItem implements Comparable, Serializable {
    private final String revision;
    private String revisionVCS;
    private String date;
    private String author;
    private String message;

    protected RevisionItem(String revision) {
        this.revision = revision;
    }

    public String getRevision() { return revision; }
    public String getRevisionVCS() { return revisionVCS; }
    public void setRevisionVCS(String revisionVCS) { this.revisionVCS = revisionVCS; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
