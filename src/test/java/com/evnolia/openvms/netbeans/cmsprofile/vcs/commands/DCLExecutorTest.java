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
        assertEquals(0, DCLExecutor.preprocessDCLCmds(new String[0], DCLExecutor.DCL_EXECUTION_STDOUT).size());
    }

}
