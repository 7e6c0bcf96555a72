/*
 * Every test class shares the in-memory MongoDB, whose URI the Spring context gets through a
 * dynamic property. The helpers send requests through MockMvc with user() as the principal, which
 * skips HTTP Basic, and pdf() builds uploads whose sizes show as "0.02".
 */
package ru.evsaria.suppaperboy;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Runs the whole service through MockMvc against mongo-java-server, started in-process on a free
 * port.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class MongoTestBase {

    /**
     * Starts when the class loads, on a free port; the database is not cleared between tests, so
     * each test uses its own user names.
     */
    private static final String MONGO_URI = new MongoServer(new MemoryBackend()).bindAndGetConnectionString();

    @Autowired
    protected MockMvc mockMvc;

    @DynamicPropertySource
    static void mongoProperties(DynamicPropertyRegistry registry) {
        registry.add("spring.data.mongodb.uri", () -> MONGO_URI);
    }

    /**
     * Posts one multipart part "file" with no content type, plus the target folder in path.
     */
    protected ResultActions upload(String userName, String fileName, byte[] bytes, String path) throws Exception {
        return mockMvc.perform(multipart("/api/files")
                .file(new MockMultipartFile("file", fileName, null, bytes))
                .param("path", path)
                .with(user(userName)));
    }

    /**
     * Lists the folder at path for the user, giving an AllFilesResponseApi as JSON.
     */
    protected ResultActions list(String userName, String path) throws Exception {
        return mockMvc.perform(get("/api/all").param("path", path).with(user(userName)));
    }

    /**
     * A PDF of the given page count, padded to about 0.02 MiB so that its size shows in "0.00" form.
     */
    protected static byte[] pdf(int pages) throws IOException {
        // Both resources close even when saving fails.
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // A subject of 20000 chars makes the file about 20000 / 1048576 ≈ 0.019 MiB, which
            // formats as 0.02.
            document.getDocumentInformation().setSubject("x".repeat(20000));
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            // Saving to memory lets the bytes be compared later with what the service serves back.
            document.save(out);
            return out.toByteArray();
        }
    }
}
