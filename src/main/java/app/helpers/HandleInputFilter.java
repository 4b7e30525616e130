/*
 * Input filter that keeps only digits, lowercase letters, '-', '.' and '_' from each piece of
 * inserted text.
 */
package app.helpers;

import android.text.InputFilter;
import android.text.Spanned;

public class HandleInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder filteredSB = new StringBuilder();

        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isDigit(c) || Character.isLetter(c) && Character.isLowerCase(c)
                    || c == '-' || c == '.' || c == '_') {
                filteredSB.append(c);
            }
        }

        // Returning null accepts the insertion unchanged; otherwise the kept characters replace
        // it, so typing "Ab1" yields "b1".
        return (filteredSB.length() == end - start) ? null : filteredSB.toString();
    }
}
