// Stand-in for the prime-billing library's TripBookDetailDto: only a field type (no member is read by callers).
package com.dortavik.prime.billing.dto.tripbook;

public class TripBookDetailDto {
}
