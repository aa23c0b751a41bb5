/*
 * Stand-in for the repackaged commons-codec class the app imports (org.apaches...DigestUtils), which
 * no registry serves under this name: hands on to Apache commons-codec.
 */
package org.apaches.commons.codec.digest;

public class DigestUtils {
    public static String md5Hex(String data) {
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(data);
    }
}
