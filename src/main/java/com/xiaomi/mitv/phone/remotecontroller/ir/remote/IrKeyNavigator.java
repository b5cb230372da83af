/*
 * Steps through candidate IR keys in two phases: first a tree of IrNode objects in nodes, then the
 * flat extraKeys list. While currentStep is below entryCount it is in the tree, where cursor names
 * the current node; from entryCount on it selects extraKeys[extraIndex]. currentKey is the
 * KeyMatch being tried, and its position picks the IrKey that sendCurrentKey sends. reset must run
 * first, because it sets extraCount, rewinds the root and picks the first key. The moving methods
 * also move child cursors stored inside the IrNode objects.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import android.util.SparseArray;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;

import java.util.ArrayList;
import java.util.List;

public class IrKeyNavigator {
    private static final String TAG = IrKeyNavigator.class.getSimpleName();
    /**
     * Keyed by IrNode.index; parent and child links are indexes into this same map, and an unknown
     * index yields null.
     */
    public SparseArray<IrNode> nodes;
    public List<KeyMatch> extraKeys;
    /**
     * Grows by one each time a child of the root becomes current; in the extra-key phase it moves
     * together with extraIndex.
     */
    public int currentStep;
    public int cursor;
    public int extraIndex;
    public int id = -1;
    public int rootIndex = 0;
    public int entryCount = 0;
    public int extraCount = 0;
    public boolean ended = false;
    public int matchType = 0;
    public int targetIndex = -1;
    public KeyMatch currentKey = null;
    /**
     * Tree step saved when advance leaves the tree, so previousStep can return to it; -1 means
     * none is saved.
     */
    public int savedStep = -1;
    // The tree's header as the code server sends it.
    public boolean isPrunningKey;
    public int deviceId;
    public int brandId;
    public int version;

    private void setId(int id) {
        this.id = id;
    }
    // 初始化节点集合
    private void setNodes(SparseArray<IrNode> nodes) {
        this.nodes = nodes;
    }
    // 初始化按键集合
    private void setExtraKeys(List<KeyMatch> keyList) {
        this.extraKeys = keyList;
    }

    private void setEnded(boolean ended) {
        this.ended = ended;
    }
    // 初始化根节点index
    private void setRootIndex(int index) {
        this.rootIndex = index;
    }

    /**
     * Moves to the current node's next sibling, and climbs toward the root when a level is used up
     * unless siblingsOnly is set. When the tree is exhausted it saves the step and enters the
     * extra keys at 0; with siblingsOnly it returns false instead. For example, with entryCount 2
     * and extraCount 3, step 4 and index 2 go to 5 and 3, then fall back to 4 and 2, and the
     * method returns false.
     */
    public final boolean advance(boolean siblingsOnly) {
        // 小于分类数量,在分类中移动
        if (this.currentStep < this.entryCount) {
            int index = this.cursor;

            while (true) {
                IrNode currentNode = this.nodes.get(index);
                boolean moved;
                // 当前节点为空或本身就是根节点
                if (currentNode == null) {
                    moved = false;
                } else if (currentNode.index == this.rootIndex) {
                    moved = false;
                } else {
                    IrNode parentNode = this.nodes.get(currentNode.parentIndex); // 当前节点父节点
                    if (parentNode == null) {
                        moved = false;
                    } else {
                        // nextChildIndex moves the parent's child cursor even when it returns -1,
                        // so a failed lookup still advances that parent.
                        IrNode nextChild = this.nodes.get(parentNode.nextChildIndex()); // 下一个子节点
                        if (nextChild == null) {
                            // 同级没有下一个子节点时, 回到父节点继续查找
                            if (!siblingsOnly) {
                                index = this.nodes.get(index).parentIndex;
                                continue;
                            }
                            moved = false;
                        } else {
                            nextChild.resetCursor(); // 初始化子节点索引, 待读取
                            this.cursor = nextChild.index; // 当前节点的索引
                            this.currentKey = nextChild.label;
                            this.currentKey.position = 0;
                            // Only children of the root count as a new step; deeper siblings leave
                            // currentStep unchanged.
                            if (nextChild.parentIndex == this.rootIndex) {
                                this.currentStep = this.currentStep + 1;
                            }
                            moved = true;
                        }
                    }
                }

                if (!moved) {
                    if (siblingsOnly) {
                        return false;
                    }
                    // 分类已走完, 转到附加按键
                    this.savedStep = this.currentStep;
                    this.currentStep = this.entryCount;
                    this.extraIndex = 0;
                }
                break;
            }
        } else {
            this.currentStep = this.currentStep + 1;
            this.extraIndex = this.extraIndex + 1;
        }

        if (this.currentStep >= this.entryCount) {
            if (this.extraIndex >= this.extraCount) {
                // With no extra keys this leaves extraIndex at -1 and currentStep at entryCount -
                // 1.
                this.currentStep = this.entryCount + this.extraCount - 1;
                this.extraIndex = this.extraCount - 1;
                return false;
            }
            this.currentKey = this.extraKeys.get(this.extraIndex);
            this.currentKey.position = 0;
        }
        return true;
    }

    private void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    /**
     * Same walk as the tree branch of advance, but it only reports success and never switches to
     * the extra keys.
     */
    private boolean nextInTree(boolean siblingsOnly) {
        int index = this.cursor;
        while (true) {
            IrNode currentNode = this.nodes.get(index);
            if (currentNode == null) {
                return false;
            }
            if (currentNode.index == this.rootIndex) {
                return false;
            }
            IrNode parentNode = this.nodes.get(currentNode.parentIndex);
            if (parentNode == null) {
                return false;
            }
            IrNode nextChild = this.nodes.get(parentNode.nextChildIndex());
            if (nextChild != null) {
                nextChild.resetCursor();
                this.cursor = nextChild.index;
                this.currentKey = nextChild.label;
                this.currentKey.position = 0;
                if (nextChild.parentIndex == this.rootIndex) {
                    this.currentStep = this.currentStep + 1;
                }
                return true;
            }
            if (siblingsOnly) {
                break;
            }
            // 回到父节点继续查找
            index = this.nodes.get(index).parentIndex;
        }

        return false;
    }

    private void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    private void setTargetIndex(int index) {
        this.targetIndex = index;
    }

    private boolean isEnded() {
        return this.ended;
    }

    private int getCurrentStep() {
        return this.currentStep;
    }

    private int getExtraIndex() {
        return this.extraIndex;
    }

    /**
     * Sends for actions 0, 1001, 1003, 1004 and 1005; any other action, including the default -1,
     * sends nothing. Exceptions from sending are printed and dropped.
     */
    public final void sendCurrentKey() {
        if (this.currentKey != null) {
            try {
                switch(this.currentKey.action) {
                    case 0:
                    case 1003:
                    case 1004:
                    case 1005:
                        AppConfig.getInstance().sendIrKey(this.currentKey.getCurrentEntry());
                        break;
                    case 1001:
                        AppConfig.getInstance().sendIrKey(this.currentKey.getCurrentEntry());
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In the tree this descends to the current node's next child. Otherwise it tries the next
     * IrKey of the current extra key; with three entries, position goes 0, 1, 2 and then the
     * method returns false.
     */
    public final boolean nextCandidate() {
        if (this.currentStep < this.entryCount) {
            return this.moveToNextChild();
        }
        else if (this.currentKey != null) {
            KeyMatch key = this.currentKey;
            if (key.entries != null && key.position < key.entries.size() - 1) {
                key.position++;
                return true;
            }
        }

        return false;
    }

    /**
     * Steps across the root's children only, without visiting deeper nodes. A missing root or
     * used-up children move it to the extra keys, and passing the last extra key calls reset,
     * which wraps back to the start.
     */
    private void nextStep() {
        // 小于子节点数量
        if (this.currentStep < this.entryCount) {
            IrNode rootNode = this.nodes.get(this.rootIndex);
            if (rootNode == null) {
                this.currentStep = this.entryCount;
                this.extraIndex = 0;
            } else {
                // 给定根节点的下个子节点, 作为当前节点
                IrNode currentNode = this.nodes.get(rootNode.nextChildIndex());
                if (currentNode == null) {
                    this.currentStep = this.entryCount;
                    this.extraIndex = 0;
                } else {
                    this.currentStep = this.currentStep + 1;
                    currentNode.resetCursor();
                    this.cursor = currentNode.index;
                    this.currentKey = currentNode.label;
                    new StringBuilder("node index encode: ").append(currentNode.index);
                }
            }
        } else {
            this.currentStep = this.currentStep + 1;
            this.extraIndex = this.extraIndex + 1;
        }

        if (this.currentStep >= this.entryCount) {
            if (this.extraIndex >= this.extraCount) {
                reset();
            } else {
                this.currentKey = this.extraKeys.get(this.extraIndex);
                this.currentKey.position = 0;
            }
        }
    }

    /**
     * From the first extra key it goes back to the saved tree step. Within the extra keys it goes
     * to the previous one. Within the tree it moves the root's cursor back, as
     * IrNode.previousChildIndex does; a root cursor already at 0 selects node 0, and a step below
     * 0 is held at 0.
     */
    private void previousStep() {
        // 从附加按键回到分类时恢复保存的步骤
        if (this.savedStep != -1 && this.currentStep == this.entryCount) {
            this.currentStep = this.savedStep;
        } else { // 否则回退节点
            this.currentStep = this.currentStep - 1;
        }

        if (this.currentStep >= this.entryCount) {
            this.extraIndex = this.extraIndex - 1;
            this.currentKey = this.extraKeys.get(this.extraIndex);
            if (this.currentKey != null) {
                this.currentKey.position = 0;
            }
        } else {
            if (this.currentStep >= 0) {
                IrNode rootNode = this.nodes.get(this.rootIndex);
                if (rootNode != null) {
                    // 根节点的上一个子节点, 没有则取0
                    int previousIndex;
                    if (rootNode.childIndexes != null && rootNode.childCursor > 0) {
                        rootNode.childCursor--;
                        previousIndex = rootNode.childIndexes.get(rootNode.childCursor);
                    } else {
                        previousIndex = 0;
                    }
                    IrNode targetNode = this.nodes.get(previousIndex);
                    if (targetNode != null) {
                        targetNode.resetCursor();
                        this.cursor = targetNode.index;
                        this.currentKey = targetNode.label;
                        new StringBuilder("node index encode: ").append(targetNode.index);
                    }
                }
            } else {
                this.currentStep = 0;
            }
        }
    }

    private int getCurrentIconResId() {
        return this.currentKey != null ? this.currentKey.getIconResId() : -1;
    }

    public final int getCurrentTipResId() {
        return this.currentKey != null ? this.currentKey.getTipResId() : -1;
    }

    public final KeyMatch getCurrentKey() {
        return this.currentKey;
    }

    /**
     * Below level 1 this is the current node's sibling count; otherwise it is all steps plus extra
     * keys. getCurEntryStep uses the same scope.
     */
    public final int getCurEntryCount() {
        IrNode currentNode;
        new StringBuilder("getCurEntryCount mCurStep=").append(this.currentStep).append(", mEntryCount=").append(this.entryCount).
                append(", mCurTreeIndex").append(this.cursor);
        if (this.currentStep < this.entryCount) {
            currentNode = this.nodes.get(this.cursor);
            new StringBuilder("node.level=").append(currentNode.level);
            if (currentNode.level > 1) {
                IrNode parentNode = this.getParentNode(currentNode);
                new StringBuilder("getSiblingCount=").append(parentNode.getChildCount());
                return parentNode.getChildCount();
            }
        }
        return this.entryCount + this.extraCount;
    }

    /**
     * The parent's child cursor (0 before any child is visited) for nodes below level 1, otherwise
     * currentStep.
     */
    public final int getCurEntryStep() {
        IrNode currentNode;
        new StringBuilder("getCurEntryStep mCurStep=").append(this.currentStep).append(", mEntryCount=").append(this.entryCount).append(", mCurTreeIndex")
                .append(this.cursor);
        if (this.currentStep < this.entryCount) {
            currentNode = this.nodes.get(this.cursor);
            new StringBuilder("node.level=").append(currentNode.level);
            if (currentNode.level > 1) {
                IrNode parentNode = this.getParentNode(currentNode);
                new StringBuilder("getCurChildIndex=").append(parentNode.getCursor());
                return parentNode.getCursor();
            }
        }
        return this.currentStep;
    }

    public final int totalKeyCount() {
        return this.entryCount + this.extraCount;
    }

    /**
     * A negative parentIndex, which a new IrNode has, maps to node 0.
     */
    public final IrNode getParentNode(IrNode node) {
        int parentNodeIndex = node.parentIndex;
        return this.nodes.get(parentNodeIndex >= 0 ? parentNodeIndex : 0);
    }

    /**
     * Unless all keys are enabled, it replaces extraKeys with a copy that drops action-1001 keys,
     * so later resets see the filtered list. It then tries the root's first child. If the root is
     * missing or childless it falls back to the first extra key. With neither, currentKey stays
     * null and it returns false.
     */
    public final boolean reset() {
        boolean hasNextKey = false;
        this.currentStep = 0;
        this.cursor = this.rootIndex;
        this.extraIndex = 0;
        this.currentKey = null;
        this.savedStep = -1;
        if (this.extraKeys != null && this.extraKeys.size() > 0) {
            if (!AppConfig.isAllKeysEnabled()) {
                List<KeyMatch> filteredKeys = new ArrayList<>();
                for (int i = 0; i < this.extraKeys.size(); ++i) {
                    KeyMatch key = this.extraKeys.get(i);
                    if (key.action != 1001) {
                        filteredKeys.add(key);
                    }
                }
                this.extraKeys = filteredKeys;
            }
            this.extraCount = this.extraKeys.size();
        } else {
            this.extraCount = 0;
        }

        if (this.nodes != null && this.nodes.size() > 0) {
            IrNode rootNode = this.nodes.get(this.rootIndex);
            if (rootNode != null) {
                rootNode.resetCursor();
                if (this.moveToNextChild()) {
                    return true;
                }
            }
        } else {
            this.entryCount = 0;
        }

        if (this.extraCount > 0) {
            this.currentKey = this.extraKeys.get(0);
            hasNextKey = true;
        }

        return hasNextKey;
    }

    /**
     * Descends one level without changing currentStep; the current node's child cursor moves even
     * when no child is found.
     */
    public final boolean moveToNextChild() {
        IrNode currentNode = this.nodes.get(this.cursor);
        if (currentNode == null) {
            return false;
        }

        IrNode nextChild = this.nodes.get(currentNode.nextChildIndex());
        if (nextChild == null) {
            return false;
        }

        nextChild.resetCursor();
        this.cursor = nextChild.index;
        this.currentKey = nextChild.label;
        return true;
    }

    /**
     * Returns an empty string when there is no current key.
     */
    public final String getCurrentLabel() {
        String label = "";
        if (this.currentKey != null) {
            label = KeyLabelUtils.translate(this.currentKey.entries.get(this.currentKey.position).name);
        }

        return label;
    }

    public final boolean isInTree() {
        return this.currentStep < this.entryCount;
    }
}
