/*
 * Starts the module once, finds its CMSRepositoryListener in the Repository's private listener
 * map, and before each test mounts a new CMS filesystem whose working directory holds a.c,
 * removing it after the test. The tests cover several parts of the module: closing an editor
 * opened on a CMS file, the work done when a CMS filesystem is added or removed, reference
 * counting of the network mounts behind working directories, status changes on local file events,
 * and the finish dialog answered through TestDialogs. Effects that appear later are polled with
 * await, not checked at once.
 */
package com.evnolia.openvms.netbeans.cmsprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.CMSRemoteUtil;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.modules.distributed.remotefs.AbstractNetworkFileSystem;
import org.netbeans.modules.editor.java.JCStorage;
import org.netbeans.modules.vcs.advanced.CommandLineVcsFileSystem;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/** The module as the IDE runs it: its start, the Repository's CMS filesystems, file events, the finish dialog. */
public class CMSModuleTest {
    /**
     * A per-test rule gives each test a new DKA0 folder, unlike the shared folder in
     * CMSHostExampleTest.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static CMSRepositoryListener listener;
    private File work;
    private CommandLineVcsFileSystem fs;

    @BeforeClass
    public static void start() throws Exception {
        new CMSInstaller().restored();
        // The listener is taken from the Repository's private map by reflection; if the module
        // registered none, listener stays null and the tests that use it fail with
        // NullPointerException.
        Field field = Repository.class.getDeclaredField("listeners");
        field.setAccessible(true);
        for (Object l : ((Map) field.get(Repository.getDefault())).keySet())
            if (l instanceof CMSRepositoryListener) listener = (CMSRepositoryListener) l;
    }

    @Before
    public void mount() throws Exception {
        File disk = tmp.newFolder("DKA0");
        work = new File(disk, "work");
        File lib = new File(disk, "lib");
        work.mkdirs();
        lib.mkdirs();
        Files.write(new File(work, "a.c").toPath(), "one\n".getBytes());
        System.setProperty("distributed.runtimes", "VMS=" + disk);
        System.setProperty("netbeans.user", tmp.newFolder("user").getPath());
        fs = CMSHostExample.mount(work, lib, "VMS");
    }

    @After
    public void unmount() {
        Repository.getDefault().removeFileSystem(fs);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // await polls up to 300 times at 100 ms, about 30 seconds, then asserts the condition once
        // more so that a timeout fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startClosesTheEditorOfACMSFile() throws Exception {
        DataObject dobj = DataObject.find(fs.findResource("a.c"));
        TopComponent tc = new TopComponent();
        tc.setActivatedNodes(new Node[] { dobj.getNodeDelegate() });
        // The proxy Mode answers only its display name and its selected TopComponent, whose
        // activated node is a.c's node.
        Mode editor = (Mode) Proxy.newProxyInstance(Mode.class.getClassLoader(), new Class[] { Mode.class },
            (proxy, method, args) -> method.getName().equals("getDisplayName") ? "editor"
                : method.getName().equals("getSelectedTopComponent") ? tc : null);
        Field pcs = WindowManager.getDefault().getClass().getDeclaredField("pcs");
        pcs.setAccessible(true);
        // The status text is cleared first so the assertion sees only the module's reaction.
        // Firing activeMode on the window manager's private support stands in for the user
        // activating the editor mode.
        StatusDisplayer.getDefault().setStatusText("");
        ((PropertyChangeSupport) pcs.get(WindowManager.getDefault())).firePropertyChange("activeMode", null, editor);
        assertEquals("File can only be opened from the remote filesystem.", StatusDisplayer.getDefault().getStatusText());
    }

    @Test
    public void addingAndRemovingACMSFilesystem() throws Exception {
        // Mounting in the Before method has already put fs in the listener's table.
        assertTrue(listener.fsCacheTable.containsKey(fs));
        await(() -> JCStorage.getStorage().getFSStatus(fs) == JCStorage.STATUS_NOT_PARSED);
        // The list brings up a network mount whose local root is the working directory.
        CMSHostExample.run(fs, "list");
        assertTrue(networkMountOf(work) != null);
        // The test writes a copy under CMSINFO/FETCH and expects removing the filesystem to delete
        // it; the network mount goes away later, so the test waits for it.
        File fetched = new File(work, "CMSINFO/FETCH/a.c");
        fetched.getParentFile().mkdirs();
        Files.write(fetched.toPath(), "one\n".getBytes());

        Repository.getDefault().removeFileSystem(fs);
        assertFalse(listener.fsCacheTable.containsKey(fs));
        assertFalse(fetched.exists());
        await(() -> networkMountOf(work) == null);

        // The test creates a vcs.cache file under the user directory for this filesystem's cache
        // id, and adding the filesystem again is expected to delete it.
        File cache = new File(System.getProperty("netbeans.user"), "system/vcs/cache/" + fs.getCacheId() + "/src/vcs.cache");
        cache.getParentFile().mkdirs();
        cache.createNewFile();
        Repository.getDefault().addFileSystem(fs);
        assertFalse(cache.exists());
    }

    @Test
    public void aSharedWorkingMountIsReleasedOnceWhenTheWorkingDirectoryChanges() throws Exception {
        CMSHostExample.run(fs, "list");
        AbstractNetworkFileSystem first = (AbstractNetworkFileSystem) networkMountOf(work);
        // The extra reference makes the working mount shared, so moving the root to work2 has to
        // release work only once, leaving the count at 1 and the mount in place until the last
        // reference is dropped.
        CMSRemoteUtil.incNetworkFSRefCount(work.getPath());
        File work2 = new File(work.getParentFile(), "work2");
        work2.mkdirs();
        fs.setRootDirectory(work2);
        CMSRemoteUtil.updateFVSVar(fs.getVariables(), "ROOTDIR", work2.getPath());
        CMSHostExample.run(fs, "list");
        assertTrue(networkMountOf(work2) != null);
        assertEquals(1, first.getRefCount());
        assertTrue(networkMountOf(work) == first);
        CMSRemoteUtil.decNetworkFSRefCount(work.getPath());
        await(() -> networkMountOf(work) == null);
    }

    /**
     * A mount is matched by exact equality of its local root path with dir's path.
     */
    private static FileSystem networkMountOf(File dir) {
        for (Object o : Collections.list(Repository.getDefault().getFileSystems()))
            if (o instanceof AbstractNetworkFileSystem && ((AbstractNetworkFileSystem) o).getLocalRoot().equals(dir.getPath()))
                return (FileSystem) o;
        return null;
    }

    @Test
    public void localFileEventsUpdateTheStatusCache() throws Exception {
        // a.c is seeded as Up-to-Date at generation 1, so a later change can be seen.
        fs.getCacheProvider().setFile("a.c", "Up-to-Date", "1");

        FileObject added = fs.getRoot().createData("b", "c");
        assertEquals("Locally Added", fs.getStatusProvider().getFileStatus("b.c"));
        FileObject a = fs.findResource("a.c");
        // The first lastModified call gives the file object a time to compare against; setting the
        // file's time 5 seconds later lets refresh see the change even within the file system's
        // timestamp resolution.
        a.lastModified();
        Files.write(new File(work, "a.c").toPath(), "two\n".getBytes());
        new File(work, "a.c").setLastModified(a.lastModified().getTime() + 5000);
        a.refresh();
        assertEquals("Locally Modified", fs.getStatusProvider().getFileStatus("a.c"));
        // Deleting a file that was added only locally removes its status entry altogether.
        added.delete();
        assertNull(fs.getStatusProvider().getFileStatus("b.c"));
    }

    @Test
    public void finishDialogAsksRestartNowOrLater() {
        // The default answer, OK with the dialog untouched, means restart now.
        assertTrue(FinishDialog.showDialog());
        assertTrue(FinishDialog.isRestart());
        // The third component of the dialog's panel is clicked as a radio button to choose restart
        // later; the finally block restores the default answer for later tests.
        TestDialogs.answer = d -> {
            ((JRadioButton) ((JPanel) d.getMessage()).getComponent(2)).doClick();
            return NotifyDescriptor.OK_OPTION;
        };
        try {
            assertTrue(FinishDialog.showDialog());
            assertFalse(FinishDialog.isRestart());
        } finally {
            TestDialogs.answer = d -> NotifyDescriptor.OK_OPTION;
        }
    }
}
