/*
 * Builds on-screen keyboard layouts as nested lists of KeyboardKey objects, with one static
 * builder per layout and no state shared between calls. Each builder returns a new outer list of
 * five rows in screen order: the function row, the number row, the Tab row, the home row ending in
 * Enter, and the bottom row ending in the Up arrow. Keys built with two arguments carry only a
 * display text and a name, while keys built with four arguments add the Shift text and its name.
 * Row lengths differ from one layout to another, so code reading the result should walk each row
 * rather than assume a fixed width or column.
 */
package com.zendavik.linuxcontrolcenterbase.manager;

import com.zendavik.linuxcontrolcenterbase.models.KeyboardKey;

import java.util.ArrayList;

/**
 * Has only static members and is used without an instance. Every builder allocates all of its rows
 * and keys anew on each call, so a caller can change a returned list without touching the result
 * of any other call.
 */
public class KeyboardManager {

    /**
     * There are eight layout codes held as lowercase string constants and eight builder methods,
     * but no method in this class reads the codes, so turning a code into a builder call is left
     * to the caller.
     */
    public static final String LAYOUT_DE = "de";
    public static final String LAYOUT_EN_US = "en_us";
    public static final String LAYOUT_EN_GB = "en_gb";
    public static final String LAYOUT_SP = "sp";
    public static final String LAYOUT_PT_BR = "pt_br";
    public static final String LAYOUT_FR = "fr";
    public static final String LAYOUT_IT = "it";
    public static final String LAYOUT_HINDI = "hindi";

    /**
     * Builds the layout with the pound sign on Shift+3, the double quote on Shift+2 and @ on
     * Shift+apostrophe, a number-sign key closing the Tab row, and a backslash key opening the
     * bottom row. The row sizes are 13, 14, 14, 12 and 12 keys.
     */
    public static ArrayList<ArrayList<KeyboardKey>> getEnglishKeys() {
        ArrayList<ArrayList<KeyboardKey>> keys = new ArrayList<>();

        // Function row: Escape, then F1 to F12, for 13 keys built with the two-argument
        // constructor. The same row opens every builder in this class.
        ArrayList<KeyboardKey> line = new ArrayList<>();
        line.add(new KeyboardKey("esc", "Escape"));
        line.add(new KeyboardKey("F1", "F1"));
        line.add(new KeyboardKey("F2", "F2"));
        line.add(new KeyboardKey("F3", "F3"));
        line.add(new KeyboardKey("F4", "F4"));
        line.add(new KeyboardKey("F5", "F5"));
        line.add(new KeyboardKey("F6", "F6"));
        line.add(new KeyboardKey("F7", "F7"));
        line.add(new KeyboardKey("F8", "F8"));
        line.add(new KeyboardKey("F9", "F9"));
        line.add(new KeyboardKey("F10", "F10"));
        line.add(new KeyboardKey("F11", "F11"));
        line.add(new KeyboardKey("F12", "F12"));

        // The function row is added first, so index 0 of the result is always this row and index 4
        // is always the row holding the Up arrow.
        keys.add(line);


        // Reassigning line before each row is what keeps the rows apart. The outer list holds a
        // reference to the row list, so adding to the old list would append these keys to the
        // function row already stored in keys.
        line = new ArrayList<>();

        // Four-argument keys hold the plain text and its name, then the Shift text and its name.
        // The Shift text here is the not sign, named notsign.
        line.add(new KeyboardKey("`", "grave", "\u00AC", "notsign"));
        // Digit keys use the digit itself as both text and name, for example "1" with the name
        // "1", while their Shift forms carry descriptive names such as exclam.
        line.add(new KeyboardKey("1", "1", "!", "exclam"));
        line.add(new KeyboardKey("2", "2", "\"", "quotedbl"));
        line.add(new KeyboardKey("3", "3", "\u00A3", "sterling"));
        line.add(new KeyboardKey("4", "4", "$", "dollar"));
        line.add(new KeyboardKey("5", "5", "%", "percent"));
        line.add(new KeyboardKey("6", "6", "^", "asciicircum"));
        line.add(new KeyboardKey("7", "7", "&", "ampersand"));
        line.add(new KeyboardKey("8", "8", "*", "asterisk"));
        line.add(new KeyboardKey("9", "9", "(", "parenleft"));
        line.add(new KeyboardKey("0", "0", ")", "parenright"));
        line.add(new KeyboardKey("-", "minus", "_", "underscore"));
        line.add(new KeyboardKey("=", "equal", "+", "plus"));
        // BackSpace closes the number row. With the grave key, ten digits, minus and equal before
        // it, the row holds 14 keys.
        line.add(new KeyboardKey("back", "BackSpace"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("tab", "Tab"));
        // Letter keys pair the lower-case letter with its upper-case Shift form and use each
        // character as its own name, for example q, q, Q, Q.
        line.add(new KeyboardKey("q", "q", "Q", "Q"));
        line.add(new KeyboardKey("w", "w", "W", "W"));
        line.add(new KeyboardKey("e", "e", "E", "E"));
        line.add(new KeyboardKey("r", "r", "R", "R"));
        line.add(new KeyboardKey("t", "t", "T", "T"));
        line.add(new KeyboardKey("y", "y", "Y", "Y"));
        line.add(new KeyboardKey("u", "u", "U", "U"));
        line.add(new KeyboardKey("i", "i", "I", "I"));
        line.add(new KeyboardKey("o", "o", "O", "O"));
        line.add(new KeyboardKey("p", "p", "P", "P"));
        line.add(new KeyboardKey("[", "bracketleft", "{", "braceleft"));
        line.add(new KeyboardKey("]", "bracketright", "}", "braceright"));
        // The number-sign key ends the Tab row in this layout, giving 14 keys: Tab, ten letters
        // and three symbol keys.
        line.add(new KeyboardKey("#", "numbersign", "~", "asciitilde"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("a", "a", "A", "A"));
        line.add(new KeyboardKey("s", "s", "S", "S"));
        line.add(new KeyboardKey("d", "d", "D", "D"));
        line.add(new KeyboardKey("f", "f", "F", "F"));
        line.add(new KeyboardKey("g", "g", "G", "G"));
        line.add(new KeyboardKey("h", "h", "H", "H"));
        line.add(new KeyboardKey("j", "j", "J", "J"));
        line.add(new KeyboardKey("k", "k", "K", "K"));
        line.add(new KeyboardKey("l", "l", "L", "L"));
        line.add(new KeyboardKey(";", "semicolon", ":", "colon"));
        // Shift on the apostrophe gives @ here, whereas getAmericanKeys puts @ on Shift+2 and the
        // double quote on this key.
        line.add(new KeyboardKey("'", "apostrophe", "@", "at"));
        // Enter ends the home row in every builder. Here it follows nine letters and two
        // punctuation keys, for 12 keys.
        line.add(new KeyboardKey("enter", "Return"));

        keys.add(line);


        line = new ArrayList<>();

        // The backslash key opens the bottom row here, which makes this row one key longer than
        // the same row in getAmericanKeys.
        line.add(new KeyboardKey("\\", "backslash", "|", "bar"));
        line.add(new KeyboardKey("z", "z", "Z", "Z"));
        line.add(new KeyboardKey("x", "x", "X", "X"));
        line.add(new KeyboardKey("c", "c", "C", "C"));
        line.add(new KeyboardKey("v", "v", "V", "V"));
        line.add(new KeyboardKey("b", "b", "B", "B"));
        line.add(new KeyboardKey("n", "n", "N", "N"));
        line.add(new KeyboardKey("m", "m", "M", "M"));
        line.add(new KeyboardKey(",", "comma", "<", "less"));
        line.add(new KeyboardKey(".", "period", ">", "greater"));
        line.add(new KeyboardKey("/", "slash", "?", "question"));
        // The Up key shows the arrow glyph U+2191 as its text and is the last key of the bottom
        // row in every builder in this class.
        line.add(new KeyboardKey("\u2191", "Up"));

        keys.add(line);

        return keys;
    }

    /**
     * Builds the US layout on the same five-row frame as getEnglishKeys. Here Shift+2 gives @,
     * Shift+3 gives #, the grave key has the tilde on Shift, the backslash key ends the Tab row,
     * and the bottom row starts directly with z. The row sizes are 13, 14, 14, 12 and 11 keys.
     */
    public static ArrayList<ArrayList<KeyboardKey>> getAmericanKeys() {
        ArrayList<ArrayList<KeyboardKey>> keys = new ArrayList<>();

        ArrayList<KeyboardKey> line = new ArrayList<>();
        line.add(new KeyboardKey("esc", "Escape"));
        line.add(new KeyboardKey("F1", "F1"));
        line.add(new KeyboardKey("F2", "F2"));
        line.add(new KeyboardKey("F3", "F3"));
        line.add(new KeyboardKey("F4", "F4"));
        line.add(new KeyboardKey("F5", "F5"));
        line.add(new KeyboardKey("F6", "F6"));
        line.add(new KeyboardKey("F7", "F7"));
        line.add(new KeyboardKey("F8", "F8"));
        line.add(new KeyboardKey("F9", "F9"));
        line.add(new KeyboardKey("F10", "F10"));
        line.add(new KeyboardKey("F11", "F11"));
        line.add(new KeyboardKey("F12", "F12"));

        keys.add(line);


        line = new ArrayList<>();

        // Grave with tilde on Shift, where getEnglishKeys puts the not sign on Shift.
        line.add(new KeyboardKey("`", "grave", "~", "asciitilde"));
        line.add(new KeyboardKey("1", "1", "!", "exclam"));
        line.add(new KeyboardKey("2", "2", "@", "at"));
        line.add(new KeyboardKey("3", "3", "#", "numbersign"));
        line.add(new KeyboardKey("4", "4", "$", "dollar"));
        line.add(new KeyboardKey("5", "5", "%", "percent"));
        line.add(new KeyboardKey("6", "6", "^", "asciicircum"));
        line.add(new KeyboardKey("7", "7", "&", "ampersand"));
        line.add(new KeyboardKey("8", "8", "*", "asterisk"));
        line.add(new KeyboardKey("9", "9", "(", "parenleft"));
        line.add(new KeyboardKey("0", "0", ")", "parenright"));
        line.add(new KeyboardKey("-", "minus", "_", "underscore"));
        line.add(new KeyboardKey("=", "equal", "+", "plus"));
        line.add(new KeyboardKey("back", "BackSpace"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("tab", "Tab"));
        line.add(new KeyboardKey("q", "q", "Q", "Q"));
        line.add(new KeyboardKey("w", "w", "W", "W"));
        line.add(new KeyboardKey("e", "e", "E", "E"));
        line.add(new KeyboardKey("r", "r", "R", "R"));
        line.add(new KeyboardKey("t", "t", "T", "T"));
        line.add(new KeyboardKey("y", "y", "Y", "Y"));
        line.add(new KeyboardKey("u", "u", "U", "U"));
        line.add(new KeyboardKey("i", "i", "I", "I"));
        line.add(new KeyboardKey("o", "o", "O", "O"));
        line.add(new KeyboardKey("p", "p", "P", "P"));
        line.add(new KeyboardKey("[", "bracketleft", "{", "braceleft"));
        line.add(new KeyboardKey("]", "bracketright", "}", "braceright"));
        // Backslash ends the Tab row, in the slot where getEnglishKeys has the number-sign key, so
        // the row still holds 14 keys.
        line.add(new KeyboardKey("\\", "backslash", "|", "bar"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("a", "a", "A", "A"));
        line.add(new KeyboardKey("s", "s", "S", "S"));
        line.add(new KeyboardKey("d", "d", "D", "D"));
        line.add(new KeyboardKey("f", "f", "F", "F"));
        line.add(new KeyboardKey("g", "g", "G", "G"));
        line.add(new KeyboardKey("h", "h", "H", "H"));
        line.add(new KeyboardKey("j", "j", "J", "J"));
        line.add(new KeyboardKey("k", "k", "K", "K"));
        line.add(new KeyboardKey("l", "l", "L", "L"));
        line.add(new KeyboardKey(";", "semicolon", ":", "colon"));
        // Apostrophe with the double quote on Shift, where getEnglishKeys pairs this key with @.
        line.add(new KeyboardKey("'", "apostrophe", "\"", "quotedbl"));
        line.add(new KeyboardKey("enter", "Return"));

        keys.add(line);


        line = new ArrayList<>();

        // With no key before z, this bottom row has 11 keys. It is one of three 11-key bottom
        // rows, together with those of getBrazilKeys and getHindiKeys.
        line.add(new KeyboardKey("z", "z", "Z", "Z"));
        line.add(new KeyboardKey("x", "x", "X", "X"));
        line.add(new KeyboardKey("c", "c", "C", "C"));
        line.add(new KeyboardKey("v", "v", "V", "V"));
        line.add(new KeyboardKey("b", "b", "B", "B"));
        line.add(new KeyboardKey("n", "n", "N", "N"));
        line.add(new KeyboardKey("m", "m", "M", "M"));
        line.add(new KeyboardKey(",", "comma", "<", "less"));
        line.add(new KeyboardKey(".", "period", ">", "greater"));
        line.add(new KeyboardKey("/", "slash", "?", "question"));
        line.add(new KeyboardKey("\u2191", "Up"));

        keys.add(line);

        return keys;
    }

    /**
     * Builds a QWERTZ layout: z takes the Tab-row slot after t, and y opens the letters of the
     * bottom row. Umlauts and sharp s get their own keys, and Shift on the digits 6 to 0 gives &,
     * /, (, ) and =. The row sizes are 13, 14, 13, 13 and 12 keys.
     */
    public static ArrayList<ArrayList<KeyboardKey>> getGermanKeys() {
        ArrayList<ArrayList<KeyboardKey>> keys = new ArrayList<>();

        ArrayList<KeyboardKey> line = new ArrayList<>();
        line.add(new KeyboardKey("esc", "Escape"));
        line.add(new KeyboardKey("F1", "F1"));
        line.add(new KeyboardKey("F2", "F2"));
        line.add(new KeyboardKey("F3", "F3"));
        line.add(new KeyboardKey("F4", "F4"));
        line.add(new KeyboardKey("F5", "F5"));
        line.add(new KeyboardKey("F6", "F6"));
        line.add(new KeyboardKey("F7", "F7"));
        line.add(new KeyboardKey("F8", "F8"));
        line.add(new KeyboardKey("F9", "F9"));
        line.add(new KeyboardKey("F10", "F10"));
        line.add(new KeyboardKey("F11", "F11"));
        line.add(new KeyboardKey("F12", "F12"));

        keys.add(line);


        line = new ArrayList<>();

        // The caret key takes the place of the grave key here, and its Shift form is the degree
        // sign.
        line.add(new KeyboardKey("^", "asciicircum", "\u00B0", "degree"));
        line.add(new KeyboardKey("1", "1", "!", "exclam"));
        line.add(new KeyboardKey("2", "2", "\"", "quotedbl"));
        // Shift+3 gives the section sign, written as a literal non-ASCII character. The source
        // file's encoding has to match the one the compiler reads with, or this text changes.
        line.add(new KeyboardKey("3", "3", "§", "section"));
        line.add(new KeyboardKey("4", "4", "$", "dollar"));
        line.add(new KeyboardKey("5", "5", "%", "percent"));
        line.add(new KeyboardKey("6", "6", "&", "ampersand"));
        line.add(new KeyboardKey("7", "7", "/", "slash"));
        line.add(new KeyboardKey("8", "8", "(", "parenleft"));
        line.add(new KeyboardKey("9", "9", ")", "parenright"));
        line.add(new KeyboardKey("0", "0", "=", "equal"));
        // Sharp s sits where minus is on the English layouts, with the question mark on Shift.
        line.add(new KeyboardKey("ß", "ssharp", "?", "question"));
        line.add(new KeyboardKey("'", "apostrophe", "`", "grave"));
        line.add(new KeyboardKey("back", "BackSpace"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("tab", "Tab"));
        line.add(new KeyboardKey("q", "q", "Q", "Q"));
        line.add(new KeyboardKey("w", "w", "W", "W"));
        line.add(new KeyboardKey("e", "e", "E", "E"));
        line.add(new KeyboardKey("r", "r", "R", "R"));
        line.add(new KeyboardKey("t", "t", "T", "T"));
        // z is in the sixth Tab-row slot, where the English layouts have y.
        line.add(new KeyboardKey("z", "z", "Z", "Z"));
        line.add(new KeyboardKey("u", "u", "U", "U"));
        line.add(new KeyboardKey("i", "i", "I", "I"));
        line.add(new KeyboardKey("o", "o", "O", "O"));
        line.add(new KeyboardKey("p", "p", "P", "P"));
        // Umlaut keys pair the lower-case and upper-case vowel, with names that differ only in the
        // case of the first letter, for example udiaeresis and Udiaeresis.
        line.add(new KeyboardKey("ü", "udiaeresis", "Ü", "Udiaeresis"));
        // The plus key ends the Tab row, so this row has 13 keys, one fewer than in
        // getEnglishKeys, which carries a third symbol key there.
        line.add(new KeyboardKey("+", "plus", "*", "asterisk"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("a", "a", "A", "A"));
        line.add(new KeyboardKey("s", "s", "S", "S"));
        line.add(new KeyboardKey("d", "d", "D", "D"));
        line.add(new KeyboardKey("f", "f", "F", "F"));
        line.add(new KeyboardKey("g", "g", "G", "G"));
        line.add(new KeyboardKey("h", "h", "H", "H"));
        line.add(new KeyboardKey("j", "j", "J", "J"));
        line.add(new KeyboardKey("k", "k", "K", "K"));
        line.add(new KeyboardKey("l", "l", "L", "L"));
        line.add(new KeyboardKey("ö", "odiaeresis", "Ö", "Odiaeresis"));
        line.add(new KeyboardKey("ä", "adiaeresis", "Ä", "Adiaeresis"));
        // The number-sign key moves to the home row before Enter, with the apostrophe on Shift,
        // which makes the home row 13 keys long.
        line.add(new KeyboardKey("#", "numbersign", "'", "apostrophe"));
        line.add(new KeyboardKey("enter", "Return"));

        keys.add(line);


        line = new ArrayList<>();

        // The less-than key, with greater-than on Shift, opens the bottom row. The same key opens
        // this row in getSpanishKeys, getFrenchKeys and getItalianKeys.
        line.add(new KeyboardKey("<", "less", ">", "greater"));
        line.add(new KeyboardKey("y", "y", "Y", "Y"));
        line.add(new KeyboardKey("x", "x", "X", "X"));
        line.add(new KeyboardKey("c", "c", "C", "C"));
        line.add(new KeyboardKey("v", "v", "V", "V"));
        line.add(new KeyboardKey("b", "b", "B", "B"));
        line.add(new KeyboardKey("n", "n", "N", "N"));
        line.add(new KeyboardKey("m", "m", "M", "M"));
        line.add(new KeyboardKey(",", "comma", ";", "semicolon"));
        line.add(new KeyboardKey(".", "period", ":", "colon"));
        // Minus with underscore on Shift is the last character key of this row, in the place the
        // slash key holds in the English layouts.
        line.add(new KeyboardKey("-", "minus", "_", "underscore"));
        line.add(new KeyboardKey("\u2191", "Up"));

        keys.add(line);

        return keys;
    }


    /**
     * Builds the Spanish layout, with the inverted exclamation and question marks on one key, ç
     * ending the Tab row, and ñ after l. The degree key that opens the number row and the right
     * single quote key on the home row have no Shift form. The row sizes are 13, 14, 14, 12 and 12
     * keys.
     */
    public static ArrayList<ArrayList<KeyboardKey>> getSpanishKeys() {
        ArrayList<ArrayList<KeyboardKey>> keys = new ArrayList<>();

        ArrayList<KeyboardKey> line = new ArrayList<>();
        line.add(new KeyboardKey("esc", "Escape"));
        line.add(new KeyboardKey("F1", "F1"));
        line.add(new KeyboardKey("F2", "F2"));
        line.add(new KeyboardKey("F3", "F3"));
        line.add(new KeyboardKey("F4", "F4"));
        line.add(new KeyboardKey("F5", "F5"));
        line.add(new KeyboardKey("F6", "F6"));
        line.add(new KeyboardKey("F7", "F7"));
        line.add(new KeyboardKey("F8", "F8"));
        line.add(new KeyboardKey("F9", "F9"));
        line.add(new KeyboardKey("F10", "F10"));
        line.add(new KeyboardKey("F11", "F11"));
        line.add(new KeyboardKey("F12", "F12"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("°", "degree", "", ""));
        line.add(new KeyboardKey("1", "1", "!", "exclam"));
        line.add(new KeyboardKey("2", "2", "\"", "quotedbl"));
        // Shift+3 gives the middle dot, named periodcentered.
        line.add(new KeyboardKey("3", "3", "·", "periodcentered"));
        line.add(new KeyboardKey("4", "4", "$", "dollar"));
        line.add(new KeyboardKey("5", "5", "%", "percent"));
        line.add(new KeyboardKey("6", "6", "&", "ampersand"));
        line.add(new KeyboardKey("7", "7", "/", "slash"));
        line.add(new KeyboardKey("8", "8", "(", "parenleft"));
        line.add(new KeyboardKey("9", "9", ")", "parenright"));
        line.add(new KeyboardKey("0", "0", "=", "equal"));
        line.add(new KeyboardKey("'", "apostrophe", "?", "question"));
        // One key carries the inverted exclamation mark, with the inverted question mark on Shift,
        // just before BackSpace.
        line.add(new KeyboardKey("¡", "exclamdown", "¿", "questiondown"));
        line.add(new KeyboardKey("back", "BackSpace"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("tab", "Tab"));
        line.add(new KeyboardKey("q", "q", "Q", "Q"));
        line.add(new KeyboardKey("w", "w", "W", "W"));
        line.add(new KeyboardKey("e", "e", "E", "E"));
        line.add(new KeyboardKey("r", "r", "R", "R"));
        line.add(new KeyboardKey("t", "t", "T", "T"));
        line.add(new KeyboardKey("y", "y", "Y", "Y"));
        line.add(new KeyboardKey("u", "u", "U", "U"));
        line.add(new KeyboardKey("i", "i", "I", "I"));
        line.add(new KeyboardKey("o", "o", "O", "O"));
        line.add(new KeyboardKey("p", "p", "P", "P"));
        // Grave and circumflex share a key after p. In this layout the question mark sits on Shift
        // of the apostrophe key in the number row.
        line.add(new KeyboardKey("`", "grave", "^", "asciicircum"));
        line.add(new KeyboardKey("+", "plus", "*", "asterisk"));
        line.add(new KeyboardKey("ç", "ccedilla", "Ç", "Ccedilla"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("a", "a", "A", "A"));
        line.add(new KeyboardKey("s", "s", "S", "S"));
        line.add(new KeyboardKey("d", "d", "D", "D"));
        line.add(new KeyboardKey("f", "f", "F", "F"));
        line.add(new KeyboardKey("g", "g", "G", "G"));
        line.add(new KeyboardKey("h", "h", "H", "H"));
        line.add(new KeyboardKey("j", "j", "J", "J"));
        line.add(new KeyboardKey("k", "k", "K", "K"));
        line.add(new KeyboardKey("l", "l", "L", "L"));
        // ñ and Ñ sit after l, in the slot the semicolon key holds in the English layouts.
        line.add(new KeyboardKey("ñ", "ntilde", "Ñ", "Ntilde"));
        line.add(new KeyboardKey("’", "rightsinglequotemark", "", ""));
        line.add(new KeyboardKey("enter", "Return"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("<", "less", ">", "greater"));
        line.add(new KeyboardKey("z", "z", "Z", "Z"));
        line.add(new KeyboardKey("x", "x", "X", "X"));
        line.add(new KeyboardKey("c", "c", "C", "C"));
        line.add(new KeyboardKey("v", "v", "V", "V"));
        line.add(new KeyboardKey("b", "b", "B", "B"));
        line.add(new KeyboardKey("n", "n", "N", "N"));
        line.add(new KeyboardKey("m", "m", "M", "M"));
        line.add(new KeyboardKey(",", "comma", ";", "semicolon"));
        line.add(new KeyboardKey(".", "period", ":", "colon"));
        line.add(new KeyboardKey("-", "minus", "_", "underscore"));
        line.add(new KeyboardKey("\u2191", "Up"));

        keys.add(line);

        return keys;
    }

    /**
     * Builds the Brazilian layout: apostrophe and double quote share the first key of the number
     * row, ç follows l, tilde and circumflex share the key before Enter, and semicolon with colon
     * closes the bottom row. The row sizes are 13, 14, 14, 12 and 11 keys.
     */
    public static ArrayList<ArrayList<KeyboardKey>> getBrazilKeys() {
        ArrayList<ArrayList<KeyboardKey>> keys = new ArrayList<>();

        ArrayList<KeyboardKey> line = new ArrayList<>();
        line.add(new KeyboardKey("esc", "Escape"));
        line.add(new KeyboardKey("F1", "F1"));
        line.add(new KeyboardKey("F2", "F2"));
        line.add(new KeyboardKey("F3", "F3"));
        line.add(new KeyboardKey("F4", "F4"));
        line.add(new KeyboardKey("F5", "F5"));
        line.add(new KeyboardKey("F6", "F6"));
        line.add(new KeyboardKey("F7", "F7"));
        line.add(new KeyboardKey("F8", "F8"));
        line.add(new KeyboardKey("F9", "F9"));
        line.add(new KeyboardKey("F10", "F10"));
        line.add(new KeyboardKey("F11", "F11"));
        line.add(new KeyboardKey("F12", "F12"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("'", "apostrophe", "\"", "quotedbl"));
        line.add(new KeyboardKey("1", "1", "!", "exclam"));
        line.add(new KeyboardKey("2", "2", "@", "at"));
        line.add(new KeyboardKey("3", "3", "#", "numbersign"));
        line.add(new KeyboardKey("4", "4", "$", "dollar"));
        line.add(new KeyboardKey("5", "5", "%", "percent"));
        line.add(new KeyboardKey("6", "6", "&", "ampersand"));
        line.add(new KeyboardKey("7", "7", "", ""));
        line.add(new KeyboardKey("8", "8", "*", "asterisk"));
        line.add(new KeyboardKey("9", "9", "(", "parenleft"));
        line.add(new KeyboardKey("0", "0", ")", "parenright"));
        line.add(new KeyboardKey("-", "minus", "_", "underscore"));
        line.add(new KeyboardKey("=", "equal", "+", "plus"));
        line.add(new KeyboardKey("back", "BackSpace"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("tab", "Tab"));
        line.add(new KeyboardKey("q", "q", "Q", "Q"));
        line.add(new KeyboardKey("w", "w", "W", "W"));
        line.add(new KeyboardKey("e", "e", "E", "E"));
        line.add(new KeyboardKey("r", "r", "R", "R"));
        line.add(new KeyboardKey("t", "t", "T", "T"));
        line.add(new KeyboardKey("y", "y", "Y", "Y"));
        line.add(new KeyboardKey("u", "u", "U", "U"));
        line.add(new KeyboardKey("i", "i", "I", "I"));
        line.add(new KeyboardKey("o", "o", "O", "O"));
        line.add(new KeyboardKey("p", "p", "P", "P"));
        // The right single quote key, with grave on Shift, comes before the two bracket keys at
        // the end of the Tab row.
        line.add(new KeyboardKey("’", "rightsinglequotemark", "`", "grave"));
        line.add(new KeyboardKey("[", "bracketleft", "{", "braceleft"));
        line.add(new KeyboardKey("]", "bracketright", "}", "braceright"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("a", "a", "A", "A"));
        line.add(new KeyboardKey("s", "s", "S", "S"));
        line.add(new KeyboardKey("d", "d", "D", "D"));
        line.add(new KeyboardKey("f", "f", "F", "F"));
        line.add(new KeyboardKey("g", "g", "G", "G"));
        line.add(new KeyboardKey("h", "h", "H", "H"));
        line.add(new KeyboardKey("j", "j", "J", "J"));
        line.add(new KeyboardKey("k", "k", "K", "K"));
        line.add(new KeyboardKey("l", "l", "L", "L"));
        line.add(new KeyboardKey("ç", "ccedilla", "Ç", "Ccedilla"));
        // Tilde with circumflex on Shift is the last character key of the home row.
        line.add(new KeyboardKey("~", "asciitilde", "^", "asciicircum"));
        line.add(new KeyboardKey("enter", "Return"));

        keys.add(line);


        line = new ArrayList<>();

        // There is no key before z, so with seven letters, three punctuation keys and Up, the
        // bottom row has 11 keys.
        line.add(new KeyboardKey("z", "z", "Z", "Z"));
        line.add(new KeyboardKey("x", "x", "X", "X"));
        line.add(new KeyboardKey("c", "c", "C", "C"));
        line.add(new KeyboardKey("v", "v", "V", "V"));
        line.add(new KeyboardKey("b", "b", "B", "B"));
        line.add(new KeyboardKey("n", "n", "N", "N"));
        line.add(new KeyboardKey("m", "m", "M", "M"));
        line.add(new KeyboardKey(",", "comma", "<", "less"));
        line.add(new KeyboardKey(".", "period", ">", "greater"));
        line.add(new KeyboardKey(";", "semicolon", ":", "colon"));
        line.add(new KeyboardKey("\u2191", "Up"));

        keys.add(line);

        return keys;
    }

    /**
     * Builds an AZERTY layout: a and z take the places of q and w, and m joins the home row. On
     * the number row the symbols are the plain text and the digits are the Shift forms, the
     * reverse of every other builder. The row sizes are 13, 14, 14, 12 and 12 keys.
     */
    public static ArrayList<ArrayList<KeyboardKey>> getFrenchKeys() {
        ArrayList<ArrayList<KeyboardKey>> keys = new ArrayList<>();

        ArrayList<KeyboardKey> line = new ArrayList<>();
        line.add(new KeyboardKey("esc", "Escape"));
        line.add(new KeyboardKey("F1", "F1"));
        line.add(new KeyboardKey("F2", "F2"));
        line.add(new KeyboardKey("F3", "F3"));
        line.add(new KeyboardKey("F4", "F4"));
        line.add(new KeyboardKey("F5", "F5"));
        line.add(new KeyboardKey("F6", "F6"));
        line.add(new KeyboardKey("F7", "F7"));
        line.add(new KeyboardKey("F8", "F8"));
        line.add(new KeyboardKey("F9", "F9"));
        line.add(new KeyboardKey("F10", "F10"));
        line.add(new KeyboardKey("F11", "F11"));
        line.add(new KeyboardKey("F12", "F12"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("²", "twosuperior", "~", "asciitilde"));
        // The plain text is the symbol and the Shift text is the digit, for example & unshifted
        // and 1 with Shift, so code that reads only the plain text of this row finds no digits.
        line.add(new KeyboardKey("&", "ampersand", "1", "1"));
        line.add(new KeyboardKey("", "", "2", "2"));
        line.add(new KeyboardKey("\"", "quotedbl", "3", "3"));
        line.add(new KeyboardKey("'", "apostrophe", "4", "4"));
        line.add(new KeyboardKey("(", "parenleft", "5", "5"));
        line.add(new KeyboardKey("-", "minus", "6", "6"));
        line.add(new KeyboardKey("", "", "7", "7"));
        line.add(new KeyboardKey("_", "underscore", "8", "8"));
        line.add(new KeyboardKey("", "", "9", "9"));
        line.add(new KeyboardKey("", "", "0", "0"));
        // The key after the digit keys gives a closing parenthesis, with the degree sign on Shift.
        line.add(new KeyboardKey(")", "parenright", "°", "degree"));
        line.add(new KeyboardKey("=", "equal", "+", "plus"));
        line.add(new KeyboardKey("back", "BackSpace"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("tab", "Tab"));
        // a opens the letters of the Tab row and z follows it, where the English layouts have q
        // and w.
        line.add(new KeyboardKey("a", "a", "A", "A"));
        line.add(new KeyboardKey("z", "z", "Z", "Z"));
        line.add(new KeyboardKey("e", "e", "E", "E"));
        line.add(new KeyboardKey("r", "r", "R", "R"));
        line.add(new KeyboardKey("t", "t", "T", "T"));
        line.add(new KeyboardKey("y", "y", "Y", "Y"));
        line.add(new KeyboardKey("u", "u", "U", "U"));
        line.add(new KeyboardKey("i", "i", "I", "I"));
        line.add(new KeyboardKey("o", "o", "O", "O"));
        line.add(new KeyboardKey("p", "p", "P", "P"));
        // The ^ and * keys of the Tab row have no Shift form. The dollar key's Shift text is
        // U+20A4.
        line.add(new KeyboardKey("^", "asciicircum", "", ""));
        line.add(new KeyboardKey("$", "dollar", "\u20A4", "U20A4"));
        line.add(new KeyboardKey("*", "asterisk", "", ""));

        keys.add(line);


        line = new ArrayList<>();

        // q opens the home row and m follows l, so ten letters come before the last two keys of
        // the row.
        line.add(new KeyboardKey("q", "q", "Q", "Q"));
        line.add(new KeyboardKey("s", "s", "S", "S"));
        line.add(new KeyboardKey("d", "d", "D", "D"));
        line.add(new KeyboardKey("f", "f", "F", "F"));
        line.add(new KeyboardKey("g", "g", "G", "G"));
        line.add(new KeyboardKey("h", "h", "H", "H"));
        line.add(new KeyboardKey("j", "j", "J", "J"));
        line.add(new KeyboardKey("k", "k", "K", "K"));
        line.add(new KeyboardKey("l", "l", "L", "L"));
        line.add(new KeyboardKey("m", "m", "M", "M"));
        line.add(new KeyboardKey("", "", "%", "percent"));
        line.add(new KeyboardKey("enter", "Return"));

        keys.add(line);


        line = new ArrayList<>();

        // Bottom row: the less-than key, six letters from w to n, four punctuation keys and Up,
        // for 12 keys. m is not in this row because it sits on the home row.
        line.add(new KeyboardKey("<", "less", ">", "greater"));
        line.add(new KeyboardKey("w", "w", "W", "W"));
        line.add(new KeyboardKey("x", "x", "X", "X"));
        line.add(new KeyboardKey("c", "c", "C", "C"));
        line.add(new KeyboardKey("v", "v", "V", "V"));
        line.add(new KeyboardKey("b", "b", "B", "B"));
        line.add(new KeyboardKey("n", "n", "N", "N"));
        // Each punctuation key of this row pairs two marks, for example comma with the question
        // mark and semicolon with the period.
        line.add(new KeyboardKey(",", "comma", "?", "question"));
        line.add(new KeyboardKey(";", "semicolon", ".", "period"));
        line.add(new KeyboardKey(":", "colon", "/", "slash"));
        // Exclamation mark with the section sign on Shift is the last character key before Up.
        line.add(new KeyboardKey("!", "exclam", "§", "section"));
        line.add(new KeyboardKey("\u2191", "Up"));

        keys.add(line);

        return keys;
    }

    /**
     * Builds the Italian layout: backslash with bar opens the number row, accented vowels take the
     * keys after p and after l, and Shift on the digits 7 to 0 gives /, (, ) and =. The row sizes
     * are 13, 14, 14, 12 and 12 keys.
     */
    public static ArrayList<ArrayList<KeyboardKey>> getItalianKeys() {
        ArrayList<ArrayList<KeyboardKey>> keys = new ArrayList<>();

        ArrayList<KeyboardKey> line = new ArrayList<>();
        line.add(new KeyboardKey("esc", "Escape"));
        line.add(new KeyboardKey("F1", "F1"));
        line.add(new KeyboardKey("F2", "F2"));
        line.add(new KeyboardKey("F3", "F3"));
        line.add(new KeyboardKey("F4", "F4"));
        line.add(new KeyboardKey("F5", "F5"));
        line.add(new KeyboardKey("F6", "F6"));
        line.add(new KeyboardKey("F7", "F7"));
        line.add(new KeyboardKey("F8", "F8"));
        line.add(new KeyboardKey("F9", "F9"));
        line.add(new KeyboardKey("F10", "F10"));
        line.add(new KeyboardKey("F11", "F11"));
        line.add(new KeyboardKey("F12", "F12"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("\\", "backslash", "|", "bar"));
        line.add(new KeyboardKey("1", "1", "!", "exclam"));
        line.add(new KeyboardKey("2", "2", "\"", "quotedbl"));
        // Shift+3 shows the ₤ character, written as a literal, under the name U20A4, the same name
        // the French dollar key uses for its Shift text.
        line.add(new KeyboardKey("3", "3", "₤", "U20A4"));
        line.add(new KeyboardKey("4", "4", "$", "dollar"));
        line.add(new KeyboardKey("5", "5", "%", "percent"));
        line.add(new KeyboardKey("6", "6", "&", "ampersand"));
        line.add(new KeyboardKey("7", "7", "/", "slash"));
        line.add(new KeyboardKey("8", "8", "(", "parenleft"));
        line.add(new KeyboardKey("9", "9", ")", "parenright"));
        line.add(new KeyboardKey("0", "0", "=", "equal"));
        line.add(new KeyboardKey("'", "apostrophe", "?", "question"));
        // ì with circumflex on Shift is the last character key of the number row.
        line.add(new KeyboardKey("ì", "igrave", "^", "asciicircum"));
        line.add(new KeyboardKey("back", "BackSpace"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("tab", "Tab"));
        line.add(new KeyboardKey("q", "q", "Q", "Q"));
        line.add(new KeyboardKey("w", "w", "W", "W"));
        line.add(new KeyboardKey("e", "e", "E", "E"));
        line.add(new KeyboardKey("r", "r", "R", "R"));
        line.add(new KeyboardKey("t", "t", "T", "T"));
        line.add(new KeyboardKey("y", "y", "Y", "Y"));
        line.add(new KeyboardKey("u", "u", "U", "U"));
        line.add(new KeyboardKey("i", "i", "I", "I"));
        line.add(new KeyboardKey("o", "o", "O", "O"));
        line.add(new KeyboardKey("p", "p", "P", "P"));
        // è and ù keep their upper-case forms on Shift, with the plus key between them, which
        // gives the Tab row 14 keys.
        line.add(new KeyboardKey("è", "egrave", "È", "Egrave"));
        line.add(new KeyboardKey("+", "plus", "*", "asterisk"));
        line.add(new KeyboardKey("ù", "ugrave", "Ù", "Ugrave"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("a", "a", "A", "A"));
        line.add(new KeyboardKey("s", "s", "S", "S"));
        line.add(new KeyboardKey("d", "d", "D", "D"));
        line.add(new KeyboardKey("f", "f", "F", "F"));
        line.add(new KeyboardKey("g", "g", "G", "G"));
        line.add(new KeyboardKey("h", "h", "H", "H"));
        line.add(new KeyboardKey("j", "j", "J", "J"));
        line.add(new KeyboardKey("k", "k", "K", "K"));
        line.add(new KeyboardKey("l", "l", "L", "L"));
        // ò and à follow l and take the home-row slots of the semicolon and apostrophe keys in
        // getEnglishKeys.
        line.add(new KeyboardKey("ò", "ograve", "Ò", "Ograve"));
        line.add(new KeyboardKey("à", "agrave", "À", "Agrave"));
        line.add(new KeyboardKey("enter", "Return"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("<", "less", ">", "greater"));
        line.add(new KeyboardKey("z", "z", "Z", "Z"));
        line.add(new KeyboardKey("x", "x", "X", "X"));
        line.add(new KeyboardKey("c", "c", "C", "C"));
        line.add(new KeyboardKey("v", "v", "V", "V"));
        line.add(new KeyboardKey("b", "b", "B", "B"));
        line.add(new KeyboardKey("n", "n", "N", "N"));
        line.add(new KeyboardKey("m", "m", "M", "M"));
        line.add(new KeyboardKey(",", "comma", ";", "semicolon"));
        line.add(new KeyboardKey(".", "period", ":", "colon"));
        line.add(new KeyboardKey("-", "minus", "_", "underscore"));
        line.add(new KeyboardKey("\u2191", "Up"));

        keys.add(line);

        return keys;
    }

    /**
     * Builds a Devanagari layout in which most keys carry Devanagari text both plain and with
     * Shift, with empty names. Only some keys keep names, such as the special keys, the digits,
     * minus, comma and period. The row sizes are 13, 14, 14, 12 and 11 keys.
     */
    public static ArrayList<ArrayList<KeyboardKey>> getHindiKeys() {
        ArrayList<ArrayList<KeyboardKey>> keys = new ArrayList<>();

        ArrayList<KeyboardKey> line = new ArrayList<>();
        line.add(new KeyboardKey("esc", "Escape"));
        line.add(new KeyboardKey("F1", "F1"));
        line.add(new KeyboardKey("F2", "F2"));
        line.add(new KeyboardKey("F3", "F3"));
        line.add(new KeyboardKey("F4", "F4"));
        line.add(new KeyboardKey("F5", "F5"));
        line.add(new KeyboardKey("F6", "F6"));
        line.add(new KeyboardKey("F7", "F7"));
        line.add(new KeyboardKey("F8", "F8"));
        line.add(new KeyboardKey("F9", "F9"));
        line.add(new KeyboardKey("F10", "F10"));
        line.add(new KeyboardKey("F11", "F11"));
        line.add(new KeyboardKey("F12", "F12"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("\\", "backslash", "~", "bar"));
        // Digit keys keep the digit as plain text and name, while their Shift names are empty.
        line.add(new KeyboardKey("1", "1", "\u090D", ""));
        line.add(new KeyboardKey("2", "2", "ॅ", ""));
        line.add(new KeyboardKey("3", "3", "्र", ""));
        line.add(new KeyboardKey("4", "4", "र्", ""));
        // Some Shift texts are conjuncts of several code points rather than one character, as on
        // this key, so a key's text can be longer than one Java char.
        line.add(new KeyboardKey("5", "5", "ज्ञ", ""));
        line.add(new KeyboardKey("6", "6", "त्र", ""));
        line.add(new KeyboardKey("7", "7", "क्ष", ""));
        line.add(new KeyboardKey("8", "8", "श्र", ""));
        line.add(new KeyboardKey("9", "9", "(", ""));
        line.add(new KeyboardKey("0", "0", ")", ""));
        line.add(new KeyboardKey("-", "minus", "ः", ""));
        // This key's plain text is a two-char escaped string, and both of its names are empty.
        line.add(new KeyboardKey("\u0943\uE004", "", "ऋ", ""));
        line.add(new KeyboardKey("back", "BackSpace"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("tab", "Tab"));
        // The first five letter keys pair a dependent vowel sign with the matching independent
        // vowel on Shift, for example ा with आ.
        line.add(new KeyboardKey("ौ", "", "औ", ""));
        line.add(new KeyboardKey("ै", "", "ऐ", ""));
        line.add(new KeyboardKey("ा", "", "आ", ""));
        line.add(new KeyboardKey("ी", "", "ई", ""));
        line.add(new KeyboardKey("ू", "", "ऊ", ""));
        // From here on, most keys pair one consonant with another consonant on Shift, for example
        // ब with भ.
        line.add(new KeyboardKey("ब", "", "भ", ""));
        line.add(new KeyboardKey("ह", "", "ङ", ""));
        line.add(new KeyboardKey("ग", "", "घ", ""));
        line.add(new KeyboardKey("द", "", "ध", ""));
        line.add(new KeyboardKey("ज", "", "झ", ""));
        line.add(new KeyboardKey("ड", "", "ढ", ""));
        line.add(new KeyboardKey("़", "", "ञ", ""));
        line.add(new KeyboardKey("ॉ", "", "ऑ", ""));

        keys.add(line);


        line = new ArrayList<>();

        // Enter is the only key in the home row with a name. All 11 Devanagari keys before it
        // carry empty names.
        line.add(new KeyboardKey("ो", "", "ओ", ""));
        line.add(new KeyboardKey("े", "", "ए", ""));
        line.add(new KeyboardKey("्", "", "अ", ""));
        line.add(new KeyboardKey("ि", "", "इ", ""));
        line.add(new KeyboardKey("ु", "", "उ", ""));
        line.add(new KeyboardKey("प", "", "फ", ""));
        line.add(new KeyboardKey("र", "", "ऱ", ""));
        line.add(new KeyboardKey("क", "", "ख", ""));
        line.add(new KeyboardKey("त", "", "थ", ""));
        line.add(new KeyboardKey("च", "", "छ", ""));
        line.add(new KeyboardKey("ट", "", "ठ", ""));
        line.add(new KeyboardKey("enter", "Return"));

        keys.add(line);


        line = new ArrayList<>();

        line.add(new KeyboardKey("z", "z", "Z", "Z"));
        line.add(new KeyboardKey("ं", "", "ँC", ""));
        line.add(new KeyboardKey("म", "", "ण", ""));
        line.add(new KeyboardKey("न", "", "V", "V"));
        line.add(new KeyboardKey("व", "", "B", "B"));
        line.add(new KeyboardKey("ल", "", "ळ", ""));
        line.add(new KeyboardKey("स", "", "श", ""));
        // Comma and period keep their Latin plain text and names, with Devanagari Shift text.
        line.add(new KeyboardKey(",", "comma", "ष", ""));
        line.add(new KeyboardKey(".", "period", "।", ""));
        // The last character key has an escaped Shift text and empty names. Up then closes the row
        // at 11 keys.
        line.add(new KeyboardKey("य", "", "\u095F", ""));
        line.add(new KeyboardKey("\u2191", "Up"));

        keys.add(line);

        // Like every builder here, returns the newly built five-row list without keeping a
        // reference to it.
        return keys;
    }
}
