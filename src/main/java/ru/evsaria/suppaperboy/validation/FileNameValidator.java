package ru.evsaria.suppaperboy.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.web.multipart.MultipartFile;

/**
 * Валидатор имени загружаемого файла.
 * Допустимы буквы (в т.ч. кириллица), цифры, пробел, дефис, подчёркивание, точка, запятая,
 * восклицательный знак, круглые и квадратные скобки.
 * Отсутствующий или пустой файл, а также пустое имя считаются валидными.
 */
public class FileNameValidator implements ConstraintValidator<FileNameValid, MultipartFile> {

    @Override
    public boolean isValid(MultipartFile value, ConstraintValidatorContext context) {
        // Absent or zero-byte uploads pass, so this check alone never rejects a missing file.
        if (value == null || value.isEmpty()) {
            return true;
        }
        String originalName = value.getOriginalFilename();
        if (originalName == null || originalName.isBlank()) {
            return true;
        }
        // The whole name must match: letters from any script, ASCII digits and the listed symbols
        // only, so a slash or backslash fails.
        return originalName.matches("^[\\p{L}0-9 _\\-.,!()\\[\\]]+$");
    }
}
