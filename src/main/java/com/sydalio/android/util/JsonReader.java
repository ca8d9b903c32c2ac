/*
 * Pull parser that reads JSON text from a Reader through a 1024-char buffer and hands it out one
 * token at a time. resolvePeek reads the next token lazily and parks it in the peek fields,
 * choosing what may come next from the JsonScope on top of the stack. The typed next methods check
 * that parked token and clear it through consumeToken, so a failed check leaves it in place for
 * another attempt. Unquoted literals are parked with a null token until decodeLiteral classifies
 * them. Lenient mode accepts comments, single quotes, unquoted names and strings, '=' or '=>'
 * separators, extra top-level values and a leading XSSI prefix.
 */
package com.sydalio.android.util;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class JsonReader implements Closeable {

    /**
     * Skipped at the very start of a lenient document when the next five chars match it exactly.
     */
    public static final char[] XSSI_PREFIX = ")]}'\n".toCharArray();

    public final StringPool stringPool = new StringPool();
    /**
     * Running total of chars returned by reader.read, a leading BOM included.
     */
    public long bytesRead = 0;

    public boolean lenient = false;

    public final Reader reader;

    /**
     * Unread input lies in buffer[pos, limit); fillBuffer shifts that range to index 0 before
     * reading more, so buffer indexes stay valid only until the next fill.
     */
    public final char[] buffer = new char[1024];

    public int pos = 0;

    public int limit = 0;

    /**
     * Line and column of buffer[0]; fillBuffer advances them over the chars it discards, and
     * getLine and getColumn add the chars before pos.
     */
    public int lineNumber = 1;
    public int columnNumber = 1;

    /**
     * Nesting state, innermost last; the initializer below runs before the constructor body, so a
     * new reader starts with EMPTY_DOCUMENT on top.
     */
    public final List<JsonScope> stack = new ArrayList<JsonScope>();

    {
        pushStack(JsonScope.EMPTY_DOCUMENT);
    }

    /**
     * When true, the peek fields describe the next token, already read from the buffer but not yet
     * handed out; a null peekedToken then marks an unclassified literal held in peekedString.
     */
    public boolean hasPeeked;

    public JsonToken peekedToken;

    public String peekedString;

    public String peekedName;

    /**
     * Set by skipValue so quoted and unquoted strings return a placeholder instead of building
     * text.
     */
    public boolean skipping = false;

    public JsonReader(Reader in) {
        if (in == null) {
            throw new NullPointerException("in == null");
        }
        this.reader = in;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public boolean isLenient() {
        return lenient;
    }

    public void beginArray() throws IOException {
        expectToken(JsonToken.BEGIN_ARRAY);
    }

    public void endArray() throws IOException {
        expectToken(JsonToken.END_ARRAY);
    }

    public void beginObject() throws IOException {
        expectToken(JsonToken.BEGIN_OBJECT);
    }

    public void endObject() throws IOException {
        expectToken(JsonToken.END_OBJECT);
    }

    /**
     * Compares the raw peeked token, so an undecoded literal (null) never matches; the error
     * message then decodes it through peekToken.
     */
    public final void expectToken(JsonToken expected) throws IOException {
        resolvePeek();
        if (peekedToken != expected) {
            throw new IllegalStateException("Expected " + expected + " but was " + peekToken());
        }
        consumeToken();
    }

    public boolean hasNext() throws IOException {
        resolvePeek();
        // Any other token, including END_DOCUMENT and an undecoded literal, counts as a next
        // element.
        return peekedToken != JsonToken.END_OBJECT && peekedToken != JsonToken.END_ARRAY;
    }

    public JsonToken peekToken() throws IOException {
        resolvePeek();
        if (peekedToken == null) {
            // decode the pending literal
            decodeLiteral();
        }
        return peekedToken;
    }

    /**
     * A parked token is returned unchanged until consumeToken runs. Otherwise the stack top picks
     * the reader for the next token, and that reader also rewrites the top so the following call
     * expects a separator, a name or the end.
     */
    public final JsonToken resolvePeek() throws IOException {
        if (hasPeeked) {
            return peekedToken;
        }
        switch (peekStack()) {
            case EMPTY_DOCUMENT:
                if (lenient) {
                    skipXssiPrefix();
                }
                // Marked non-empty before reading, so a container opened by readValue is pushed
                // above the document scope; empty input throws EOFException here.
                replaceStackTop(JsonScope.NONEMPTY_DOCUMENT);
                JsonToken firstToken = readValue();
                // readLiteral returns null, so in strict mode a top-level literal such as 42 also
                // fails here.
                if (!lenient && firstToken != JsonToken.BEGIN_ARRAY && firstToken != JsonToken.BEGIN_OBJECT) {
                    syntaxError("Expected JSON document to start with '[' or '{'");
                }
                return firstToken;
            case EMPTY_ARRAY:
                return peekArray(true);
            case NONEMPTY_ARRAY:
                return peekArray(false);
            case EMPTY_OBJECT:
                return peekObject(true);
            case DANGLING_NAME:
                return readNameSeparator();
            case NONEMPTY_OBJECT:
                return peekObject(false);
            case NONEMPTY_DOCUMENT:
                // A second value after the top-level one is returned in lenient mode and rejected
                // otherwise; running out of input parks END_DOCUMENT.
                try {
                    JsonToken token = readValue();
                    if (lenient) {
                        return token;
                    }
                    throw syntaxError("Expected EOF");
                } catch (EOFException e) {
                    hasPeeked = true;
                    return peekedToken = JsonToken.END_DOCUMENT;
                }
            case CLOSED:
                throw new IllegalStateException("ALJsonReader is closed");
            default:
                throw new AssertionError();
        }
    }

    public final JsonToken peekArray(boolean empty) throws IOException {
        if (empty) {
            // After the first element the top is NONEMPTY_ARRAY, so later calls must first read
            // ',' or ']'.
            replaceStackTop(JsonScope.NONEMPTY_ARRAY);
        } else {
            switch (nextNonWhitespace()) {
                case ']':
                    popStack();
                    hasPeeked = true;
                    return peekedToken = JsonToken.END_ARRAY;
                case ';':
                    checkLenient(); // fall-through
                case ',':
                    break;
                default:
                    throw syntaxError("Unterminated array");
            }
        }
        switch (nextNonWhitespace()) {
            case ']':
                if (empty) {
                    popStack();
                    hasPeeked = true;
                    return peekedToken = JsonToken.END_ARRAY;
                }
                // Fall-through to handle ",]"
            case ';':
            case ',':
                // A separator, or ']' right after one, where a value belongs yields an implicit
                // null in lenient mode, and the char is pushed back for the next call: "[1,]"
                // gives 1, null, END_ARRAY and "[,]" gives two nulls.
                checkLenient();
                pos--;
                hasPeeked = true;
                peekedString = "null";
                return peekedToken = JsonToken.NULL;
            default:
                pos--;
                return readValue();
        }
    }

    public final JsonToken peekObject(boolean empty) throws IOException {
        if (empty) {
            // An immediate '}' ends an empty object; any other char is pushed back as the start of
            // a name.
            if (nextNonWhitespace() == '}') {
                popStack();
                hasPeeked = true;
                return peekedToken = JsonToken.END_OBJECT;
            }
            pos--;
        } else {
            switch (nextNonWhitespace()) {
                case '}':
                    popStack();
                    hasPeeked = true;
                    return peekedToken = JsonToken.END_OBJECT;
                case ';':
                // Here ';' and ',' both separate members, in either mode.
                case ',':
                    break;
                default:
                    throw syntaxError("Unterminated object");
            }
        }
        // Double-quoted names work in both modes; single-quoted and unquoted names need lenient
        // mode, and an unquoted name must be non-empty.
        switch (nextNonWhitespace()) {
            case '"':
                peekedName = nextQuotedString('"');
                break;
            case '\'':
                checkLenient();
                peekedName = nextQuotedString('\'');
                break;
            default:
                checkLenient();
                pos--;
                peekedName = nextUnquotedString();
                if (peekedName.length() == 0) {
                    throw syntaxError("Expected name");
                }
        }
        // DANGLING_NAME makes the next resolvePeek read the ':' and then the value.
        replaceStackTop(JsonScope.DANGLING_NAME);
        hasPeeked = true;
        return peekedToken = JsonToken.NAME;
    }

    public final JsonToken readNameSeparator() throws IOException {
        switch (nextNonWhitespace()) {
            case '=':
                checkLenient();
                // Consumes a '>' after '=' when one follows, so a=>1 reads like a:1.
                if (pos < limit || fillBuffer(1)) {
                    if (buffer[pos] == '>') {
                        pos++;
                    }
                }
                // fall-through
            case ':':
                break;
            default:
                throw syntaxError("Expected ':'");
        }
        // The top becomes NONEMPTY_OBJECT before readValue, so a nested container is pushed above
        // it, and once that closes the next call expects ',' or '}'.
        replaceStackTop(JsonScope.NONEMPTY_OBJECT);
        return readValue();
    }

    public final JsonToken readValue() throws IOException {
        switch (nextNonWhitespace()) {
            case '{':
                pushStack(JsonScope.EMPTY_OBJECT);
                hasPeeked = true;
                return peekedToken = JsonToken.BEGIN_OBJECT;
            case '[':
                pushStack(JsonScope.EMPTY_ARRAY);
                hasPeeked = true;
                return peekedToken = JsonToken.BEGIN_ARRAY;
            case '\'':
                checkLenient();
                peekedString = nextQuotedString('\'');
                hasPeeked = true;
                return peekedToken = JsonToken.STRING;
            case '"':
                peekedString = nextQuotedString('"');
                hasPeeked = true;
                return peekedToken = JsonToken.STRING;
            default:
                pos--;
                return readLiteral();
        }
    }

    public final JsonToken readLiteral() throws IOException {
        String literal = nextUnquotedString();
        // An empty literal means a delimiter stands where a value belongs, for example the '}' in
        // "[1,}".
        if (literal.length() == 0) {
            throw syntaxError("Expected literal value");
        }
        peekedString = literal;
        hasPeeked = true;
        // Null marks the literal as undecoded; peekToken runs decodeLiteral when a token kind is
        // needed.
        peekedToken = null; //decodeLiteral!
        return null;
    }

    public final void decodeLiteral() throws IOException {
        // null, true and false match case-insensitively, so TRUE is a BOOLEAN even in strict mode.
        // Anything Double.parseDouble accepts, such as 1e3 or NaN, becomes NUMBER, and any other
        // text is a STRING only in lenient mode.
        if (peekedString.equalsIgnoreCase("null")) {
            peekedToken = JsonToken.NULL;
        } else if (peekedString.equalsIgnoreCase("true")
                || peekedString.equalsIgnoreCase("false")) {
            peekedToken = JsonToken.BOOLEAN;
        } else {
            // try to cast to a number or fall back to a string
            try {
                Double.parseDouble(peekedString);
                peekedToken = JsonToken.NUMBER;
            } catch (NumberFormatException e) {
                checkLenient();
                peekedToken = JsonToken.STRING;
            }
        }
    }

    public final String nextUnquotedString() throws IOException {
        StringBuilder builder = null;
        int start = pos;
        outer:
        while (true) {
            for (; pos < limit; ) {
                // The stop char is consumed along with the rest; the pos-- after the loop returns
                // it to the input.
                char c = buffer[pos++];
                switch (c) {
                    // The fall-through chain calls checkLenient before stopping on '/', '=', '\\',
                    // ';' or '#', so these chars end a literal in lenient mode and throw
                    // otherwise; the remaining cases end it in both modes.
                    case '/':
                    case '=':
                    case '\\':
                        checkLenient(); // fall-through
                    case ';':
                        checkLenient(); // fall-through
                    case '#':
                        checkLenient(); // fall-through
                    case '{':
                    case '}':
                    case '[':
                    case ']':
                    case ':':
                    case ',':
                    case ' ':
                    case '\t':
                    case '\f':
                    case '\r':
                    case '\n':
                        break outer;
                }
            }
            // Buffer exhausted mid-literal: the scanned part is kept and the buffer refilled, and
            // at end of input the literal ends with no char to push back.
            if (builder == null) {
                builder = new StringBuilder();
            }
            builder.append(buffer, start, pos - start);
            if (!fillBuffer(1)) {
                return builder.toString();
            }
            start = pos;
        }
        pos--; // push back whitespace or stop char!
        if (skipping) {
            return "skipped!";
        }
        if (builder == null) {
            // A literal lying wholly in the buffer takes its text from stringPool rather than a
            // StringBuilder.
            return stringPool.get(buffer, start, pos - start);
        } else {
            builder.append(buffer, start, pos - start);
            return builder.toString();
        }
    }

    public String nextName() throws IOException {
        resolvePeek();
        if (peekedToken != JsonToken.NAME) {
            throw new IllegalStateException("Expected a name but was " + peekToken());
        }
        String result = peekedName;
        consumeToken();
        return result;
    }

    public String nextString() throws IOException {
        peekToken();
        // peekToken decodes first, so unquoted numbers pass and keep their exact text: 1.50 comes
        // back as "1.50".
        if (peekedString == null || (peekedToken != JsonToken.STRING && peekedToken != JsonToken.NUMBER)) {
            throw new IllegalStateException("Expected a string but was " + peekToken());
        }
        String result = peekedString;
        consumeToken();
        return result;
    }

    public boolean nextBoolean() throws IOException {
        resolvePeek();
        // Works on the raw peek, so an undecoded literal is accepted while a quoted "true" is
        // rejected; the comparison ignores case.
        if (peekedString == null || peekedToken == JsonToken.STRING) {
            throw new IllegalStateException("Expected a boolean but was " + peekToken());
        }
        boolean result;
        if (peekedString.equalsIgnoreCase("true")) {
            result = true;
        } else if (peekedString.equalsIgnoreCase("false")) {
            result = false;
        } else {
            throw new IllegalStateException("Not a boolean: " + peekedString);
        }
        consumeToken();
        return result;
    }

    public void nextNull() throws IOException {
        resolvePeek();
        // Also accepts the implicit null that peekArray parks with the text "null".
        if (peekedString == null || peekedToken == JsonToken.STRING) {
            throw new IllegalStateException("Expected null but was " + peekToken());
        }
        if (!peekedString.equalsIgnoreCase("null")) {
            throw new IllegalStateException("Not a null: " + peekedString);
        }
        consumeToken();
    }

    public double nextDouble() throws IOException {
        resolvePeek();
        // Quoted strings are accepted too, so a quoted 2.5 parses to 2.5; non-numeric text makes
        // parseDouble throw before consumeToken, leaving the token parked.
        if (peekedString == null) {
            throw new IllegalStateException("Expected a double but was " + peekToken());
        }
        double result = Double.parseDouble(peekedString);
        // A leading zero on a value of 1 or more counts as octal: "012" and "01" throw, while
        // "0.5" and "0" pass.
        if (result >= 1 && peekedString.startsWith("0")) {
            throw new NumberFormatException("JSON forbids octal prefixes: " + peekedString);
        }
        if (!lenient && (Double.isNaN(result) || Double.isInfinite(result))) {
            throw new NumberFormatException("JSON forbids NaN and infinities: " + peekedString);
        }
        consumeToken();
        return result;
    }

    /**
     * Returns the next literal as an {@code int}.
     */
    public int nextInt() throws IOException {
        resolvePeek();
        if (peekedString == null) {
            throw new IllegalStateException("Expected an int but was " + peekToken());
        }
        int result;
        try {
            // Non-integer text is parsed as a double and truncated, and the result must equal it
            // exactly: "1.0" gives 1, "1.5" throws, and "3e9" throws because the cast saturates at
            // 2147483647.
            result = Integer.parseInt(peekedString);
        } catch (NumberFormatException ignored) {
            double asDouble = Double.parseDouble(peekedString);
            result = (int) asDouble;
            if (result != asDouble) {
                throw new NumberFormatException(peekedString);
            }
        }
        if (result >= 1 && peekedString.startsWith("0")) {
            throw new NumberFormatException("JSON forbids octal prefixes: " + peekedString);
        }
        consumeToken();
        return result;
    }

    public long nextLong() throws IOException {
        resolvePeek();
        if (peekedString == null) {
            throw new IllegalStateException("Expected a long but was " + peekToken());
        }
        long result;
        try {
            // Same integer-or-exact-double rule as nextInt, with long range.
            result = Long.parseLong(peekedString);
        } catch (NumberFormatException ignored) {
            double asDouble = Double.parseDouble(peekedString);
            result = (long) asDouble;
            if (result != asDouble) {
                throw new NumberFormatException(peekedString);
            }
        }
        if (result >= 1 && peekedString.startsWith("0")) {
            throw new NumberFormatException("JSON forbids octal prefixes: " + peekedString);
        }
        consumeToken();
        return result;
    }

    @Override
    public void close() throws IOException {
        peekedString = null;
        peekedToken = null;
        hasPeeked = false;
        stack.clear();
        // The CLOSED scope makes any later resolvePeek throw IllegalStateException.
        stack.add(JsonScope.CLOSED);
        reader.close();
    }

    public void skipValue() throws IOException {
        skipping = true;
        // Depth counter: opening tokens add one and closing tokens subtract one, so a scalar ends
        // after one pass and a container ends at its matching close. Names and literals, which
        // consume as null, leave the count unchanged.
        int count = 0;
        try {
            do {
                JsonToken token = consumeToken();
                if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                    count++;
                } else if (token == JsonToken.END_ARRAY || token == JsonToken.END_OBJECT) {
                    count--;
                }
            } while (count != 0);
        } finally {
            // Reset even when parsing fails, so later reads produce real text again.
            skipping = false;
        }
    }

    public final JsonToken consumeToken() throws IOException {
        resolvePeek();
        // An undecoded literal comes back as null.
        JsonToken result = peekedToken;
        hasPeeked = false;
        peekedToken = null;
        peekedString = null;
        peekedName = null;
        return result;
    }

    /**
     * Returns the next character in the stream that is neither whitespace nor a
     * part of a comment. When this returns, the returned character is always at
     * {@code buffer[pos-1]}; this means the caller can always push back the
     * returned character by decrementing {@code pos}.
     */
    public final int nextNonWhitespace() throws IOException {
        // Scans with a local copy p and writes pos back before each fillBuffer, because fillBuffer
        // keeps everything from pos on and would otherwise keep chars already scanned.
        int p = pos;
        while (true) {
            while (p == limit) {
                pos = p;
                if (!fillBuffer(1)) {
                    throw new EOFException("End of input");
                }
                p = pos;
            }

            int c = buffer[p++];
            switch (c) {
                // '\f' is not skipped here and is returned like any other char.
                case ' ':
                case '\n':
                case '\r':
                    continue;
                case '\t':
                    continue;
                case '/':
                    pos = p;
                    // A '/' at end of input is returned as is; otherwise every '/' needs lenient
                    // mode, even one that does not start a comment.
                    if (p == limit && !fillBuffer(1)) {
                        return c;
                    }
                    checkLenient();
                    char peek = buffer[pos];
                    switch (peek) {
                        case '*':
                            // skip a /* c-style comment */
                            pos++;
                            if (!skipTo("*/")) {
                                throw syntaxError("Unterminated comment");
                            }
                            // skipTo leaves pos at the start of the closing pair, so scanning
                            // resumes two chars later.
                            p = pos + 2;
                            break;
                        case '/':
                            // skip a // end-of-line comment
                            pos++;
                            skipToEndOfLine();
                            p = pos;
                            break;
                        default:
                            return c;
                    }
                    break;
                case '#':
                    pos = p;
                    // Skip a # hash end-of-line comment.
                    checkLenient();
                    skipToEndOfLine();
                    p = pos;
                    break;
                default:
                    pos = p;
                    return c;
            }
        }
    }

    /**
     * Advances pos until toFind starts at pos, refilling whenever fewer than toFind.length() chars
     * remain. The match itself is not consumed, and the result is false at end of input.
     */
    public final boolean skipTo(String toFind) throws IOException {
        outer:
        for (; pos + toFind.length() <= limit || fillBuffer(toFind.length()); pos++) {
            for (int c = 0; c < toFind.length(); c++) {
                if (buffer[pos + c] != toFind.charAt(c)) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    public final void skipToEndOfLine() throws IOException {
        while (pos < limit || fillBuffer(1)) {
            // The terminating '\r' or '\n' is consumed; at end of input the loop just stops.
            char c = buffer[pos++];
            if (c == '\r' || c == '\n') {
                break;
            }
        }
    }

    /**
     * Called with pos just past the opening quote. Text with no escapes that ends inside the
     * buffer comes straight from stringPool; otherwise pieces collect in a StringBuilder across
     * escapes and refills, so for a\"b the builder gathers "a", the escaped quote, then "b".
     */
    public final String nextQuotedString(char quote) throws IOException {
        StringBuilder builder = null;
        outer:
        while (true) {
            int start = pos;
            while (pos < limit) {
                char aBuffer = buffer[pos++];
                if (aBuffer == quote) {
                    if (skipping) {
                        return "skipped!";
                    } else if (builder == null) {
                        // The length leaves out the closing quote that was just consumed.
                        return stringPool.get(buffer, start, pos - start - 1);
                    } else {
                        builder.append(buffer, start, pos - start - 1);
                        return builder.toString();
                    }
                } else if (aBuffer == '\\') {
                    if (builder == null) {
                        builder = new StringBuilder();
                    }
                    builder.append(buffer, start, pos - start - 1);
                    builder.append(readEscape());
                    // Restarts the scan with a fresh start index after the escape.
                    continue outer;
                }
            }
            if (builder == null) {
                builder = new StringBuilder();
            }
            builder.append(buffer, start, pos - start);
            if (!fillBuffer(1)) {
                throw syntaxError("Unterminated string");
            }
        }
    }

    public final char readEscape() throws IOException {
        if (pos == limit && !fillBuffer(1)) {
            throw syntaxError("Unterminated escape sequence");
        }
        char escaped = buffer[pos++];
        switch (escaped) {
            case 'u':
                // The four chars after the u are read as hex, so digits 0041 give 65, the char
                // 'A'; non-hex digits make parseInt throw NumberFormatException.
                if (pos + 4 > limit && !fillBuffer(4)) {
                    throw syntaxError("Unterminated escape sequence");
                }
                String resulStr = stringPool.get(buffer, pos, 4);
                pos += 4;
                return (char) Integer.parseInt(resulStr, 16);
            case 't':
                return '\t';
            case 'b':
                return '\b';
            case 'n':
                return '\n';
            case 'r':
                return '\r';
            case 'f':
                return '\f';
            case '\n':
            case '\'':
            case '"':
            case '\\':
            case '/':
                return escaped;
            default:
                // Any other escaped char, such as q, stands for itself in both modes.
                return escaped;
        }
    }

    public final void checkLenient() throws IOException {
        if (!lenient) {
            throw syntaxError("Use ALJsonReader.setLenient(true) to accept malformed JSON");
        }
    }

    public final void skipXssiPrefix() throws IOException {
        // Skips leading whitespace and comments, then pushes the first char back; with fewer than
        // five chars left, or any mismatch, pos stays on that char.
        nextNonWhitespace();
        pos--;
        if (pos + XSSI_PREFIX.length > limit && !fillBuffer(XSSI_PREFIX.length)) {
            return;
        }
        for (int i = 0; i < XSSI_PREFIX.length; i++) {
            if (buffer[pos + i] != XSSI_PREFIX[i]) {
                return; // not a XSSI prefix
            }
        }
        pos += XSSI_PREFIX.length;
    }

    public final boolean fillBuffer(int minimum) throws IOException {
        // Folds the chars before pos into lineNumber and columnNumber before they are discarded,
        // so reported positions stay correct.
        for (int i = 0; i < pos; i++) {
            if (buffer[i] == '\n') {
                lineNumber++;
                columnNumber = 1;
            } else {
                columnNumber++;
            }
        }
        // Moves the unread chars [pos, limit) to the start of the buffer.
        if (limit != pos) {
            limit -= pos;
            System.arraycopy(buffer, pos, buffer, 0, limit);
        } else {
            limit = 0;
        }
        pos = 0;
        do {
            int read = reader.read(buffer, limit, buffer.length - limit);
            // End of stream; chars from earlier reads stay in the buffer even if fewer than
            // minimum are available.
            if (read == -1) {
                return false;
            }
            limit += read;
            bytesRead += read;
            // A BOM as the very first char is stepped over. Dropping columnNumber to 0 makes the
            // column 1 again once the BOM is counted as discarded, and stops this check from
            // firing a second time.
            if (lineNumber == 1 && columnNumber == 1 && limit > 0 && buffer[0] == '\ufeff') { // BOM at the start of the stream.
                pos++;
                columnNumber--;
            }
        } while (limit < minimum);
        return true;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public final JsonScope peekStack() throws IOException {
        try {
            // An empty stack, for example after more closes than opens, surfaces as an
            // IOException.
            return stack.get(stack.size() - 1);
        } catch (Exception e) {
            throw new IOException("ALJsonScopeException", e);
        }
    }

    public final JsonScope popStack() {
        return stack.remove(stack.size() - 1);
    }

    public final void pushStack(JsonScope newtop) {
        stack.add(newtop);
    }

    public final void replaceStackTop(JsonScope newTop) {
        stack.set(stack.size() - 1, newTop);
    }

    /**
     * Throws a new IO exception with the given message and the current
     * line and column.
     */
    public final IOException syntaxError(String message) throws IOException {
        // Always throws; the IOException return type lets callers write throw syntaxError(...) to
        // end a branch.
        throw new JsonParseException(message + " at line " + getLine() + " column " + getColumn());
    }

    /**
     * Returns a 1-based line number for the current token.
     */
    public final int getLine() {
        int result = lineNumber;
        // lineNumber refers to buffer[0]; each newline before pos adds one.
        for (int i = 0; i < pos; i++) {
            if (buffer[i] == '\n') {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns a 1-based column number for the current token.
     */
    public final int getColumn() {
        int result = columnNumber;
        // A newline resets the column to 1, and every other char before pos adds one.
        for (int i = 0; i < pos; i++) {
            if (buffer[i] == '\n') {
                result = 1;
            } else {
                result++;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " near " + getSnippet();
    }

    public final CharSequence getSnippet() {
        StringBuilder snippet = new StringBuilder();
        // Takes up to 20 chars on each side of pos, within the buffer: with pos 5 and limit 100
        // the snippet holds 5 chars before and 20 after.
        int beforePos = Math.min(pos, 20);
        snippet.append(buffer, pos - beforePos, beforePos);
        int beforePos1 = Math.min(limit - pos, 20);
        snippet.append(buffer, pos, beforePos1);
        return snippet;
    }
}
