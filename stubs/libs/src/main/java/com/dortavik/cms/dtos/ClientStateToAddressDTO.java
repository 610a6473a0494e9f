// Stand-in for the client-management library's ClientStateToAddressDTO: only a response type (no member is read by callers).
package com.dortavik.cms.dtos;

public class ClientStateToAddressDTO {
}
