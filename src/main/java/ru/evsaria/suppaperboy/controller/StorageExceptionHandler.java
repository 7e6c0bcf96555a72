/*
 * Maps the storage's three exception types to HTTP statuses for every controller, and the body is
 * always an ErrorApi carrying the exception's message unchanged. Spring picks the handler by the
 * thrown type, so the tests can compare the exact message text.
 */
package ru.evsaria.suppaperboy.controller;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import ru.evsaria.suppaperboy.exception.ConvertationException;
import ru.evsaria.suppaperboy.exception.StorageBadRequestException;
import ru.evsaria.suppaperboy.exception.StorageFileNotFoundException;
import ru.evsaria.suppaperboy.model.api.ErrorApi;

/**
 * Answers the storage's exceptions with the statuses that StorageController documents.
 */
@RestControllerAdvice
public class StorageExceptionHandler {

    /**
     * A missing file or directory becomes 404, for example "Файл /nope.pdf для пользователя lost
     * не найден".
     */
    @ExceptionHandler(StorageFileNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ErrorApi handleNotFound(StorageFileNotFoundException e) {
        return new ErrorApi(e.getMessage());
    }

    /**
     * Duplicates, bad names and empty or unsupported uploads become 400.
     */
    @ExceptionHandler(StorageBadRequestException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ErrorApi handleBadRequest(StorageBadRequestException e) {
        return new ErrorApi(e.getMessage());
    }

    /**
     * A converter failure becomes 500, for example "Convertation error 503".
     */
    @ExceptionHandler(ConvertationException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ErrorApi handleConvertationError(ConvertationException e) {
        return new ErrorApi(e.getMessage());
    }
}
