/*
 * Generic status-change request whose payload type T is chosen by the caller, tagged with a
 * component type and an identifier string.
 */
package com.dortavik.invoicing.epod.dtos;

import com.dortavik.invoicing.epod.enums.ComponentType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class StatusChangeRequestDTO<T> {

  private T requestData;

  private ComponentType componentType;

  private String identifier;

}
