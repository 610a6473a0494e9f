package com.dortavik.invoicing.events.payload;

/**
 * Base of the invoicing Kafka payloads; it is the zoom-billing BaseMessage that the publishers take.
 */
public abstract class BaseMessage extends com.dortavik.zoom.billing.dto.BaseMessage {
}
