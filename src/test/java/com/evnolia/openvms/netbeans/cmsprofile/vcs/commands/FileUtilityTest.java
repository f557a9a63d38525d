/*
 * Pins FileUtility's two conversions between Unix-style paths, whose first component is the
 * device, and OpenVMS file specs.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileUtilityTest {

    /**
     * A relative path gives the [.a.b] form, a name without a dot gets a trailing dot for its
     * empty type, every dot but the last gets a ^, and a space becomes ^ followed by the space.
     */
    @Test
    public void unixPathsBecomeOpenVMSSpecs() {
        assertEquals("DKA0:[work.src]Main.java", FileUtility.unixPathToOpenVMSPath("/DKA0/work/src/Main.java", false));
        assertEquals("DKA0:[work]", FileUtility.unixPathToOpenVMSPath("/DKA0/work", true));
        assertEquals("[.a.b]", FileUtility.unixPathToOpenVMSPath("a/b", true));
        assertEquals("DKA0:[work]Makefile.", FileUtility.unixPathToOpenVMSPath("/DKA0/work/Makefile", false));
        assertEquals("DKA0:[w]foo^.tar.gz", FileUtility.unixPathToOpenVMSPath("/DKA0/w/foo.tar.gz", false));
        assertEquals("DKA0:[w]notes.old^ copy", FileUtility.unixPathToOpenVMSPath("/DKA0/w/notes.old copy", false));
    }

    /**
     * The ;1 version is dropped, a spec without a device becomes a ./ path, ^ escapes are undone,
     * and with the flag true a directory spec gives the directory's own path.
     */
    @Test
    public void openVMSSpecsBecomeUnixPathsWithoutVersions() {
        assertEquals("/DKA0/FOO/BAR/X.TXT", FileUtility.openVMSPathToUnixPath("DKA0:[FOO.BAR]X.TXT;1", false));
        assertEquals("./A/X.TXT", FileUtility.openVMSPathToUnixPath("[A]X.TXT", false));
        assertEquals("/DKA0/w/foo.tar.gz", FileUtility.openVMSPathToUnixPath("DKA0:[w]foo^.tar.gz", false));
        assertEquals("/DKA0/work/CMSINFO", FileUtility.openVMSPathToUnixPath("DKA0:[work.CMSINFO]", true));
    }
}
