/*
 * Carries one user's search result: the matching files and directories, built through the Lombok
 * builder or constructors.
 */
package ru.evsaria.suppaperboy.model.api;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SearchFilesResponseApi {
    private String userName;
    private List<FileApi> files;
    private List<DirectoryApi> directories;
}
