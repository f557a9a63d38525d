/*
 * Runs the host example's command lines against one mounted CMS filesystem whose working directory
 * and library folder sit under a temporary folder named DKA0. The tests then check the element
 * folders in the library, the working files, the CMSINFO generation database and the status cache.
 * The run helper captures what CMSHostExample.run prints while still echoing it. All tests share
 * the filesystem, so each works on its own file names, and the status helper joins a file's cached
 * status and revision into one string for the assertions.
 */
package com.evnolia.openvms.netbeans.cmsprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.CMSRemoteUtil;
import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.CMSUtils;
import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.GenDBEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.modules.vcs.advanced.CommandLineVcsFileSystem;
import org.openide.filesystems.Repository;

/** The jobs run as the host example runs them, on a library folder and a working directory. */
public class CMSHostExampleTest {
    /**
     * A class rule gives one folder for the whole class, matching the one shared filesystem.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File work;
    private static File lib;
    private static CommandLineVcsFileSystem fs;

    /** One filesystem for all tests, each on its own elements: a second mount waits behind the refreshes commands queue. */
    @BeforeClass
    public static void mount() throws Exception {
        // The last test expects ROOTDIR to turn into /DKA0/work, so the folder's name is part of
        // that expectation.
        File disk = tmp.newFolder("DKA0");
        work = new File(disk, "work");
        lib = new File(disk, "lib");
        work.mkdirs();
        lib.mkdirs();
        // The runtime key VMS here must match the runtime name passed to mount, and the runtime
        // root is the DKA0 folder itself.
        System.setProperty("distributed.runtimes", "VMS=" + disk);
        System.setProperty("netbeans.user", tmp.newFolder("user").getPath());
        fs = CMSHostExample.mount(work, lib, "VMS");
        // The first list runs here, as the host example runs one right after mounting.
        run("list");
    }

    @AfterClass
    public static void unmount() {
        Repository.getDefault().removeFileSystem(fs);
    }

    private static void write(String name, String text) throws Exception {
        Files.write(new File(work, name).toPath(), text.getBytes());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static String run(String line) {
        return run(fs, line);
    }

    /** Runs a line as the example does and returns what it printed. */
    public static String run(CommandLineVcsFileSystem fs, String line) {
        // The finally block restores the real System.out even when run throws; the captured text
        // is then printed there too, so test logs still show each command.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            CMSHostExample.run(fs, line);
        } finally {
            System.setOut(out);
        }
        out.print(bytes);
        return bytes.toString();
    }

    private static String status(String path) {
        // An empty cached revision leaves a trailing space, so a file never added reads "Locally
        // Added ".
        return fs.getStatusProvider().getFileStatus(path) + " " + fs.getCacheProvider().getFileRevision(path);
    }

    @Test
    public void listGivesStatusesAndGenerationsOfTheLibrary() throws Exception {
        write("l1.c", "one\n");
        write("l2.c", "one\n");
        // After these steps l1.c is at generation 1 and reserved, l2.c is at generation 2 and not
        // reserved, and l3.c exists only in the working directory.
        run("add l1.c l2.c -m first");
        run("checkout l2.c");
        write("l2.c", "two\n");
        run("checkin l2.c -m second");
        run("checkout l1.c");
        write("l3.c", "local\n");
        run("list");
        assertEquals("Up-to-Date Reserved 1", status("l1.c"));
        assertEquals("Up-to-Date 2", status("l2.c"));
        assertEquals("Locally Added ", status("l3.c"));
        write("l1.c", "changed\n");
        // list_file refreshes only l1.c, and the file stays reserved while its local content
        // differs.
        run("list_file l1.c");
        assertEquals("Locally Modified Reserved 1", status("l1.c"));
        new File(work, "l2.c").delete();
        run("list");
        // Only the status prefix is checked, since the test does not fix which revision is cached
        // for a file that no longer exists locally.
        assertTrue(status("l2.c").startsWith("No Local Copy "));
    }

    @Test
    public void listShowsDeletedJavaSourcesWhereTheirPackagePutsThem() throws Exception {
        write("J1.java", "class J1 {}\n");
        new File(work, "jp").mkdirs();
        write("jp/J2.java", "package jp;\nclass J2 {}\n");
        run("add J1.java -m first");
        run("add jp/J2.java -m first");
        new File(work, "J1.java").delete();
        new File(work, "jp/J2.java").delete();
        run("list");
        assertTrue(status("J1.java").startsWith("No Local Copy "));
        // The root list does not show the deleted file in jp, so the folder has to be listed
        // itself before its status is known.
        run("list jp");
        assertTrue(status("jp/J2.java").startsWith("No Local Copy "));
    }

    @Test
    public void commandsChangeTheLibraryAndTheWorkingDirectory() throws Exception {
        write("c1.c", "one\n");
        write("c2.c", "one\n");
        run("add c1.c c2.c -m first");
        // Each element is a folder in the library named after its file, with one file per
        // generation and reservation.txt while it is reserved.
        assertEquals("one\n", read(new File(lib, "c1.c/1")));
        run("checkout c1.c");
        assertTrue(new File(lib, "c1.c/reservation.txt").isFile());
        run("undo_checkout c1.c");
        assertFalse(new File(lib, "c1.c/reservation.txt").exists());
        run("checkout c1.c");
        write("c1.c", "two\n");
        run("checkin c1.c -m second");
        assertEquals("two\n", read(new File(lib, "c1.c/2")));
        assertFalse(new File(lib, "c1.c/reservation.txt").exists());
        // The working directory's CMSINFO database records generation 2 as current after the
        // checkin.
        assertEquals("2", ((GenDBEntry) CMSUtils.readFileGenerationDB(work + "/CMSINFO").get("c1.c")).getCurrentGen());
        // -r fills REVISION, so get brings back generation 1 and overwrites the working file's
        // content.
        run("get c1.c -r 1");
        assertEquals("one\n", read(new File(work, "c1.c")));
        assertTrue(run("history c1.c").contains("REPLACE c1.c(2) \"second\""));
        // remove deletes the element folder but keeps the working file, which then counts as never
        // added.
        run("remove c2.c -m gone");
        assertFalse(new File(lib, "c2.c").exists());
        assertEquals("Locally Added ", status("c2.c"));

        new File(work, "c1.c").delete();
        run("delete_file c1.c");
        assertTrue(status("c1.c").startsWith("No Local Copy "));
    }

    @Test
    public void groupCommandsNeedAGroupName() throws Exception {
        write("g1.c", "one\n");
        write("g2.c", "one\n");
        run("add g1.c g2.c -m first");
        // Each group line is a name, a tab, then the element names separated by spaces.
        Files.write(new File(lib, "groups.txt").toPath(), "G1\tg1.c g2.c\n".getBytes());
        // Without -g no GROUP_NAME is set, so the command only prints this message and reserves
        // nothing.
        assertTrue(run("checkout_group g1.c").contains("CHECKOUT_GROUP command requires a group name."));
        assertFalse(new File(lib, "g1.c/reservation.txt").exists());
        run("checkout_group g1.c -g G1");
        assertTrue(new File(lib, "g1.c/reservation.txt").isFile());
        assertTrue(new File(lib, "g2.c/reservation.txt").isFile());
    }

    @Test
    public void revisionsGiveGenerationsDatesAuthorsAndRemarks() throws Exception {
        write("r.c", "one\n");
        run("add r.c -m first");
        run("checkout r.c");
        write("r.c", "two\n");
        run("checkin r.c -m second");
        String user = System.getProperty("user.name").toUpperCase();
        // The date pattern is a two-digit day, a three-letter upper-case month, a four-digit year
        // and a time.
        String date = "\\d\\d-[A-Z]{3}-\\d{4} \\d\\d:\\d\\d:\\d\\d";
        // lines[0] is the "> revisions r.c" echo, so the generations start at lines[1].
        String[] lines = run("revisions r.c").split("\n");
        assertTrue(lines[1].matches("1  " + date + "  " + user + "  \"first\""));
        assertTrue(lines[2].matches("2  " + date + "  " + user + "  \"second\""));
    }

    @Test
    public void variablesTurnIntoOpenVMSUnixSpecsOfTheMountedRuntime() {
        Hashtable vars = fs.getVariablesAsHashtable();
        vars.put("DIR", "src" + File.separator + "x");
        // The variables are rewritten in place: ROOTDIR and LIBRARY become paths under the runtime
        // root, DIR gets forward slashes, and LOCALROOTDIR keeps the local working path.
        CMSRemoteUtil.changeVariablesIntoUnixSpec(vars, fs);
        assertEquals("/DKA0/work", vars.get("ROOTDIR"));
        assertEquals("/DKA0/lib", vars.get("LIBRARY"));
        assertEquals("src/x", vars.get("DIR"));
        assertEquals(work.getPath(), vars.get("LOCALROOTDIR"));
        assertEquals("VMS", CMSRemoteUtil.getRemoteRuntimeType(vars).getAsText());
        vars.put("LOCALROOTDIR", tmp.getRoot().getParent() + File.separator + "elsewhere");
        assertNull(CMSRemoteUtil.getRemoteRuntimeType(vars));
        // A path that only shares the working directory's text as a prefix finds no runtime, just
        // as a folder outside the runtime root finds none.
        vars.put("LOCALROOTDIR", work.getPath() + "2");
        assertNull(CMSRemoteUtil.getRemoteRuntimeType(vars));
    }
}
