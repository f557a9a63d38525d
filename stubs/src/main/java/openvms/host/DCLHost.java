/*
 * Stand-in for the remote OpenVMS host: it "runs" the DCL wrapper files the module writes and the
 * CMS command procedure (ide$cms:CMS_PROCESSOR.COM) and generation lister (ide$cms:IDE$CMS_HISTORY.EXE)
 * they spawn, working on folders of this machine. One folder stands for one OpenVMS disk; its folder
 * name is the device name. Only the s0, s1, ... symbol assignments of a wrapper are looked at.
 */
package openvms.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DCLHost {
    static final int SUCCESS = 1;
    static final int RMS_FNF = 0x10018292;      // even: error
    static final int DCL_IVVERB = 0x10038092;   // even: error
    static final int CMS_ERROR = 0x10918002;    // even: error
    static final int CMS_FATAL = 0x1091800C;    // even: fatal

    private static final Pattern SYMBOL = Pattern.compile("^\\s*\\$\\s*[sS](\\d+)\\s*:=.*");

    private final File disk;

    /** disk = a folder of this machine standing for one OpenVMS disk; its folder name is the device name (e.g. folder /tmp/x/DKA0 is device DKA0:). */
    public DCLHost(File disk) {
        this.disk = disk;
    }

    /** Runs one DCL command line, returns the OpenVMS condition value (odd = success, even = failure). */
    public int execute(String commandLine, Consumer<String> out, Consumer<String> err) {
        String line = commandLine == null ? "" : commandLine.trim();
        if (!line.startsWith("@")) {
            err.accept("%DCL-W-IVVERB, unrecognized command verb - check validity and spelling");
            return DCL_IVVERB;
        }
        String rest = line.substring(1).trim();
        int sp = 0;
        while (sp < rest.length() && !Character.isWhitespace(rest.charAt(sp))) sp++;
        String spec = rest.substring(0, sp);
        String p1 = rest.substring(sp).trim();
        if (p1.length() >= 2 && p1.startsWith("\"") && p1.endsWith("\"")) p1 = p1.substring(1, p1.length() - 1);
        List<String> text = readLines(local(spec));
        if (text == null && p1.length() > 0) text = readLines(local(p1));
        if (text == null) return openError(spec, err);

        // DCL semantics: a later assignment of the same symbol wins.
        Map<Integer, String> sym = new HashMap<Integer, String>();
        for (String l : text) {
            Matcher m = SYMBOL.matcher(l);
            int q1 = l.indexOf('"'), q2 = l.lastIndexOf('"');
            if (!m.matches() || q1 < 0 || q2 <= q1) continue;
            sym.put(Integer.valueOf(m.group(1)), l.substring(q1 + 1, q2).replace("\"\"", "\""));
        }
        String s0 = sym.get(0);
        if (s0 == null) return openError("s0", err);
        List<String> args = new ArrayList<String>();
        for (int i = 1; sym.containsKey(i); i++) args.add(sym.get(i));

        String cmd = s0.trim();
        if (cmd.startsWith("@")) cmd = cmd.substring(1).trim();
        String name = cmd.substring(Math.max(cmd.lastIndexOf(':'), Math.max(cmd.lastIndexOf(']'), cmd.lastIndexOf('/'))) + 1);
        if (name.indexOf(';') >= 0) name = name.substring(0, name.indexOf(';'));
        if (name.equalsIgnoreCase("CMS_PROCESSOR.COM")) return new CmsProcessor(this).run(args, out, err);
        if (name.equalsIgnoreCase("IDE$CMS_HISTORY.EXE")) return history(args, out, err);
        return openError(cmd, err);
    }

    /** IDE$CMS_HISTORY.EXE: s1 = library, s2 = element; lists the element's generations, oldest first. */
    private int history(List<String> a, Consumer<String> out, Consumer<String> err) {
        String libArg = a.size() > 0 ? a.get(0).trim() : "";
        File libDir = local(libArg);
        if (libDir == null || !libDir.isDirectory()) return CmsProcessor.noLibrary(vmsSpecOf(libArg), err);
        CmsLibrary lib = new CmsLibrary(libDir);
        String name = a.size() > 1 ? a.get(1).trim() : "";
        File el = lib.element(name);
        if (el == null) {
            err.accept("%CMS-E-NOTFOUND, element " + name + " not found");
            return CMS_ERROR;
        }
        out.accept(el.getName());
        for (String[] g : lib.generations(el))
            out.accept((g[0] + " " + g[1] + " " + g[2] + " " + g[3]).trim());
        return SUCCESS;
    }

    /** An OpenVMS file name with empty type, NAME., is the local NAME. */
    public static String noDot(String name) {
        return name.endsWith(".") ? name.substring(0, name.length() - 1) : name;
    }

    static int openError(String spec, Consumer<String> err) {
        err.accept("%DCL-E-OPENIN, error opening " + spec + " as input");
        err.accept("-RMS-E-FNF, file not found");
        return RMS_FNF;
    }

    // ---- paths -------------------------------------------------------------------------------

    /**
     * Splits an OpenVMS spec (DEV:[A.B]F.C;n, with ^ escapes) or a Unix-style path (/DEV/A/B/F.C)
     * into its components: device first, then directories, then the file name if any.
     * Returns null if an OpenVMS spec has no device.
     */
    static List<String> parts(String p) {
        List<String> r = new ArrayList<String>();
        p = p == null ? "" : p.trim();
        if (p.indexOf(':') < 0 && p.indexOf('[') < 0) {
            for (String s : p.split("/")) if (s.length() > 0) r.add(s);
            return r;
        }
        StringBuilder cur = new StringBuilder();
        boolean inDir = false, dev = false, lastEscaped = false;
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '^' && i + 1 < p.length()) {
                char n = p.charAt(++i);
                cur.append(n == '_' ? ' ' : n);
                lastEscaped = true;
                continue;
            }
            lastEscaped = false;
            if (!inDir && !dev && c == ':') {
                r.add(cur.toString());
                cur.setLength(0);
                dev = true;
            } else if (!inDir && (c == '[' || c == '<')) {
                inDir = true;
            } else if (inDir && (c == '.' || c == ']' || c == '>')) {
                if (cur.length() > 0 && !cur.toString().equals("000000")) r.add(cur.toString());
                cur.setLength(0);
                inDir = c == '.';
            } else if (!inDir && c == ';') {
                break;
            } else {
                cur.append(c);
            }
        }
        if (!dev) return null;
        String f = cur.toString();
        if (f.endsWith(".") && !lastEscaped) f = f.substring(0, f.length() - 1);
        if (f.length() > 0) r.add(f);
        return r;
    }

    /** Local file for an OpenVMS spec or Unix-style path on this disk (names matched ignoring case), or null. */
    public File local(String p) {
        List<String> c = parts(p);
        if (c == null || c.isEmpty() || !c.get(0).equalsIgnoreCase(disk.getName())) return null;
        File f = disk;
        for (int i = 1; i < c.size(); i++) f = resolve(f, c.get(i));
        return f;
    }

    /** dir/name, or an existing entry of dir whose name equals name ignoring case. */
    static File resolve(File dir, String name) {
        File f = new File(dir, name);
        if (f.exists()) return f;
        String[] names = dir.list();
        if (names != null) for (String n : names) if (n.equalsIgnoreCase(name)) return new File(dir, n);
        return f;
    }

    /** OpenVMS directory spec of a path given in either form, e.g. /DKA0/lib gives DKA0:[lib]. */
    static String vmsSpecOf(String p) {
        List<String> c = parts(p);
        if (c == null || c.isEmpty()) return p;
        StringBuilder b = new StringBuilder(escape(c.get(0))).append(":[");
        for (int i = 1; i < c.size(); i++) b.append(i > 1 ? "." : "").append(escape(c.get(i)));
        return b.append(c.size() == 1 ? "000000]" : "]").toString();
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == ' ') b.append("^_");
            else if (".[]<>:;^".indexOf(ch) >= 0) b.append('^').append(ch);
            else b.append(ch);
        }
        return b.toString();
    }

    static List<String> readLines(File f) {
        try {
            return f != null && f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
