// Stand-in for the ERP library's EventTopic: the ERP Kafka topics; a constant's name is its topic name.
package com.dortavik.erp.integration.utils;

public enum EventTopic {
  ERP_INFO_UPDATE
}
