/*
 * A Bean Validation constraint whose check lives in FileNameValidator; an upload named
 * bad$name.pdf fails it and gets 400.
 */
package ru.evsaria.suppaperboy.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks the original name of an uploaded file with FileNameValidator.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = FileNameValidator.class)
public @interface FileNameValid {
    // Message used when the validator rejects a name.
    String message() default "Недопустимое имя файла";

    // Bean Validation requires this member and payload(); leaving both empty uses the default
    // group and no payload.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
