package com.valsatia.fruittracker.utils;

import com.valsatia.fruittracker.SpinnerListItem;

import java.util.Comparator;

/**
 * Orders spinner items by label so that runs of digits compare as numbers: "Zone 2" comes before
 * "Zone 10". Other text compares ignoring case.
 */
public class AlphanumComparator implements Comparator<SpinnerListItem> {

    @Override
    public int compare(SpinnerListItem o1, SpinnerListItem o2) {
        String s1 = o1.getItem() == null ? "" : o1.getItem();
        String s2 = o2.getItem() == null ? "" : o2.getItem();
        int i1 = 0, i2 = 0;
        while (i1 < s1.length() && i2 < s2.length()) {
            String chunk1 = nextChunk(s1, i1);
            String chunk2 = nextChunk(s2, i2);
            i1 += chunk1.length();
            i2 += chunk2.length();
            int result;
            if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
                result = compareNumbers(chunk1, chunk2);
            } else {
                result = chunk1.compareToIgnoreCase(chunk2);
            }
            if (result != 0) {
                return result;
            }
        }
        return (s1.length() - i1) - (s2.length() - i2);
    }

    /**
     * The run of digits, or of other characters, starting at this index.
     */
    private String nextChunk(String s, int start) {
        boolean digits = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return s.substring(start, end);
    }

    /**
     * Compares two digit runs by value without parsing, so any length works.
     */
    private int compareNumbers(String n1, String n2) {
        String t1 = n1.replaceFirst("^0+(?=.)", "");
        String t2 = n2.replaceFirst("^0+(?=.)", "");
        if (t1.length() != t2.length()) {
            return t1.length() - t2.length();
        }
        return t1.compareTo(t2);
    }
}
