/*
 * Stand-in for a CMS library on the OpenVMS host running the DCL wrapper files and the CMS command
 * procedure, kept as a plain-text folder of this machine:
 *
 *   <lib>/<ELEMENT>/generations.txt  one line per generation, in creation order:
 *                                    gen TAB dd-MMM-yyyy HH:mm:ss TAB USER TAB remark
 *   <lib>/<ELEMENT>/<gen>            content of that generation (1, 2, 3 ...; variants 3A1, 3A2 ...)
 *   <lib>/<ELEMENT>/reservation.txt  only while reserved: gen TAB USER TAB dd-MMM-yyyy HH:mm:ss TAB remark
 *   <lib>/groups.txt                 optional, one line per group: GROUPNAME TAB ELEM1 ELEM2 ...
 *   <lib>/history.txt                events: dd-MMM-yyyy HH:mm:ss TAB USER TAB COMMAND TAB ELEMENT(gen) TAB remark
 *
 * An element is a subfolder holding generations.txt; its folder name is the element name (case kept,
 * looked up ignoring case). Dates use English upper-case months and the local time zone.
 */
package openvms.host;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class CmsLibrary {
    final File dir;

    CmsLibrary(File dir) {
        this.dir = dir;
    }

    static String user() {
        return System.getProperty("user.name", "SYSTEM").toUpperCase(Locale.ENGLISH);
    }

    static String date(long ms) {
        return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(ms).toUpperCase(Locale.ENGLISH);
    }

    static long parseDate(String s) {
        try {
            return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).parse(s.trim()).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Keeps free text on one line of one field. */
    static String clean(String s) {
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    /** Elements sorted by name, ignoring case. */
    List<File> elements() {
        List<File> r = new ArrayList<File>();
        File[] fs = dir.listFiles();
        if (fs != null) for (File f : fs) if (new File(f, "generations.txt").isFile()) r.add(f);
        r.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return r;
    }

    File element(String name) {
        name = DCLHost.noDot(name);
        for (File f : elements()) if (f.getName().equalsIgnoreCase(name)) return f;
        return null;
    }

    /** Rows gen, date, user, remark in creation order. */
    List<String[]> generations(File el) {
        List<String[]> r = new ArrayList<String[]>();
        List<String> lines = DCLHost.readLines(new File(el, "generations.txt"));
        if (lines != null) for (String l : lines) if (l.trim().length() > 0) r.add(fields(l, 4));
        return r;
    }

    static String[] fields(String line, int n) {
        String[] f = Arrays.copyOf(line.split("\t", n), n);
        for (int i = 0; i < n; i++) if (f[i] == null) f[i] = "";
        return f;
    }

    /** Highest main-line generation number, 0 if none. */
    int latestMain(File el) {
        int max = 0;
        for (String[] g : generations(el)) if (g[0].matches("\\d+")) max = Math.max(max, Integer.parseInt(g[0]));
        return max;
    }

    /** Row of generation gen; -1, 0 or empty means the latest main-line one. Null if none. */
    String[] generation(File el, String gen) {
        gen = gen == null ? "" : gen.trim().toUpperCase(Locale.ENGLISH);
        if (gen.equals("") || gen.equals("-1") || gen.equals("0")) gen = String.valueOf(latestMain(el));
        for (String[] g : generations(el)) if (g[0].equalsIgnoreCase(gen)) return g;
        return null;
    }

    /** Reservation row gen, user, date, remark, or null when not reserved. */
    String[] reservation(File el) {
        List<String> lines = DCLHost.readLines(new File(el, "reservation.txt"));
        return lines == null || lines.isEmpty() ? null : fields(lines.get(0), 4);
    }

    void reserve(File el, String gen, String remark) throws IOException {
        write(new File(el, "reservation.txt"), gen + "\t" + user() + "\t" + date(System.currentTimeMillis()) + "\t" + clean(remark) + "\n", false);
    }

    /** Copies a generation into target and gives it the generation date. */
    void fetch(File el, String[] gen, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        Files.copy(new File(el, gen[0]).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        target.setLastModified(parseDate(gen[1]));
    }

    /** Stores src as generation gen of el, dated by the last-modified time of src. */
    void store(File el, String gen, File src, String remark) throws IOException {
        el.mkdirs();
        Files.copy(src.toPath(), new File(el, gen).toPath(), StandardCopyOption.REPLACE_EXISTING);
        long when = src.lastModified() / 1000 * 1000;
        write(new File(el, "generations.txt"), gen + "\t" + date(when) + "\t" + user() + "\t" + clean(remark) + "\n", true);
    }

    void log(String command, String element, String gen, String remark) throws IOException {
        write(new File(dir, "history.txt"), date(System.currentTimeMillis()) + "\t" + user() + "\t" + command + "\t"
                + element + "(" + gen + ")\t" + clean(remark) + "\n", true);
    }

    /** History rows date, user, command, element(gen), remark of one element. */
    List<String[]> history(String element) {
        List<String[]> r = new ArrayList<String[]>();
        List<String> lines = DCLHost.readLines(new File(dir, "history.txt"));
        if (lines != null) for (String l : lines) {
            String[] f = fields(l, 5);
            int p = f[3].lastIndexOf('(');
            if (p > 0 && f[3].substring(0, p).equalsIgnoreCase(element)) r.add(f);
        }
        return r;
    }

    /** Member names of a group, or null if there is no such group. */
    List<String> group(String name) {
        List<String> lines = DCLHost.readLines(new File(dir, "groups.txt"));
        if (lines != null) for (String l : lines) {
            String[] f = fields(l, 2);
            if (f[0].trim().equalsIgnoreCase(name)) {
                List<String> r = new ArrayList<String>();
                for (String m : f[1].trim().split("\\s+")) if (m.length() > 0) r.add(m);
                return r;
            }
        }
        return null;
    }

    void dropGroup(String name) throws IOException {
        List<String> lines = DCLHost.readLines(new File(dir, "groups.txt"));
        if (lines == null) return;
        StringBuilder b = new StringBuilder();
        for (String l : lines) if (!fields(l, 2)[0].trim().equalsIgnoreCase(name)) b.append(l).append('\n');
        write(new File(dir, "groups.txt"), b.toString(), false);
    }

    static void deleteTree(File f) {
        File[] fs = f.listFiles();
        if (fs != null) for (File c : fs) deleteTree(c);
        f.delete();
    }

    static void write(File f, String text, boolean append) throws IOException {
        try (FileWriter w = new FileWriter(f, StandardCharsets.ISO_8859_1, append)) {
            w.write(text);
        }
    }
}
