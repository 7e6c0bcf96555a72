/*
 * Reply to a directory creation, holding only the new directory's name.
 */
package ru.evsaria.suppaperboy.model.api;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The created directory.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DirectoryResponseApi {
    private String name;
}
