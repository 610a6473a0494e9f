/*
 * A tree node that pairs one BaseField with a list of child nodes of the same type, so nested
 * field definitions can be held and passed around.
 */
package com.dortavik.invoicing.entity.mongo.base;

import com.dortavik.invoicing.entity.mongo.BaseField;

import java.io.Serializable;
import java.util.List;

public class FieldDTO implements Serializable {

  private BaseField field;
  /**
   * May be null, and the setter stores the caller's list itself, so later changes to that list
   * show up here.
   */
  private List<FieldDTO> childFields;

  public BaseField getField() {
    return field;
  }

  public void setField(final BaseField field) {
    this.field = field;
  }

  public List<FieldDTO> getChildFields() {
    return childFields;
  }

  public void setChildFields(final List<FieldDTO> childFields) {
    this.childFields = childFields;
  }

}
