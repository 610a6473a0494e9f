/*
 * Builds and starts the Hazelcast member used by this service. getConfig combines group name and
 * password, the listening port, a join strategy chosen from the active profile, and the settings
 * for two distributed structures: the replayTopicSkipSet set and the keyToOffset map. Outside
 * production, members find each other over TCP/IP at localhost; in production, through AWS
 * discovery filtered by IAM role, region and instance tag. Multicast is off in both cases.
 */
package com.dortavik.invoicing.config;

import com.hazelcast.config.AwsConfig;
import com.hazelcast.config.Config;
import com.hazelcast.config.EvictionPolicy;
import com.hazelcast.config.GroupConfig;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MaxSizeConfig;
import com.hazelcast.config.MulticastConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.config.SetConfig;
import com.hazelcast.config.TcpIpConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@SuppressWarnings("unchecked")
public class HazelcastConfig {

  /**
   * Other code must use these exact names when asking the instance for the set and map, or it gets
   * a structure without the settings below.
   */
  public static final String REPLAY_TOPIC_SKIP_SET = "replayTopicSkipSet";
  public static final String LOG_KEY_TO_OFFSET = "keyToOffset";

  private static final int REPLAY_TOPIC_SKIP_SET_MAX_SIZE = 1000;
  private static final int LOG_KEY_TO_OFFSET_MAX_SIZE = 1000;

  @Value("${hazelcast.group.name}")
  private String groupName;

  @Value("${hazelcast.group.password}")
  private String groupPassword;

  @Value("${hazelcast.network.port}")
  private Integer networkPort;

  @Value("${hazelcast.network.port.autoincrement}")
  private boolean networkPortAutoIncrement;

  @Value("${hazelcast.member.connection.timeout}")
  private Integer connectionTimeout;

  @Value("${hazelcast.ttl}")
  private Integer timeToLive;

  @Value("${hazelcast.backup.count}")
  private Integer backupCount;

  @Value("${aws.iam.role}")
  private String iamRole;

  @Value("${aws.region}")
  private String awsRegion;

  @Value("${aws.tag.key}")
  private String awsTagKey;

  @Value("${aws.tag.value}")
  private String awsTagValue;

  @Value("${hazelcast.invoicing.instance1.url}")
  private String invoicingInstance1;


  @Bean(name = "hazelcastInstance")
  public HazelcastInstance getHazelcastInstance() {
    // Starts a new cluster member inside this JVM using the config built below.
    return Hazelcast.newHazelcastInstance(getConfig());
  }

  public Config getConfig() {
    Config config = new Config();
    config.setGroupConfig(getGroupConfig());
    config.setNetworkConfig(getNetworkConfig());
    // The value none switches off Hazelcast's own logging.
    config.setProperty("hazelcast.logging.type", "none");
    config.addSetConfig(getSetConfig());
    config.addMapConfig(getMapConfig());
    return config;
  }

  private GroupConfig getGroupConfig() {
    return new GroupConfig(groupName, groupPassword);
  }

  private NetworkConfig getNetworkConfig() {
    NetworkConfig networkConfig = new NetworkConfig();
    networkConfig.setPort(networkPort);
    networkConfig.setPortAutoIncrement(networkPortAutoIncrement);
    networkConfig.setJoin(getJoinConfig());
    return networkConfig;
  }

  private JoinConfig getJoinConfig() {
    MulticastConfig multicastConfig = new MulticastConfig();
    multicastConfig.setEnabled(false);
    // Read from JVM system properties, not the Spring environment, so it must be passed as
    // -Dspring.profiles.active; if absent, toLowerCase on null throws and startup fails.
    final String profile = System.getProperty("spring.profiles.active");
    TcpIpConfig tcpIpConfig = new TcpIpConfig();
    JoinConfig joinConfig = new JoinConfig();

    // Only an exact, case-insensitive match counts: with spring.profiles.active set to
    // production,schedule, the string is not equal to production and the localhost TCP/IP branch
    // is taken.
    if (!profile.toLowerCase().equals("production")) {
      List<String> members = new ArrayList<>();
      members.add("localhost");
      tcpIpConfig.setEnabled(true);
      tcpIpConfig.setMembers(members);
      tcpIpConfig.setConnectionTimeoutSeconds(connectionTimeout);
    } else {
      tcpIpConfig.setEnabled(false);
      AwsConfig awsConfig = new AwsConfig();
      awsConfig.setEnabled(true);
      awsConfig
          .setIamRole(iamRole)
          .setRegion(awsRegion)
          .setTagKey(awsTagKey)
          .setTagValue(awsTagValue);
      joinConfig.setAwsConfig(awsConfig);
    }

    // Multicast stays disabled in both branches, so discovery relies only on TCP/IP or AWS.
    joinConfig.setMulticastConfig(multicastConfig);
    joinConfig.setTcpIpConfig(tcpIpConfig);
    return joinConfig;
  }

  private SetConfig getSetConfig() {
    SetConfig setConfig = new SetConfig();
    setConfig.setBackupCount(backupCount);
    setConfig.setName(REPLAY_TOPIC_SKIP_SET);
    // The set holds at most 1000 items; backupCount sets how many other members keep a copy.
    setConfig.setMaxSize(REPLAY_TOPIC_SKIP_SET_MAX_SIZE);
    return setConfig;
  }

  private MapConfig getMapConfig() {
    MapConfig mapConfig = new MapConfig();
    mapConfig.setBackupCount(backupCount);
    mapConfig.setName(LOG_KEY_TO_OFFSET);
    // With eviction policy NONE, entries are not chosen for eviction; the size limit from
    // getMaxSizeConfig is counted per member (PER_NODE).
    mapConfig.setEvictionPolicy(EvictionPolicy.NONE);
    mapConfig.setMaxSizeConfig(getMaxSizeConfig());
    return mapConfig;
  }

  private MaxSizeConfig getMaxSizeConfig() {
    MaxSizeConfig maxSizeConfig = new MaxSizeConfig();
    maxSizeConfig.setMaxSizePolicy(MaxSizeConfig.MaxSizePolicy.PER_NODE);
    maxSizeConfig.setSize(LOG_KEY_TO_OFFSET_MAX_SIZE);
    return maxSizeConfig;
  }
}
