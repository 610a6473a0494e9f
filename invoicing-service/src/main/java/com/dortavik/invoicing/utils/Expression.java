/*
 * Wraps a Spring SpEL template: compile parses the text once with the #{ } delimiters, so text
 * outside them stays literal. Evaluate runs the parsed expression against a fresh context whose
 * #variables are the map's entries, so one compiled template can serve many argument maps.
 */
package com.dortavik.invoicing.utils;

import java.util.Map;

import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * A SpEL template such as "#{#args[0].id}", evaluated with each map entry as a #variable.
 */
public class Expression {

  private static final SpelExpressionParser PARSER = new SpelExpressionParser();

  private final org.springframework.expression.Expression expression;

  private Expression(org.springframework.expression.Expression expression) {
    this.expression = expression;
  }

  public static Expression compile(String template) {
    return new Expression(PARSER.parseExpression(template, new TemplateParserContext()));
  }

  public Object evaluate(Map<String, Object> variables) {
    // A new context per call keeps one evaluation's variables out of the next.
    StandardEvaluationContext context = new StandardEvaluationContext();
    context.setVariables(variables);
    return expression.getValue(context);
  }
}
