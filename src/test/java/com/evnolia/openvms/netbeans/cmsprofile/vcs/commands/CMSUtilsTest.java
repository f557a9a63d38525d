/*
 * Checks that the generation database file round-trips each GenDBEntry field, and how reading and
 * writing behave with nothing written, a null table and a folder that does not exist.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CMSUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void generationDatabaseKeepsItsEntriesAcrossWriteAndRead() {
        String dir = tmp.getRoot().getPath();
        assertNull(CMSUtils.readFileGenerationDB(dir));
        // Writing a null table reports success but creates no database file.
        assertTrue(CMSUtils.writeFileGenerationDB(dir, null));
        assertFalse(new File(dir, CMSUtils.GENDB_FILE).exists());

        Hashtable table = new Hashtable();
        // The constructor arguments map to current generation, previous generation, file date,
        // reserved generation and remark, the order the assertion reads them back.
        table.put("a.c", new GenDBEntry("a.c", "3", "2", 1234L, "3", "fix"));
        assertTrue(CMSUtils.writeFileGenerationDB(dir, table));
        GenDBEntry entry = (GenDBEntry) CMSUtils.readFileGenerationDB(dir).get("a.c");
        assertEquals("3 2 1234 3 fix", entry.getCurrentGen() + " " + entry.getPreviousGen() + " "
            + entry.getFileDate() + " " + entry.getReservedGen() + " " + entry.getRemark());
        // Writing into a folder that does not exist returns false.
        assertFalse(CMSUtils.writeFileGenerationDB(dir + "/missing", table));
    }
}
