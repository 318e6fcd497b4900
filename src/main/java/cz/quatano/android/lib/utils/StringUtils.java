package cz.quatano.android.lib.utils;

import java.util.HashMap;
import java.util.Map;

public final class StringUtils {

    /** Static map of accented characters, lower and upper case, and their simplified values. */
    private static final Map<Character, Character> simplifyMap;

    static {
        String src = "abcdefghijklmnopqrstuvwxyz0123456789áäčďéěíľňóöôřšťüúůýžÁÄČĎĚÉÍĽŇÓÖÔŘŠŤÜÚŮÝŽABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String dst = "abcdefghijklmnopqrstuvwxyz0123456789aacdeeilnooorstuuuyzAACDEEILNOOORSTUUUYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
        simplifyMap = new HashMap<>();
        // src and dst must stay the same length and aligned, because each char of src maps to the
        // dst char at the same index. ASCII letters and digits map to themselves.
        for (int i = 0; i < src.length(); i++) {
            simplifyMap.put(src.charAt(i), dst.charAt(i));
        }
    }

    /**
     * Replaces accented characters with simple (non-accented) characters. Replaces all other characters with spaces.<br>
     * Removes continuous 2+ spaces. Trim space not performed !!!.
     * 
     * @param string String to simplify
     * @return Simplified String
     */
    public static String unAccent(final String string) {

        // Every input char yields exactly one output char before spaces are collapsed. A null
        // string throws here.
        StringBuilder sb = new StringBuilder(string.length());

        // do the replacement per-character
        for (int i = 0; i < string.length(); i++) {

            char c = string.charAt(i);

            if (simplifyMap.containsKey(c)) {
                c = simplifyMap.get(c);
                sb.append(c);
            } else {
                sb.append(' ');
            }

        }

        // remove all continuous 2+ spaces
        int index = 0;
        // The index is not advanced, so a longer run keeps shrinking at the same spot; for
        // example, three spaces become one.
        while ((index = sb.indexOf("  ", index)) != -1) {
            sb.replace(index, index + 2, " ");
        }

        return sb.toString();
    }

}
