/*
 * Part of the merchant server stand-in: reads a multipart/form-data upload into its text fields
 * and its files.
 */
package com.cybelor.standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

class Multipart {
    static void parse(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart > body.length) {
                break;
            }
            byte[] part = Arrays.copyOfRange(body, partStart, next - 2);
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(part, headerEnd + 4, part.length);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                files.put(name, content);
            } else {
                // Text fields are always decoded as UTF-8 here, whatever charset the part's
                // Content-Type or a _charset_ field names, although multipart/form-data lets a
                // sender choose another.
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String attribute) {
        String key = " " + attribute + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + attribute + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
