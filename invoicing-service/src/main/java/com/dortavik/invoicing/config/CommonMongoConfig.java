/*
 * Builds the second MongoDB connection, exposed as the commonMongoDbFactory and
 * commonMongoTemplate beans, and binds every Spring Data repository under the commonmongo
 * repository package to that template. The isreplicasetenabled property picks how the connection
 * is made: from a full connection URI listing the hosts and replica set, or from one host and port
 * with an explicit credential. In both modes the pool size comes from maxpoolsize.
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
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.config.EnableMongoAuditing;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@Configuration("commonMongoConfig")
@EnableMongoAuditing
@ComponentScan(CommonMongoConfig.BASE_COMPONENT_PACKAGE)
@EnableMongoRepositories(
    basePackages = CommonMongoConfig.BASE_PACKAGE,
    mongoTemplateRef = "commonMongoTemplate")
public class CommonMongoConfig {

  public static final String BASE_PACKAGE = "com.dortavik.invoicing.repository.commonmongo";
  public static final String BASE_COMPONENT_PACKAGE = "com.dortavik.invoicing.repository.commonmongo";

  @Value("${common.mongo.hostname}")
  private String mongoHostname;

  @Value("${common.mongo.port}")
  private Integer mongoPort;

  @Value("${common.mongo.db}")
  private String mongoDb;

  @Value("${common.mongo.username}")
  private String mongoUsername;

  @Value("${common.mongo.password}")
  private String mongoPassword;

  @Value("${common.mongo.maxpoolsize}")
  private Integer mongoMaxPoolSize;

  @Value("${common.mongo.isreplicasetenabled}")
  private Boolean mongoReplicaSetEnabled;

  /**
   * Assembled by placeholder substitution, so the username and password end up inside the URI
   * string; it is read only in replica-set mode.
   */
  @Value("mongodb://${common.mongo.username}:${common.mongo.password}" +
    "@${common.mongo.hosts}/${common.mongo.db}?replicaSet=${common.mongo.replicaset}")
  private String mongoURL;

  @Bean("commonMongoDbFactory")
  MongoDbFactory mongoDbFactory() throws Exception {
    if (mongoReplicaSetEnabled) {
      return new SimpleMongoDbFactory(new MongoClientURI(
          mongoURL,
          MongoClientOptions.builder().connectionsPerHost(mongoMaxPoolSize)));
    } else {
      // The credential's source database is mongoDb itself, so the user must be defined in that
      // database for authentication to succeed.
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

  @Bean("commonMongoTemplate")
  MongoTemplate mongoTemplate() throws Exception {
    // Inside a @Configuration class, calling the @Bean method mongoDbFactory() returns the
    // container's singleton rather than opening a second client.
    return new MongoTemplate(mongoDbFactory());
  }
}
