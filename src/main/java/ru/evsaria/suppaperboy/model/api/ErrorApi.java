package ru.evsaria.suppaperboy.model.api;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The body of an error response.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ErrorApi {
    private String message;
}
