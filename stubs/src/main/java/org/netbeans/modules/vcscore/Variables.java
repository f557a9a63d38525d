/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore;

import java.util.Hashtable;

/** Substitutes ${NAME} in a command string with the value of the variable NAME. */
public class Variables {
    /** An undefined variable expands to an empty string. */
    public static String expand(Hashtable vars, String cmd, boolean warnUndefined) {
        StringBuffer result = new StringBuffer();
        int from = 0;
        int start;
        while ((start = cmd.indexOf("${", from)) >= 0) {
            int end = cmd.indexOf('}', start);
            if (end < 0) break;
            result.append(cmd.substring(from, start));
            Object value = vars.get(cmd.substring(start + 2, end));
            if (value != null) result.append(value);
            from = end + 1;
        }
        return result.append(cmd.substring(from)).toString();
    }
}
