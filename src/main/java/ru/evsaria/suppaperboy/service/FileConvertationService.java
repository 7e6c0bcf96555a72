/*
 * Turns file bytes of a known MIME type into converted bytes, reporting failures as
 * ConvertationException.
 */
package ru.evsaria.suppaperboy.service;

import ru.evsaria.suppaperboy.exception.ConvertationException;

public interface FileConvertationService {
    byte[] convertFile(byte[] bytes, String mimeType) throws ConvertationException;
}
