/*
 * Defines the RestClient bean named convertationRestClient from Spring's injected builder and the
 * sup.client.convert settings, so every call through it defaults to sending multipart form data
 * and asking for a PDF in return.
 */
package ru.evsaria.suppaperboy.config;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.JdkClientHttpRequestFactory;
import org.springframework.web.client.RestClient;

@RequiredArgsConstructor
@Configuration
public class RestClientConfig {

    private final ClientProperties clientProperties;

    @Bean("convertationRestClient")
    RestClient convertationRestClient(RestClient.Builder builder) {
        JdkClientHttpRequestFactory requestFactory = new JdkClientHttpRequestFactory();
        // Only the read timeout is applied here, in milliseconds; no connection timeout is set on
        // this factory.
        requestFactory.setReadTimeout(clientProperties.getConvert().getTimeout());
        return builder
                .baseUrl(clientProperties.getConvert().getUrl())
                .defaultHeader("Content-Type", "multipart/form-data")
                .defaultHeader("Accept", "application/pdf")
                .requestFactory(requestFactory)
                .build();
    }

}
