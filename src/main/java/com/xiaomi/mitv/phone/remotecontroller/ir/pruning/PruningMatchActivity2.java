/*
 * Groups the IR code profiles in PruningCache.codes by key name and by identical code, hands these
 * groups to TreePruningEngine to build a tree, and draws one text view per tree node. The views
 * sit in one horizontal row per tree depth. The user then walks the tree: launch sends the current
 * node's pattern, respond goes down to the first child, not-respond goes to the next sibling, and
 * return goes back. At a leaf, respond opens a picker of profile indices. Picking one writes that
 * profile's path and version into the RemoteInfo2 and opens EditDeviceActivity. onCreate must set
 * context and create the engine before loadPruningData runs.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.TreePruningEngine.OnEntryAchieveListener;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.TreePruningEngine.RootNode;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.TreePruningEngine.TreeItem;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.TreePruningEngine.TreeNode;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.model.IrProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PruningMatchActivity2 extends Activity {
    private final static String TAG = "PruningMatchActivity";
    Button respondButton;
    private Button returnButton;
    private Button launchButton;
    private Button resetButton;
    TextView matchText;
    private ViewGroup topGroup;
    private TextView keyTextView;
    private Button notRespondButton;
    private int textColor;
    int highlightColor;
    private int errorColor;
    Context context;
    TreePruningEngine pruningEngine;

    // Remote Info
    RemoteInfo2 typeInfo;

    /**
     * Key names in this order define the engine's per-level lists, and their count sets how many
     * depth rows are built per top-level node, so any node depth must stay below this length.
     */
    private static final String[] KEY_NAMES = new String[] {
            "vol+",
            "source",
        };
    /**
     * Indexed by node depth in addNodeViews, so depth must also stay below this array's length.
     */
    private static final String[] MARKERS = new String[] {
            "\u25cf", // ●
            "\u2605", // ★
            "\u25b7", // ▷
        };
    /**
     * Appended only to the last child at a given depth; only depth 2 has a visible suffix.
     */
    private static final String[] MARKER_SUFFIXES = new String[] {
            "",
            "",
            "\u258a", // ▊
        };


    /**
     * Colors are read through context, so onCreate must assign context before calling this.
     */
    private void initViews() {
        textColor = context.getResources().getColor(R.color.white_80_percent);
        highlightColor = context.getResources().getColor(android.R.color.holo_blue_light);
        errorColor = context.getResources().getColor(android.R.color.holo_red_light);

        keyTextView = (TextView) findViewById(R.id.key_textview);
        respondButton = (Button) findViewById(R.id.respond_button);
        notRespondButton = (Button) findViewById(R.id.not_respond_button);
        returnButton = (Button) findViewById(R.id.return_button);
        launchButton = (Button) findViewById(R.id.launch_button);
        resetButton = (Button) findViewById(R.id.reset_button);
        matchText = (TextView) findViewById(R.id.match_text);
        topGroup = (ViewGroup) findViewById(R.id.top_group);

        resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Reset hands control back to the engine's buildTree, which loadPruningData
                    // also calls once the views exist.
                    pruningEngine.buildTree();
                }
            });

        respondButton.setOnClickListener(v -> selectFirstOrShowMatch());
        notRespondButton.setOnClickListener(v -> moveToNext());
        returnButton.setOnClickListener(v -> selectPrevious());
        launchButton.setOnClickListener(v -> sendTestSignal());
    }

    /**
     * Only the first selected index is used. It is looked up as a key of the PruningCache.codes
     * SparseArray, so an index with no profile gives null and nothing opens. An empty selection
     * only dismisses the popup.
     */
    void onResultSelected(CodeSelectPopup dialog, List<Integer> selectedIndices) {
        dialog.dismiss();
        if (!selectedIndices.isEmpty()) {
            int index = selectedIndices.get(0);
            IrProfile profile = PruningCache.codes.get(index);
            if (profile != null) {
                // The chosen profile's path and version overwrite the RemoteInfo2 received through
                // the intent, and that object is then passed on.
                typeInfo.extra = profile.path;
                typeInfo.mode = profile.version;
                Intent intent = new Intent(this, EditDeviceActivity.class);
                intent.putExtra("type_info", typeInfo);
                this.startActivity(intent);
            }
        }
    }

    /**
     * 弹出候选码组的选择框
     */
    void showMatchDialog(final TreeNode entry) {
            // The popup is anchored to the window's root view and lists the node's indexs.
            CodeSelectPopup popup = new CodeSelectPopup(context);
            List<Integer> indexes = entry.indexs;
            popup.showCodeChoices(respondButton.getRootView(), indexes);
            // The listener gets the popup itself so onResultSelected can dismiss it before acting
            // on the choice.
            popup.selectListener = selected -> onResultSelected(popup, selected);

    }

    /*
     * 为所有的IR Group创建窗口树
     *
     * @param entry 需要遍历的IR Group
     *
     * @param views 每层一个横向布局
     *
     * @param isLastChild 当前entry是不是所在层最后一个Group（在最后一个Group节点后添加结束标记）
     */
    private void addNodeViews(TreeNode entry, LinearLayout[] views, boolean isLastChild) {
        // Example: a depth-0 node whose indexs is [3, 7] shows "●[3, 7]". A last child at depth 2
        // also gets "▊" appended.
        TextView signalTv = new TextView(context);
        String text = MARKERS[entry.depth] + entry.indexs;
        signalTv.setText(isLastChild ? text + MARKER_SUFFIXES[entry.depth] : text);
        signalTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        signalTv.setSingleLine();
        // The view is kept on the node so highlightKey can recolor it when the engine changes the
        // current entry.
        entry.view = signalTv;
        views[entry.depth].addView(signalTv);
        List<TreeNode> children = entry.children;
        // Recursion is depth-first, so each depth row receives its nodes in preorder. Only the
        // final child in each list is passed true.
        for (int i = 0; i < children.size(); i++) {
            TreeNode child = children.get(i);
            addNodeViews(child, views, i == children.size() - 1);
        }
    }

    void highlightKey(TreeNode currentKey, TreeNode newKey) {
        // previous is null on the first selection, so there is then no background to clear.
        if (currentKey != null)
            currentKey.view.setBackgroundDrawable(null);
        newKey.view.setBackgroundColor(highlightColor);
        // The label is a fixed prefix followed by the new node's color field.
        matchText.setText("\u5f53\u524d\u6309\u952e\uff1a" + newKey.color);
    }

    private void openEditDevice() {
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra("type_info", typeInfo);
        this.startActivity(intent);
    }

    /**
     * Builds engine data first, then the views, then starts. buildTree runs only after every
     * node has its view.
     */
    private void loadPruningData() {
                TreePruningEngine engine = pruningEngine;
                String[] keyNames = KEY_NAMES;
                SparseArray<IrProfile> profiles = PruningCache.codes;
                // Both values come from static fields; a null profile cache stops loading with an
                // exception.
                if (keyNames == null || profiles == null) {
                    throw new IllegalArgumentException("Argument can not be null");
                }
                engine.mColors = keyNames;

                // 按key归类所有码库中的码
                Map entriesByKey = new HashMap<>();
                // First pass: for each profile, every key-to-pattern entry becomes a KeyCode. Its
                // keyId is the SparseArray key, its code is the pattern and its index is the
                // profile's modelId. The KeyCode is appended to the list for that key name.
                // Example: profiles 5 and 9 that both define "vol+" give a "vol+" list of two
                // KeyCodes.
                for (int i = 0; i < profiles.size(); i++) {
                    int profileIndex = profiles.keyAt(i);
                    IrProfile profile = profiles.get(profileIndex);
                    if (profile != null) {
                        Map keyCodes = profile.codes;
                        int frequency = profile.modelId;
                        for (Map.Entry entry : (Set<Map.Entry>) keyCodes.entrySet()) {
                            String key = (String) entry.getKey();
                            int[] pattern = (int[]) entry.getValue();
                            AnalyzeIRCodeActivity.KeyCode irEntry = new AnalyzeIRCodeActivity.KeyCode();
                            irEntry.keyId = profileIndex;
                            irEntry.code = pattern;
                            irEntry.index = frequency;
                            if (entriesByKey.containsKey(key)) {
                                ((List) entriesByKey.get(key)).add(irEntry);
                                continue;
                            }
                            List list = new ArrayList<>();
                            list.add(irEntry);
                            entriesByKey.put(key, list);
                        }
                    }
                }

                // 每个key下把相同的码归为一组，记录各组对应的码库序号
                Iterator iterator = entriesByKey.entrySet().iterator();
                // Second pass: for each key, a CodePattern built from pattern and modelId maps to
                // the list of profile keys that share it. Example: if profiles 5 and 9 have equal
                // "vol+" codes, that key maps one CodePattern to [5, 9].
                Map groupsByKey = new HashMap<>();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    List entries = (List) entry.getValue();
                    // Entries group by CodePattern, so profiles fall into one group only when
                    // CodePattern's equality treats their codes as equal.
                    HashMap indexesByCode = new HashMap<>();
                    for (AnalyzeIRCodeActivity.KeyCode irEntry : (List<AnalyzeIRCodeActivity.KeyCode>) entries) {
                        AnalyzeIRCodeActivity.CodePattern code = new AnalyzeIRCodeActivity.CodePattern();
                        code.pattern = irEntry.code;
                        code.count = irEntry.index;
                        if (indexesByCode.containsKey(code)) {
                            ((List) indexesByCode.get(code)).add(Integer.valueOf(irEntry.keyId));
                            continue;
                        }
                        List list = new ArrayList<>();
                        list.add(Integer.valueOf(irEntry.keyId));
                        indexesByCode.put(code, list);
                    }
                    groupsByKey.put(key, indexesByCode);
                }

                // mColorTreeList is appended in keyNames order and must be complete before buildRoot
                // builds the tree.
                for (int i = 0; i < engine.mColors.length; i++) {
                    String keyName = engine.mColors[i];
                    // Only the names in mColors are looked up, so key names found in profiles but
                    // missing from KEY_NAMES add nothing to the tree.
                    engine.mColorTreeList.add(TreePruningEngine.initAndSortList(groupsByKey, keyName));
                }
                engine.mRoot = engine.buildRoot();

                // Assigned before buildTree is called.
                pruningEngine.mOnEntrySelectListener = (previous, current) -> highlightKey(previous, current);

                // Each top-level node gets its own vertical block with one horizontal row per key
                // name. addNodeViews places every descendant into the row indexed by its depth.
                for (TreeNode entry : pruningEngine.mRoot.children) {
                    LinearLayout levelSignalLayout = new LinearLayout(context);
                    levelSignalLayout.setOrientation(LinearLayout.VERTICAL);
                    topGroup.addView(levelSignalLayout);
                    LinearLayout[] views = new LinearLayout[KEY_NAMES.length];
                    for (int i = 0; i < KEY_NAMES.length; i++) {
                        views[i] = new LinearLayout(context);
                        views[i].setOrientation(LinearLayout.HORIZONTAL);
                        levelSignalLayout.addView(views[i]);
                    }
                    addNodeViews(entry, views, false);
                }

                // Called only after every node has its view, because selection highlighting draws
                // on node.view.
                pruningEngine.buildTree();

    }

    void sendTestSignal() {
        // No null check: this assumes the engine already has a current node.
        TreeNode nodeEntry = pruningEngine.mCurrentColorTreeNode; // 获取当前遍历到的group
        int[] args = nodeEntry.pattern;
        // The logged text keeps a trailing comma, for example "[9000,4500,]".
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("[");
        for (int arg : args) {
            sBuilder.append(arg).append(",");
        }
        sBuilder.append("]");
        Log.e(TAG, "carrierFrequency: " + nodeEntry.count + " sBuilder:" + sBuilder.toString());
        // The node's count is passed as the first argument, the value logged above as the
        // carrier frequency.
        AppConfig.getIrController().sendIr(nodeEntry.count, args, true);
    }

    /**
     * The return button moves back one step. From a non-first sibling it goes to the previous
     * sibling, for example index 2 to index 1. From a first child it goes up to the parent. The
     * first child of the root stays put.
     */
    void selectPrevious() {
        if (pruningEngine.mCurrentColorTreeNode == null) {
            Log.e("TreePrunningEngine", "mCurrentIRGroupTreeNodeEntry is null");
            return;
        }
        final TreeItem parent = pruningEngine.mCurrentColorTreeNode.parent;
        int irIndex = parent.getChildren().indexOf(pruningEngine.mCurrentColorTreeNode);
        if (parent instanceof RootNode && irIndex == 0) {
            return;
        } else if (irIndex == 0) {
            pruningEngine.setCurrentEntry((TreeNode) parent);
        } else {
            pruningEngine.setCurrentEntry(parent.getChildren().get(irIndex - 1));
        }
    }

    /**
     * Moves only among siblings. At the last sibling, or with no current node, nothing changes and
     * only false is logged; it never climbs to the parent.
     */
    void moveToNext() {
        boolean isSuccess = false; // 能否下一步
        if (pruningEngine.mCurrentColorTreeNode == null) // 如果当前游标为空
            isSuccess = false;
        else {
            final TreeItem parent = pruningEngine.mCurrentColorTreeNode.parent;
            int currentIndex = parent.getChildren().indexOf(pruningEngine.mCurrentColorTreeNode);// 当前节点在同层中的位置
            if (currentIndex < parent.getChildren().size() - 1) {// 同层还有下一个节点
                pruningEngine.setCurrentEntry(parent.getChildren().get(currentIndex + 1));
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        }
        Log.e(TAG, "canContinue: " + isSuccess);
    }


    /**
     * A leaf node opens the match dialog for its indexs; any other node moves to its first child.
     * The current node is assumed non-null.
     */
    void selectFirstOrShowMatch() {
        OnEntryAchieveListener leafListener = node -> showMatchDialog(node);
        if (pruningEngine.mCurrentColorTreeNode.children.isEmpty()) {
            leafListener.onEntryAchieved(pruningEngine.mCurrentColorTreeNode);
        } else {
            pruningEngine.setCurrentEntry(pruningEngine.mCurrentColorTreeNode.children.get(0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pruning_match);

        // context must be set before initViews reads colors and before loadPruningData creates
        // views.
        context = this;
        initViews();
        pruningEngine = new TreePruningEngine();
        // type_info is read before any selection, because onResultSelected writes into this
        // object.
        typeInfo = (RemoteInfo2) getIntent().getSerializableExtra("type_info");

        loadPruningData();
    }

}
