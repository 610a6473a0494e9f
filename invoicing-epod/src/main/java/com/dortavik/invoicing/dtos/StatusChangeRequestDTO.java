/*
 * Describes a generic status change request whose payload type T is chosen by the caller, paired
 * with a component type and a string identifier.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.ComponentType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class StatusChangeRequestDTO<T> {

  private T requestData;
  private ComponentType componentType;
  private String identifier;

}
