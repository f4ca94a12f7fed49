/*
 * Rejects any edit to a text field whose result would not be an optional minus sign, some integer
 * digits, and optionally a dot with some decimal digits, within set limits.
 */
package eu.talnetia.racesresults.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class DecimalInputFilter implements InputFilter {

    private int maxIntegerDigits;
    private int maxDecimalDigits;

    private Pattern pattern;

    public DecimalInputFilter(Integer maxIntegerDigits, Integer maxDecimalDigits) {
        this.maxIntegerDigits = maxIntegerDigits != null ? maxIntegerDigits : 100;
        this.maxDecimalDigits = maxDecimalDigits != null ? maxDecimalDigits : 100;

        // With limits 3 and 2, "-12.5" matches but "12.345" does not; the empty alternative after
        // || lets a cleared field pass.
        pattern = Pattern.compile("-?[0-9]{0," + this.maxIntegerDigits + "}+((\\.[0-9]{0," + this.maxDecimalDigits + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String typed = source.subSequence(start, end).toString();

        String newText = dest.subSequence(0, dstart).toString() + typed +
                dest.subSequence(dend,dest.length()).toString();

        Matcher matcher = pattern.matcher(newText);

        if(matcher.matches())
            return null;

        // A failing deletion has an empty source, so returning the removed span puts it back; a
        // failing insertion is replaced by nothing.
        if(TextUtils.isEmpty(source))
            return dest.subSequence(dstart, dend);
        else
            return "";
    }
}
