/*
 * Returns a string with every occurrence of one char removed; for example "a-b-c" with '-' gives
 * "abc". Null input, or input without the char, comes back unchanged.
 */
package app.text;

public class StringUtil {
    public static String removeChar(String str, char character) {
        if (str == null || str.indexOf(character) == -1) {
            return str;
        }

        char[] text = str.toCharArray();
        int index = 0;
        for (int i = 0; i < text.length; i++) {
            if (text[i] != character) {
                text[index++] = text[i];
            }
        }

        return new String(text, 0, index);
    }
}
