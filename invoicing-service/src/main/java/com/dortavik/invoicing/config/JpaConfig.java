package com.dortavik.invoicing.config;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * The JPA setup that InvoicingSystem leaves out by excluding HibernateJpaAutoConfiguration. Every
 * entity names its table and columns, and Hibernate's default physical naming keeps them as
 * written. The schema comes from Flyway, so Hibernate does not generate it.
 */
@Configuration
@EnableJpaRepositories(basePackages = {"com.dortavik.invoicing.repository.mysql",
    "com.dortavik.finance.repository.mysql"})
public class JpaConfig {

  // The bean name entityManagerFactory is the unit name that ServiceAwareConfig's
  // PersistenceContext refers to.
  @Bean
  public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
    LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
    factory.setDataSource(dataSource);
    factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
    // Entities outside these two packages are not managed, so they must stay in line with the
    // repository packages above.
    factory.setPackagesToScan("com.dortavik.invoicing.entity.mysql",
        "com.dortavik.finance.entity.mysql");
    return factory;
  }

  @Bean
  public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
    return new JpaTransactionManager(entityManagerFactory);
  }
}
