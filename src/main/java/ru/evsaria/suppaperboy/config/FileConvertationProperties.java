/*
 * Binds sup.convertation.supported-types as a list of strings; when unset it stays an empty
 * immutable list rather than null.
 */
package ru.evsaria.suppaperboy.config;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "sup.convertation")
@Data
public class FileConvertationProperties {

    private List<String> supportedTypes = List.of();
}
