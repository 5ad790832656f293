/*
 * Static string helpers for licence plates and query strings. formatKenteken picks a side code by
 * matching the plate against the sidecodes patterns, then inserts dashes at that code's split
 * points. encodeSelections builds a query fragment from a key-to-values map, URL-encoding each
 * value through encodeValue. The remaining helpers number list items, group digits in the German
 * style and test the bromfiets pattern.
 */
package org.quavalin.kentekeninfo.tools;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Formatter {

    /**
     * With matches(), this needs optional leading digits, an uppercase D or F, then anything, so
     * "12D3" matches and "d12" does not.
     */
    private static final String bromfiets = "^([0-9]*)?([DF])(.*)";
    private static final String space = " ";
    private static final String utf8 = "UTF-8";
    // Licence plate side codes; the index + 1 is the side code number
    private static final String[] sidecodes = new String[]{
            "[a-zA-Z]{2}[\\d]{2}[\\d]{2}",
            "[\\d]{2}[\\d]{2}[a-zA-Z]{2}",
            "[\\d]{2}[a-zA-Z]{2}[\\d]{2}",
            "[a-zA-Z]{2}[\\d]{2}[a-zA-Z]{2}",
            "[a-zA-Z]{2}[a-zA-Z]{2}[\\d]{2}",
            "[\\d]{2}[a-zA-Z]{2}[a-zA-Z]{2}",
            "[\\d]{2}[a-zA-Z]{3}[\\d]{1}",
            "[\\d]{1}[a-zA-Z]{3}[\\d]{2}",
            "[a-zA-Z]{2}[\\d]{3}[a-zA-Z]{1}",
            "[a-zA-Z]{1}[\\d]{3}[a-zA-Z]{2}",
            "[a-zA-Z]{3}[\\d]{2}[a-zA-Z]{1}",
            "[a-zA-Z]{1}[\\d]{2}[a-zA-Z]{3}",
            "[\\d]{1}[a-zA-Z]{2}[\\d]{3}",
            "[\\d]{3}[a-zA-Z]{2}[\\d]{1}"
    };

    /**
     * German grouping uses dots, so 1234567 becomes "1.234.567".
     */
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);

    public static String formatKenteken(String kenteken) {
        return formatKenteken(kenteken, getSideCode(kenteken));
    }

    /**
     * The first matching pattern wins, and when nothing matches it falls back to 1, the 2-2-2
     * split. The input must be non-null, since matches is called on it.
     */
    private static int getSideCode(String kenteken) {
        for (int i = 0; i < sidecodes.length; i++) {
            if (kenteken.matches(sidecodes[i]))
                return i + 1;
        }
        return 1;
    }

    private static String formatKenteken(String kenteken, int sideCode) {
        // Every pattern covers exactly six characters, so any other length, or null, is returned
        // unchanged; for example, "AB12" stays "AB12".
        if (kenteken == null || kenteken.length() != 6) {
            return kenteken;
        }
        switch (sideCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return kenteken.substring(0, 2) + "-" + kenteken.substring(2, 4) + "-" + kenteken.substring(4, 6);
            case 7:
            case 9:
                // For example, "12ABC3" fails patterns 1-6 and matches pattern 7, giving
                // "12-ABC-3".
                return kenteken.substring(0, 2) + "-" + kenteken.substring(2, 5) + "-" + kenteken.substring(5, 6);
            case 8:
            case 10:
                return kenteken.substring(0, 1) + "-" + kenteken.substring(1, 4) + "-" + kenteken.substring(4, 6);
            case 11:
            case 14:
                return kenteken.substring(0, 3) + "-" + kenteken.substring(3, 5) + "-" + kenteken.substring(5, 6);
            case 12:
            case 13:
                return kenteken.substring(0, 1) + "-" + kenteken.substring(1, 3) + "-" + kenteken.substring(3, 6);
            // getSideCode only returns 1-14, so this is reached only through direct calls with
            // other codes.
            default:
                return kenteken;
        }
    }

    /**
     * Turns a zero-based position into a label, so 0 becomes "1.".
     */
    public static String formatIndex(int i) {
        return ++i + ".";
    }

    public static String formatNumber(int number) {
        return numberFormat.format(number);
    }

	/**
	 * Null or empty input gives null, and so does an encoding failure; spaces become "+", so "a b"
	 * becomes "a+b".
	 */
	public static String encodeValue(String value) {
		if (value != null && value.length() > 0) {
			try {
				return URLEncoder.encode(value, utf8);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Each entry with a non-empty list adds "&key=v1,v2"; keys are not encoded, so {"merk":["A
	 * B","C"]} gives "&merk=A+B,C". A null or empty map gives "".
	 */
	public static String encodeSelections(Map<String, List<String>> map) {
		StringBuilder selections = new StringBuilder();
		if (map != null && !map.isEmpty()) {
			Set<String> keys = map.keySet();
			for (String key : keys) {
				List<String> selection = map.get(key);
				if (selection != null && selection.size() > 0) {
					List<String> values = new ArrayList<>();
					for (String value : selection) {
						values.add(Formatter.encodeValue(value));
					}
					selections.append("&" + key + "=" + TextUtils.join(",", values));
				}
			}
		}
		return selections.toString();
	}

    /**
     * The input must be non-null, since matches is called on it directly.
     */
    public static boolean isBromfiets(String kenteken) {
        return kenteken.matches(bromfiets);
    }
}
