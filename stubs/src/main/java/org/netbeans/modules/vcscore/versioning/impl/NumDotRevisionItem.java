/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.versioning.impl;

import org.netbeans.modules.vcscore.versioning.RevisionItem;

/** A revision numbered like 1.2.3, ordered number by number. */
public class NumDotRevisionItem extends RevisionItem {
    public NumDotRevisionItem(String revision) {
        super(revision);
    }

    public int compareTo(Object o) {
        String[] a = getRevision().split("\\.");
        String[] b = ((RevisionItem) o).getRevision().split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int c = Integer.parseInt(a[i]) - Integer.parseInt(b[i]);
            if (c != 0) return c;
        }
        return a.length - b.length;
    }
}
