/*
 * Builds and runs OpenVMS DCL command procedures. preprocessDCLCmds wraps caller command strings
 * in a fixed script header and a tail chosen by execution type, splitting each command into
 * numbered s0, s1, ... string symbols through preprocessDCLCmd. createDCLFile writes those lines
 * to a file, and execute runs it; the three-argument execute chains these steps in that order. All
 * members are static, and no state is kept besides the debug flag.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

import org.openide.TopManager;

public class DCLExecutor {
  /**
   * Read once at class load from a boolean system property; when true, written lines and quote
   * handling are traced to standard output.
   */
  private static boolean debug =  Boolean.getBoolean("VCS.OpenVMS.cmsprofile.debug.ALL");
  // Maximum number of characters that a DCL command line can be
  private static final int MAX_CMD_LEN= 234;
  // Types of execution - DCL batch file ran from DECTERM or
  // from STDOUT as a UNIX process
  public static final int DCL_EXECUTION_DECTERM = 0;
  public static final int DCL_EXECUTION_STDOUT = 1;
  // Unlikely character to represent double quote in DCL command lines
  // When inserted in a DCL command line, this character will be replaced
  // by 4 double quotes to be compatible with the DCL rules for
  // specifying quotes in character strings.
  public static final char QUOTE_REPLACEMENT_CHAR = '\u0080';

  /**
   * For example, idx 2 and cmd rem x give $ s2 := "rem x"; any embedded quotes must already be
   * quadrupled.
   */
  private static String composeDCLCmd(int idx, String cmd) {
    return "$ s" + idx + " := " + "\"" + cmd + "\"";
  }

  /** For example, count 2 gives $ 's0' 's1', the line that runs the command held in s0 and s1. */
  private static String composeDCLRun(int count) {
    String line = "$";
    for (int i = 0; i < count; i++) line = line + " 's" + i + "'";
    return line;
  }

  /**
   * Creates or overwrites fname and ends each element, which must be a String, with a bare
   * newline; closing in finally flushes the buffered writer even if a write throws.
   */
  public static void createDCLFile(String fname, Vector dclCmds) throws IOException {
    PrintWriter pout = null;
    try {
      OutputStream outFile = new FileOutputStream(fname);
      Writer out = new BufferedWriter(new OutputStreamWriter(outFile));
      pout = new PrintWriter(out,true);

      for (int i = 0; i < dclCmds.size(); i++) {
        pout.print((String)dclCmds.get(i)+'\n');
        if (debug) System.out.println("Writing DCL command line: " + dclCmds.get(i));
      }
    } finally {
      if (pout != null) pout.close();
    }
  }
 
  /**
   * For DECTERM, writes a two-line procedure that opens a new terminal, waits for it to run fname
   * as an OpenVMS path, and exits, then runs that procedure; the temp file is removed only at JVM
   * exit because the returned process may still read it.
   */
  public static Process execute(String fname, int executionType) throws IOException {
    if (executionType == DCL_EXECUTION_DECTERM) {
      PrintWriter pout = null;
      // Create temporary DCL batch file
      File tmpDCLFile = File.createTempFile("compilerparams",".bat");
      tmpDCLFile.deleteOnExit();
      try {
        OutputStream outFile = new FileOutputStream(tmpDCLFile.getAbsolutePath());
        Writer out = new BufferedWriter(new OutputStreamWriter(outFile));
        pout = new PrintWriter(out,true);
        // Create this new DECTERM and execute the CMS command file in the new DECTERM
        pout.println("$ create/term/wait @" +
                     FileUtility.unixPathToOpenVMSPath(fname,false));
        pout.println("$ exit %X10000000");
      } finally {
        if (pout != null) pout.close();
      }
      // Now execute the temporary DCL batch file:
      return Runtime.getRuntime().exec(tmpDCLFile.getAbsolutePath());
    } else
      return Runtime.getRuntime().exec(fname);
  }

  /**
   * Returns an empty Vector when DCLCmds is empty, and null entries are skipped. The header sets
   * the default directory from the first script parameter, a Unix path, and derives pname from the
   * current PID; pname later names the spawned process and its .dat and .sts files.
   */
  public static Vector preprocessDCLCmds(String[] DCLCmds, int executionType) {
    Vector newDCLCmds = new Vector();
    if (DCLCmds.length > 0) {
      newDCLCmds.add("$ set noon");
      newDCLCmds.add("$ unix_spec = P1");  
      newDCLCmds.add("$ gosub UnixtoVMS");
      newDCLCmds.add("$ defdir = vms_dev_spec + vms_dir_spec");
      newDCLCmds.add("$ set default 'defdir'");
      newDCLCmds.add("$ pname =  \"CMS\" + f$getjpi(\"\", \"PID\") + \"_1\"");
      // The doubled quotes wrap pname's value so the spawned process takes that name.
      newDCLCmds.add("$ c0 := \"spawn/nonoti/nowait/nolog/proc=\"\"''pname'\"\" \"");
      for (int i = 0; i < DCLCmds.length; i++) {
        // Each call numbers its symbols from s0 again, so in a DECTERM each command runs right after
        // its own symbols are set.
        if (DCLCmds[i] != null) {
          int count = preprocessDCLCmd(DCLCmds[i], newDCLCmds);
          if (executionType == DCL_EXECUTION_DECTERM) newDCLCmds.add(composeDCLRun(count));
        }
      }
      if (executionType == DCL_EXECUTION_DECTERM) {
        newDCLCmds.add(composeDCLRun(preprocessDCLCmd("inquire/local check \"\"Press enter to exit\"\"", newDCLCmds)));
        newDCLCmds.add("$ exit %X10000000");
      } else {
        // Symbols from s1 upward are written one per line to pname.dat until the first undefined
        // one, then s0 alone is spawned.
        newDCLCmds.add("$ open/write/error=no_data outfile 'pname'.dat");
        newDCLCmds.add("$ index = 1");
        newDCLCmds.add("$outloop:");
        newDCLCmds.add("$ if (f$type(s'index') .nes. \"\")");
        newDCLCmds.add("$ then");
        newDCLCmds.add("$   write outfile s'index'");
        newDCLCmds.add("$   index = index + 1");
        newDCLCmds.add("$   goto outloop");
        newDCLCmds.add("$ endif");
        newDCLCmds.add("$ close outfile");
        newDCLCmds.add("$'c0' 's0'");
        newDCLCmds.add("$ timeout_count = 1200");  // approximately two minutes            
        newDCLCmds.add("$ pid = f$pid(ctx)");
        newDCLCmds.add("$ if (f$type(ctx) .eqs. \"PROCESS_CONTEXT\")");
        newDCLCmds.add("$ then");  
        newDCLCmds.add("$   temp = f$context(\"PROCESS\", ctx, \"CANCEL\")");  
        newDCLCmds.add("$ else");
        newDCLCmds.add("$   exit");  
        newDCLCmds.add("$ endif");  
        newDCLCmds.add("$poll_loop:");
        newDCLCmds.add("$ wait 00:00:00.10");
        // Each pass searches for a process named pname; once the context is no longer a
        // PROCESS_CONTEXT, the spawned command is treated as finished.
        newDCLCmds.add("$ temp = f$context(\"PROCESS\", ctx, \"PRCNAM\", \"''pname'\", \"EQL\")");  
        newDCLCmds.add("$ temppid = f$pid(ctx)");  
        newDCLCmds.add("$ if (f$type(ctx) .nes. \"PROCESS_CONTEXT\") then goto completed");        
        newDCLCmds.add("$ temp = f$context(\"PROCESS\", ctx, \"CANCEL\")");  
        newDCLCmds.add("$ timeout_count = timeout_count - 1");
        newDCLCmds.add("$ if (timeout_count .gt. 0) then goto poll_loop");
        newDCLCmds.add("$ if (temppid .nes. \"\") then stop/id='temppid'");
        newDCLCmds.add("$ write sys$error \"Spawned CMS command has timed out\"");
        newDCLCmds.add("$ exit %X10000004");
        newDCLCmds.add("$UnixtoVMS:");
        // Subroutine: /disk/a/b/x.c gives device disk:, directory [a.b] and file x.c. The first
        // element containing a dot is taken as the file, and elements past the ninth are ignored.
        newDCLCmds.add("$ vms_dev_spec = f$element(1, \"/\", unix_spec) + \":\"");
        newDCLCmds.add("$ vms_dir_spec = \"\"");
        newDCLCmds.add("$ vms_file_spec = \"\"");
        newDCLCmds.add("$ element_count = 2");
        newDCLCmds.add("$parse_loop:");
        newDCLCmds.add("$ vms_dir_element = f$element(element_count, \"/\", unix_spec)");
        newDCLCmds.add("$ if ((vms_dir_element .eqs. \"/\") .or. (vms_dir_element .eqs. \"\")) then goto done_parse");
        newDCLCmds.add("$ if (f$locate(\".\", vms_dir_element) .ne. f$length(vms_dir_element))");
        newDCLCmds.add("$ then");
        newDCLCmds.add("$   vms_file_spec = vms_dir_element");
        newDCLCmds.add("$   goto done_parse");
        newDCLCmds.add("$ endif");
        newDCLCmds.add("$ if (vms_dir_spec .nes. \"\")");
        newDCLCmds.add("$ then");
        newDCLCmds.add("$   vms_dir_spec = vms_dir_spec + \".\" + vms_dir_element");
        newDCLCmds.add("$ else");
        newDCLCmds.add("$   vms_dir_spec = vms_dir_element");
        newDCLCmds.add("$ endif");
        newDCLCmds.add("$ element_count = element_count + 1");
        newDCLCmds.add("$ if (element_count .ge. 10) then goto done_parse");
        newDCLCmds.add("$ goto parse_loop");
        newDCLCmds.add("$done_parse:");
        newDCLCmds.add("$ vms_dir_spec = \"[\" + vms_dir_spec + \"]\"");
        newDCLCmds.add("$ return");
        newDCLCmds.add("$completed:");
        // The spawned command must leave pname.sts with a severity line and a status line; that
        // status becomes this script's exit status.
        newDCLCmds.add("$ if (f$search(\"''pname'.sts\") .eqs. \"\") then goto no_status");
        newDCLCmds.add("$ open/read/error=no_status infile 'pname'.sts");
        newDCLCmds.add("$ read infile severity");
        newDCLCmds.add("$ read infile status");
        newDCLCmds.add("$ close infile");
        newDCLCmds.add("$ dele/noconf 'pname'.sts;*");
        newDCLCmds.add("$ done :");  
        newDCLCmds.add("$ exit status");
        newDCLCmds.add("$no_data:");
        newDCLCmds.add("$ write sys$error \"Error creating data file for CMS command\"");
        newDCLCmds.add("$ exit %X10018294");
        newDCLCmds.add("$no_status:");
        newDCLCmds.add("$ write sys$error \"Spawned CMS command did not return status\"");
        newDCLCmds.add("$ exit %X10018294");
      }
    }
    return newDCLCmds;
  } 

  /**
   * A write failure is reported to the NetBeans error manager and rethrown as an IOException
   * carrying only its text.
   */
  public static Process execute(String fname, String[] DCLCmds, int executionType) throws IOException {
    try {
      Vector newDCLCmds = preprocessDCLCmds(DCLCmds, executionType);
      try {
        createDCLFile(fname,newDCLCmds);
      } catch (Exception e) {
        TopManager.getDefault().getErrorManager().notify(e);
        throw new IOException(e.toString());
      }
      return execute(fname,executionType);
    } catch(IOException e) {
      throw e;
    }
  }

  /**
   * Splits cmd at spaces, keeping a double-quoted run as one token, and adds one assignment per
   * token. For fetch a.c "rem x", the spaces at 5 and 9 give s0 fetch and s1 a.c. At index 10 a
   * quote comes before the space at 14, so the token runs through the closing quote at 16 and
   * becomes s2 := "rem x". Text before the quote stays, so /rem="x y" gives s0 := "/rem=x y". An
   * unclosed quote runs to the end. Returns the number of symbols added.
   */
  public static int preprocessDCLCmd(String cmd, Vector dclCmds) {
     int idx = 0;
     int qidx = 0;
     int eidx = 0;
     int i = 0;  // DCL symbol increment
     do {
         eidx = (cmd.indexOf(" ", idx+1) == -1) ? cmd.length() :
                       cmd.indexOf(" ", idx+1);
         qidx = cmd.indexOf("\"", idx);
         if ((qidx != -1) && (qidx < eidx)) {
           eidx = (cmd.indexOf("\"", qidx+1) == -1) ? cmd.length() :
                         cmd.indexOf("\"", qidx+1) + 1;
           dclCmds.add(composeDCLCmd(i,cmd.substring(idx, qidx).trim() + quadrupleQuote(cmd.substring(qidx, eidx))));
         } else {
           dclCmds.add(composeDCLCmd(i,cmd.substring(idx, eidx).trim()));
           // Skips the delimiting space; the quoted branch does not, and trim removes that leading
           // space from the next token.
           eidx = eidx + 1;
         }
         idx = eidx;
         i = i + 1;
     } while (eidx < cmd.length());
     return i;
  }

  private static String quadrupleQuote(String str) {
    StringBuffer newstr = new StringBuffer(str.length());
    if (debug) {
      System.out.println("Entering quadrupleQuote...");
      System.out.println("Input string = " + str + " length = " + str.length());
    }
    String repstr =str.replace(QUOTE_REPLACEMENT_CHAR, '"');
    if (debug) System.out.println("Reconstituted string = " + repstr);
    // The last character is left out only when it is the closing quote.
    int end = (str.length() > 1 && str.endsWith("\"")) ? str.length() - 1 : str.length();
    for (int index = 1; index < end; index++) {
      char curChar = repstr.charAt(index);
      newstr.append(curChar);
      if (curChar == '"') {
        if (debug) System.out.println("Quadrupling quote at index: " + index);
        newstr.append("\"\"\"");
      }
    }
    if (debug) {
      System.out.println("Returning string: " + newstr.toString());
      System.out.println("...Leaving quadrupleQuote");
    }
    return newstr.toString();
  }
}
