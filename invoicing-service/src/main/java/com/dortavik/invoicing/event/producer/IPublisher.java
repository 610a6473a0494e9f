/*
 * Contract for publishing a BaseMessage, where JSON serialization may throw
 * JsonProcessingException.
 */
package com.dortavik.invoicing.event.producer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dortavik.zoom.billing.dto.BaseMessage;

public interface IPublisher {

    void publish(BaseMessage baseMessage) throws JsonProcessingException;
}
