/*
 * Runs non-PDF uploads end to end against a JDK HttpServer that stands in for the converter. The
 * server starts while the class loads, so its port is known before Spring reads
 * sup.client.convert.url. Each request stores its raw body in received and answers with the status
 * held in converterStatus. Tests change that status and the shared FeaturesProperties bean, and
 * restore resets both after every test so one test's settings do not reach the next.
 */
package ru.evsaria.suppaperboy;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.evsaria.suppaperboy.config.FeaturesProperties;

/**
 * Uploads that are not PDF, through the real controller, StorageManager, FileConvertationServiceImpl
 * and convertationRestClient, against a converter on a free port that answers with a 4-page PDF.
 */
class ConvertationTest extends MongoTestBase {

    /**
     * ISO-8859-1 maps each char from 0 to 255 to one byte, so these bytes match the string exactly
     * and can be found again in received.
     */
    private static final byte[] PNG = "\u0089PNG\r\n\u001a\nimage".getBytes(StandardCharsets.ISO_8859_1);
    /**
     * Volatile because the server's handler thread reads this while the test thread writes it.
     */
    private static volatile int converterStatus = 200;
    /**
     * The last body the converter got, decoded so that each byte becomes one char.
     */
    private static volatile String received;
    /**
     * Created once per class load; the static initializer gives it a free port before the Spring
     * context starts.
     */
    private static final HttpServer CONVERTER = startConverter();

    @Autowired
    private FeaturesProperties featuresProperties;

    private static HttpServer startConverter() {
        try {
            // Port 0 lets the OS choose a free port; a backlog of 0 leaves the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/api/convert", exchange -> {
                received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                // Status 200 returns a 4-page PDF; any other status returns the text "failed" with
                // that status.
                byte[] body = converterStatus == 200 ? pdf(4) : "failed".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(converterStatus, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            // A static initializer cannot throw a checked IOException, so it is wrapped.
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void converterProperties(DynamicPropertyRegistry registry) {
        // Gives the service the server's root URL; the handler answers only under /api/convert.
        registry.add("sup.client.convert.url", () -> "http://127.0.0.1:" + CONVERTER.getAddress().getPort());
    }

    @AfterEach
    void restore() {
        // The status and the bean outlive a test, so a 503 or saveOriginal=true would otherwise
        // reach later tests.
        converterStatus = 200;
        featuresProperties.getConvertation().setSaveOriginal(false);
    }

    @Test
    void imageUploadIsStoredAsTheConvertedPdf() throws Exception {
        // The stored name gets ".pdf" appended, so photo.png becomes photo.png.pdf, and its 4
        // pages come from the converter's PDF.
        upload("painter", "photo.png", PNG, "/")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.fileName").value("photo.png.pdf"))
                .andExpect(jsonPath("$.pages").value(4))
                .andExpect(jsonPath("$.converted").value(true))
                .andExpect(jsonPath("$.originalFileName").value("photo.png"))
                .andExpect(jsonPath("$.originalFileSaved").value(false));

        // The service sent the upload as part "file", with type image/png and the unchanged bytes,
        // although upload() set no content type.
        assertThat(received).contains("name=\"file\"", "Content-Type: image/png", new String(PNG, StandardCharsets.ISO_8859_1));
        // With saveOriginal off, only the PDF is listed.
        list("painter", "/").andExpect(jsonPath("$.files[*].name").value(contains("photo.png.pdf")));
    }

    @Test
    void saveOriginalStoresTheOriginalBesideTheConvertedPdf() throws Exception {
        // The original should now be kept beside the PDF.
        featuresProperties.getConvertation().setSaveOriginal(true);

        upload("keeper", "photo.png", PNG, "/")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.originalFileSaved").value(true));

        list("keeper", "/").andExpect(jsonPath("$.files[*].name").value(containsInAnyOrder("photo.png", "photo.png.pdf")));
    }

    @Test
    void converterErrorAnswers500AndStoresNothing() throws Exception {
        // The converter answers 503, and the service reports that status in its 500 message.
        converterStatus = 503;
        featuresProperties.getConvertation().setSaveOriginal(true);

        upload("unlucky", "photo.png", PNG, "/")
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message").value("Convertation error 503"));

        // Nothing is stored, not even the original, although saveOriginal is on.
        list("unlucky", "/").andExpect(jsonPath("$.files").value(empty()));
    }
}
