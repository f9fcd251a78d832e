/*
 * Input filter for a text field that keeps an edit only if the text it would produce parses as an
 * int within the two bounds. The bounds may be given in either order, and the int and String
 * constructors set the same fields.
 */
package in.renrotia.renroTiaLite.helper;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxFilter implements InputFilter {
    private int mIntMin, mIntMax;

    public MinMaxFilter(int minValue, int maxValue) {
        this.mIntMin = minValue;
        this.mIntMax = maxValue;
    }

    /**
     * Integer.parseInt throws NumberFormatException here for text that is not an integer.
     */
    public MinMaxFilter(String minValue, String maxValue) {
        this.mIntMin = Integer.parseInt(minValue);
        this.mIntMax = Integer.parseInt(maxValue);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The typed text replaces dest's dstart..dend part. Returning null keeps the edit, and
            // "" drops it, including for non-numbers.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(mIntMin, mIntMax, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    /**
     * Inclusive check that works with the bounds in either order. Example with bounds 1 and 12:
     * existing "1" plus typed "3" gives 13 and is dropped, while "2" gives 12 and is kept.
     */
    private boolean isInRange(int min, int max, int value) {
        return (max > min ? value >= min && value <= max : value >= max && value <= min);
    }
}
