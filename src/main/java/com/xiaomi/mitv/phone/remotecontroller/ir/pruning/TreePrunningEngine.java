/*
 * Builds a tree that narrows IR code groups one key at a time, and moves a selection cursor over
 * it. build scans every group for each key name, buckets the group codes by the uuid they store
 * for that key into one sorted node list per key, and then buildRoot puts copies of the first list
 * under a root. expandLevel then hangs each next-level node under every parent it shares codes
 * with, trimmed to the shared codes, so a leaf holds the codes whose uuids agree on every key
 * along its path. build must run before navigation, since selectFirst and the sibling moves read
 * root and current directly.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TreePrunningEngine {
    public static final String TAG = "TreePrunningEngine";
    /**
     * Set by buildRoot; its children are copies of the level-0 nodes and share their indices lists
     * with levels.get(0).
     */
    private RootNode root;
    /**
     * Holds one node list per entry of keys, in the same order; levels.get(i) splits the group
     * codes that define keys[i] by uuid, and each code appears in at most one node of a level.
     */
    private List<List<TreeNode>> levels = new ArrayList<List<TreeNode>>();
    private String[] keys;
    /**
     * The selection cursor that the select and move methods change; it is null until one of them
     * sets it.
     */
    private TreeNode current;
    private OnSelectionListener selectionListener;
    private OnChangeListener changeListener;
    private SparseArray<IrGroupData> groups;

    private SparseArray<IrGroupData> getGroups() {
        return groups;
    }

    public static interface OnFinishListener {

        void onFinished();
    }

    private interface TreeElement {

        TreeElement getParent();

        List<TreeNode> getChildren();
    }

    /**
     * Holds one (group code, uuid) pair found while scanning the groups for a key; build later
     * buckets these by uuid.
     */
    private static final class MatchEntry {
        public int index;
        public String uuid;
    }

    public static final class RootNode implements TreeElement {

        public List<TreeNode> children = new ArrayList<TreeNode>();

        @Override
        public TreeElement getParent() {
            return null;
        }

        @Override
        public List<TreeNode> getChildren() {
            return children;
        }
    }

    /**
     * As filled by buildTreeNodes, volume holds the key name and key holds the uuid, and indices
     * lists the group codes sharing that uuid; level is the depth, with root children at 0.
     */
    public static final class TreeNode implements TreeElement, Comparable {
        public int level = 0;
        public String volume;
        public List<Integer> indices = new ArrayList<Integer>();
        public TreeElement parent;
        public List<TreeNode> children = new ArrayList<TreeNode>();
        public String key;
        public View view;

        @Override
        public TreeElement getParent() {
            return parent;
        }

        @Override
        public List<TreeNode> getChildren() {
            return children;
        }

        @Override
        public int compareTo(Object another) {
            if(!(another instanceof TreeNode)) {
                return 0;
            }
            // Orders nodes by their first index alone; SparseArray.keyAt walks codes in ascending
            // order, so each list from build is ascending and non-empty, and get(0) is its
            // smallest code.
            return indices.get(0) - ((TreeNode)another).indices.get(0);
        }

        @Override
        public boolean equals(Object o) {
            if(o != null) {
                TreeNode found = (TreeNode)o;
                // Equality needs both volume and key non-null and matching, and it ignores level,
                // indices and parent; List.contains in buildRoot and expandLevel relies on this to
                // drop repeated copies.
                if(volume != null && found.volume != null && volume.equals(found.volume)) {
                    if(key != null && found.key != null && key.equals(found.key)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Mixes the same two fields that equals compares, so both must be non-null.
            return (volume.hashCode() + 31) * 31 + key.hashCode();
        }
    }

    /**
     * Describes one code group: uuidByKey maps a key name to the uuid that build splits on, while
     * build only logs irDataByKey.
     */
    public static final class IrGroupData {

        public String name;
        public Map<String, IrKey> irDataByKey = new HashMap<String, IrKey>();
        public Map<String, String> uuidByKey = new HashMap<String, String>();
        public int code;
    }

    public static interface OnChangeListener {

        void onChanged();
    }

    /**
     * Linear scan that returns the first node whose indices contain index, or null; expandLevel
     * does the same search inline.
     */
    private static TreeNode findNodeContaining(int index, List<TreeNode> nodes) {
        for(TreeNode i : nodes) {
            if(i.indices.contains(index)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns a new list with the child's indices, in the child's order, keeping only those the
     * parent also holds; e.g. parent [1, 2, 5] and child [2, 3, 5] give [2, 5].
     */
    private static List<Integer> intersectIndices(TreeNode parent, TreeNode child) {
        List<Integer> matchedIndices = new ArrayList<Integer>();
        matchedIndices.addAll(child.indices);
        List<Integer> removed = parent.indices;

        for(int i = 0; i < child.indices.size(); i++) {
            int index = child.indices.get(i);
            if(!removed.contains(index)) {
                // The Integer cast makes remove drop that value rather than the element at that
                // position.
                matchedIndices.remove((Integer)index);
            }
        }

        return matchedIndices;
    }

    /**
     * Makes one node per uuid recorded for the key, holding that uuid's group codes, then sorts by
     * smallest code; a key with no entry yields an empty list.
     */
    private static List<TreeNode> buildTreeNodes(Map<String, Map<String, List<Integer>>> mapping, String key) {
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        Map<String, List<Integer>> volMap = mapping.get(key);
        Log.e(TAG, "volMap: " + volMap);
        if(volMap != null) {
            for(Map.Entry<String, List<Integer>> entry : volMap.entrySet()) {
                String volume = entry.getKey();
                TreeNode node = new TreeNode();
                node.volume = key;
                node.key = volume;
                List<Integer> indices = entry.getValue();
                node.indices = indices;
                nodes.add(node);
            }

            Collections.sort(nodes);
        }
        return nodes;
    }

    private void selectNodeAt(int index) {
        // An index out of range, or a null root (count 0), leaves current unchanged.
        if(index >= 0 && index < getRootCount()) {
            current = root.children.get(index);
        }
    }

    private void setCurrent(TreeNode current) {
        this.current = current;
    }

    private void setSelectionListener(OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    private void setChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    // Attaches to each node the nodes of the next level that share its indices, recursively.
    private void expandLevel(List<TreeNode> nodes, int level) {
        for(int i = 0; i < nodes.size(); i++) {
            TreeNode node = nodes.get(i);
            List<Integer> indices = node.indices;
            // Nodes on the last level get no children, which ends the recursion.
            if(level != keys.length - 1) {
                for(int index : indices) {
                    TreeNode child = null;
                    // Takes the first next-level node holding this index; since a level splits
                    // codes by uuid, at most one node can hold it.
                    for(TreeNode candidate : levels.get(level + 1)) {
                        if(candidate.indices.contains(index)) {
                            child = candidate;
                            break;
                        }
                    }
                    // A null child means this group code has no uuid for the next key, so the code
                    // drops out of every path below this node.
                    if(child != null) {
                        TreeNode childCopy = copyNode(child);
                        childCopy.level = (level + 1);
                        // Other indices of the node often lead to the same candidate; the
                        // equals-based contains check keeps one copy per candidate.
                        if(!node.children.contains(childCopy)) {
                            List<Integer> matchedIndices = new ArrayList<Integer>();
                            matchedIndices.addAll(childCopy.indices);
                            List<Integer> parentIndices = node.indices;

                            // Narrows the copy to the codes the parent also holds, e.g. parent [1,
                            // 2, 5] and candidate [2, 3, 5] give [2, 5]; building a new list
                            // leaves the list shared with levels untouched.
                            for(int j = 0; j < childCopy.indices.size(); j++) {
                                int childIndex = childCopy.indices.get(j);
                                if(!parentIndices.contains(childIndex)) {
                                    matchedIndices.remove((Integer)childIndex);
                                }
                            }

                            childCopy.indices = matchedIndices;
                            node.children.add(childCopy);
                            childCopy.parent = node;
                        }
                    }
                }

                // Recurses once per node after its children are attached; an empty child list
                // returns at once, so a key that no group defines cuts off every deeper level.
                expandLevel(node.children, level + 1);
            }
        }

    }

    private boolean build(String[] keys, SparseArray<IrGroupData> groups) {
        List<MatchEntry> entries;
        boolean isMatch = false;
        Log.e(TAG, "matchKeys: " + keys.length);
        this.groups = groups;
        if(keys != null && groups != null) {
            this.keys = keys;
            Map<String, List<MatchEntry>> infosByKey = new HashMap<String, List<MatchEntry>>();

            int i = 0;
            // First pass: for every key and every group, records (group code, uuid) under that key
            // when the group defines it.
            while(i < keys.length) {
                String key = keys[i];

                for(int j = 0; j < groups.size(); ++j) {
                    int code = groups.keyAt(j);
                    IrGroupData profile = groups.get(code);
                    String uuid = profile.uuidByKey.get(key);
                    Log.e(TAG, "key: " + key + "irData: " + profile.irDataByKey.get(key));
                    // A group with no uuid for this key is left out of that key's entries, and
                    // later out of its level.
                    if(uuid != null) {
                        MatchEntry info = new MatchEntry();
                        info.index = code;
                        info.uuid = uuid;
                        if(infosByKey.containsKey(key)) {
                            entries = infosByKey.get(key);
                            entries.add(info);
                        } else {
                            entries = new ArrayList<MatchEntry>();
                            entries.add(info);
                            infosByKey.put(key, entries);
                        }
                    }
                }
                ++i;
            }

            Log.e(TAG, "map size: " + infosByKey.size());
            // Second pass: per key, buckets group codes by uuid, e.g. codes 3 and 7 sharing uuid u
            // under key k give k -> {u: [3, 7]}.
            Map<String, Map<String, List<Integer>>> irGroupInfoMap = new HashMap<String, Map<String, List<Integer>>>();
            for(Map.Entry<String, List<MatchEntry>> entry : infosByKey.entrySet()) {
                StringBuilder stringBuilder = new StringBuilder();
                String key = entry.getKey();
                stringBuilder.append("key : ").append(key).append("\n");
                Map<String, List<Integer>> uuidMap = new HashMap<String, List<Integer>>();
                List<MatchEntry> infos = entry.getValue();
                stringBuilder.append("uuid:");
                irGroupInfoMap.put(key, uuidMap);
                for(MatchEntry info : infos) {
                    stringBuilder.append("uuid: ").append(info.uuid).append(" index: ").append(info.index).append("\n");
                    if(uuidMap.containsKey(info.uuid)) {
                        uuidMap.get(info.uuid).add(info.index);
                    } else {
                        List<Integer> indices = new ArrayList<Integer>();
                        indices.add(info.index);
                        uuidMap.put(info.uuid, indices);
                    }
                }
            }

            Log.e(TAG, "irGroupInfoMap size: " + irGroupInfoMap.size());
            for(Map.Entry<String, Map<String, List<Integer>>> entry1 : irGroupInfoMap.entrySet()) {
                String key1 = entry1.getKey();
                Map<String, List<Integer>> uuidMap1 = entry1.getValue();
                for(Map.Entry<String, List<Integer>> entry2 : uuidMap1.entrySet()) {
                    String uuid1 = entry2.getKey();
                    List list = entry2.getValue();
                }
            }

            // levels is rebuilt on every call, with one list per key in keys order, including
            // empty lists for keys that no group defines.
            this.levels.clear();
            for(i = 0; i < this.keys.length; ++i) {
                String key = this.keys[i];
                List<TreeNode> nodes = buildTreeNodes(irGroupInfoMap, key);
                this.levels.add(nodes);
            }

            // buildRoot reads levels, so it must come after the loop above.
            root = this.buildRoot();
            // Returns true when at least one key matched a uuid in at least one group, however
            // shallow the tree is.
            isMatch = !irGroupInfoMap.isEmpty();
            return isMatch;
        } else {
            throw new IllegalArgumentException("Argument can not be null");
        }
    }

    private RootNode getRoot() {
        return root;
    }

    /**
     * Copies the two fields equals uses plus view; indices is the same list object, and level,
     * parent and children are left for the caller to set.
     */
    private static TreeNode copyNode(TreeNode node) {
        TreeNode newNode = new TreeNode();
        newNode.volume = node.volume;
        newNode.indices = node.indices;
        newNode.key = node.key;
        newNode.view = node.view;
        return newNode;
    }

    private TreeNode getCurrent() {
        return current;
    }

    private void selectFirst() {
        // Leaves current unchanged when root has no children; root must already be built.
        if(!root.children.isEmpty()) {
            current = root.children.get(0);
            if(current.level == 0 && changeListener != null) {
                int index = root.children.indexOf(current);
                int rootCount = getRootCount();
            }
        }
    }

    private void selectFirstChild() {
        // Descends one level; current must be non-null, and a leaf keeps the selection.
        if(!current.children.isEmpty()) {
            current = current.children.get(0);
        }
    }

    // Moves to the next sibling; from a last child, climbs up to the first ancestor that has a next sibling.
    private void selectNext() {
        TreeElement parent;
        if(current != null) {
            parent = current.parent;
            int index = parent.getChildren().indexOf(current);
            if(index < parent.getChildren().size() - 1) {
                current = parent.getChildren().get(index + 1);
                if(current.level == 0 && changeListener != null) {
                    index = root.children.indexOf(current);
                    int rootCount = getRootCount();
                }
            } else if(index == parent.getChildren().size() - 1) {
                TreeElement lastChild = parent.getChildren().get(index);
                parent = lastChild.getParent();

                // Example: root [A, B] and A's children [A1, A2]; from A2 the loop stops at A,
                // which is not last, so current becomes B; from B the parent is root, so the walk
                // wraps to A. It never descends into children.
                while(parent instanceof TreeNode &&
                        ((TreeNode)parent).parent.getChildren().indexOf(parent) == ((TreeNode)parent).parent.getChildren().size() - 1) {
                    parent = parent.getParent();
                }

                // Reaching root means every ancestor was last among its siblings, so the cursor
                // wraps to the first root child.
                if(parent instanceof RootNode) {
                    this.current = ((RootNode)parent).children.get(0);
                } else if(parent instanceof TreeNode) {
                    index = ((TreeNode)parent).parent.getChildren().indexOf(parent);
                    this.current = ((TreeNode)parent).parent.getChildren().get(index + 1);
                }
            }

        }
    }

    /**
     * Moves only within the current sibling list; returns false and keeps current when it is
     * already the last sibling or null.
     */
    private boolean moveToNext() {
        boolean succeed = false;
        TreeElement parent;
        int index;
        if(current != null) {
            parent = current.parent;
            index = parent.getChildren().indexOf(current);
            if(index < parent.getChildren().size() - 1) {
                this.current = parent.getChildren().get(index + 1);
                if(current.level == 0 && changeListener != null) {
                    int rootIndex = root.children.indexOf(current);
                    int rootCount = getRootCount();
                }

                succeed = true;
            } else if(index == parent.getChildren().size() - 1) {
            }
        }

        return succeed;
    }

    private void selectPrevious() {
        TreeElement parent;
        int index;

        if(current == null) {
            Log.e(TAG, "mCurrentIRGroupTreeNodeEntry is null");
        } else {
            parent = current.parent;
            index = parent.getChildren().indexOf(current);
            // At the top level the first node stays selected; deeper, a first child steps up to
            // its parent and any other node steps to its previous sibling without descending into
            // it.
            if(parent instanceof RootNode) {
                if(index != 0) {
                    this.current = parent.getChildren().get(index - 1);
                    if(this.current.level == 0 && this.changeListener != null) {
                        int rootIndex = root.children.indexOf(current);
                        int rootCount = getRootCount();
                    }
                }
            } else if(index == 0) {
                this.current = (TreeNode)parent;
            } else {
                this.current = parent.getChildren().get(index - 1);
            }
        }

    }

    public static interface OnSelectionListener {

        void onSelected();
    }

    private RootNode buildRoot() {
        RootNode rootNode = new RootNode();
        if(!levels.isEmpty()) {
            List<TreeNode> rootNodes = levels.get(0);

            for(int i = 0; i < rootNodes.size(); ++i) {
                TreeNode rootChild = rootNodes.get(i);
                TreeNode node = copyNode(rootChild);
                if(!rootNode.children.contains(node)) {
                    rootNode.children.add(node);
                    node.level = 0;
                    node.parent = rootNode;
                }
            }

            expandLevel(rootNode.children, 0);
        }

        return rootNode;
    }

    private int getRootCount() {
        // Returns 0 before build, which keeps selectNodeAt in bounds.
        return root != null ? root.children.size() : 0;
    }

    private OnChangeListener getChangeListener() {
        return changeListener;
    }

    private int getRootIndex() {
        int index = 0;
        if(root != null && current != null) {
            TreeNode parent;
            // Climbs until reaching the ancestor directly under root and returns its position
            // among root's children; 0 when root or current is null, the same value as the first
            // root child.
            for(parent = current; !(parent.parent instanceof RootNode); parent = (TreeNode)parent.parent) {
                ;
            }

            index = root.children.indexOf(parent);
        }

        return index;
    }
}
