package com.ralnorix.cloudmining.ml.NLP.Utility;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 英文分词
 */
public class Tokenize {

    private static final Pattern WORD = Pattern.compile("[A-Za-z]+");

    /**
     * Appends each English word of text to words, lower-cased; anything else separates words.
     */
    public static void enTokenizeAndLowerCase(String text, List<String> words) {
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            words.add(matcher.group().toLowerCase());
        }
    }
}
