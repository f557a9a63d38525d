/*
 * Checks what DCLExecutor.preprocessDCLCmds makes of command strings: each word of a command
 * becomes a numbered s-symbol assignment, a quoted remark stays one symbol, and in DECterm mode
 * each command is invoked right after its symbols are set.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class DCLExecutorTest {

    @Test
    public void commandWordsBecomeSymbolsWithQuotedRemarksKeptWhole() {
        Vector cmds = DCLExecutor.preprocessDCLCmds(
            new String[] { "replace a.c \"say \u0080hi\u0080 now\" x" }, DCLExecutor.DCL_EXECUTION_STDOUT);
        assertTrue(cmds.contains("$ s0 := \"replace\""));
        assertTrue(cmds.contains("$ s1 := \"a.c\""));
        assertTrue(cmds.contains("$ s2 := \"say \"\"\"\"hi\"\"\"\" now\""));
        assertTrue(cmds.contains("$ s3 := \"x\""));
        assertTrue(cmds.contains("$'c0' 's0'"));
        // An empty command array gives no lines, and quotes inside a word such as /remark="x y"
        // are dropped while the word stays whole.
        assertEquals(0, DCLExecutor.preprocessDCLCmds(new String[0], DCLExecutor.DCL_EXECUTION_STDOUT).size());
        assertTrue(DCLExecutor.preprocessDCLCmds(new String[] { "cms /remark=\"x y\"" }, DCLExecutor.DCL_EXECUTION_STDOUT)
            .contains("$ s1 := \"/remark=x y\""));
    }

    /**
     * Numbering restarts at s0 for the second command, so show time uses only s0 and s1.
     */
    @Test
    public void aTerminalRunsEachCommandBeforeTheNextOneIsSet() {
        Vector cmds = DCLExecutor.preprocessDCLCmds(new String[] { "fetch a.c b.c", "show time" }, DCLExecutor.DCL_EXECUTION_DECTERM);
        assertEquals("$ 's0' 's1' 's2'", cmds.get(cmds.indexOf("$ s2 := \"b.c\"") + 1));
        assertEquals("$ 's0' 's1'", cmds.get(cmds.indexOf("$ s1 := \"time\"") + 1));
    }

}
