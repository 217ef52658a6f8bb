/*
 * Starts the platform as a Spring Boot application, passing the command-line arguments on to
 * SpringApplication.run.
 */
package com.braravio;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the platform.
 */
@SpringBootApplication
public class Application extends AbstractBraravio {

    public static void main(String[] args) {
        // This class is passed as the primary source, so its @SpringBootApplication annotation
        // drives component scanning and auto-configuration.
        SpringApplication.run(Application.class, args);
    }
}
