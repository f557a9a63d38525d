/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/** Path and encoding helpers. */
public class VcsUtilities {
    /** The part of a '/'-separated path after the last '/'. */
    public static String getFileNamePart(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A serializable value as one line of text. */
    public static String encodeValue(Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.close();
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** The value that encodeValue encoded. */
    public static Object decodeValue(String encoded) throws IOException {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded))).readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }
}
