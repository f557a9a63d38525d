/* Stand-in for the IDE's remote-filesystem module (org.netbeans.modules.distributed), which no registry serves: a remote runtime is this machine, a folder standing for one OpenVMS disk. */
package org.netbeans.modules.distributed.propertyeditors;

import javax.swing.JFileChooser;

import org.netbeans.modules.distributed.services.RemoteRuntimeType;

/** Chooses remote files. */
public class FileEditor {
    /** A file chooser on the disk folder of the runtime. */
    public static JFileChooser createRemoteFileChooser(RemoteRuntimeType rrt) {
        return new JFileChooser(rrt.getFolder());
    }
}
