/*
 * Holds the bytes and metadata of one file to be saved, overriding the record's generated methods
 * so that the byte array is compared and hashed by content.
 */
package ru.evsaria.suppaperboy.model.info;

import java.util.Arrays;
import java.util.Objects;

import lombok.Builder;

@Builder
public record FileToSaveInfo(byte[] fileBytes, long fileSize, String name, String userName, String path, String fileType,
                             Integer pages) {
    /**
     * A record's generated equals compares arrays by reference, so Arrays.equals is used instead.
     * Every field except fileBytes must be non-null, because equals and compareTo are called on
     * them directly.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileToSaveInfo other = (FileToSaveInfo) o;
        return fileSize == other.fileSize &&
                name.equals(other.name) &&
                userName.equals(other.userName) &&
                path.equals(other.path) &&
                fileType.equals(other.fileType) &&
                pages.compareTo(other.pages) == 0 &&
                Arrays.equals(fileBytes, other.fileBytes);
    }

    /**
     * Prints the byte count but not the bytes themselves; pages must be non-null for intValue.
     */
    @Override
    public final String toString() {
        return String.format("FileToSaveInfo(name=%s, userName=%s, path=%s, fileType=%s, pages=%d, fileSize=%d)",
                name, userName, path, fileType, pages.intValue(), fileSize);
    }

    @Override
    public final int hashCode() {
        int result = Objects.hash(fileSize, name, userName, path, fileType, pages);
        // Arrays.hashCode keeps the hash content-based, matching equals: two distinct arrays
        // holding {1, 2} give the same result.
        result = 31 * result + Arrays.hashCode(fileBytes);
        return result;
    }
}
