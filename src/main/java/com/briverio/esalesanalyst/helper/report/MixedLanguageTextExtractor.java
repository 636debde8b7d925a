/*
 * Splits a string into consecutive runs of the same character class: Latin letters, Arabic-script
 * letters, digits or whitespace. This lets mixed-language text be handled run by run. main runs
 * the splitter on a sample sentence and prints each run in quotes.
 */
package com.briverio.esalesanalyst.helper.report;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MixedLanguageTextExtractor
{

    public static void main(String[] args)
    {
        String input = "My name is علی and I am 25 years old.";
        MixedLanguageTextExtractor textExtractor = new MixedLanguageTextExtractor();
        List<String> segments = textExtractor.extractLanguageWiseSegments(input);

        for (String segment : segments)
        {
            System.out.println("\"" + segment + "\"");
        }
    }

    public List<String> extractLanguageWiseSegments(String text)
    {
        List<String> segments = new ArrayList<>();
        StringBuilder currentSegment = new StringBuilder();
        CharacterType currentType = null;

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            CharacterType charType = getCharacterType(c);

            // Symbols never start a new segment; they stay with the preceding text
            if (currentType != null && charType != currentType && charType != CharacterType.SYMBOL)
            {
                segments.add(currentSegment.toString());
                currentSegment.setLength(0);
            }

            currentSegment.append(c);
            // A symbol leaves currentType unchanged, except at the very start, where it becomes
            // the type. So "(ab" splits into "(" and "ab", while "ab, 12" gives "ab,", " " and
            // "12".
            if (charType != CharacterType.SYMBOL || currentType == null)
            {
                currentType = charType;
            }
        }

        // The final run is added here. An empty input yields an empty list.
        if (currentSegment.length() > 0)
        {
            segments.add(currentSegment.toString());
        }

        return segments;
    }

    public enum CharacterType
    {

        ENGLISH, URDU, NUMBER, SYMBOL, SPACE
    }

    /**
     * Classes are checked in order. U+0600 to U+06FF is the Unicode Arabic block, and
     * Character.isWhitespace also covers tabs and newlines. Anything unmatched, such as accented
     * Latin letters or non-ASCII digits, is classed as SYMBOL.
     */
    public static CharacterType getCharacterType(char c)
    {

        if (Pattern.matches("[a-zA-Z]", String.valueOf(c)))
        {
            return CharacterType.ENGLISH;
        }
        if (Pattern.matches("[\\u0600-\\u06FF]", String.valueOf(c)))
        {
            return CharacterType.URDU;
        }
        if (Pattern.matches("[0-9]", String.valueOf(c)))
        {
            return CharacterType.NUMBER;
        }
        if (Character.isWhitespace(c))
        {
            return CharacterType.SPACE;
        }
        return CharacterType.SYMBOL;
    }

}
