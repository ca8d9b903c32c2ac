/*
 * Static helpers for building delimited lists of unique values, testing JSON fields, app URLs and
 * UUID strings, and masking values so that only their last four characters show.
 */
package com.quavavio.threedsv2.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.quavavio.threedsv2.Application;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Util {

    /**
     * An empty buffer takes the value as is; otherwise a value containing the delimiter is split
     * and each piece handled recursively. With buffer "a,b", delimiter "," and value "b", the
     * delimiter is appended, ",a,b," contains ",b,", and the trailing delimiter is removed again,
     * so nothing is added.
     */
    public static void appendUniqueField(StringBuilder buffer, String delimiter, String fieldValue) {

        if (buffer.length() > 0) {

            if (fieldValue.contains(delimiter)) {
                String[] vals = fieldValue.split(delimiter);
                for (String val : vals) {
                    appendUniqueField(buffer, delimiter, val);
                }
                return;
            } else {
                buffer.append(delimiter);
                if ((delimiter + buffer).contains(delimiter + fieldValue + delimiter)) {
                    buffer.deleteCharAt(buffer.length() - 1);
                    return;
                }
            }
        }
        buffer.append(fieldValue);

    }


    /**
     * True for a missing or null key, an empty string, or an empty JSON array or object; any other
     * value, and any exception while reading, gives false.
     */
    public static boolean isEmptyField(JSONObject obj, String key) {
        try {
            if (obj.isNull(key)) {
                return true;
            }

            Object fld = obj.get(key);

            if (fld instanceof String)
                return TextUtils.isEmpty((String) fld);
            if (fld instanceof JSONArray) {
                if (((JSONArray) fld).length() == 0)
                    return true;
            } else if (fld instanceof JSONObject) {
                if (((JSONObject) fld).length() == 0)
                    return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Accepts only non-empty URLs of at most 256 characters whose parsed form has both a scheme
     * and a host.
     */
    public static boolean isValidAppURL(String url) {
        if (TextUtils.isEmpty(url) || url.length() > 256) {
            return false;
        }
        try {
            Uri authReqAppUri = Uri.parse(url);
            return authReqAppUri != null && !TextUtils.isEmpty(authReqAppUri.getScheme()) && !TextUtils.isEmpty(authReqAppUri.getHost());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidUUID(String uuid) {
        return !TextUtils.isEmpty(uuid) && Pattern.compile(Application.decryptString("")).matcher(uuid).matches();
    }

    /**
     * When the whole value matches the pattern, the text of its first group is masked and
     * substituted back into the value; otherwise, or for null, the value is returned unchanged.
     */
    public static String jsonMask(String value) {
        if (value != null) {
            Pattern p = Pattern.compile(Application.decryptString(""));
            Matcher m = p.matcher(value);
            if (m.matches()) {
                String g = m.group(1);
                value = value.replaceAll(g, mask(g));
            }
        }
        return value;
    }

    /**
     * Replaces every character but the last four with 'x', so "12345678" becomes "xxxx5678"; null
     * and values shorter than four characters come back unchanged.
     */
    public static String mask(String value) {
        if (value != null && value.length() >= 4) {
            char[] arr = new char[value.length()];
            Arrays.fill(arr, 'x');
            System.arraycopy(value.toCharArray(), value.length() - 4, arr, value.length() - 4, 4);
            value = new String(arr);
        }
        return value;
    }

}
