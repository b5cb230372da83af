/*
 * Builds a matching tree from the cached IR profiles and lets the user step through it to find the
 * profiles a device responds to. Each level of the tree stands for one key in a fixed order, each
 * node groups the profile ids that send the same code for that key, and a node's children split
 * its ids by the next key's code. analyzeCodes groups PruningCache.codes by key and code pattern,
 * writes a text report to external storage, builds one sorted level per key and links the levels
 * under a RootNode. It then draws one row of views per level and highlights the first node. The
 * buttons move the single selected node, currentNode, through the tree or send its code, and at a
 * node without children the remaining ids go to a popup whose picks are stored as JSON in shared
 * preferences. onCreate must run initViews before analyzeCodes, because drawing and the first
 * selection need the view groups and colors.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.model.IrProfile;
import com.xiaomi.mitv.phone.remotecontroller.utils.TextFileWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PruningMatchActivity extends Activity {
    Context context;
    private int greyColor;
    private Button launchButton;
    private int blueColor;
    private int redColor;
    private TextView keyTextView;
    private int keyIndex = 0;
    private int groupIndex = 0;
    /**
     * sendCurrentCode only transmits while this is 0, its initial value.
     */
    int state = 0;
    Button respondButton;
    private Button notRespondButton;
    private Button returnButton;
    /**
     * The one highlighted node; selectNode clears its background before another node is
     * highlighted.
     */
    MatchNode currentNode;
    private Button resetButton;
    private ViewGroup topGroup;
    private ViewGroup leftGroup;
    private ViewGroup rightGroup;
    private TextView matchText;
    private static final String TAG = "PruningMatchActivity";
    /**
     * Holds one list per entry of keyNames at the same index; analyzeCodes fills it, and buildTree
     * and expandLevel read it.
     */
    private List<List<MatchNode>> levels = new ArrayList<List<MatchNode>>();

    /**
     * 搜到包含指定id的结点
     */
    private static MatchNode findNodeWithId(int id, List<MatchNode> nodes) {
        // Returns the first node in list order whose ids hold the id, or null when no node does.
        for (MatchNode node : nodes) {
            if (node.ids.contains(id)) {
                return node;
            }
        }

        return null;
    }

    /**
     * 取父子结点的交集给子结点
     */
    private static List<Integer> intersectIds(MatchNode parent, MatchNode child) {
        List<Integer> result = new ArrayList<Integer>();
        // The result starts as a copy of the child's ids, so the child keeps its order; e.g. child
        // [3, 5, 7] with parent [5, 9] gives [5].
        result.addAll(child.ids);
        final List<Integer> parentIds = parent.ids;
        for (int i = 0; i < child.ids.size(); i++) {
            int id = child.ids.get(i);
            if (!parentIds.contains(id)) {
                Log.e(TAG, "remove id: " + id);
                // The cast to Integer makes remove drop the value rather than the element at that
                // index.
                result.remove((Integer) id);
            }
        }

        return result;
    }

    private List<MatchNode> buildLevel(Map<String, Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>>> groupsKeyMap, String keyName) {
        List<MatchNode> levelList = new ArrayList<MatchNode>();
        // 个数多的在前面
        Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>> patternListMap = groupsKeyMap.get(keyName);
        // A key that no profile defines gives an empty level.
        if (patternListMap == null) {
            return levelList;
        }
        for (Map.Entry<AnalyzeIRCodeActivity.CodePattern, List<Integer>> patternListEntry : patternListMap.entrySet()) {
            AnalyzeIRCodeActivity.CodePattern codePattern = patternListEntry.getKey();
            MatchNode node = new MatchNode();
            node.label = keyName;
            // CodePattern.count holds the profile's modelId, set in analyzeCodes, so that value
            // becomes the node's frequency.
            node.frequency = codePattern.count;
            node.codes = codePattern.pattern;
            // The id list is the same list object held in groupsKeyMap.
            node.ids = patternListEntry.getValue();
            levelList.add(node);
        }
        // compareTo orders by id count, so nodes holding 5, 2 and 8 ids end up as 8, 5, 2; the
        // sort is stable, so ties keep the map's iteration order.
        Collections.sort(levelList);

        return levelList;
    }

    private void initViews() {
        // context must already be set, as onCreate does before calling this method.
        Resources resources = context.getResources();
        greyColor = resources.getColor(R.color.white_80_percent);
        blueColor = resources.getColor(android.R.color.holo_blue_light);
        redColor = resources.getColor(android.R.color.holo_red_light);
        keyTextView = (TextView) findViewById(R.id.key_textview);
        respondButton = (Button) findViewById(R.id.respond_button);
        notRespondButton = (Button) findViewById(R.id.not_respond_button);
        returnButton = (Button) findViewById(R.id.return_button);
        launchButton = (Button) findViewById(R.id.launch_button);
        resetButton = (Button) findViewById(R.id.reset_button);
        matchText = (TextView) findViewById(R.id.match_text);
        topGroup = (ViewGroup) findViewById(R.id.top_group);
        leftGroup = (ViewGroup) findViewById(R.id.left_group);
        rightGroup = (ViewGroup) findViewById(R.id.right_group);

        resetButton.setOnClickListener(SelectRootClickListener.create(this));
        respondButton.setOnClickListener(SelectFirstOrPromptClickListener.create(this));
        notRespondButton.setOnClickListener(SelectNextClickListener.create(this));
        returnButton.setOnClickListener(SelectPreviousClickListener.create(this));
        launchButton.setOnClickListener(SendCurrentCodeClickListener.create(this));
    }

    final void selectNode(MatchNode node) {
        if (currentNode != null) {
            // Passing null removes the highlight; the null check only matters on the first
            // selection.
            currentNode.view.setBackgroundDrawable(null);
        }
        currentNode = node;
        // node.view is set by addNodeViews, so only nodes that have been drawn can be selected.
        currentNode.view.setBackgroundColor(blueColor);
        matchText.setText("当前按键：" + currentNode.label);
    }

    private void addNodeViews(MatchNode node, LinearLayout[] parents, boolean last) {
        TextView nodeView = new TextView(context);
        // The marker is picked by node.level, so level must stay below 3, the length of markers;
        // the text is the marker plus the id list, such as "★[4, 9]".
        String nodeName = markers[node.level] + node.ids;
        // The suffix is added only for the last child in a sibling list, and only level 2 has a
        // non-empty suffix; the top call passes false.
        nodeName = last ? nodeName + markerSuffixes[node.level] : nodeName;
        nodeView.setText(nodeName);
        nodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        nodeView.setSingleLine();
        node.view = nodeView;
        // parents is indexed by level, so all nodes of one level share a horizontal row, added in
        // depth-first pre-order.
        LinearLayout container = parents[node.level];
        container.addView(nodeView);
        MatchNode child;
        final List<MatchNode> children = node.children;
        for (int i = 0; i < children.size(); i++) {
            child = children.get(i);
            boolean childLast = i == children.size() - 1;
            addNodeViews(child, parents, childLast);
        }
    }

    private static final String[] markers = {"●", "★", "▷"};
    private static final String[] markerSuffixes = {"", "", "▊",};

    private void expandLevel(List<MatchNode> children, int levelIndex) {
        for (int i = 0; i < children.size(); i++) {
            MatchNode parent = children.get(i);
            final List<Integer> parentIds = parent.ids;
            // Nodes on the last key's level get no children, and the recursion stops there.
            if (levelIndex == keyNames.length - 1) {
                continue;
            }
            // Each parent id is looked up in the next level; the first node holding it becomes a
            // child candidate, and several ids can lead to the same node.
            for (Integer id : parentIds) {
                MatchNode childRef = null;
                // An id that no next-level node holds adds no child, so that id drops out of this
                // branch below this level.
                List<MatchNode> nextLevel = levels.get(levelIndex + 1);
                for (MatchNode node : nextLevel) {
                    if (node.ids.contains(id)) {
                        childRef = node;
                        break;
                    }
                }
                if (childRef != null) {
                    // A copy lets one level node sit under several parents, each copy with its own
                    // ids, children and parent.
                    MatchNode child = copyNode(childRef);
                    child.level = levelIndex + 1;
                    // contains relies on MatchNode.equals, which compares label and code contents,
                    // so a pattern already reached through another id is added only once.
                    if (!parent.children.contains(child)) {
                        // Narrows the copy's ids to those the parent also holds; e.g. parent [1,
                        // 2, 3] and level node [2, 3, 8] give a child with [2, 3].
                        List<Integer> resultList = new ArrayList<Integer>();
                        resultList.addAll(child.ids);
                        final List<Integer> parentIdList = parent.ids;
                        for (int m = 0; m < child.ids.size(); m++) {
                            int tmp = child.ids.get(m);
                            if (!parentIdList.contains(tmp)) {
                                Log.e(TAG, "remove id: " + tmp);
                                resultList.remove((Integer) tmp);
                            }
                        }
                        // copyNode shares the ids list, so assigning a new list here leaves the
                        // level node's own ids unchanged.
                        child.ids = resultList;

                        parent.children.add(child);
                        child.parent = parent;
                    }

                }
            }
            // Recursion runs after all children of this parent are collected, so the tree is built
            // depth-first, one parent at a time.
            expandLevel(parent.children, levelIndex + 1);
        }
    }

    private MatchNode copyNode(MatchNode ref) {
        // children, parent and level start fresh, while ids, codes and view are shared references
        // with ref.
        MatchNode node = new MatchNode();
        node.label = ref.label;
        node.frequency = ref.frequency;
        node.ids = ref.ids;
        node.codes = ref.codes;
        node.view = ref.view;

        return node;
    }

    private void analyzeCodes() {
        Map<String, List<AnalyzeIRCodeActivity.KeyCode>> keyMap = new HashMap<String, List<AnalyzeIRCodeActivity.KeyCode>>();
        // The array is keyed by profile id, which keyAt returns for each position.
        SparseArray<IrProfile> tmpCodes = PruningCache.codes;
        for (int i = 0; i < tmpCodes.size(); i++) {
            int id = tmpCodes.keyAt(i);
            IrProfile irProfile = tmpCodes.get(id);
            if (irProfile == null) {
                continue;
            }
            Map<String, int[]> codesMap = irProfile.codes;
            // modelId travels on as KeyCode.index, then CodePattern.count, and ends as the node
            // frequency.
            int index = irProfile.modelId;
            for (Map.Entry<String, int[]> entry : codesMap.entrySet()) {
                String key = entry.getKey();
                int[] codes = entry.getValue();

                AnalyzeIRCodeActivity.KeyCode keyCode = new AnalyzeIRCodeActivity.KeyCode();
                keyCode.keyId = id;
                keyCode.code = codes;
                keyCode.index = index;

                // Builds a map from key name to one entry per profile with its id, code array and
                // modelId.
                if (keyMap.containsKey(key)) {
                    keyMap.get(key).add(keyCode);
                } else {
                    List<AnalyzeIRCodeActivity.KeyCode> codeList = new ArrayList<AnalyzeIRCodeActivity.KeyCode>();
                    codeList.add(keyCode);
                    keyMap.put(key, codeList);
                }
            }
        }
        Iterator iterator = keyMap.entrySet().iterator();
        Map<String, Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>>> groupsKeyMap =
                new HashMap<String, Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>>>();
        StringBuilder sb = new StringBuilder();

        while (iterator.hasNext()) {
            Map.Entry<String, List<AnalyzeIRCodeActivity.KeyCode>> entry =
                    (Map.Entry<String, List<AnalyzeIRCodeActivity.KeyCode>>) iterator.next();
            //将指定键的相同频率相同区码按各自的id收集起来
            String key = entry.getKey();
            List<AnalyzeIRCodeActivity.KeyCode> codeList = entry.getValue();

            // The report lists, for each key, the number of groups and the ids in each group.
            sb.append("=================================================================================================\n");

            sb.append("KEY: " + key).append("\n");

            sb.append("-------------------------相同码库分组-------------------------------------------------------------------------\n");

            // Profiles whose CodePattern keys are equal as map keys share one group, which
            // collects their ids.
            Map<AnalyzeIRCodeActivity.CodePattern, List<Integer>> groups = new HashMap<AnalyzeIRCodeActivity.CodePattern, List<Integer>>();
            for (AnalyzeIRCodeActivity.KeyCode keyCode : codeList) {
                AnalyzeIRCodeActivity.CodePattern codePattern = new AnalyzeIRCodeActivity.CodePattern();
                codePattern.pattern = keyCode.code;
                codePattern.count = keyCode.index;
                if (groups.containsKey(codePattern)) {
                    groups.get(codePattern).add(keyCode.keyId);
                } else {
                    List<Integer> tmp = new ArrayList<Integer>();
                    tmp.add(keyCode.keyId);
                    groups.put(codePattern, tmp);
                }
            }
            groupsKeyMap.put(key, groups);
            sb.append("group size: ").append(groups.size()).append("\n");
            for (Map.Entry<AnalyzeIRCodeActivity.CodePattern, List<Integer>> groupEntry : groups.entrySet()) {
                sb.append("★ ");
                List<Integer> ids = groupEntry.getValue();
                for (Integer id : ids) {
                    sb.append(id).append(" ");
                }
                sb.append("\n");
            }
        }

        // The report goes to a file named code_analyze_match at the root of external storage.
        final String outputFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze_match";
        TextFileWriter.writeTextToFile(outputFilePath, sb.toString());

        // Levels are added in keyNames order, so levels.get(i) always belongs to keyNames[i].
        for (int i = 0; i < keyNames.length; i++) {
            String keyName = keyNames[i];
            List<MatchNode> level = buildLevel(groupsKeyMap, keyName);
            levels.add(level);
        }

        rootNode = buildTree();
        List<MatchNode> childNodes = rootNode.nodes;
        // Each top-level node gets a vertical container holding one horizontal row per key, and
        // its whole subtree is drawn into those rows.
        for (MatchNode child : childNodes) {
            // 为当前快照新建一个容器
            LinearLayout parentView = new LinearLayout(context);
            parentView.setOrientation(LinearLayout.VERTICAL);
            topGroup.addView(parentView);

            // 添加多个子容器先
            LinearLayout[] levelViews = new LinearLayout[keyNames.length];
            for (int i = 0; i < keyNames.length; i++) {
                levelViews[i] = new LinearLayout(context);
                levelViews[i].setOrientation(LinearLayout.HORIZONTAL);
                parentView.addView(levelViews[i]);
            }
            addNodeViews(child, levelViews, false);
        }
        // A second file, code_analyze_match2, is written with empty text.
        TextFileWriter.writeTextToFile(
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze_match2",
                "");
        // With no top-level nodes nothing is selected, and currentNode stays null.
        if (!childNodes.isEmpty()) {
            selectNode(childNodes.get(0));
        }
    }


    private RootNode buildTree() {
        RootNode root = new RootNode();
        // 根结点先探测
        if (levels.isEmpty()) {
            return root;
        }
        List<MatchNode> firstLevel = levels.get(0);
        for (int i = 0; i < firstLevel.size(); i++) {
            MatchNode node = firstLevel.get(i);
            node = copyNode(node);
            // Copies equal to one already added are skipped; level-0 nodes get the root as parent,
            // which the navigation methods test with instanceof.
            if (!root.nodes.contains(node)) {
                root.nodes.add(node);
                node.level = 0;
                node.parent = root;
            }
        }
        expandLevel(root.nodes, 0);

        return root;
    }

    RootNode rootNode;

    void sendCurrentCode() {
        if (state == 0) {
            int[] codes = currentNode.codes;
            // 发送当前按键
            int frequency = currentNode.frequency;
            // Sends the selected node's code array at its frequency field, which holds the
            // profile's modelId; currentNode must be non-null.
            AppConfig.getIrController().sendIrCode(frequency, codes, true);
        }
    }

    void selectPrevious() {
        // Moves to the previous sibling, or up to the parent when already first; e.g. with
        // children [A, B, C] of P, A goes to P and C goes to B, while the first top-level node
        // stays put.
        TreeNode parent = currentNode.parent;
        List<MatchNode> parentChildren = parent.getChildren();
        int currentIndex = parentChildren.indexOf(currentNode);
        if (parent instanceof RootNode) {
            if (currentIndex == 0) {
                // 已经是最上级的第一个了
                return;
            }
        } else {
            if (currentIndex == 0) {
                // 向上一层，选择parent
                selectNode((MatchNode) parent);
                return;
            }
        }
        // 选择同级的上一个
        selectNode(parentChildren.get(currentIndex - 1));
    }

    void selectNext() {
        if (currentNode == null) {
            return;
        }
        TreeNode parent = currentNode.parent;
        List<MatchNode> parentChildren = parent.getChildren();
        int currentIndex = parentChildren.indexOf(currentNode);
        // Only moves across or up, never into children, which selectFirstOrPrompt handles.
        if (currentIndex < parentChildren.size() - 1) {
            // 同级的下一个
            selectNode(parentChildren.get(currentIndex + 1));
        } else if (currentIndex == parentChildren.size() - 1) {
            // 向上寻找一个尚未遍历的Parent
            TreeNode current = parentChildren.get(currentIndex).parent;
            // Climbs while each ancestor is the last child of its own parent; e.g. in root [A [A1,
            // A2], B], A2 climbs to A, which is not last, so B is selected.
            while (current instanceof MatchNode) {
                MatchNode node = (MatchNode) current;
                if (node.parent.getChildren().indexOf(current) == node.parent.getChildren().size() - 1) {
                    // 继续向上寻找
                    current = current.getParent();
                } else {
                    // 找到了向上一层的一段未遍历的同级结点
                    break;
                }
            }
            // Reaching the root means every ancestor was a last child, so selection wraps to the
            // first top-level node; e.g. from B in the example above it goes back to A.
            if (current instanceof RootNode) {
                MatchNode node = ((RootNode) current).nodes.get(0);
                selectNode(node);
            } else if (current instanceof MatchNode) {
                MatchNode node = (MatchNode) current;
                int index = node.parent.getChildren().indexOf(current);
                node = (MatchNode) node.parent.getChildren().get(index + 1);
                selectNode(node);
            }
        }
    }

    void selectFirstOrPrompt() {
        // currentNode must be non-null; a node with children moves the selection down to its first
        // child.
        if (!currentNode.children.isEmpty()) {
            // 有直接由下级能够匹配，选择直接子结点
            selectNode(currentNode.children.get(0));
        } else {
            // 没有子结点，说明当前添加子节点时候有多个码库都一致
            CodeSelectPopup popup = new CodeSelectPopup(context);
            List<Integer> ids = currentNode.ids;
            // The popup offers the node's remaining ids, and the listener below handles the user's
            // choice.
            popup.showCodeChoices(respondButton.getRootView(), ids);
            final CodeSelectPopup finalPopup = popup;
            popup.selectListener = new CodeSelectPopup.CodeSelectListener() {
                @Override
                public void onCodesSelected(List<Integer> selectedIds) {
                    finalPopup.dismiss();
                    // Picks are kept in the preferences file "codes" under key "code" as {"root":
                    // [...]}; new entries are appended to those already saved, so the same id can
                    // be saved more than once.
                    SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("codes", Context.MODE_PRIVATE);
                    String codesJsonString = sharedPreferences.getString("code", null);
                    JSONObject rootJsonObject = null;
                    JSONArray rootJsonArray = null;
                    if (codesJsonString == null || codesJsonString.equals("")) {
                        rootJsonObject = new JSONObject();
                        rootJsonArray = new JSONArray();
                        try {
                            rootJsonObject.put("root", rootJsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            rootJsonObject = new JSONObject(codesJsonString);
                            rootJsonArray = rootJsonObject.getJSONArray("root");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < selectedIds.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        // Each chosen id is looked up in PruningCache.codes for its remark,
                        // modelId and codes.
                        IrProfile irProfile = PruningCache.codes.get(selectedIds.get(i));
                        JSONObject codesObject = new JSONObject();
                        // The entry is added before it is filled; it is the same object, so the
                        // later puts still show up in the array.
                        rootJsonArray.put(jsonObject);
                        try {
                            jsonObject.put("name", irProfile.remark);
                            jsonObject.put("id", selectedIds.get(i));
                            // "frequency" gets modelId, the same value the tree nodes use as their
                            // frequency.
                            jsonObject.put("frequency", irProfile.modelId);
                            jsonObject.put("codes", codesObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final Map<String, int[]> codesMap = irProfile.codes;
                        // Each key's code array becomes a JSON array stored under the key name.
                        for (Map.Entry<String, int[]> stringEntry : codesMap.entrySet()) {
                            try {
                                int[] codes = stringEntry.getValue();
                                JSONArray jsonArray = new JSONArray();
                                for (int j = 0; j < codes.length; j++) {
                                    jsonArray.put(codes[j]);
                                }
                                codesObject.put(stringEntry.getKey(), jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("code", rootJsonObject.toString());
                    // apply saves in the background, and the test activity is started right after.
                    edit.apply();
                    Intent intent = new Intent(PruningMatchActivity.this, TVRCTestActivity.class);
                    PruningMatchActivity.this.startActivity(intent);
                }
            };
        }
    }

    void selectRoot() {
        // Needs at least one top-level node; selects the first one.
        selectNode(rootNode.nodes.get(0));
    }

    /**
     * 每一层匹配所用的按键，按顺序排列
     */
    private static final String[] keyNames = {"vol+",
            "tv_av",
            "sound_mode"
    };

    /**
     * Lets navigation climb from any node to the root the same way; only RootNode returns null as
     * its parent.
     */
    private interface TreeNode {
        TreeNode getParent();

        List<MatchNode> getChildren();
    }

    /**
     * One code pattern for one key at one level; ids holds the profiles still consistent with
     * every choice from the root down to this node.
     */
    private final class MatchNode implements TreeNode, Comparable {
        public int frequency;
        public List<Integer> ids = new ArrayList<Integer>();
        public List<MatchNode> children = new ArrayList<MatchNode>();
        public TreeNode parent;
        public View view;
        /**
         * Index into keyNames and markers, set when the node is placed in the tree.
         */
        private int level = 0;
        public String label;
        public int[] codes;

        @Override
        public TreeNode getParent() {
            return parent;
        }

        @Override
        public List<MatchNode> getChildren() {
            return children;
        }

        @Override
        public int compareTo(Object o) {

            if (o instanceof MatchNode) {
                MatchNode node = (MatchNode) o;
                // Sorts by id count, largest first; e.g. this with 2 ids against one with 5
                // returns 3, so this comes after.
                return node.ids.size() - this.ids.size();
            }

            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null) {
                // Equality uses label and code array contents and ignores ids, so copies of one
                // pattern under different parents are equal.
                MatchNode node = (MatchNode) obj;
                if (this.label == null || node.label == null) {
                    return false;
                }
                return this.label.equals(node.label) && this.codes != null && node.codes != null && Arrays.equals(this.codes, node.codes);
            }

            return false;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Combines the label with the text form of the codes that
            // AnalyzeIRCodeActivity.arrayToString returns.
            result = 31 * result + label.hashCode();
            result = 31 * result + AnalyzeIRCodeActivity.arrayToString(codes).hashCode();
            return result;
        }
    }

    /**
     * Invisible top of the tree; its nodes are the level-0 copies, and it has no view, so it is
     * never passed to selectNode.
     */
    private final class RootNode implements TreeNode {
        List<MatchNode> nodes = new ArrayList<MatchNode>();

        @Override
        public TreeNode getParent() {
            return null;
        }

        @Override
        public List<MatchNode> getChildren() {
            return nodes;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pruning_match);
        // context is set before initViews, which reads resources through it.
        context = this;
        initViews();
        analyzeCodes();
    }
}
