/* Stand-in for the VCS core of the IDE (org.netbeans.modules.vcscore), which no registry serves: only the members the CMS profile calls. */
package org.netbeans.modules.vcscore.caching;

import java.io.File;

import org.netbeans.modules.vcscore.cache.CacheFile;

/** Turns the elements of a listing row into a cache entry. */
public class RefreshCommandSupport {
    public static final int ELEMENT_INDEX_FILE_NAME = 0;
    public static final int ELEMENT_INDEX_STATUS = 1;
    public static final int ELEMENT_INDEX_REVISION = 3;

    /** elements: name, status, locker, revision, ... (missing ones count as empty). */
    public static CacheFile matchToFile(String[] elements, String cacheIdStr, File dir) {
        return new CacheFile(elements[ELEMENT_INDEX_FILE_NAME],
            elements.length > ELEMENT_INDEX_STATUS ? elements[ELEMENT_INDEX_STATUS] : "",
            elements.length > ELEMENT_INDEX_REVISION ? elements[ELEMENT_INDEX_REVISION] : "");
    }
}
