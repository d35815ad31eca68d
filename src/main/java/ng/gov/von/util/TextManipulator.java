/*
 * Splits a decimal number given as text into its digits, placed left to right in a fixed array of
 * eight.
 */
package ng.gov.von.util;

public class TextManipulator {

    public static int[] newsTitleIndex(final String startTitle) {

        VONLog.debug("Title Arrangement: " + startTitle);


        final int length = 8;
        int[] newId = new int[length];

        // The number is parsed but the loop counts by the text's length, so "0123" keeps its
        // leading zero: [0,1,2,3,0,0,0,0]. Text of nine or more characters overruns the array.
        int id = Integer.parseInt(startTitle);

        // Split the number into its decimal digits, one per position
        for (int i = startTitle.length() - 1; i >= 0; i--) {
            int lastDigit = id % 10;
            newId[i] = lastDigit;
            id = id / 10;
        }

        return newId;
    }

    public static int newsTitleIndex(final String newsIdTitle, final int index) {

        VONLog.debug("Title Arrangement: " + newsIdTitle);


        final int length = 8;
        int[] newId = new int[length];

        int id = Integer.parseInt(newsIdTitle);

        for (int i = newsIdTitle.length() - 1; i >= 0; i--) {
            int lastDigit = id % 10;
            newId[i] = lastDigit;
            id = id / 10;
        }

        // Positions past the text's length hold 0, and an index outside 0 to 7 throws.
        return newId[index];
    }

}
