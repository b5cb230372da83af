/*
 * Tree node that links to its parent and children by index, carries a KeyMatch label, and keeps a
 * child cursor that nextChildIndex moves one step per call.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import java.util.ArrayList;
import java.util.List;

public final class IrNode {
    public int index;
    public int parentIndex;
    public int level;
    public List<String> names;
    /**
     * Child node indexes into the navigator's map, in visiting order.
     */
    public List<Integer> childIndexes;
    public int childCursor; // 初始值为-1
    public KeyMatch label;
    private String title;

    /**
     * A new node has no parent (-1), an empty child list and a cursor before the first child.
     */
    public IrNode() {
        parentIndex = -1;
        childIndexes = new ArrayList<>();
        childCursor = -1;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    private void setLabel(KeyMatch label) {
        this.label = label;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setNames(List<String> names) {
        this.names = names;
    }

    private void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    private void setChildIndexes(List<Integer> childIndexes) {
        this.childIndexes = childIndexes;
    }

    private void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns -1 when i is out of range or there is no list.
     */
    private int getChildIndexAt(int i) {
        int childIndex = this.childIndexes != null && i >= 0 && i < this.childIndexes.size() ?
                this.childIndexes.get(i) : -1;
        return childIndex;
    }

    private KeyMatch getLabel() {
        return this.label;
    }

    private List<String> getNames() {
        return this.names;
    }

    private int getIndex() {
        return this.index;
    }

    private int getParentIndex() {
        return this.parentIndex;
    }

    private int getLevel() {
        return this.level;
    }
    // 获得上一个子节点索引，如果没有则返回0
    private int previousChildIndex() {
        int previousChildIndex = 0;
        if (this.childIndexes != null && this.childCursor > 0) {
            --this.childCursor;
            previousChildIndex = this.childIndexes.get(this.childCursor);
        }

        return previousChildIndex;
    }
    // 初始化子节点索引
    public final void resetCursor() {
        this.childCursor = -1;
        // Also rewinds the label to its first IrKey.
        if (this.label != null) {
            this.label.position = 0;
        }
    }

    /**
     * Clamps the cursor to 0 before the first nextChildIndex call.
     */
    public final int getCursor() {
        return this.childCursor < 0 ? 0 : this.childCursor;
    }

    /**
     * Pre-increments the cursor. With children [5, 7], calls return 5, 7, -1, -1 while the cursor
     * goes 0, 1, 2, 3, past the end.
     */
    public final int nextChildIndex() {
        int indexOfNextChild;
        if (this.childIndexes != null && this.childCursor < this.childIndexes.size() - 1) { // 下一个子节点
            ++this.childCursor;
            indexOfNextChild = this.childIndexes.get(this.childCursor);
        } else {
            ++this.childCursor;
            indexOfNextChild = -1;
        }

        return indexOfNextChild;
    }

    public final int getChildCount() {
        return this.childIndexes == null ? 0 : this.childIndexes.size();
    }
}
