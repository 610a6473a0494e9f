/*
 * Builds the main MongoDB connection for the service and binds repositories from both the
 * invoicing mongo package and the shared finance mongo package to the mongoTemplate bean. The
 * connection is made either from a replica-set URI or from a single host with a credential,
 * depending on mongo.isreplicasetenabled, with the pool size from mongo.maxpoolsize. The factory
 * and template are marked @Primary.
 */
package com.dortavik.invoicing.config;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.config.EnableMongoAuditing;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@Configuration("mongoConfig")
@EnableMongoAuditing
@ComponentScan(MongoConfig.BASE_COMPONENT_PACKAGE)
@EnableMongoRepositories(
    basePackages = {MongoConfig.BASE_PACKAGE, "com.dortavik.finance.repository.mongo"},
    mongoTemplateRef = "mongoTemplate")
public class MongoConfig {

  public static final String BASE_PACKAGE = "com.dortavik.invoicing.repository.mongo";
  public static final String BASE_COMPONENT_PACKAGE = "com.dortavik.invoicing.repository.mongo";

  @Value("${mongo.hostname}")
  private String mongoHostname;

  @Value("${mongo.port}")
  private Integer mongoPort;

  @Value("${mongo.db}")
  private String mongoDb;

  @Value("${mongo.username}")
  private String mongoUsername;

  @Value("${mongo.password}")
  private String mongoPassword;

  @Value("${mongo.maxpoolsize}")
  private Integer mongoMaxPoolSize;

  @Value("${mongo.isreplicasetenabled}")
  private Boolean mongoReplicaSetEnabled;

  @Value("mongodb://${mongo.username}:${mongo.password}" +
    "@${mongo.hosts}/${mongo.db}?replicaSet=${mongo.replicaset}")
  private String mongoURL;

  // @Primary makes this factory the one injected wherever a MongoDbFactory is requested without a
  // qualifier, ahead of commonMongoDbFactory.
  @Bean
  @Primary
  MongoDbFactory mongoDbFactory() throws Exception {
    // Unboxes the Boolean property; true uses the URI, whose replicaSet option names the set, with
    // the pool size applied through the options builder.
    if (mongoReplicaSetEnabled) {
      return new SimpleMongoDbFactory(new MongoClientURI(
          mongoURL,
          MongoClientOptions.builder().connectionsPerHost(mongoMaxPoolSize)));
    } else {
      // Authenticates against mongoDb as the source database, so the user must exist there.
      final MongoCredential credential =
          MongoCredential.createCredential(
              mongoUsername, mongoDb, mongoPassword.toCharArray());
      final MongoClientOptions options =
          MongoClientOptions.builder().connectionsPerHost(mongoMaxPoolSize).build();
      return new SimpleMongoDbFactory(
          new MongoClient(
              new ServerAddress(mongoHostname, mongoPort),
              Collections.singletonList(credential),
              options),
          mongoDb);
    }
  }

  // Also @Primary, so unqualified MongoTemplate injections get this template; the call to
  // mongoDbFactory() returns the container's singleton factory.
  @Bean(name = "mongoTemplate")
  @Primary
  public MongoTemplate mongoTemplate() throws Exception {
    return new MongoTemplate(mongoDbFactory());
  }
}
