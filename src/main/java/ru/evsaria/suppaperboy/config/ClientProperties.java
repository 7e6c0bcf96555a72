/*
 * Binds settings under sup.client.convert: the base URL and the read timeout in milliseconds (5000
 * unless set) that RestClientConfig uses to build the conversion client.
 */
package ru.evsaria.suppaperboy.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "sup.client")
@Data
public class ClientProperties {

    private Convert convert;

    @Data
    public static class Convert {
        private String url;
        private int timeout = 5000;
    }
}
