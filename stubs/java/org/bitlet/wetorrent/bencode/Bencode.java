/*
 * Stand-in for org.bitlet.wetorrent.bencode.Bencode (not served by any registry): reads one bencoded
 * value, as MessageParser uses it. dict -> Map<ByteBuffer,Object> sorted by unsigned key bytes,
 * string -> ByteBuffer wrapping its exact bytes, integer -> Long, list -> List. Each char of the
 * reader is taken as one byte.
 */
package org.bitlet.wetorrent.bencode;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Bencode {

    private static final Comparator<ByteBuffer> UNSIGNED = new Comparator<ByteBuffer>() {
        @Override
        public int compare(ByteBuffer a, ByteBuffer b) {
            int n = Math.min(a.remaining(), b.remaining());
            for (int i = 0; i < n; i++) {
                int c = (a.get(a.position() + i) & 0xff) - (b.get(b.position() + i) & 0xff);
                if (c != 0) return c;
            }
            return a.remaining() - b.remaining();
        }
    };

    private final StringBuilder in = new StringBuilder();
    private int pos;
    private final Object rootElement;

    public Bencode(Reader reader) throws IOException {
        char[] buf = new char[1024];
        for (int n; (n = reader.read(buf)) != -1; ) in.append(buf, 0, n);
        rootElement = readElement();
    }

    public Object getRootElement() {
        return rootElement;
    }

    private char next() throws IOException {
        if (pos >= in.length()) throw new IOException("Unexpected end of bencode at " + pos);
        return in.charAt(pos++);
    }

    private Object readElement() throws IOException {
        char c = next();
        if (c == 'i') {
            return Long.valueOf(readNumber('e'));
        } else if (c == 'l') {
            List<Object> list = new ArrayList<>();
            while (in.length() > pos && in.charAt(pos) != 'e') list.add(readElement());
            next();
            return list;
        } else if (c == 'd') {
            Map<ByteBuffer, Object> map = new TreeMap<>(UNSIGNED);
            while (in.length() > pos && in.charAt(pos) != 'e') {
                Object key = readElement();
                if (!(key instanceof ByteBuffer)) throw new IOException("Dictionary key is not a string at " + pos);
                map.put((ByteBuffer) key, readElement());
            }
            next();
            return map;
        } else if (c >= '0' && c <= '9') {
            pos--;
            long len = readNumber(':');
            if (len < 0 || len > in.length() - pos) throw new IOException("Bad string length " + len + " at " + pos);
            byte[] bytes = new byte[(int) len];
            for (int i = 0; i < len; i++) bytes[i] = (byte) in.charAt(pos++);
            return ByteBuffer.wrap(bytes);
        }
        throw new IOException("Unexpected '" + c + "' at " + (pos - 1));
    }

    private long readNumber(char end) throws IOException {
        int start = pos;
        while (next() != end) ;
        try {
            return Long.parseLong(in.substring(start, pos - 1));
        } catch (NumberFormatException e) {
            throw new IOException("Bad number at " + start, e);
        }
    }
}
