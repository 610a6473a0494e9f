// Stand-in for the finance library's UserContext (not served by any registry): per-thread request context.
package com.dortavik.finance.context;

import com.dortavik.finance.enums.BusinessContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserContext {

  private static final ThreadLocal<UserContext> CURRENT = ThreadLocal.withInitial(UserContext::new);

  private BusinessContext businessContext;
  private String username;
  private String email;
  private String firstName;
  private String lastName;
  private String contactNumber;
  private String token;
  private Set<String> accessRoleSet;
  @Setter(AccessLevel.NONE)
  private Map<String, Object> attributes = new HashMap<>();

  public static UserContext current() {
    return CURRENT.get();
  }

  public static void clear() {
    CURRENT.remove();
  }
}
