/*
 * Starts the Spring Boot application and enables binding of the sup.* @ConfigurationProperties
 * classes found under this package, which the client and controller configuration rely on.
 */
package ru.evsaria.suppaperboy;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

@SpringBootApplication
@EnableConfigurationProperties
@ConfigurationPropertiesScan
public class SupPaperboyApplication {

    public static void main(String[] args) {
        SpringApplication.run(SupPaperboyApplication.class, args);
    }

}
