/*
 * Stand-in for ide$cms:CMS_PROCESSOR.COM, the CMS command procedure on the OpenVMS host running the
 * DCL wrapper files, working on library folders of this machine (see CmsLibrary for their format).
 * Arguments: operation, library, then per operation a list file, remark and fetch flag or folders.
 */
package openvms.host;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

class CmsProcessor {
    private static final List<String> OPS = Arrays.asList("list", "reservations", "differences", "get", "checkout",
            "undo_checkout", "checkin", "add", "remove", "history");

    private final DCLHost host;
    private CmsLibrary lib;
    private String libSpec;
    private Consumer<String> out, err;
    private boolean ok = true;

    CmsProcessor(DCLHost host) {
        this.host = host;
    }

    static int noLibrary(String spec, Consumer<String> err) {
        err.accept("%CMS-F-NOREF, error referencing " + spec);
        err.accept("-CMS-E-NOTFOUND, library not found");
        return DCLHost.CMS_FATAL;
    }

    private static String arg(List<String> a, int i) {
        return i < a.size() ? a.get(i) : "";
    }

    int run(List<String> a, Consumer<String> out, Consumer<String> err) {
        this.out = out;
        this.err = err;
        String op = arg(a, 0).trim().toLowerCase(Locale.ENGLISH).replace(' ', '_');
        boolean groupOp = op.endsWith("_group");
        if (groupOp) op = op.substring(0, op.length() - 6);
        if (!OPS.contains(op)) {
            err.accept("%CMS-E-INVCMD, unrecognized command " + arg(a, 0).trim());
            return DCLHost.CMS_ERROR;
        }
        String libArg = arg(a, 1).trim();
        libSpec = DCLHost.vmsSpecOf(libArg);
        File libDir = host.local(libArg);
        if (libDir == null || !libDir.isDirectory()) return noLibrary(libSpec, err);
        lib = new CmsLibrary(libDir);
        if (op.equals("list")) list(arg(a, 2).trim());
        else if (op.equals("reservations")) reservations();
        else if (op.equals("differences")) differences(arg(a, 2).trim(), arg(a, 3).trim());
        else entries(op, groupOp, arg(a, 2).trim(), arg(a, 3).replace("\"\"", "\""), arg(a, 4).trim().length() > 0);
        return ok ? DCLHost.SUCCESS : DCLHost.CMS_ERROR;
    }

    private void list(String javaDir) {
        File jd = host.local(javaDir);
        for (File el : lib.elements()) {
            out.accept(el.getName() + " @@@@@@@@");
            String[] g = lib.generation(el, "-1");
            if (jd == null || g == null || !el.getName().toLowerCase(Locale.ENGLISH).endsWith(".java")) continue;
            try {
                lib.fetch(el, g, new File(jd, el.getName()));
            } catch (IOException e) {
                err.accept("%CMS-W-NOFETCH, error fetching element " + libSpec + el.getName());
            }
        }
    }

    private void reservations() {
        boolean any = false;
        for (File el : lib.elements()) {
            String[] r = lib.reservation(el);
            if (r == null) continue;
            if (!any) {
                out.accept("Reservations in CMS Library " + libSpec);
                out.accept("");
                any = true;
            }
            out.accept(el.getName());
            out.accept("    (1)  " + r[1] + "  " + r[0] + "  " + r[2] + " \"" + r[3] + "\"");
        }
        if (!any) out.accept("%CMS-I-NORESERVATIONS, no reservations in CMS Library " + libSpec);
    }

    private void differences(String listFile, String fetchDir) {
        List<String> lines = DCLHost.readLines(host.local(listFile));
        File fd = host.local(fetchDir);
        if (lines == null || fd == null) {
            DCLHost.openError(lines == null ? listFile : fetchDir, err);
            ok = false;
            return;
        }
        fd.mkdirs();
        for (String line : lines) {
            String[] t = line.trim().split("\\s+");
            if (t[0].length() == 0) continue;
            String gen = t.length > 1 ? t[1] : "-1";
            File el = lib.element(DCLHost.noDot(t[0]));
            String[] g = el == null ? null : lib.generation(el, gen);
            if (g == null) {
                err.accept("%CMS-W-NOTFOUND, element " + t[0] + (el == null ? "" : "(" + gen + ")") + " not found");
                continue;
            }
            try {
                lib.fetch(el, g, new File(fd, el.getName()));
                out.accept(el.getName() + " " + g[1] + ".00 " + g[0]);
            } catch (IOException e) {
                err.accept("%CMS-W-NOFETCH, error fetching element " + libSpec + el.getName());
            }
        }
    }

    /** The list-file operations: one entry per line, NAME REV DIRSPEC; NAME may be a group. */
    private void entries(String op, boolean groupOp, String listFile, String remark, boolean fetch) {
        List<String> lines = DCLHost.readLines(host.local(listFile));
        if (lines == null) {
            DCLHost.openError(listFile, err);
            ok = false;
            return;
        }
        for (String line : lines) {
            String[] t = line.trim().split("\\s+", 3);
            if (t[0].length() == 0) continue;
            String name = DCLHost.noDot(t[0]), rev = t.length > 1 ? t[1] : "", dirSpec = t.length > 2 ? t[2].trim() : "";
            if (op.equals("add")) {
                add(name, dirSpec, remark);
                continue;
            }
            File el = groupOp ? null : lib.element(name);
            List<String> members = el == null ? lib.group(name) : null;
            if (el == null && members == null) el = lib.element(name);
            if (el == null && members == null) {
                fail(op, name, "-CMS-E-NOTFOUND, element " + name + " not found");
            } else if (members == null) {
                one(op, el, name, rev, dirSpec, remark, fetch, "S");
            } else {
                boolean all = true;
                for (String m : members) {
                    File me = lib.element(m);
                    if (me == null) all = fail(op, m, "-CMS-E-NOTFOUND, element " + m + " not found");
                    else all &= one(op, me, me.getName(), rev, dirSpec, remark, fetch, "I");
                }
                if (op.equals("remove") && groupOp && all) {
                    try {
                        lib.dropGroup(name);
                    } catch (IOException e) {
                        fail(op, name, "-RMS-E-ACC, file access failed");
                    }
                }
            }
        }
    }

    /** One operation on one element; form is S (plain entry) or I (member of a group). */
    private boolean one(String op, File el, String fileName, String rev, String dirSpec, String remark, boolean fetch, String form) {
        String name = el.getName(), what = libSpec + name;
        try {
            if (op.equals("history")) {
                out.accept("History of element " + name + " in CMS Library " + libSpec);
                for (String[] h : lib.history(name)) out.accept(h[0] + " " + h[1] + " " + h[2] + " " + h[3] + " \"" + h[4] + "\"");
                return true;
            }
            String[] r = lib.reservation(el);
            if (op.equals("get") || op.equals("checkout")) {
                if (op.equals("checkout") && r != null)
                    return fail(op, name, "-CMS-E-ALRRES, element " + name + " already reserved by " + r[1]);
                String[] g = lib.generation(el, rev);
                if (g == null) return fail(op, name, "-CMS-E-NOTFOUND, element " + name + "(" + rev + ") not found");
                File wf = workFile(dirSpec, fileName);
                if (wf == null && (fetch || op.equals("get"))) return fail(op, name, "-RMS-E-DNF, directory not found");
                if (op.equals("get")) {
                    lib.fetch(el, g, wf);
                    out.accept("%CMS-" + form + "-FETCHED, generation " + g[0] + " of element " + what + " fetched");
                    return true;
                }
                lib.reserve(el, g[0], remark);
                lib.log("RESERVE", name, g[0], remark);
                if (fetch) lib.fetch(el, g, wf);
                out.accept("%CMS-" + form + "-RESERVED, generation " + g[0] + " of element " + what + " reserved");
                return true;
            }
            if (op.equals("undo_checkout") || op.equals("checkin")) {
                if (r == null) return fail(op, name, "-CMS-E-NOTRESERVED, element " + name + " is not reserved");
                if (op.equals("undo_checkout")) {
                    new File(el, "reservation.txt").delete();
                    lib.log("UNRESERVE", name, r[0], remark);
                    out.accept("%CMS-" + form + "-UNRESERVED, element " + what + " unreserved");
                    return true;
                }
                File wf = workFile(dirSpec, fileName);
                if (wf == null || !wf.isFile()) return fail(op, name, "-RMS-E-FNF, file not found");
                String gen = newGeneration(el, rev, r[0]);
                lib.store(el, gen, wf, remark);
                new File(el, "reservation.txt").delete();
                lib.log("REPLACE", name, gen, remark);
                out.accept("%CMS-" + form + "-GENCREATED, generation " + gen + " of element " + what + " created");
                return true;
            }
            // remove
            if (r != null) return fail(op, name, "-CMS-E-RESERVED, element " + name + " is reserved");
            int latest = lib.latestMain(el);
            CmsLibrary.deleteTree(el);
            lib.log("DELETE", name, String.valueOf(latest), remark);
            out.accept("%CMS-" + form + "-DELETED, element " + what + " deleted");
            return true;
        } catch (IOException e) {
            return fail(op, name, "-RMS-E-ACC, file access failed");
        }
    }

    private void add(String name, String dirSpec, String remark) {
        if (lib.element(name) != null) {
            fail("add", name, "-CMS-E-ELEXISTS, element " + name + " already exists");
            return;
        }
        File wf = workFile(dirSpec, name);
        if (wf == null || !wf.isFile()) {
            fail("add", name, "-RMS-E-FNF, file not found");
            return;
        }
        try {
            lib.store(new File(lib.dir, name), "1", wf, remark);
            lib.log("CREATE", name, "1", remark);
            out.accept("%CMS-S-CREATED, element " + libSpec + name + " created");
        } catch (IOException e) {
            fail("add", name, "-RMS-E-ACC, file access failed");
        }
    }

    /** Next main-line number, or for a REV with letters (3A, A, 3A2) the next variant 3A1, 3A2, ... */
    private String newGeneration(File el, String rev, String reserved) {
        String v = rev.trim().toUpperCase(Locale.ENGLISH);
        if (!v.matches(".*[A-Z].*")) return String.valueOf(lib.latestMain(el) + 1);
        String prefix = v.replaceAll("\\d+$", "");
        if (!Character.isDigit(prefix.charAt(0))) prefix = reserved + prefix;
        int k = 0;
        for (String[] g : lib.generations(el)) {
            String s = g[0].toUpperCase(Locale.ENGLISH);
            if (s.startsWith(prefix) && s.substring(prefix.length()).matches("\\d+"))
                k = Math.max(k, Integer.parseInt(s.substring(prefix.length())));
        }
        return prefix + (k + 1);
    }

    private File workFile(String dirSpec, String fileName) {
        File d = host.local(dirSpec);
        return d == null ? null : DCLHost.resolve(d, fileName);
    }

    /** Prints the two error lines of op for element name; always returns false. */
    private boolean fail(String op, String name, String detail) {
        String head;
        if (op.equals("get")) head = "%CMS-E-NOFETCH, error fetching element " + libSpec + name;
        else if (op.equals("checkout")) head = "%CMS-E-NORESERVE, error reserving element " + libSpec + name;
        else if (op.equals("undo_checkout")) head = "%CMS-E-NOUNRESERVE, error unreserving element " + libSpec + name;
        else if (op.equals("checkin")) head = "%CMS-E-NOREP, error replacing " + libSpec + name;
        else if (op.equals("add")) head = "%CMS-E-NOCREATE, error creating element " + name;
        else if (op.equals("remove")) head = "%CMS-E-NODELETE, error deleting element " + name;
        else head = "%CMS-E-NOHISTORY, error showing history of element " + name;
        err.accept(head);
        err.accept(detail);
        ok = false;
        return false;
    }
}
