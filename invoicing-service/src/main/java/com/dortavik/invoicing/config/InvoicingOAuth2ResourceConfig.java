/*
 * Makes the service an OAuth2 resource server whose bearer tokens are validated remotely at the
 * token-info endpoint, using this service's client id and secret. A custom converter turns the
 * checked token into an OAuth2Authentication and also copies the user's email, names and mobile
 * into the stored request. After authentication, the two MVC interceptors run on each handler call
 * in the order they are registered. Method-level pre and post authorization annotations are
 * enabled.
 */
package com.dortavik.invoicing.config;

import com.dortavik.invoicing.interceptor.AuthenticationInterceptor;
import com.dortavik.invoicing.interceptor.RequestContextInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.DefaultAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.RemoteTokenServices;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Resource server: every request needs a bearer token, which the sign-in service checks. The
 * interceptors then copy the user and the Business header into the UserContext.
 */
@Configuration
@EnableResourceServer
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class InvoicingOAuth2ResourceConfig extends ResourceServerConfigurerAdapter
    implements WebMvcConfigurer {

  /**
   * The endpoint that RemoteTokenServices calls to validate each bearer token.
   */
  @Value("${security.oauth2.resource.token-info-uri}")
  private String checkTokenEndpointUrl;

  @Value("${security.oauth2.client.client-id}")
  private String clientId;

  /**
   * The client id and secret authenticate this service to the token-info endpoint.
   */
  @Value("${security.oauth2.client.client-secret}")
  private String clientSecret;

  @Autowired
  private AuthenticationInterceptor authenticationInterceptor;

  @Autowired
  private RequestContextInterceptor requestContextInterceptor;

  @Bean
  @Primary
  public RemoteTokenServices tokenServices() {
    RemoteTokenServices tokenServices = new RemoteTokenServices();
    tokenServices.setCheckTokenEndpointUrl(checkTokenEndpointUrl);
    tokenServices.setClientId(clientId);
    tokenServices.setClientSecret(clientSecret);
    // Replaces the default converter with the one below, so that the user fields reach the request
    // parameters.
    tokenServices.setAccessTokenConverter(new UserDetailsAccessTokenConverter());
    return tokenServices;
  }

  @Override
  public void addInterceptors(InterceptorRegistry registry) {
    // The preHandle methods run in registration order, so AuthenticationInterceptor runs before
    // RequestContextInterceptor.
    registry.addInterceptor(authenticationInterceptor);
    registry.addInterceptor(requestContextInterceptor);
  }

  /**
   * Copies the user's details from the checked token into the OAuth2Request's request parameters,
   * where AuthenticationInterceptor reads them.
   */
  private static class UserDetailsAccessTokenConverter extends DefaultAccessTokenConverter {

    @Override
    public OAuth2Authentication extractAuthentication(Map<String, ?> map) {
      OAuth2Authentication authentication = super.extractAuthentication(map);
      // The request parameters of an OAuth2Request are held in a read-only map, so a mutable copy
      // is made and a new request is built from it.
      Map<String, String> parameters =
          new HashMap<>(authentication.getOAuth2Request().getRequestParameters());
      for (String key : new String[] {"email", "first_name", "last_name", "mobile"}) {
        // A missing claim becomes a real null rather than the text "null" and overwrites any
        // parameter of the same name; for example, a token without mobile yields mobile=null.
        parameters.put(key, Objects.toString(map.get(key), null));
      }
      // The user authentication is kept as it is; only the stored OAuth2Request is replaced by one
      // carrying the copied fields.
      return new OAuth2Authentication(
          authentication.getOAuth2Request().createOAuth2Request(parameters),
          authentication.getUserAuthentication());
    }
  }
}
