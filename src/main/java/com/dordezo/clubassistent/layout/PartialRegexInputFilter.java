package com.dordezo.clubassistent.layout;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Lets an edit through only when the resulting text matches the regex or could still grow into a
 * match by typing more. With the regex "\d+,\d{2}", "12," is accepted while typing, "12,3a" is
 * not. A null or invalid regex accepts everything.
 */
public class PartialRegexInputFilter implements InputFilter {

    private Pattern pattern;

    public PartialRegexInputFilter(String regex) {
        if (regex != null) {
            try {
                pattern = Pattern.compile(regex);
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (pattern == null) {
            return null;
        }

        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length()).toString();

        Matcher matcher = pattern.matcher(result);
        // hitEnd: the matcher ran out of input, so more characters could still make it match.
        if (matcher.matches() || matcher.hitEnd()) {
            // null keeps the edit as typed
            return null;
        }

        // Refused: the replaced range keeps its old text, which is "" for a plain insertion.
        return dest.subSequence(dstart, dend).toString();
    }
}
