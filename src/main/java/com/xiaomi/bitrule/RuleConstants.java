/*
 * Collects the string keys used in rule maps and statements as constants; RuleEvaluator reads the
 * same keys, such as byte_order and ruleid, as literals.
 */
package com.xiaomi.bitrule;

public final class RuleConstants {
    public static final String BASE_DATA = "basedata";
    public static final String BASE_BIT_SIMU = "base_bit_simu";
    public static final String MODEL_RULE = "model_rule";
    public static final String RULE_ID = "ruleid";
    public static final String VARIABLE = "variable";
    public static final String BYTE_ORDER = "byte_order";
    public static final String DATA = "data";
}
