/*
 * Fills UserContext.current() and the logging context from the OAuth2 authentication already held
 * in the SecurityContextHolder. preHandle takes the second word of the Authorization header as the
 * token. It then copies the username, the authorities, and the email, mobile and name parameters
 * of the OAuth2 request into the context. From those values it builds an mdcData string, so log
 * lines name the caller. OPTIONS requests skip all of this.
 */
package com.dortavik.invoicing.interceptor;

import com.google.common.base.Joiner;
import com.dortavik.cms.exceptions.CMSException;
import com.dortavik.finance.context.UserContext;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.MDC;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Service
public class AuthenticationInterceptor extends HandlerInterceptorAdapter {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (request.getMethod().equals(HttpMethod.OPTIONS.toString())) {
            return true;
        }

        String authorization = request.getHeader("Authorization");
        String token = null;
        if (authorization != null) {
            // The token is set only when the split gives exactly two parts: "Bearer abc" gives
            // "abc", while "Bearer" alone, or "Bearer  abc" with two spaces (three parts), leaves
            // it null, as does a missing header.
            String[] tokens = authorization.split(" ");
            if (tokens.length == 2) {
                token = tokens[1];
            }
        }

        try {
            // When the authentication is not OAuth2, this cast throws ClassCastException before
            // the check below runs; both cases end in the catch, which rethrows.
            OAuth2Authentication authentication = (OAuth2Authentication) SecurityContextHolder.getContext()
                    .getAuthentication();

            // The cast already rejects other types, so this test is true only when no
            // authentication is set, since null passes the cast.
            if (!(authentication instanceof OAuth2Authentication)) {
                throw new CMSException("Something went wrong in Authentication Interceptor");
            }

            UserContext userContext = UserContext.current();
            userContext.setToken(token);
            userContext.setUsername(authentication.getName());

            Set<String> authorities = new HashSet<>();
            // Authorities go into a set, so duplicate authority strings collapse to one.
            for (GrantedAuthority each : authentication.getAuthorities()) {
                authorities.add(each.getAuthority());
            }
            userContext.setAccessRoleSet(authorities);

            Map<String, String> map = authentication.getOAuth2Request().getRequestParameters();
            // Absent parameters are stored as null.
            userContext.setEmail(map.containsKey("email") ? map.get("email") : null);
            userContext.setContactNumber(map.containsKey("mobile") ? map.get("mobile") : null);
            userContext.setFirstName(map.containsKey("first_name") ? map.get("first_name") : null);
            userContext.setLastName(map.containsKey("last_name") ? map.get("last_name") : null);

            String lastName;
            // An empty last name becomes "" so the joined name reads, for example, "Asha " instead
            // of "Asha null"; a missing first name is joined as "".
            lastName = StringUtils.isEmpty(UserContext.current().getLastName()) ? "" : UserContext.current().getLastName();
            // With first name F, last name L and a null email, this yields "[appId:INVOICING |
            // username:F L | email:null] ", because %s prints null as "null".
            String mdcData = String.format("[appId:%s | username:%s | email:%s] ", "INVOICING",
                    Joiner.on(" ").useForNull("").join(UserContext.current().getFirstName(), lastName),
                    UserContext.current().getEmail()
            );
            // log4j keeps MDC values per thread, so log patterns that reference mdcData show this
            // text for later logging on the same thread.
            MDC.put("mdcData", mdcData);

        } catch (Exception e) {
            // Any failure rejects the request; the exception handler logs the cause and answers 500.
            throw new IllegalStateException("Unable to build the user context", e);
        }

        return true;
    }
}
