package com.dortavik.invoicing.entity.mongo;

import java.io.Serializable;

/**
 * One field of a contract definition, held in a FieldDTO tree node.
 */
public class BaseField implements Serializable {
}
