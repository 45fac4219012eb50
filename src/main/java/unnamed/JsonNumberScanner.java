/*
 * Scans numbers and strings from a JSON-like character stream. Subclasses supply the quote search,
 * range setting and position restoring. parseNumber reads the integer digits, an optional fraction
 * and an optional exponent, then looks past blanks to decide between a number and unquoted text.
 * Each return or throw in parseNumber and skipNumber is preceded by restorePosition with the entry
 * position and the current one. readString finds the closing quote and handles the string directly
 * when it has no backslash; otherwise it hands over to readEscapedString.
 */
package unnamed;

import com.cardinalcommerce.a.getToolbarCustomization;

public abstract class JsonNumberScanner extends JsonScannerBase {

    /**
     * Passed as the failure position when no closing quote is found; no code in this class assigns
     * it.
     */
    public int errorPosition;

    public JsonNumberScanner(int options) {
        super(options);
    }

    /**
     * tc is indexed by character code below 126 and is true for characters that may end a value.
     * The method returns parseIntegral's result for plain digits, parseFloating's result when
     * there is a fraction or exponent, or the raw token in lenient mode. For example, with ','
     * marked in tc, "12 ," takes the integral path, while "12ab" stops the digits at 'a' and
     * becomes text.
     */
    @Override
    public final Object parseNumber(final boolean[] tc) throws getToolbarCustomization {
        final int unreadPosition = position;
        readNextChar();
        readDigits();

        if (currentChar != '.' && currentChar != 'E' && currentChar != 'e') {
            skipBlanks();

            // anything but a stop character after the digits makes this an unquoted text value
            if (currentChar >= 0 && currentChar < 126 && !tc[currentChar] && currentChar != 26) {
                readUntil(tc);
                restorePosition(unreadPosition, position);
                if (!lenient)
                    throw new getToolbarCustomization(position, 1, token);

                return token;
            }

            restorePosition(unreadPosition, position);
            return parseIntegral(token);
        }

        if (currentChar == '.') {
            readNextChar();
            readDigits();
        }

        if (currentChar == 'E' || currentChar == 'e') {
            // Appends 'E' whichever case the input used, so the buffered exponent marker is always
            // upper case.
            buffer.append('E');
            readNextChar();
            if (currentChar == '+' || currentChar == '-' || (currentChar >= '0' && currentChar <= '9')) {
                buffer.append(currentChar);
                readNextChar();
                readDigits();

                skipBlanks();

                if (currentChar >= 0 && currentChar < 126 && !tc[currentChar] && currentChar != 26) {
                    readUntil(tc);
                    restorePosition(unreadPosition, position);
                    if (!lenient)
                        throw new getToolbarCustomization(position, 1, token);

                    return token;
                }

                restorePosition(unreadPosition, position);
                return parseFloating();
            }

            // An exponent marker with no sign or digit after it, as in "3e,", falls through to
            // here and is read as text up to a stop character.
            readUntil(tc);
            restorePosition(unreadPosition, position);
            if (!lenient)
                throw new getToolbarCustomization(position, 1, token);

            // Only this malformed-exponent branch calls normalizeToken, and only when
            // keepTokenAsIs is off.
            if (!keepTokenAsIs) {
                normalizeToken();
            }
            return token;
        }

        skipBlanks();

        if (currentChar >= 0 && currentChar < 126 && !tc[currentChar] && currentChar != 26) {
            readUntil(tc);
            restorePosition(unreadPosition, position);
            if (!lenient)
                throw new getToolbarCustomization(position, 1, token);

            return token;
        }

        restorePosition(unreadPosition, position);
        return parseFloating();
    }

    @Override
    public final void skipNumber(final boolean[] tc) {
        final int unreadPosition = position;
        readUntil(tc);
        restorePosition(unreadPosition, position);
    }

    @Override
    public final void readString() throws getToolbarCustomization {
        // single quotes are not accepted: read the value as unquoted text
        if (!acceptSingleQuote && currentChar == '\'') {
            if (!lenient) {
                throw new getToolbarCustomization(position, 0, currentChar);
            }
            // Uses the shared valueStopChars table, since readString has no caller-supplied stop
            // table.
            final boolean[] tc = JsonScannerBase.valueStopChars;

            final int unreadPosition = position;
            readUntil(tc);
            restorePosition(unreadPosition, position);
            return;
        }

        final int indexOfClosingQuote = findClosingQuote(currentChar, position + 1);

        if (indexOfClosingQuote == -1) {
            throw new getToolbarCustomization(errorPosition, 3, null);
        }

        setRange(position + 1, indexOfClosingQuote);

        if (token.indexOf('\\') == -1) {
            validateToken();
            // Moving to the closing quote and then reading one character leaves currentChar on
            // whatever follows the string.
            position = indexOfClosingQuote;
            readNextChar();
            return;
        }

        // lastIndex is reset to -1 before readEscapedString works through the escapes.
        buffer.lastIndex = -1;

        readEscapedString();
    }

    public abstract int findClosingQuote(char quoteChar, int fromPosition);
    public abstract void setRange(int earliestCharPos, int closingQuotePos);
    public abstract void restorePosition(int earliestCharPos, int closingQuotePos);
}
