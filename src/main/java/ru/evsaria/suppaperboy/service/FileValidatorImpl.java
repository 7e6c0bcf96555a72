/*
 * Validates uploads in two steps. It first checks that a file is present, non-empty and named,
 * then that Tika, reading the content, finds an image, a PDF or a configured convertible MIME
 * type. isFileValid runs these checks in that order and reports each failure as
 * StorageBadRequestException with its own message, so it either returns true or throws.
 */
package ru.evsaria.suppaperboy.service;

import java.io.InputStream;

import lombok.RequiredArgsConstructor;

import org.apache.tika.Tika;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import ru.evsaria.suppaperboy.config.FileConvertationProperties;
import ru.evsaria.suppaperboy.exception.StorageBadRequestException;

@Service
@RequiredArgsConstructor
public class FileValidatorImpl implements FileValidator {
    /**
     * Tika is built by the bean itself, not injected; detection here uses the content stream, not
     * the filename.
     */
    private final Tika tika = new Tika();
    private final FileConvertationProperties convertationProperties;

    @Override
    public boolean isFileValid(MultipartFile file) throws StorageBadRequestException {
        if (!isFileNotNull(file)) {
            throw new StorageBadRequestException("Невалидный файл: файл пустои\u0306 или не загружен");
        }
        if (!isFileTypeValid(file)) {
            throw new StorageBadRequestException("Невалидный файл: неподдерживаемый тип файла");
        }
        return true;
    }

    /**
     * Проверяет, является ли тип файла поддерживаемым. Метод распознает поддерживаемые конвертацией типы,
     * а также все изображения и pdf-файлы независимо от того, поддерживаются ли они конвертацией.
     *
     * @return true, если файл является изображением или документом; false, если файл другого типа
     */
    @Override
    public boolean isFileTypeValid(MultipartFile file) {
        // Case handling differs: "image/" is a case-sensitive prefix, while "application/pdf" and
        // each configured type are compared ignoring case, so "application/PDF" passes.
        String mimeType = detectFileType(file);
        if (mimeType == null) {
            return false;
        }
        return mimeType.startsWith("image/")
                || mimeType.equalsIgnoreCase("application/pdf")
                || convertationProperties.getSupportedTypes().stream().anyMatch(mimeType::equalsIgnoreCase);
    }

    @Override
    public String detectFileType(MultipartFile file) {
        try (InputStream stream = file.getInputStream()) {
            return tika.detect(stream);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean isFileNotNull(MultipartFile file) {
        // Null is checked first, so the later calls never run on a null file; zero-size uploads
        // and uploads with no original filename also fail.
        return file != null
                && !file.isEmpty()
                && file.getOriginalFilename() != null;
    }
}
