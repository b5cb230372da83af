/*
 * Serializable request body carrying a list of match summaries taken from stored match records.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;

import java.io.Serializable;
import java.util.List;

public class DKUpgradeRequest implements Serializable {
    public List<MatchRecord.MatchSummary> data;
}
