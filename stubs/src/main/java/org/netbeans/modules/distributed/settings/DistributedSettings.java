/*
 * Stand-in for the remote-filesystem module's settings: the remote runtimes are read from the
 * system property distributed.runtimes, comma-separated NAME=FOLDER pairs such as
 * VMS=/tmp/demo/DKA0. Each folder stands for one OpenVMS disk named like the folder.
 */
package org.netbeans.modules.distributed.settings;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.netbeans.modules.distributed.services.RemoteRuntimeType;

public class DistributedSettings {

    public static final String PROP_RUNTIMES = "distributed.runtimes";

    private static final DistributedSettings DEFAULT = new DistributedSettings();

    public static DistributedSettings getDefault() {
        return DEFAULT;
    }

    /** Read again on each call; equal entries give equal RemoteRuntimeType objects. */
    public Set getRemoteRuntimes() {
        Set set = new LinkedHashSet();
        String prop = System.getProperty(PROP_RUNTIMES, "");
        String[] pairs = prop.split(",");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i].trim();
            int eq = pair.indexOf('=');
            if (eq <= 0 || eq == pair.length() - 1)
                continue;
            String name = pair.substring(0, eq).trim();
            File folder = new File(pair.substring(eq + 1).trim()).getAbsoluteFile();
            set.add(new RemoteRuntimeType(name, folder));
        }
        return set;
    }
}
