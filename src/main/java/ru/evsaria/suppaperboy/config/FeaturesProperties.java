/*
 * Binds the sup.features.convertation.save-original flag, false by default; if no convertation
 * settings are configured, the nested Convertation object stays null.
 */
package ru.evsaria.suppaperboy.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties("sup.features")
@Data
public class FeaturesProperties {

    private Convertation convertation;

    @Data
    public static class Convertation {
        private boolean saveOriginal = false;
    }
}
