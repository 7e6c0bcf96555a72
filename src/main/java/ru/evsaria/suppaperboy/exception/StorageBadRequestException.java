package ru.evsaria.suppaperboy.exception;

/**
 * A request that the storage cannot carry out as asked: an invalid upload or a duplicate path.
 */
public class StorageBadRequestException extends RuntimeException {

    public StorageBadRequestException(String message) {
        super(message);
    }

    public StorageBadRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
