package ru.evsaria.suppaperboy.exception;

/**
 * A file or directory that the user does not have at the given path.
 */
public class StorageFileNotFoundException extends RuntimeException {

    public StorageFileNotFoundException(String message) {
        super(message);
    }
}
