package com.evnolia.openvms.netbeans.cmsprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.modules.vcs.advanced.CommandLineVcsFileSystem;
import org.openide.filesystems.Repository;

/** The jobs run as the host example runs them: add, list, checkout, checkin, get. */
public class CMSHostExampleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addCheckoutCheckinChangeTheLibrary() throws Exception {
        File disk = tmp.newFolder("DKA0");
        File work = new File(disk, "work");
        File lib = new File(disk, "lib");
        work.mkdirs();
        lib.mkdirs();
        Files.write(new File(work, "a.c").toPath(), "one\n".getBytes());
        System.setProperty("distributed.runtimes", "VMS=" + disk);
        System.setProperty("netbeans.user", tmp.newFolder("user").getPath());
        CommandLineVcsFileSystem fs = CMSHostExample.mount(work, lib, "VMS");
        try {
            CMSHostExample.run(fs, "list");
            CMSHostExample.run(fs, "add a.c -m first");
            assertTrue(new File(lib, "a.c/1").isFile());
            CMSHostExample.run(fs, "checkout a.c");
            assertTrue(new File(lib, "a.c/reservation.txt").isFile());
            Files.write(new File(work, "a.c").toPath(), "two\n".getBytes());
            CMSHostExample.run(fs, "checkin a.c -m second");
            assertEquals("two\n", new String(Files.readAllBytes(new File(lib, "a.c/2").toPath())));
            assertTrue(!new File(lib, "a.c/reservation.txt").exists());
        } finally {
            Repository.getDefault().removeFileSystem(fs);
        }
    }
}
