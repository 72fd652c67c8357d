/*
 * Holds one (category, fault) pair from the wheel, whose display text parseFaultList fills in
 * later. Equality and hash use only category and fault, so sets treat two objects for the same
 * pair as one, regardless of cause, solution or reported.
 */
package com.weltatia.mywheel.ui.faults;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UiFault {
  public final Integer category;
  public final Integer fault;
  String cause;
  String solution;
  final boolean reported;

  UiFault(Integer category, Integer fault) {
    this.category = category;
    this.fault = fault;

    // Fixed at construction: false when the pair is in IGNORED_FAULTS.
    this.reported = !(UiFaultMap.IGNORED_FAULTS.contains(new UiFaultMap.Fault(category, fault)));
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof UiFault)) {
      return false;
    }
    if (o == this) {
      return true;
    }
    UiFault fault1 = (UiFault) o;
    return new EqualsBuilder().
        append(category, fault1.category).
        append(fault, fault1.fault).
        isEquals();
  }

  @Override public int hashCode() {
    return new HashCodeBuilder(7, 31).
        append(category).
        append(fault).
        toHashCode();
  }


}
