package ru.evsaria.suppaperboy.model.api;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The stored PDF; for a converted upload, also the name of the original and whether it was kept.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class FileUploadResponseApi {
    private String directory;
    private String fileName;
    private Instant createdAt;
    private String size;
    private Integer pages;
    private boolean converted;
    private String originalFileName;
    private boolean originalFileSaved;
}
