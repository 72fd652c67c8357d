/*
 * Turns a fault, identified by a category number and a fault number within that category, into
 * Android string resource ids for its cause and its suggested solution. A static initializer fills
 * every table once, when the class loads, and nothing in this class changes them afterwards. Two
 * outer maps pick a per-category inner map, and the inner map picks the text for the fault number.
 * contains answers from the solution tables alone. IGNORED_FAULTS is a separate list of category
 * and fault pairs, checked through Fault's value equality.
 */
package com.weltatia.mywheel.ui.faults;

import com.weltatia.mywheel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UiFaultMap {
    /**
     * Each inner solution table maps a fault number within one category to an R.string id, and is
     * reached through FAULT_SOLUTION_MAP.
     */
    protected static final Map<Integer, Integer> SYSTEM_FAULT_SOLUTIONS = new HashMap<>();
    protected static final Map<Integer, Integer> COMM_FAULT_SOLUTIONS = new HashMap<>();
    protected static final Map<Integer, Integer> SENSOR_FAULT_SOLUTIONS = new HashMap<>();
    protected static final Map<Integer, Integer> MOTOR_DRIVE_FAULT_SOLUTIONS = new HashMap<>();
    protected static final Map<Integer, Integer> BATTERY_FAULT_SOLUTIONS = new HashMap<>();
    protected static final Map<Integer, Integer> CRITICAL_HAZARD_SOLUTIONS = new HashMap<>();
    protected static final Map<Integer, Integer> TRANSIENT_HAZARD_SOLUTIONS = new HashMap<>();


    /**
     * Each cause table has the same fault-number keys as the solution table for its category, so a
     * code that has a solution also has a cause.
     */
    protected static final Map<Integer, Integer> SYSTEM_FAULT_CAUSES = new HashMap<>();
    protected static final Map<Integer, Integer> COMM_FAULT_CAUSES = new HashMap<>();
    protected static final Map<Integer, Integer> SENSOR_FAULT_CAUSES = new HashMap<>();
    protected static final Map<Integer, Integer> MOTOR_DRIVE_FAULT_CAUSES = new HashMap<>();
    protected static final Map<Integer, Integer> BATTERY_FAULT_CAUSES = new HashMap<>();
    protected static final Map<Integer, Integer> CRITICAL_HAZARD_CAUSES = new HashMap<>();
    protected static final Map<Integer, Integer> TRANSIENT_HAZARD_CAUSES = new HashMap<>();


    /**
     * The outer maps are keyed by category number: 2, 3, 4, 5, 6, 13 and 14; any other category
     * has no entry in either map.
     */
    protected static final Map<Integer, Map<Integer, Integer>> FAULT_SOLUTION_MAP = new HashMap<>();
    protected static final Map<Integer, Map<Integer, Integer>> FAULT_CAUSES_MAP = new HashMap<>();

    /**
     * Looking up a pair here goes through List.contains, which scans the list in order and calls
     * Fault.equals, so a freshly built Fault matches a stored one.
     */
    protected static final List<Fault> IGNORED_FAULTS = new ArrayList<>();
    /**
     * Resource ids for generic cause and solution text, kept apart from the per-code tables.
     */
    protected static final Integer VARIOUS_HAZARD_CAUSE = R.string.default_fault;
    protected static final Integer VARIOUS_HAZARD_SOLUTION = R.string.default_fault_solution;

    static {
        // The inner maps are registered while still empty; this works because the outer map holds
        // references to the same map objects that are filled below.
        FAULT_SOLUTION_MAP.put(2, SYSTEM_FAULT_SOLUTIONS);
        FAULT_SOLUTION_MAP.put(3, COMM_FAULT_SOLUTIONS);
        FAULT_SOLUTION_MAP.put(4, SENSOR_FAULT_SOLUTIONS);
        FAULT_SOLUTION_MAP.put(5, MOTOR_DRIVE_FAULT_SOLUTIONS);
        FAULT_SOLUTION_MAP.put(6, BATTERY_FAULT_SOLUTIONS);
        FAULT_SOLUTION_MAP.put(13, TRANSIENT_HAZARD_SOLUTIONS);
        FAULT_SOLUTION_MAP.put(14, CRITICAL_HAZARD_SOLUTIONS);

        SYSTEM_FAULT_SOLUTIONS.put(0, R.string.fault_2_0_solution);

        COMM_FAULT_SOLUTIONS.put(0, R.string.fault_3_0_solution);
        COMM_FAULT_SOLUTIONS.put(1, R.string.fault_3_1_solution);
        COMM_FAULT_SOLUTIONS.put(2, R.string.fault_3_2_solution);
        COMM_FAULT_SOLUTIONS.put(3, R.string.fault_3_3_solution);

        SENSOR_FAULT_SOLUTIONS.put(7, R.string.fault_4_7_solution);
        SENSOR_FAULT_SOLUTIONS.put(8, R.string.fault_4_8_solution);
        SENSOR_FAULT_SOLUTIONS.put(10, R.string.fault_4_10_solution);

        MOTOR_DRIVE_FAULT_SOLUTIONS.put(4, R.string.fault_5_4_solution);
        MOTOR_DRIVE_FAULT_SOLUTIONS.put(7, R.string.fault_5_7_solution);

        BATTERY_FAULT_SOLUTIONS.put(0, R.string.fault_6_0_solution);

        TRANSIENT_HAZARD_SOLUTIONS.put(9, R.string.fault_13_9_solution);

        CRITICAL_HAZARD_SOLUTIONS.put(0, R.string.fault_14_0_solution);
        CRITICAL_HAZARD_SOLUTIONS.put(1, R.string.fault_14_1_solution);
        CRITICAL_HAZARD_SOLUTIONS.put(2, R.string.fault_14_2_solution);
        CRITICAL_HAZARD_SOLUTIONS.put(3, R.string.fault_14_3_solution);
        CRITICAL_HAZARD_SOLUTIONS.put(5, R.string.fault_14_5_solution);
        CRITICAL_HAZARD_SOLUTIONS.put(15, R.string.fault_14_15_solution);


        FAULT_CAUSES_MAP.put(2, SYSTEM_FAULT_CAUSES);
        FAULT_CAUSES_MAP.put(3, COMM_FAULT_CAUSES);
        FAULT_CAUSES_MAP.put(4, SENSOR_FAULT_CAUSES);
        FAULT_CAUSES_MAP.put(5, MOTOR_DRIVE_FAULT_CAUSES);
        FAULT_CAUSES_MAP.put(6, BATTERY_FAULT_CAUSES);
        FAULT_CAUSES_MAP.put(13, TRANSIENT_HAZARD_CAUSES);
        FAULT_CAUSES_MAP.put(14, CRITICAL_HAZARD_CAUSES);

        SYSTEM_FAULT_CAUSES.put(0, R.string.fault_2_0_cause);

        COMM_FAULT_CAUSES.put(0, R.string.fault_3_0_cause);
        COMM_FAULT_CAUSES.put(1, R.string.fault_3_1_cause);
        COMM_FAULT_CAUSES.put(2, R.string.fault_3_2_cause);
        COMM_FAULT_CAUSES.put(3, R.string.fault_3_3_cause);

        SENSOR_FAULT_CAUSES.put(7, R.string.fault_4_7_cause);
        SENSOR_FAULT_CAUSES.put(8, R.string.fault_4_8_cause);
        SENSOR_FAULT_CAUSES.put(10, R.string.fault_4_10_cause);

        MOTOR_DRIVE_FAULT_CAUSES.put(4, R.string.fault_5_4_cause);
        MOTOR_DRIVE_FAULT_CAUSES.put(7, R.string.fault_5_7_cause);
        // Motor-drive fault 9 has no cause or solution text and is listed as ignored instead.
        IGNORED_FAULTS.add(new Fault(5, 9));

        BATTERY_FAULT_CAUSES.put(0, R.string.fault_6_0_cause);

        TRANSIENT_HAZARD_CAUSES.put(9, R.string.fault_13_9_cause);

        CRITICAL_HAZARD_CAUSES.put(0, R.string.fault_14_0_cause);
        CRITICAL_HAZARD_CAUSES.put(1, R.string.fault_14_1_cause);
        CRITICAL_HAZARD_CAUSES.put(2, R.string.fault_14_2_cause);
        CRITICAL_HAZARD_CAUSES.put(3, R.string.fault_14_3_cause);
        CRITICAL_HAZARD_CAUSES.put(5, R.string.fault_14_5_cause);
        IGNORED_FAULTS.add(new Fault(14, 4));
        CRITICAL_HAZARD_CAUSES.put(15, R.string.fault_14_15_cause);

        // In category 13 only fault 9 has text; faults 0 to 8, 10 and 12 to 15 are ignored, and
        // fault 11 is in neither the tables nor this list.
        IGNORED_FAULTS.add(new Fault(13, 0));
        IGNORED_FAULTS.add(new Fault(13, 1));
        IGNORED_FAULTS.add(new Fault(13, 2));
        IGNORED_FAULTS.add(new Fault(13, 3));
        IGNORED_FAULTS.add(new Fault(13, 4));
        IGNORED_FAULTS.add(new Fault(13, 5));
        IGNORED_FAULTS.add(new Fault(13, 6));
        IGNORED_FAULTS.add(new Fault(13, 7));
        IGNORED_FAULTS.add(new Fault(13, 8));
        IGNORED_FAULTS.add(new Fault(13, 10));
        IGNORED_FAULTS.add(new Fault(13, 12));
        IGNORED_FAULTS.add(new Fault(13, 13));
        IGNORED_FAULTS.add(new Fault(13, 14));
        IGNORED_FAULTS.add(new Fault(13, 15));
    }

    /**
     * The && short-circuit keeps get from returning null for an unknown category. For example,
     * contains(14, 4) is false because 14 maps to CRITICAL_HAZARD_SOLUTIONS, which has no key 4,
     * and contains(7, 0) is false at the first check.
     */
    public static boolean contains(Integer category, Integer fault) {
        return FAULT_SOLUTION_MAP.containsKey(category) && FAULT_SOLUTION_MAP.get(category).containsKey(fault);
    }

    /**
     * This is the element type of IGNORED_FAULTS. equals and hashCode are overridden so that a
     * newly built Fault with the same category and fault number matches a stored one.
     */
    public static class Fault {
        public final Integer category;
        public final Integer fault;

        /**
         * The constructor is package-private, so only code in this package can build a Fault.
         */
        Fault (Integer category, Integer fault) {
            this.category = category;
            this.fault = fault;
        }

        @Override
        public boolean equals(Object object) {
            // A null argument fails the instanceof test, so equals returns false rather than
            // throwing.
            boolean result = false;
            if (!(object instanceof Fault)) {
                result = false;
            } else if (object == this) {
                result = true;
            } else {
                Fault otherFault = (Fault) object;
                result = new EqualsBuilder()
                        .append(this.category, otherFault.category)
                        .append(this.fault, otherFault.fault)
                        .isEquals();
            }
            return result;
        }

        @Override
        public int hashCode() {
            // HashCodeBuilder starts at 3 and multiplies by 7 before each append, so equal pairs
            // hash equally; for Fault(13, 4) it gives (3*7+13)*7+4 = 242.
            return new HashCodeBuilder(3, 7)
                    .append(category)
                    .append(fault)
                    .toHashCode();
        }
    }
}
