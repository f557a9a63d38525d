/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.versioning.impl;

import java.util.ArrayList;

/** The revisions of one file, in the order they are added. */
public class NumDotRevisionList extends ArrayList {
}
