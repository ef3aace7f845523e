/*
 * Splits a character sequence into lines lazily. It accepts "\n", "\r" and "\r\n" as breaks and
 * leaves them out of the returned strings. hasNext scans for the next break and caches the line
 * end and the break length. next uses that cache and moves position past the break. state is 0
 * when no line is cached, 1 when one is ready and 2 when the text is used up.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator {
    public final CharSequence text;
    /**
     * Start index of the line not yet returned.
     */
    public int position;
    public int lineEnd;
    // Length of the line break after the current line, or -1 when the text ends without one
    public int breakLength;
    public byte state = 0;

    public LineIterator(CharSequence charSequence) {
        text = charSequence;
    }

    @Override
    public final boolean hasNext() {
        // Repeated hasNext calls reuse the cached answer and do not scan again.
        if (state != 0) {
            return state == 1;
        }
        // -1 means the previous line ran to the end of the text, so nothing is left.
        if (breakLength < 0) {
            state = 2;
            return false;
        }
        CharSequence charSequence = text;
        int end = charSequence.length();
        int delimiterLength = 2;
        int index = position;
        int length = charSequence.length();
        while (true) {
            // The last line ends at the text's end. Text ending in a break therefore yields a
            // final empty line, and empty text yields one empty string.
            if (index >= length) {
                delimiterLength = -1;
                break;
            }
            char c = charSequence.charAt(index);
            if (c != '\n' && c != '\r') {
                index++;
                continue;
            }
            int following;
            // Only "\r\n" counts as a two-character break
            if (c != '\r' || (following = index + 1) >= charSequence.length() || charSequence.charAt(following) != '\n') {
                delimiterLength = 1;
            }
            end = index;
            break;
        }
        state = 1;
        breakLength = delimiterLength;
        lineEnd = end;
        return true;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        state = 0;
        int end = lineEnd;
        int start = position;
        // Example "a\r\nb": the first line "a" ends at 1 with a break length of 2, so position
        // becomes 3. Then "b" ends at 4 with -1, and the next hasNext returns false.
        position = breakLength + end;
        return text.subSequence(start, end).toString();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
