package ru.evsaria.suppaperboy.model.api;

import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

import ru.evsaria.suppaperboy.validation.FileNameValid;

/**
 * The multipart form of an upload; path is "/" when the form leaves it out.
 */
@Data
public class FileUploadRequestBodyApi {
    @FileNameValid
    private MultipartFile file;
    private String path = "/";
}
