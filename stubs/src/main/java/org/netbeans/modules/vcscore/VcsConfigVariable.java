/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore;

/** One variable of a VCS profile. */
public class VcsConfigVariable {
    private final String name;
    private final String label;
    private String value;

    public VcsConfigVariable(String name, String label, String value, boolean localFile,
                             boolean localDir, boolean executable, String selector) {
        this.name = name;
        this.label = label;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
