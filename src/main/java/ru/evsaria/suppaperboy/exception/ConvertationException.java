package ru.evsaria.suppaperboy.exception;

/**
 * The converter service failed or could not be reached.
 */
public class ConvertationException extends RuntimeException {

    public ConvertationException(String message) {
        super(message);
    }
}
