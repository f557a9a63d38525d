/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore;

/** The listing of a directory tree. */
public class VcsDirContainer {
}
