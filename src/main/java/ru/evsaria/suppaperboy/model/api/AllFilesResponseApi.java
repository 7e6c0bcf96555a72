package ru.evsaria.suppaperboy.model.api;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The files and directories directly in one folder; totalSize covers all of the user's files.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AllFilesResponseApi {
    private String userName;
    private String totalSize;
    private List<FileApi> files;
    private List<DirectoryApi> directories;
}
