/*
 * Maps each index of length bits to one pair of values; the list must hold exactly 2^length pairs.
 */
package co.ralderia.sensy.infrared.jit;

import android.util.Pair;

import java.util.List;

final class Table {
    private int length;
    private List<Pair<Integer, Integer>> data;

    public Table(int length, List<Pair<Integer, Integer>> data) {
        this.length = length;
        if (data.size() != Math.pow(2, length)) {
            throw new IllegalArgumentException("Error in table length");
        }
        this.data = data;
    }

    public final int getLength() { return length; }

    /**
     * Indexes outside the list throw IllegalArgumentException.
     */
    public final Pair<Integer, Integer> lookup(int index) {
        if (index < 0 || index >= this.data.size()) {
            throw new IllegalArgumentException("Error in index");
        }
        return data.get(index);
    }
}
