/*
 * Reads the Business header into UserContext.current() as a BusinessContext constant. A missing or
 * unknown header gets a 400 and stops the request, while OPTIONS requests pass unchecked.
 */
package com.dortavik.invoicing.interceptor;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Service
public class RequestContextInterceptor extends HandlerInterceptorAdapter {

    private static final Logger log = LoggerFactory.getLogger(RequestContextInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (request.getMethod().equals(HttpMethod.OPTIONS.toString())) {
            return true;
        }

        UserContext userContext = UserContext.current();
        try {
            // valueOf needs the exact, case-sensitive constant name; a missing header passes null
            // and throws NullPointerException, an unknown name throws IllegalArgumentException,
            // and both land in the catch.
            userContext.setBusinessContext(BusinessContext.valueOf(request.getHeader("Business")));
            return true;
        } catch (Exception e) {
            try {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Business Context invalid");
            } catch (IOException e1) {
                log.error("Error in sending response : {}", ExceptionUtils.getFullStackTrace(e1));
            }
            // Returning false stops the chain even when sendError itself failed and was only
            // logged.
            return false;
        }

    }
}
