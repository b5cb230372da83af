/*
 * Builds a square matrix that compares the IR codes of a KeyCode list pairwise, indexed by keyId -
 * 1, so keyIds are expected to start at 1.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import java.util.Arrays;
import java.util.List;

public final class IrMatrixBuilder {
    public static int[][] buildMatrix(List<AnalyzeIRCodeActivity.KeyCode> codeInfos) {
        int[][] result;
        if(codeInfos == null) {
            result = new int[0][0];
            return result;
        } else {
            int count = 0;

            for(AnalyzeIRCodeActivity.KeyCode info : codeInfos) {
                // The size is the largest keyId; an empty list gives 0 by 0, the same as null.
                count = count > info.keyId ? count : info.keyId;
            }

            result = new int[count][count];

            int i;
            for(i = 0; i < count; ++i) {
                for(int k = 0; k < count; ++k) {
                    result[i][k] = -1;
                }
            }

            for(i = 0; i < codeInfos.size(); ++i) {
                AnalyzeIRCodeActivity.KeyCode code = codeInfos.get(i);
                int[] data = codeInfos.get(i).code;

                for(int j = i + 1; j < codeInfos.size(); ++j) {
                    AnalyzeIRCodeActivity.KeyCode other = codeInfos.get(j);
                    if(Arrays.equals(data, other.code)) {
                        // Only pairs with i before j in list order are written, 1 for equal code
                        // arrays and 0 otherwise; e.g. ids 1 and 2 with equal codes set [0][1] =
                        // 1, while [1][0] and the diagonal stay -1.
                        result[code.keyId - 1][other.keyId - 1] = 1;
                    } else {
                        result[code.keyId - 1][other.keyId - 1] = 0;
                    }
                }
            }

            return result;
        }
    }
}
