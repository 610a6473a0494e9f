/*
 * Starts the invoicing service in two ways: main runs it as a standalone Spring Boot app, and
 * configure is used when it is deployed as a war in a servlet container. Both paths register this
 * class and InvoicingOAuth2ResourceConfig as sources. Component scanning covers this service's
 * package and three other dortavik packages, and Hibernate JPA auto-configuration is left out.
 */
package com.dortavik.invoicing;

import com.dortavik.invoicing.config.InvoicingOAuth2ResourceConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.cloud.client.circuitbreaker.EnableCircuitBreaker;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@ComponentScan({
    "com.dortavik.invoicing",
    "com.dortavik.notification.client",
    "com.dortavik.finance",
    "com.dortavik.erp.integration"
})
@Configuration
@EnableAutoConfiguration(exclude = HibernateJpaAutoConfiguration.class
)
@SpringBootApplication
@EnableAspectJAutoProxy
@EnableFeignClients
@EnableCircuitBreaker
public class InvoicingSystem extends SpringBootServletInitializer {

  public InvoicingSystem() {
    super();
    // Keeps Spring Boot's ErrorPageFilter from being registered when the app runs inside a servlet
    // container.
    setRegisterErrorPageFilter(false);
  }

  @Override
  protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
    // Lists the same sources as main so both deployment modes load the OAuth2 resource
    // configuration; the shutdown hook closes the context when the JVM stops.
    return application.sources(InvoicingSystem.class, InvoicingOAuth2ResourceConfig.class)
        .registerShutdownHook(true);
  }

  /**
   * Main class to run this spring boot application.
   *
   * @param args args
   */
  public static void main(String[] args) {
    // Keep this list in step with configure, or the standalone and war deployments will load
    // different configuration.
    final Class[] sources = new Class[] {
        InvoicingSystem.class, InvoicingOAuth2ResourceConfig.class};
    SpringApplication.run(sources, args);
  }
}
