/*
 * Tests each storage operation through HTTP. Every test works under its own user name, because the
 * in-memory database keeps data from earlier tests. The createDirectory and modifiedAt helpers
 * build on upload and list from MongoTestBase, and responses are checked with JsonPath.
 */
package ru.evsaria.suppaperboy;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

/**
 * One test for each job of the storage, through the real controller, service and repositories.
 */
class StorageControllerTest extends MongoTestBase {

    /**
     * path is the parent folder, written with slashes on both ends, such as "/a/".
     */
    private ResultActions createDirectory(String userName, String name, String path) throws Exception {
        return mockMvc.perform(post("/api/directories").param("name", name).param("path", path).with(user(userName)));
    }

    /**
     * Returns the first directory's timestamp; callers use it only where the folder holds one
     * directory, so index 0 is that directory.
     */
    private String modifiedAt(String userName, String path) throws Exception {
        String body = list(userName, path).andReturn().getResponse().getContentAsString();
        return JsonPath.read(body, "$.directories[0].modifiedAt");
    }

    @Test
    void requestWithoutCredentialsIsRefusedAndTheConfiguredUserSignsIn() throws Exception {
        // Every request must be authenticated, so a request with no credentials gets 401.
        mockMvc.perform(get("/api/all")).andExpect(status().isUnauthorized());
        // Relies on spring.security.user being user with password password; the listing then names
        // that user.
        mockMvc.perform(get("/api/all").with(httpBasic("user", "password")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.userName").value("user"));
    }

    @Test
    void createDirectoryStoresItsFullPathAndUpdatesItsAncestors() throws Exception {
        createDirectory("creator", "a", "/").andExpect(status().isOk()).andExpect(jsonPath("$.name").value("a"));
        createDirectory("creator", "b", "/a/").andExpect(status().isOk());
        // The timestamps are read before the deeper create, so the checks at the end can see them
        // change.
        String aModified = modifiedAt("creator", "/");
        String bModified = modifiedAt("creator", "/a/");

        // Creating c three levels deep must touch both a and b.
        createDirectory("creator", "c", "/a/b/").andExpect(status().isOk()).andExpect(jsonPath("$.name").value("c"));

        // fullPath is the parent path plus the name plus a slash.
        list("creator", "/a/b/").andExpect(jsonPath("$.directories[0].fullPath").value("/a/b/c/"));
        // The grandparent a changes as well, not only the direct parent b.
        list("creator", "/a/").andExpect(jsonPath("$.directories[0].modifiedAt").value(not(bModified)));
        list("creator", "/").andExpect(jsonPath("$.directories[0].modifiedAt").value(not(aModified)));
    }

    @Test
    void deleteDirectoryRemovesItsSubdirectoriesAndFiles() throws Exception {
        // This builds /a/b/ holding inner.pdf, plus outer.pdf at the root, which must survive the
        // delete.
        createDirectory("remover", "a", "/");
        createDirectory("remover", "b", "/a/");
        upload("remover", "inner.pdf", pdf(1), "/a/b/");
        upload("remover", "outer.pdf", pdf(1), "/");

        // With no path given, a is looked up under the root; a successful delete answers 202.
        mockMvc.perform(post("/api/directories/delete/a").with(user("remover"))).andExpect(status().isAccepted());

        list("remover", "/")
                .andExpect(jsonPath("$.directories").value(empty()))
                .andExpect(jsonPath("$.files[*].name").value(contains("outer.pdf")));
        // An empty search term matches every name, so this shows that b and inner.pdf are gone
        // from the store and not only missing from the root listing.
        mockMvc.perform(get("/api/search").param("term", "").with(user("remover")))
                .andExpect(jsonPath("$.directories").value(empty()))
                .andExpect(jsonPath("$.files[*].name").value(contains("outer.pdf")));
    }

    @Test
    void uploadPdfStoresItUnconverted() throws Exception {
        // Uploads need an existing folder; see the 404 for "/nope/" below.
        createDirectory("uploader", "docs", "/");

        // size is 0.02 because of pdf()'s padding; converted is false because the upload is
        // already a PDF.
        upload("uploader", "report.pdf", pdf(3), "/docs/")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.directory").value("/docs/"))
                .andExpect(jsonPath("$.fileName").value("report.pdf"))
                .andExpect(jsonPath("$.createdAt").isString())
                .andExpect(jsonPath("$.size").value("0.02"))
                .andExpect(jsonPath("$.pages").value(3))
                .andExpect(jsonPath("$.converted").value(false));
    }

    @Test
    void getFileServesTheStoredBytesInline() throws Exception {
        byte[] bytes = pdf(1);
        // The name has a space, and with no path the file goes to the root.
        upload("reader", "my report.pdf", bytes, "/");

        // The same default root is used when reading the file back.
        mockMvc.perform(get("/api/files/my report.pdf").with(user("reader")))
                .andExpect(status().isOk())
                .andExpect(content().contentType("application/pdf"))
                .andExpect(header().string("Content-Disposition", "inline; filename=\"my%20report.pdf\""))
                .andExpect(content().bytes(bytes));
    }

    @Test
    void fileInfoDescribesTheStoredFile() throws Exception {
        createDirectory("inspector", "docs", "/");
        upload("inspector", "report.pdf", pdf(2), "/docs/");

        // The info endpoint takes the folder as path, and fullPath is that folder plus the name:
        // "/docs/" + "report.pdf".
        mockMvc.perform(get("/api/files/report.pdf/info").param("path", "/docs/").with(user("inspector")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("report.pdf"))
                .andExpect(jsonPath("$.size").value("0.02"))
                .andExpect(jsonPath("$.createdAt").isString())
                .andExpect(jsonPath("$.parentDirectory").value("/docs/"))
                .andExpect(jsonPath("$.fullPath").value("/docs/report.pdf"))
                .andExpect(jsonPath("$.pages").value(2));
    }

    @Test
    void deleteFileRemovesItAndUpdatesTheParent() throws Exception {
        createDirectory("cleaner", "docs", "/");
        upload("cleaner", "report.pdf", pdf(1), "/docs/");
        // Read after the upload, so the check below sees only the change the delete makes.
        String docsModified = modifiedAt("cleaner", "/");

        // A successful file delete answers 202.
        mockMvc.perform(post("/api/files/delete/report.pdf").param("path", "/docs/").with(user("cleaner")))
                .andExpect(status().isAccepted());

        list("cleaner", "/docs/").andExpect(jsonPath("$.files").value(empty()));
        // Deleting a file updates its parent's modifiedAt.
        list("cleaner", "/").andExpect(jsonPath("$.directories[0].modifiedAt").value(not(docsModified)));
    }

    @Test
    void listShowsTheFolderContentAndTheTotalSizeOfAllFiles() throws Exception {
        createDirectory("lister", "docs", "/");
        createDirectory("lister", "old", "/docs/");
        // The files sit at three depths, so the listing and the total can be told apart.
        upload("lister", "root.pdf", pdf(1), "/");
        upload("lister", "first.pdf", pdf(1), "/docs/");
        upload("lister", "deep.pdf", pdf(1), "/docs/old/");

        // The listing shows only direct children, first.pdf and old, while totalSize counts all
        // three files of about 0.02 MiB each, giving 0.06.
        list("lister", "/docs/")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.userName").value("lister"))
                .andExpect(jsonPath("$.files[*].name").value(contains("first.pdf")))
                .andExpect(jsonPath("$.directories[*].fullPath").value(contains("/docs/old/")))
                .andExpect(jsonPath("$.totalSize").value("0.06"));
    }

    @Test
    void searchFindsNamesInAnyFolderIgnoringCase() throws Exception {
        // Each name contains "report" in a different case, at different depths.
        createDirectory("seeker", "Reports", "/");
        createDirectory("seeker", "old reports", "/Reports/");
        upload("seeker", "annual-REPORT.pdf", pdf(1), "/Reports/old reports/");
        upload("seeker", "other.pdf", pdf(1), "/");

        // One lowercase term matches Reports, old reports and annual-REPORT.pdf, but not
        // other.pdf.
        mockMvc.perform(get("/api/search").param("term", "report").with(user("seeker")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.userName").value("seeker"))
                .andExpect(jsonPath("$.files[*].fullPath").value(contains("/Reports/old reports/annual-REPORT.pdf")))
                .andExpect(jsonPath("$.directories[*].name").value(containsInAnyOrder("Reports", "old reports")));
    }

    @Test
    void anotherUserSeesNoneOfTheFirstUsersFiles() throws Exception {
        createDirectory("owner", "private", "/");
        upload("owner", "secret.pdf", pdf(1), "/");

        // Another user sees an empty root and a total of 0.00.
        list("stranger", "/")
                .andExpect(jsonPath("$.files").value(empty()))
                .andExpect(jsonPath("$.directories").value(empty()))
                .andExpect(jsonPath("$.totalSize").value("0.00"));
        // Search does not cross users either.
        mockMvc.perform(get("/api/search").param("term", "secret").with(user("stranger")))
                .andExpect(jsonPath("$.files").value(empty()));
    }

    @Test
    void unknownFilesAndDirectoriesAnswer404WithTheMessage() throws Exception {
        // The path /nope.pdf comes from the default root plus the name; reading, info and delete
        // all give this same text.
        String message = "Файл /nope.pdf для пользователя lost не найден";
        mockMvc.perform(get("/api/files/nope.pdf").with(user("lost")))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.message").value(message));
        mockMvc.perform(get("/api/files/nope.pdf/info").with(user("lost")))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.message").value(message));
        mockMvc.perform(post("/api/files/delete/nope.pdf").with(user("lost")))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.message").value(message));
        // Directory lookups have their own message, with the path ending in a slash.
        mockMvc.perform(post("/api/directories/delete/nope").with(user("lost")))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.message").value("Директория /nope/ для пользовательья lost не найдена"));
        // Creating a directory or uploading into a missing parent also answers 404.
        createDirectory("lost", "a", "/nope/").andExpect(status().isNotFound());
        upload("lost", "report.pdf", pdf(1), "/nope/").andExpect(status().isNotFound());
    }

    @Test
    void invalidOrRepeatedRequestsAnswer400() throws Exception {
        createDirectory("repeater", "docs", "/");
        // A second directory with the same name in the same folder answers 400.
        createDirectory("repeater", "docs", "/")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Ошибка создания директории docs для пользователя repeater"));
        // A slash inside a directory name is refused.
        createDirectory("repeater", "a/b", "/").andExpect(status().isBadRequest());

        upload("repeater", "report.pdf", pdf(1), "/");
        // A second upload with the same name and folder answers 400.
        upload("repeater", "report.pdf", pdf(1), "/")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Ошибка загрузки файла report.pdf для пользователя repeater"));
        // The $ makes FileNameValid reject the name before anything is stored.
        upload("repeater", "bad$name.pdf", pdf(1), "/").andExpect(status().isBadRequest());
        // An upload with no bytes is refused as empty.
        upload("repeater", "empty.pdf", new byte[0], "/")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Невалидный файл: файл пустои\u0306 или не загружен"));
        // Bytes of no supported type are refused.
        upload("repeater", "archive.bin", new byte[] {0, 1, 2, 3}, "/")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Невалидный файл: неподдерживаемый тип файла"));
        // Of all these uploads, only the first report.pdf was stored.
        list("repeater", "/").andExpect(jsonPath("$.files[*].name").value(contains("report.pdf")));
    }
}
