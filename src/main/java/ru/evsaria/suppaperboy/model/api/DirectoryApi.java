/*
 * One directory entry in a listing or search result, built through the Lombok builder.
 */
package ru.evsaria.suppaperboy.model.api;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A directory as listed; dates are ISO-8601 strings.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DirectoryApi {
    private String name;
    private String createdAt;
    private String modifiedAt;
    private String parentDirectory;
    /**
     * Parent path plus name plus a slash, so c under /a/b/ gives /a/b/c/.
     */
    private String fullPath;
}
