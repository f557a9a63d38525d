/*
 * Runs the CMS profile's runtime, working-directory and library selector commands through
 * CMSHostExampleTest.run on a CommandLineVcsFileSystem loaded from cms.properties, with
 * TestDialogs.answer giving the reply to each dialog. The first test picks a runtime named in the
 * distributed.runtimes system property. It then types into the working-directory dialog and checks
 * the variables written back. The second test checks the warnings shown when no usable runtime is
 * set. TestDialogs.answer and TestDialogs.shown are static, so each test sets or clears them
 * before relying on them.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import static org.junit.Assert.assertEquals;

import com.evnolia.openvms.netbeans.cmsprofile.CMSHostExampleTest;
import com.evnolia.openvms.netbeans.cmsprofile.TestDialogs;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.modules.vcs.advanced.CommandLineVcsFileSystem;
import org.netbeans.modules.vcscore.VcsConfigVariable;
import org.openide.NotifyDescriptor;

/** The profile's choosers, run as the host example runs them and answered as a user would in their dialogs. */
public class RemoteFileChooserSelectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Restores the plain OK reply after each test, since the first test replaces it with a lambda
     * that types into the dialog.
     */
    @After
    public void answerOk() {
        TestDialogs.answer = d -> NotifyDescriptor.OK_OPTION;
    }

    /** Runs select_WHAT as the example does and returns what it printed after the command line. */
    private static String choose(CommandLineVcsFileSystem fs, String what) {
        // Strips the echoed "> select_WHAT" line, so callers compare only the output that follows,
        // such as "VMS\ndone\n".
        return CMSHostExampleTest.run(fs, "select_" + what).substring(("> select_" + what + "\n").length());
    }

    private static CommandLineVcsFileSystem cmsFileSystem() throws Exception {
        CommandLineVcsFileSystem fs = new CommandLineVcsFileSystem();
        fs.readProfile("com/evnolia/openvms/netbeans/cmsprofile/cms.properties");
        return fs;
    }

    /**
     * Sets the text of each direct child of panel whose component name equals field. Nested
     * containers are not searched, and a name that matches nothing changes nothing.
     */
    private static void type(Container panel, String field, String text) {
        for (Component c : panel.getComponents())
            if (field.equals(c.getName())) ((JTextField) c).setText(text);
    }

    @Test
    public void chosenRuntimeAndWorkingDirectoryAreWrittenBack() throws Exception {
        File disk = tmp.newFolder("DKA0");
        File work = new File(disk, "work");
        work.mkdirs();
        // Maps the runtime name VMS to the temporary DKA0 folder, so the runtime chooser is
        // expected to print VMS.
        System.setProperty("distributed.runtimes", "VMS=" + disk);
        CommandLineVcsFileSystem fs = cmsFileSystem();
        assertEquals("VMS\ndone\n", choose(fs, "runtime"));

        // Sets REMOTERUNTIME by hand because the work chooser needs a selected runtime; the second
        // test shows the warnings given without one.
        CMSRemoteUtil.updateFVSVar(fs.getVariables(), "REMOTERUNTIME", "VMS");
        // d.getMessage() is the panel holding the named localRoot and remoteRoot fields, so the
        // reply fills them before confirming.
        TestDialogs.answer = d -> {
            type((Container) d.getMessage(), "localRoot", work.getPath());
            type((Container) d.getMessage(), "remoteRoot", "DKA0:[work]");
            return NotifyDescriptor.OK_OPTION;
        };
        assertEquals(work.getPath() + "\ndone\n", choose(fs, "work"));
        Vector vars = fs.getVariables();
        // Choosing the work directory is expected to move the file system's root and to set
        // ROOTDIR, the remote root variable and HIDE.
        assertEquals(work, fs.getRootDirectory());
        assertEquals(work.getPath(), CMSRemoteUtil.findFVSVar(vars, "ROOTDIR"));
        assertEquals("DKA0:[work]", CMSRemoteUtil.findFVSVar(vars, RemoteFileChooserSelector.WORK_REMOTE_ROOT));
        assertEquals("False", CMSRemoteUtil.findFVSVar(vars, RemoteFileChooserSelector.HIDE));
    }

    @Test
    public void choosingADirectoryWithoutARuntimeWarns() throws Exception {
        // Clears the shared list so that indexes 0 and 1 below refer to this test's dialogs.
        TestDialogs.shown.clear();
        CommandLineVcsFileSystem fs = cmsFileSystem();
        fs.getVariables().removeIf(v -> ((VcsConfigVariable) v).getName().equals("REMOTERUNTIME"));
        assertEquals("done\n", choose(fs, "library"));
        assertEquals("Remote server is not selected.\nPlease select Remote Server first", TestDialogs.shown.get(0).getMessage());
        // A fresh file system from the same profile, with its REMOTERUNTIME left in place, gives
        // the invalid-server warning for the work chooser instead.
        assertEquals("done\n", choose(cmsFileSystem(), "work"));
        assertEquals("Selected Remote server is invalid.\nPlease select Remote Server again", TestDialogs.shown.get(1).getMessage());
    }
}
