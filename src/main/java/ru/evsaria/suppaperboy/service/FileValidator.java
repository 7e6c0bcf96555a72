package ru.evsaria.suppaperboy.service;

import jakarta.annotation.Nullable;

import org.springframework.web.multipart.MultipartFile;

import ru.evsaria.suppaperboy.exception.StorageBadRequestException;

/**
 * Checks uploaded multipart files for presence and a supported type; detection reads the content
 * and may return null.
 */
public interface FileValidator {
    boolean isFileValid(MultipartFile file) throws StorageBadRequestException;
    boolean isFileTypeValid(MultipartFile file);
    @Nullable String detectFileType(MultipartFile multipartFile);
    boolean isFileNotNull(MultipartFile file);
}
