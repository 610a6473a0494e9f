// Stand-in for the zoom-billing library's BaseMessage: base type of the Kafka event payloads.
package com.dortavik.zoom.billing.dto;

public abstract class BaseMessage {
}
