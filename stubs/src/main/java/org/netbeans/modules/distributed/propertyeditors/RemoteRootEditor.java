/* Stand-in for the IDE's remote-filesystem module (org.netbeans.modules.distributed), which no registry serves: a remote runtime is this machine, a folder standing for one OpenVMS disk. */
package org.netbeans.modules.distributed.propertyeditors;

import java.beans.PropertyEditorSupport;

/** Edits the roots of a network filesystem (a RemoteRootProperty). */
public class RemoteRootEditor extends PropertyEditorSupport {
}
