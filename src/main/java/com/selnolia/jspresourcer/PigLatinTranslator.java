package com.selnolia.jspresourcer;

/** Translates the text of a resource into Pig Latin, so that a page run
 *  with the generated bundle shows which of its text comes from the bundle.
 *  Only runs of letters change; tags (HTML and JSP), entities, placeholders
 *  such as {0}, digits, spaces and punctuation are copied as they are.
 */
public class PigLatinTranslator {

    protected static final String VOWELS = "aeiouAEIOU";

    /**
     * Only runs of letters are translated. "<%" is tested before '<' so that "<%= a > b %>" is
     * copied whole up to "%>" and not cut at its first '>'.
     */
    public static String translate(String text){

        StringBuffer out = new StringBuffer();
        int i = 0;

        while ( i < text.length() ) {

            char ch = text.charAt(i);
            int end = i + 1;
            // The ';' is looked up only for '&'. An entity needs at least one character before the
            // ';' matching #?\w+, so the '&' in "Tom & Jerry" is copied alone.
            int semicolon = ( ch == '&' ) ? text.indexOf(';', i) : -1;

            if ( text.startsWith("<%", i) ) {
                end = findEnd(text, "%>", i);
            } else if ( ch == '<' ) {
                end = findEnd(text, ">", i);
            } else if ( ch == '&' && semicolon > i + 1 && text.substring(i + 1, semicolon).matches("#?\\w+") ) {
                end = semicolon + 1;
            } else if ( Character.isLetter(ch) ) {

                while ( end < text.length() && Character.isLetter(text.charAt(end)) ) {
                    end++;
                }

                out.append(translateWord(text.substring(i, end)));
                i = end;
                continue;
            }

            // markup, entities and everything that is not a letter stay as they are
            out.append(text.substring(i, end));
            i = end;
        }

        return out.toString();
    }

    /** The index just past the closing delimiter, or the end of the text
     *  when it is not closed.
     */
    protected static int findEnd(String text, String close, int start){

        // The search starts past the opening '<', so that character can never count as the close.
        int idx = text.indexOf(close, start + 1);

        return ( idx < 0 ) ? text.length() : idx + close.length();
    }

    /** A word starting with a vowel gets "way" behind it, otherwise its
     *  leading consonants move behind it followed by "ay".
     */
    protected static String translateWord(String word){

        int idx = 0;

        // 'y' is not in VOWELS, so "Rhythm" runs to its end and becomes "" + "Rhythm" + "ay" =
        // "Rhythmay"; "Hello" becomes "ello" + "H" + "ay".
        while ( idx < word.length() && VOWELS.indexOf(word.charAt(idx)) < 0 ) {
            idx++;
        }

        if ( idx == 0 ) {
            return word + "way";
        }

        return word.substring(idx) + word.substring(0, idx) + "ay";
    }
}
