/* Stand-in for the system ad service's enum carrier (an enum value passed through its AIDL calls). Called members
 * only. */
package com.miui.systemAdSolution.common;

public class EnumPracle<T extends Enum<T>> {
    private final T value;

    public EnumPracle(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
