/*
 * Builds a tree of IR code groups from a set of IR profiles, one level per entry of mColors, and
 * lets callers walk it one node at a time. init groups each profile's codes by key name and then
 * by CodePattern, so each group lists the SparseArray keys of the profiles sharing that code, and
 * each level holds one color's groups sorted largest first. buildRoot puts the first level under a
 * RootNode and findChildren hangs the next level's groups under each node, narrowed to the keys
 * the parent also holds, so every step down a path narrows the set of matching profiles. A current
 * node, chosen by buildTree and moved by the move and enter methods, goes through setCurrentEntry,
 * which reports each change to the select listener. buildTree needs init to have built mRoot
 * first.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.model.IrProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TreePruningEngine {
    public static final String TAG = "TreePrunningEngine";
    /**
     * Level i holds the groups for mColors[i], in mColors order; buildRoot and findChildren copy
     * nodes out of these lists rather than linking them directly.
     */
    List<List<TreeNode>> mColorTreeList = new ArrayList<>();
    /**
     * The order of this array sets tree depth: a node's depth equals the position of its color
     * here.
     */
    String mColors[];
    RootNode mRoot;
    /**
     * Null until buildTree or another move selects a node; the move methods do nothing while it is
     * null.
     */
    TreeNode mCurrentColorTreeNode;
    OnEntrySelectListener mOnEntrySelectListener;

    private static String mCertificate = "7PynLsLuqPcJFEKf0kHf4h5VAxDrM4EUT2ESus8yAIZwtHRZ+41eKRjz8dleExhM\n" +
            "nr96OnU850UvoHT0NHmVpW9eiD6NeJxTd1WJJ0zSQQIDAQABMA0GCSqGSIb3DQEB\n" +
            "BAUAA4GBAMc6rs1l3UfVjg9FfkovEyY4ECgxpFqQaROSbKJcQtfLdwchRHiWAURp\n" +
            "vT4yJaffD+6YRedutXi6O3OhH6VI8SPcmHvtc5SUUCTlAHeGrI8s7l8Z792CKVMQ\n" +
            "PfiK+naluxB+KgRH1AT/TUvk5XBtlmsrWfwU9h1pKOBOlUnh1g/A\n" +
            "-----END CERTIFICATE-----\n";

    /**
     * Returns the first node in list order whose indexs holds i, or null when none does; on a
     * sorted level that is the largest group containing i.
     */
    private static TreeNode findEntryContaining(int i, List<TreeNode> list) {
        Iterator<TreeNode> it = list.iterator();
        TreeNode node;
        while (it.hasNext()) {
            node = it.next();
            if (node.indexs.contains(i)) {
                return node;
            }
        }
        node = null;

        return node;
    }

    /**
     * Hands back the fixed mCertificate text exactly as stored; nothing in this class reads or
     * parses it.
     */
    public static String getCertificateText() {
        return mCertificate;
    }

    /**
     * Returns a new list holding innerEntry's indexs, in their order, that also appear in
     * outerEntry; neither input list is changed. Example: inner [1,2,4], outer [1,2,3] gives
     * [1,2].
     */
    private static List<Integer> intersectIndices(final TreeNode outerEntry, final TreeNode innerEntry) {
        final List<Integer> list = new ArrayList<Integer>();
        list.addAll(innerEntry.indexs);
        List<Integer> list2 = outerEntry.indexs;
        for (int i = 0; i < innerEntry.indexs.size(); ++i) {
            final int intValue = innerEntry.indexs.get(i);
            if (!list2.contains(intValue)) {
                list.remove((Object)intValue);
            }
        }
        return list;
    }

    /**
     * A color that is no key of map gives an empty list. Each node shares its indexs list with
     * the map.
     */
    static List<TreeNode> initAndSortList(Map<String, Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>>> map, String color) {
        List<TreeNode> list = new ArrayList<TreeNode>();
        Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>> colorMap = map.get(color);
        // Logs the whole group map for this color at error level on every call, including a null
        // map.
        Log.e(TAG,"volMap: " + colorMap);
        if (colorMap == null) {
            return list;
        }

        for (Map.Entry<AnalyzeIRCodeActivity.CodePattern, List<Integer>> item : colorMap.entrySet()) {
            AnalyzeIRCodeActivity.CodePattern codePattern = (AnalyzeIRCodeActivity.CodePattern)item.getKey();
            TreeNode treeNode = new TreeNode();
            treeNode.color = color;
            treeNode.count = codePattern.count;
            treeNode.pattern = codePattern.pattern;
            treeNode.indexs = item.getValue();
            list.add(treeNode);
        }
        // TreeNode.compareTo puts bigger groups first; the sort is stable, so groups of equal size
        // keep the map's iteration order.
        Collections.sort(list);
        return list;
    }

    private void setSelectionListener(OnEntrySelectListener listener) {
        this.mOnEntrySelectListener = listener;
    }

    /**
     * At a node with children, selects the first child; at a leaf, reports the current node to
     * listener instead, and a null listener makes this a no-op.
     */
    private void enterChildOrNotify(OnEntryAchieveListener listener) {
        List<TreeNode> list = this.mCurrentColorTreeNode.children;
        if (!list.isEmpty()) {
            setCurrentEntry(list.get(0));
        } else if (listener != null) {
            listener.onEntryAchieved(this.mCurrentColorTreeNode);
        }
    }

    /**
     * 搜索子节点
     * @param pnode 当前层级的节点
     * @param pri 当前层级的深度
     */
    private void findChildren(final List<TreeNode> pnode, final int pri) {
        //循环遍历上一层的 TreeNode
        for (int i = 0; i < pnode.size(); ++i) {
            final TreeNode btn = pnode.get(i);

            //获取 indexs 集合
            final List<Integer> idxs = btn.indexs;

            // The last color has no level below it, so its nodes stay leaves and recursion stops
            // here.
            if (pri == mColors.length - 1) {
                continue;
            }

            // Each key of the parent finds its child: the first node in the next level holding
            // that key, which on a sorted level is the largest such group.
            for (Integer index : idxs) {
                TreeNode entry = null;

                //遍历下一层级中所有 TreeNode
                for (TreeNode _entry : mColorTreeList.get(pri + 1)) {
                    //匹配是否是同一个 index 下的 TreeNode
                    if (_entry.indexs.contains(index)) {
                        entry = _entry;
                        break;
                    }
                }

                if (entry == null)
                    continue;

                // The copy starts out sharing the level node's indexs list; that list is replaced
                // before the copy is attached, so the level lists are never narrowed.
                final TreeNode newNode = copyNode(entry);

                newNode.depth = pri + 1;
                // equals compares only color and pattern, so a group reached again through another
                // key of the same parent is skipped. Example: parent [1,2,3], next level X{1,2,4},
                // Y{3,5}: key 1 adds X as [1,2], key 2 finds X again and is skipped, key 3 adds Y
                // as [3].
                if (!btn.children.contains(newNode)) {
                    //只保留父节点中也存在的 index
                    final List<Integer> sharedIndexs = new ArrayList<Integer>();
                    sharedIndexs.addAll(newNode.indexs);
                    List<Integer> parentIndexs = btn.indexs;

                    for (int j = 0; j < newNode.indexs.size(); ++j) {
                        final int intValue = newNode.indexs.get(j);
                        if (!parentIndexs.contains(intValue)) {
                            sharedIndexs.remove((Object)intValue);
                        }
                    }
                    newNode.indexs = sharedIndexs;

                    btn.children.add(newNode);
                    newNode.parent = btn;
                }
            }

            // Recursion depth is bounded by mColors.length, one call per level.
            findChildren(btn.children, pri + 1); //递归搜索子节点
        }
    }

    /**
     * Rejects a null colors or profiles argument with IllegalArgumentException before touching any
     * state.
     */
    private void init(String[] colors, SparseArray<IrProfile> mProfiles) {
        if (colors == null || mProfiles == null) {
            throw new IllegalArgumentException("Argument can not be null");
        }
        mColors = colors;

        //HashMap <key_name, 例如 On/Off; KeyCode<IR码>集合>
        final HashMap<String, List<AnalyzeIRCodeActivity.KeyCode>> map = new HashMap<String, List<AnalyzeIRCodeActivity.KeyCode>>();
        for (int j = 0; j < mProfiles.size(); ++j) {

            //获取 IRProfile 的 key 值
            final int key = mProfiles.keyAt(j);
            final IrProfile profile = mProfiles.get(key);
            // Null entries in the SparseArray are skipped and add no keys anywhere.
            if (profile != null) {
                Map<String, int[]> irCodes = profile.codes;
                final int IRprofileIndex = profile.modelId;
                for (Map.Entry<String, int[]> irCode : irCodes.entrySet()) {    //遍历 IRProfile 里面所有的 IR码
                    final String codeName = irCode.getKey();        //获取 IR码对应的名称，例如“On/Off”
                    final int[] codes = irCode.getValue();           //获取对应 IR码
                    final AnalyzeIRCodeActivity.KeyCode extendJKeyCode = new AnalyzeIRCodeActivity.KeyCode();           //Key+Code 集合
                    // keyId is the SparseArray key and ends up in the indexs lists; modelId is
                    // carried along as index.
                    extendJKeyCode.keyId = key;
                    extendJKeyCode.code = codes;
                    extendJKeyCode.index = IRprofileIndex;

                    // First pass: collect, per key name, one KeyCode per profile that defines that
                    // name.
                    if (map.containsKey(codeName)) {   //如果 map 集合中包含该 name_key，则添加一个 code，例如 map 中 On 指令下又添加一个新的 IR码
                        map.get(codeName).add(extendJKeyCode);
                    }
                    else {
                        final List<AnalyzeIRCodeActivity.KeyCode> list2 = new ArrayList<AnalyzeIRCodeActivity.KeyCode>();
                        list2.add(extendJKeyCode);
                        map.put(codeName, list2);
                    }
                }
            }
        }

        Iterator<Map.Entry<String, List<AnalyzeIRCodeActivity.KeyCode>>> ite = map.entrySet().iterator();
        //map2 2级集合：<key_name(On/Off), <CodePattern<code,count>, keyid_list>
        final Map<String, Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>>> map2 = new HashMap<String, Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>>>();

        while (ite.hasNext()) {

            final Map.Entry<String, List<AnalyzeIRCodeActivity.KeyCode>> irKey = ite.next();

            //irKey name, On/Off/Back/Home...
            final String codeName = irKey.getKey();

            //irKevy代码集
            final List<AnalyzeIRCodeActivity.KeyCode> keys = (List<AnalyzeIRCodeActivity.KeyCode>)irKey.getValue();

            final Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>> map3 = new HashMap<AnalyzeIRCodeActivity.CodePattern, List<Integer>>();

            // Level2 (map3): 以 IR码 为主，获取对应的所有 IRProfile 的 key

            for (AnalyzeIRCodeActivity.KeyCode Keycode : keys) {  //遍历 map 集合中所有的 IRkey 集合
                final AnalyzeIRCodeActivity.CodePattern codePattern = new AnalyzeIRCodeActivity.CodePattern();
                codePattern.pattern = Keycode.code;        //遍历map集合中每个 irkey的所有IR码
                // Keys land in the same list only when their CodePattern objects, built from code
                // and modelId, match as map keys.
                codePattern.count = Keycode.index;
                // Second pass: per key name, profiles whose code and modelId form a matching
                // CodePattern share one list of SparseArray keys.
                if (map3.containsKey(codePattern)) {
                    map3.get(codePattern).add(Keycode.keyId);    //已有相同 CodePattern 时追加 IRProfile 的 key
                }
                else {
                    final List<Integer> list3 = new ArrayList<Integer>();
                    list3.add(Keycode.keyId); //IRProfile 的 key 集合
                    map3.put(codePattern, list3);
                }
            }
            map2.put(codeName, map3);
        }

        //依据权重排序，得到 HashMap <name, 二级HashMap < KeyCode, 对应的key值>>，二级HashMap 表示相同 name 包含不同的 IR 指令
        //生成 树状图 TreeNode 层级数据
        for (int i = 0; i < mColors.length; ++i) {
            final String name = mColors[i];
            // A color that no profile holds gives an empty level.
            mColorTreeList.add(initAndSortList(map2, name));
        }
        // Needs mColorTreeList filled first, since buildRoot reads level 0 and findChildren reads
        // the deeper levels.
        mRoot = buildRoot();
    }

    /**
     * 复制 TreeNode 的数据，不包括父子关系与深度
     * @param oldNode 被复制的节点
     * @return 新节点
     */
    private static TreeNode copyNode(final TreeNode oldNode) {
        final TreeNode entry = new TreeNode();
        entry.count = oldNode.count;
        entry.color = oldNode.color;
        // indexs, pattern and view are shared references, not copies; children, parent and depth
        // keep their TreeNode defaults.
        entry.indexs = oldNode.indexs;
        entry.pattern = oldNode.pattern;
        entry.view = oldNode.view;
        return entry;
    }
    
    private RootNode getRoot() {
        return this.mRoot;
    }

    private TreeNode getCurrentEntry() {
        return this.mCurrentColorTreeNode;
    }
    
    /**
     * Moves in depth-first order across siblings: next sibling if there is one; otherwise climbs
     * past every ancestor that is its parent's last child and takes the next sibling of the first
     * one that is not; if it climbs to the root, wraps to the root's first child. Example: root
     * [A,B], A's children [A1,A2], current A2 gives B.
     */
    private void moveToNext() {
        if (this.mCurrentColorTreeNode != null) {
            List<TreeNode> list = this.mCurrentColorTreeNode.parent.getChildren();
            final int index = list.indexOf(this.mCurrentColorTreeNode);
            // indexOf uses TreeNode.equals; sibling lists hold no two equal nodes, so it finds the
            // current node.
            if (index < list.size() - 1) {
                this.setCurrentEntry(list.get(index + 1));
            }
            else if (index == list.size() - 1) {
                TreeItem treeItem = list.get(index).parent;
                while (treeItem instanceof TreeNode && ((TreeNode)treeItem).parent.getChildren().indexOf(treeItem) == ((TreeNode)treeItem).parent.getChildren().size() - 1) {
                    treeItem = treeItem.getParent();
                }
                if (treeItem instanceof RootNode) {
                    this.setCurrentEntry(((RootNode)treeItem).children.get(0));
                }
                else if (treeItem instanceof TreeNode) {
                    final TreeNode entry = (TreeNode)treeItem;
                    final int indexOf = entry.parent.getChildren().indexOf(treeItem);
                    list = entry.parent.getChildren();
                    this.setCurrentEntry(list.get(indexOf + 1));
                }
            }
        }
    }//moveToNext
    
    /**
     * Like moveToNext but stays among siblings: returns true after selecting the next sibling,
     * false at the last one without moving.
     */
    private boolean tryMoveNext() {
        boolean moved = false;
        if (this.mCurrentColorTreeNode != null) {
            final List<TreeNode> list = this.mCurrentColorTreeNode.parent.getChildren();
            final int index = list.indexOf(this.mCurrentColorTreeNode);
            if (index < list.size() - 1) {
                this.setCurrentEntry(list.get(index + 1));
                moved = true;
            }
            else if (index == list.size() - 1) {}
        }
        return moved;
    }
    
    /**
     * Goes to the previous sibling, or to the parent when already first under a TreeNode; first
     * under the root it does nothing. A previous sibling is selected itself, not its deepest last
     * descendant.
     */
    private void moveToPrevious() {
        if (this.mCurrentColorTreeNode == null) {
            Log.e(TAG, "mCurrentIRGroupTreeNodeEntry is null");
            return;
        }
        TreeItem treeItem = this.mCurrentColorTreeNode.parent;
        List<TreeNode> list = treeItem.getChildren();
        int n = list.indexOf(this.mCurrentColorTreeNode);
        if (treeItem instanceof RootNode) {
            if (n == 0) {
                return;
            }
        }
        else if (n == 0) {
            this.setCurrentEntry((TreeNode)treeItem);
            return;
        }
        --n;
        list = treeItem.getChildren();
        this.setCurrentEntry(list.get(n));
    }
    
    /**
     * The listener sees the old node, possibly null, and the new one before the field changes.
     */
    final void setCurrentEntry(final TreeNode colorTreeNode) {
        if (this.mOnEntrySelectListener != null) {
            this.mOnEntrySelectListener.onEntrySelect(this.mCurrentColorTreeNode, colorTreeNode);
        }
        this.mCurrentColorTreeNode = colorTreeNode;
    }
    
    /**
     * Selects the first root child as the starting node; with no level-0 groups nothing is
     * selected and the current node stays as it was.
     */
    public final void buildTree() {
        if (!this.mRoot.children.isEmpty()) {
            this.setCurrentEntry(this.mRoot.children.get(0));
        }
    }

    /**
     * 生成树的根节点
     */
    final RootNode buildRoot() {
        final RootNode root = new RootNode();
        if (!this.mColorTreeList.isEmpty()) {//遍历根节点下所有 TreeNode
            final List<TreeNode> list1 = this.mColorTreeList.get(0); //获取第一级 Level_0
            for (int i = 0; i < list1.size(); ++i) {//Level_0 下每个 TreeNode
                final TreeNode entry1 = copyNode(list1.get(i));
                // Two level-0 groups with the same pattern but different CodePattern counts are
                // equal here, so only the first in sort order, the larger group, becomes a root
                // child.
                if (!root.children.contains(entry1)) {
                    root.children.add(entry1);
                    entry1.depth = 0;
                    entry1.parent = root;
                }
            }
            this.findChildren(root.children, 0);
        }
        return root;
    }

    public interface OnEntrySelectListener {
        void onEntrySelect(TreeNode previous, TreeNode current);
    }

    public interface OnEntryAchieveListener {
        void onEntryAchieved(TreeNode node);
    }

    /**
     * Top of the tree; its getParent returns null, which is where climbs in moveToNext stop.
     */
    public static final class RootNode implements TreeItem
    {
        public List<TreeNode> children;
        
        public RootNode() {
            this.children = new ArrayList<TreeNode>();
        }

        @Override
        public final TreeItem getParent() {
            return null;
        }

        @Override
        public final List<TreeNode> getChildren() {
            return this.children;
        }
    }

    /**
     * One group of profiles sharing a code for one color; parent and children link it into the
     * tree built by buildRoot and findChildren.
     */
    public static final class TreeNode implements TreeItem, Comparable {
        public TreeItem parent;
        public int depth;
        public List<TreeNode> children;
        public String color; // 颜色
        /**
         * Under a parent, only the keys the parent also holds, so a node's keys are a subset of
         * its ancestors' keys.
         */
        public List<Integer> indexs; //所含 IRProfile 的 key
        public int[] pattern;
        public int count;
        /**
         * Copied by copyNode but never set in this class.
         */
        public View view;

        public TreeNode()
        {
            this.depth = 0;
            this.indexs = new ArrayList<Integer>();
            this.children = new ArrayList<TreeNode>();
        }

        @Override
        public final TreeItem getParent() {
            return this.parent;
        }

        @Override
        public final List<TreeNode> getChildren() {
            return this.children;
        }

        /**
         * Orders by descending indexs size, so Collections.sort puts the largest group first.
         * Example: sizes 5 and 2 give 2 - 5 = -3, so the size-5 node sorts first. Non-TreeNode
         * arguments compare as equal.
         */
        @Override
        public final int compareTo(Object o) {
            int ret = 0;
            if (o instanceof TreeNode) {
                //按 indexs 数量降序排序：数量多的在前面
                ret = ((TreeNode)o).indexs.size() - this.indexs.size();
            }
            return ret;
        }

        /**
         * 颜色与 IR 码都相同即视为相等
         * @param o 比较的对象
         * @return 是否相等
         */
        @Override
        public final boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            final TreeNode entry = (TreeNode)o;
            return this.color != null
                    && entry.color != null
                    && this.color.equals(entry.color)
                    && this.pattern != null
                    && entry.pattern != null
                    && Arrays.equals(this.pattern, entry.pattern);
        }

        @Override
        public final int hashCode() {
            return 31 * (31 + this.color.hashCode())
                    + AnalyzeIRCodeActivity.arrayToString(this.pattern).hashCode();
        }
    }

    /**
     * Common view of RootNode and TreeNode, so navigation can climb parents and scan siblings
     * without knowing which kind it holds.
     */
    interface TreeItem {
        TreeItem getParent();

        List<TreeNode> getChildren();
    }

}
