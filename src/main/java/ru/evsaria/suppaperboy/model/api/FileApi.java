package ru.evsaria.suppaperboy.model.api;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A stored file; size is in MiB, formatted as "0.00".
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class FileApi {
    private String name;
    private String size;
    private String createdAt;
    private String parentDirectory;
    private String fullPath;
    private Integer pages;
}
