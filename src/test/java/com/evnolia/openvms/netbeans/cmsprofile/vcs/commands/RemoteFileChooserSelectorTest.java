package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnolia.openvms.netbeans.cmsprofile.TestDialogs;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.modules.vcs.advanced.CommandLineVcsFileSystem;
import org.openide.NotifyDescriptor;

/** The profile's choosers, answered as a user would in their dialogs. */
public class RemoteFileChooserSelectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void answerOk() {
        TestDialogs.answer = d -> NotifyDescriptor.OK_OPTION;
    }

    private static List choose(CommandLineVcsFileSystem fs, String what) {
        List out = new ArrayList();
        RemoteFileChooserSelector selector = new RemoteFileChooserSelector();
        selector.setFileSystem(fs);
        selector.exec(fs.getVariablesAsHashtable(), new String[] { what }, null, null, row -> out.add(row[0]), null, null, null);
        return out;
    }

    private static void type(Container panel, String field, String text) {
        for (Component c : panel.getComponents())
            if (field.equals(c.getName())) ((JTextField) c).setText(text);
    }

    @Test
    public void chosenRuntimeAndWorkingDirectoryAreWrittenBack() throws Exception {
        File disk = tmp.newFolder("DKA0");
        File work = new File(disk, "work");
        work.mkdirs();
        System.setProperty("distributed.runtimes", "VMS=" + disk);
        CommandLineVcsFileSystem fs = new CommandLineVcsFileSystem();
        fs.readProfile("com/evnolia/openvms/netbeans/cmsprofile/cms.properties");
        assertEquals("[VMS]", choose(fs, "runtime").toString());

        CMSRemoteUtil.updateFVSVar(fs.getVariables(), "REMOTERUNTIME", "VMS");
        TestDialogs.answer = d -> {
            type((Container) d.getMessage(), "localRoot", work.getPath());
            type((Container) d.getMessage(), "remoteRoot", "DKA0:[work]");
            return NotifyDescriptor.OK_OPTION;
        };
        assertEquals("[" + work.getPath() + "]", choose(fs, "work").toString());
        Vector vars = fs.getVariables();
        assertEquals(work, fs.getRootDirectory());
        assertEquals(work.getPath(), CMSRemoteUtil.findFVSVar(vars, "ROOTDIR"));
        assertEquals("DKA0:[work]", CMSRemoteUtil.findFVSVar(vars, RemoteFileChooserSelector.WORK_REMOTE_ROOT));
        assertEquals("False", CMSRemoteUtil.findFVSVar(vars, RemoteFileChooserSelector.HIDE));
    }

    @Test
    public void choosingADirectoryWithoutARuntimeWarns() throws Exception {
        TestDialogs.shown.clear();
        assertTrue(choose(new CommandLineVcsFileSystem(), "lib").isEmpty());
        assertEquals("Remote server is not selected.\nPlease select Remote Server first", TestDialogs.shown.get(0).getMessage());
        CommandLineVcsFileSystem fs = new CommandLineVcsFileSystem();
        fs.readProfile("com/evnolia/openvms/netbeans/cmsprofile/cms.properties");
        assertTrue(choose(fs, "work").isEmpty());
        assertEquals("Selected Remote server is invalid.\nPlease select Remote Server again", TestDialogs.shown.get(1).getMessage());
    }
}
