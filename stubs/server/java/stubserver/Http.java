/*
 * Part of the stand-in for the app's backend server, written for this project (see StubServer).
 * Request and response plumbing over com.sun.net.httpserver: query string, JSON body,
 * multipart form parts, and the kinds of answer a handler gives.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {

    private Http() {
    }

    /** One form part of a multipart body. */
    static final class Part {
        String name;
        String fileName;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A handler's answer other than a JSON object. */
    static final class Raw {
        int status = 200;
        String type;
        byte[] body;
        File file;   // or a file range: offset, length
        long offset;
        long length;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Raw of(int status, String type, byte[] body) {
            Raw r = new Raw();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }

        static Raw text(int status, String text) {
            return of(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Raw redirect(String location) {
            Raw r = text(302, "");
            r.headers.put("Location", location);
            return r;
        }
    }

    /** Thrown by handlers to answer with an error envelope {"code":code,"msg":msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final String base;
        final byte[] body;
        private final Map<String, String> query = new HashMap<>();
        private JSONObject json;
        private Map<String, Part> parts;

        Req(HttpExchange ex, String base) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
            this.base = base;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(k), decode(v));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                this.body = in.readAllBytes();
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** Query value; null when absent, empty or the literal "null" the app sends for unset values. */
        String q(String key) {
            return present(query.get(key));
        }

        String header(String name) {
            return present(ex.getRequestHeaders().getFirst(name));
        }

        /** The JSON object body ({} when there is none). */
        JSONObject json() {
            if (json == null) {
                String s = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    json = s.isEmpty() ? new JSONObject() : JSON.parseObject(s);
                } catch (RuntimeException e) {
                    throw new Fail(0, "the body is not a JSON object");
                }
                if (json == null) {
                    json = new JSONObject();
                }
            }
            return json;
        }

        Map<String, Part> parts() {
            if (parts == null) {
                parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            return parts;
        }
    }

    static String present(String v) {
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    /** Splits a multipart/form-data body into its parts, by name. */
    static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> out = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return out;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte, to search in
        String delim = "--" + b.group(1);
        for (int pos = text.indexOf(delim); pos >= 0 && !text.startsWith("--", pos + delim.length()); ) {
            int headStart = pos + delim.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int end = headEnd < 0 ? -1 : text.indexOf("\r\n" + delim, headEnd + 4);
            if (end < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attr(head, "name");
            part.fileName = attr(head, "filename");
            part.data = Arrays.copyOfRange(body, headEnd + 4, end);
            if (part.name != null) {
                out.put(part.name, part);
            }
            pos = end + 2;
        }
        return out;
    }

    /** A quoted attribute of the part's Content-Disposition, e.g. name="x". */
    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
