/*
 * Declares a custom update that stamps one modification time on a directory path and its
 * ancestors.
 */
package ru.evsaria.suppaperboy.repository;

public interface CustomRepository {
    void updateModifiedAt(String userName, String path, String modifiedAt);
}
