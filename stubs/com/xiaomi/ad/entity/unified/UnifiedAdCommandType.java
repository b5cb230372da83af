/* Stand-in for the unified ad SDK's command types (the commands sent to the system ad service). Called members
 * only. */
package com.xiaomi.ad.entity.unified;

public enum UnifiedAdCommandType {
    SET_RECOMMAND_AD_SWITCH_STATE
}
