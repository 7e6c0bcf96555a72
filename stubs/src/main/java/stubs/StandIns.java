package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Stand-ins for a run by hand: MongoDB on 127.0.0.1:27017 (mongo-java-server, in memory) and the
 * converter service on 127.0.0.1:8081, which answers POST /api/convert by converting the multipart
 * part "file" to PDF with LibreOffice headless.
 */
public class StandIns {

    public static void main(String[] args) throws IOException {
        // Data lives only in this process's memory and is lost when it ends, unlike a MongoDB
        // server, which keeps it on disk.
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", 27017);
        HttpServer converter = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
        converter.createContext("/api/convert", StandIns::convert);
        converter.start();
        System.out.println("MongoDB stand-in on 127.0.0.1:27017, converter stand-in on 127.0.0.1:8081");
    }

    private static void convert(HttpExchange exchange) throws IOException {
        try (exchange) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] file = contentType == null || !exchange.getRequestMethod().equals("POST") ? null
                    : filePart(exchange.getRequestBody().readAllBytes(), contentType);
            if (file == null) {
                answer(exchange, 400, "text/plain", "no multipart part named file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path dir = Files.createTempDirectory("convert");
            Files.write(dir.resolve("file"), file);
            Process soffice = new ProcessBuilder("soffice", "--headless", "--convert-to", "pdf", "--outdir",
                    dir.toString(), dir.resolve("file").toString()).inheritIO().start();
            soffice.waitFor();
            Path pdf = dir.resolve("file.pdf");
            if (Files.exists(pdf)) {
                answer(exchange, 200, "application/pdf", Files.readAllBytes(pdf));
            } else {
                answer(exchange, 422, "text/plain", "LibreOffice made no PDF".getBytes(StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The body of the part named "file" of a multipart/form-data request, or null.
     */
    private static byte[] filePart(byte[] body, String contentType) {
        int boundaryAt = contentType.indexOf("boundary=");
        if (boundaryAt < 0) {
            return null;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(boundaryAt + 9).replace("\"", "").split(";")[0])
                .getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it.
        int partStart = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (partStart >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            int partEnd = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || partEnd < 0) {
                return null;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, partEnd);
            }
            partStart = partEnd + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
                return i;
            }
        }
        return -1;
    }

    private static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
