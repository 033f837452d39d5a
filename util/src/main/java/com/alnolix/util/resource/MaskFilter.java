package com.alnolix.util.resource;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the file names that match a mask, where {@code *} stands for any text and {@code ?}
 * for one character, e.g. {@code *.bmp} or {@code logo?.gif}.
 */
public class MaskFilter implements FilenameFilter {

    private final Pattern pattern;

    public MaskFilter(String mask) {
        final StringBuilder regex = new StringBuilder();
        for (char c : mask.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        pattern = Pattern.compile(regex.toString());
    }

    @Override
    public boolean accept(File dir, String name) {
        return pattern.matcher(name).matches();
    }
}
