/*
 * Stand-in for the old openide source model's SourceElement: the parsed Java source of one file,
 * reduced to its package statement. Parsing is synchronous.
 */
package org.openide.src;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.filesystems.FileObject;
import org.openide.util.Task;

public class SourceElement {

    public static final int STATUS_NOT = 0;
    public static final int STATUS_PARSING = 1;
    public static final int STATUS_OK = 2;
    public static final int STATUS_ERROR = 3;

    /** Optional annotations, then "package NAME ;" at the start of the comment-free text. */
    private static final Pattern PACKAGE = Pattern.compile(
        "\\A\\s*(?:@[\\w.$]+\\s*(?:\\([^)]*\\))?\\s*)*package\\s+([\\w$]+(?:\\s*\\.\\s*[\\w$]+)*)\\s*;");

    private final FileObject file;
    private int status = STATUS_NOT;
    private Identifier pkg;

    public SourceElement(FileObject file) {
        this.file = file;
    }

    /** Parses the file now and returns a finished task. */
    public Task prepare() {
        parse();
        return Task.EMPTY;
    }

    public synchronized int getStatus() {
        return status;
    }

    /** The package of the source, or null when it has none (or could not be read). */
    public synchronized Identifier getPackage() {
        if (status == STATUS_NOT)
            parse();
        return pkg;
    }

    private synchronized void parse() {
        status = STATUS_PARSING;
        try {
            Matcher m = PACKAGE.matcher(stripComments(read()));
            pkg = m.find() ? Identifier.create(m.group(1).replaceAll("\\s", "")) : null;
            status = STATUS_OK;
        } catch (IOException e) {
            pkg = null;
            status = STATUS_ERROR;
        }
    }

    private String read() throws IOException {
        InputStream in = file.getInputStream();
        try {
            String text = new String(in.readAllBytes(), "UTF-8");
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } finally {
            in.close();
        }
    }

    /** Replaces comments by a space; string and char literals are kept as they are. */
    static String stripComments(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/') {
                while (i < n && s.charAt(i) != '\n')
                    i++;
                sb.append(' ');
            } else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                int end = s.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                sb.append(' ');
            } else if (c == '"' || c == '\'') {
                sb.append(c);
                for (i++; i < n && s.charAt(i) != c && s.charAt(i) != '\n'; i++) {
                    if (s.charAt(i) == '\\' && i + 1 < n)
                        sb.append(s.charAt(i++));
                    sb.append(s.charAt(i));
                }
                if (i < n) {
                    sb.append(s.charAt(i));
                    i++;
                }
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }
}
