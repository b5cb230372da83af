/*
 * Compares the IR profiles held in the static SparseArray PruningCache.codes, each an IrProfile
 * whose codes map a key name to an int array, and writes four text reports under the external
 * storage root. It first regroups the codes by key name. For each key it draws a symbol matrix
 * from IrMatrixBuilder and buckets profile ids with identical arrays through CodePattern; those
 * buckets become the KeyGroup rows that KeyGroupAdapter shows in the list. A second pass scores
 * each ordered pair of profiles by the share of the first profile's keys that the second holds
 * with an equal array, and keeps the missing and differing keys in a MatchResult. All of this runs
 * synchronously inside onCreate.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.model.IrProfile;
import com.xiaomi.mitv.phone.remotecontroller.utils.TextFileWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyzeIRCodeActivity extends Activity {

    private static final String TAG = "AnalyzeIRCodeActivity";
    private ListView listView;

    /**
     * Builds every report in one pass over the cache. The list adapter is set as soon as the key
     * groups exist, before the pairwise scoring starts, and each report is handed to
     * TextFileWriter as soon as its text is complete.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyze);
        listView = (ListView) findViewById(R.id.listview);

        // Whatever the shared cache holds at creation is what gets analysed. An empty array gives
        // an empty list, header-free matrices and empty report texts.
        final SparseArray<IrProfile> codes = PruningCache.codes;

        // Holds one KeyGroup per key name; the adapter receives these below.
        Map<String, KeyGroup> groups = new HashMap<String, KeyGroup>();
        // Inverts the cache: each key name maps to every profile id and code array that carries
        // that key, listed in ascending id order because keyAt walks a SparseArray in key order.
        Map<String, List<KeyCode>> map = new HashMap<String, List<KeyCode>>();

        //category the codes
        for (int i = 0; i < codes.size(); i++) {
            int keyId = codes.keyAt(i);
            IrProfile defaultIrProfile = codes.get(keyId);

            // A null profile is skipped, so it adds nothing to any key's list.
            if (defaultIrProfile != null) {
                Set<Map.Entry<String, int[]>> entrySet = defaultIrProfile.codes.entrySet();

                for (Map.Entry<String, int[]> entry : entrySet) {
                    String key = entry.getKey();
                    int[] code = entry.getValue();

                    KeyCode keyCode = new KeyCode();
                    keyCode.keyId = keyId;
                    keyCode.code = code;

                    if (map.containsKey(key)) {
                        List<KeyCode> keyCodes = map.get(key);
                        keyCodes.add(keyCode);
                    } else {
                        List<KeyCode> keyCodes = new ArrayList<KeyCode>();
                        keyCodes.add(keyCode);

                        map.put(key, keyCodes);
                    }
                }

            }
        }

        //analyze the codes
        Set<Map.Entry<String, List<KeyCode>>> entries = map.entrySet();

        StringBuilder builder = new StringBuilder();

        Iterator<Map.Entry<String, List<KeyCode>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<KeyCode>> item = iterator.next();

            String key = item.getKey();
            List<KeyCode> keyCodes = item.getValue();
            // The matrix is read as square, since both loops below run to matrix.length. Each cell
            // is expected to be -1, 0 or 1.
            int[][] matrix = IrMatrixBuilder.buildMatrix(keyCodes);

            //print matrix
            builder.append("=================================================================================================").append("\n");
            builder.append("KEY: ").append(key).append("\n");
            builder.append("-------------------------------------------------------------------------------------------------\n");
            // Header row: three spaces to clear the row labels, then 1-based column numbers padded
            // to two digits (01 02 … 10). The newline is added only after the last column, so an
            // empty matrix adds nothing here.
            for (int i = 0; i < matrix.length; i++) {
                if (i == 0) {
                    builder.append("   ");
                }
                if (i + 1 < 10) {
                    builder.append("0").append(i + 1).append(" ");
                } else {
                    builder.append(i + 1).append(" ");
                }
                if (i == matrix.length - 1) {
                    builder.append("\n");
                }
            }

            for (int i = 0; i < matrix.length; i++) {
                StringBuilder subBuilder = new StringBuilder();
                for (int j = 0; j < matrix.length; j++) {

                    // Each row starts with its 1-based label, followed by one symbol per cell: -1
                    // becomes -, 0 becomes ○ and 1 becomes ●. Any other value leaves the cell
                    // blank.
                    if (j == 0) {
                        if (i + 1 < 10) {
                            subBuilder.append("0").append(i + 1);
                        } else {
                            subBuilder.append(i + 1);
                        }
                    }

                    String temp = "";
                    if (matrix[i][j] == -1) {
                        temp = " -";
                    } else if (matrix[i][j] == 0) {
                        temp = " ○";
                    } else if (matrix[i][j] == 1) {
                        temp = " ●";
                    }
                    subBuilder.append(" ").append(temp);
                }
                builder.append(subBuilder.append("\n"));
            }

            // Heading for the section below, which lists the buckets of ids whose arrays for this
            // key are identical.
            builder.append("-------------------------相同码库分组-------------------------------------------------------------------------").append("\n");
            // CodePattern compares arrays by content, so lookups here merge equal arrays that come
            // from different profiles. Example: ids 3 and 7 share one array and id 5 has another,
            // giving group size 2, printed as ★ 3 7 and ★ 5 in no fixed order.
            Map<CodePattern, List<Integer>> tempMap = new HashMap<CodePattern, List<Integer>>();
            for (KeyCode keyCode : keyCodes) {
                int keyId = keyCode.keyId;
                CodePattern pattern = new CodePattern();
                pattern.pattern = keyCode.code;
                if (tempMap.containsKey(pattern)) {
                    List<Integer> ids = tempMap.get(pattern);
                    ids.add(keyId);
                } else {
                    List<Integer> ids = new ArrayList<Integer>();
                    ids.add(keyId);
                    tempMap.put(pattern, ids);
                }
            }
            builder.append("group size: ").append(tempMap.size()).append("\n");
            Set<Map.Entry<CodePattern, List<Integer>>> entrySet = tempMap.entrySet();
            for (Map.Entry<CodePattern, List<Integer>> logItem : entrySet) {
                builder.append("★ ");
                List<Integer> value = logItem.getValue();
                for (Integer id : value) {
                    builder.append(id).append(" ");
                }
                builder.append("\n");
            }
            // total counts every profile that has this key. idLists holds the buckets, so its size
            // equals the group size printed above.
            KeyGroup group = new KeyGroup();
            group.key = key;
            group.total = keyCodes.size();
            group.idLists.addAll(tempMap.values());
            groups.put(key, group);
        }
        // The row order follows HashMap iteration and is not sorted by key.
        listView.setAdapter(new KeyGroupAdapter(new ArrayList<KeyGroup>(groups.values())));

        // Report one, named code_analyze, holds the matrices and buckets of every key.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze";
        TextFileWriter.writeTextToFile(dir, builder.toString());


        //create a matrix to save percent calculated
        float[][] matrix = new float[codes.size()][codes.size()];
        MatchResult[][] results = new MatchResult[codes.size()][codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            int keyId1 = codes.keyAt(i);
            IrProfile profile1 = codes.get(keyId1);
            if (profile1 == null) {
                continue;
            }

            for (int j = 0; j < codes.size(); j++) {
                // The diagonal is set to -1 so it prints as - and has no MatchResult.
                if (i == j) {
                    matrix[i][j] = -1;
                    results[i][j] = null;
                    continue;
                }

                int keyId2 = codes.keyAt(j);
                IrProfile profile2 = codes.get(keyId2);
                if (profile2 == null) {
                    continue;
                }

                // Only profile1's keys are walked, so the score is one-sided. Keys held only by
                // profile2 are ignored, and matrix[i][j] can differ from matrix[j][i].
                Set<Map.Entry<String, int[]>> entrySet = profile1.codes.entrySet();

                MatchResult result = new MatchResult();

                int equal = 0;
                int dissimilation = 0;
                for (Map.Entry<String, int[]> item : entrySet) {
                    String key = item.getKey();
                    int[] value1 = item.getValue();

                    int[] value2 = profile2.codes.get(key);
                    // A key that profile2 lacks, or maps to null, counts against the pair and is
                    // listed in notFound.
                    if (value2 == null) {
                        result.notFound.add(key);
                        dissimilation++;
                        continue;
                    }

                    // Arrays.equals requires the same length and the same element at every index.
                    if (Arrays.equals(value1, value2)) {
                        equal++;
                    } else {
                        result.mismatched.add(key);
                        dissimilation++;
                    }
                }

                // Gives the share of profile1's keys that match exactly. Example: 4 keys, 3 equal
                // and 1 missing give 3 / (3 + 1) = 0.75. A profile with no keys gives 0f / 0 =
                // NaN, which fails every > 0 test below and prints as 0.
                matrix[i][j] = (float) equal / (equal + dissimilation);
                result.percent = matrix[i][j];
                results[i][j] = result;

                // Selects the pairs where at least one key matches and no shared key differs. In
                // those pairs profile2 either lacks some of profile1's keys or holds them all
                // identically.
                if (result.percent > 0 && result.mismatched.isEmpty()) {
                    Log.e(TAG, "i: " + i + " j: " + j + " percent: " + result.percent + " notfound: " + result.notFound.size() + " disEqual: " + result.mismatched.size());
                }
            }
        }

        //print percent matrix
        StringBuilder builder2 = new StringBuilder();
        // Draws the same padded header as the key matrices, with one column per profile position.
        for (int i = 0; i < matrix.length; i++) {
            if (i == 0) {
                builder2.append("   ");
            }
            if (i + 1 < 10) {
                builder2.append("0").append(i + 1).append(" ");
            } else {
                builder2.append(i + 1).append(" ");
            }
            if (i == matrix.length - 1) {
                builder2.append("\n");
            }
        }
        for (int i = 0; i < matrix.length; i++) {
            StringBuilder content = new StringBuilder();
            for (int j = 0; j < matrix.length; j++) {

                if (j == 0) {
                    if (i + 1 < 10) {
                        content.append("0").append(i + 1);
                    } else {
                        content.append(i + 1);
                    }
                }

                // -1, 0 and 1 keep their symbols. Any other score prints as a percentage truncated
                // toward zero, so 0.756 prints as 75.
                String tag = "";
                if (matrix[i][j] == -1) {
                    tag = "  -";
                } else if (matrix[i][j] == 0) {
                    tag = "  ○";
                } else if (matrix[i][j] == 1) {
                    tag = "  ●";
                } else {
                    tag = " " + (int) (matrix[i][j] * 100);
                }

                content.append(tag);
            }
            builder2.append(content.append("\n"));
        }

        // Report two, code_analyze2, is the percentage matrix.
        dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze2";
        TextFileWriter.writeTextToFile(dir, builder2.toString());

        //Log the detail of match result
        StringBuilder builder3 = new StringBuilder();
        StringBuilder builder4 = new StringBuilder();
        for (int i = 0; i < results.length; i ++) {
            for (int j = 0; j < results.length; j++) {
                MatchResult result = results[i][j];
                // Diagonal cells and cells of null profiles hold no result and are skipped.
                if (result == null) {
                    continue;
                }
                if (result.percent > 0 && result.mismatched.isEmpty()) {
                    Log.e(TAG, "i: " + i + " j: " + j + " percent: " + result.percent + " notfound: " + result.notFound.size() + " disEqual: " + result.mismatched.size());
                    builder3.append("------------------------------------------------------------------------------------------").append("\n");
                    // Pairs are labelled with the same 1-based positions as the printed matrices,
                    // so 2-5 means row 2 checked against column 5.
                    builder3.append((i + 1) + "-" + (j + 1)).append(":  Not Found: ").append(result.notFound.size()).append("\n");
                    builder3.append("Not found keys:").append("\n");
                    for (String notFound : result.notFound) {
                        builder3.append("★ ").append(notFound).append("\n");
                    }
                }
                if (result.percent > 0) {
                    builder4.append("------------------------------------------------------------------------------------------").append("\n");
                    builder4.append(i + 1).append("-").append(j + 1).append(":").append("  Not Found: ").append(result.notFound.size()).append("\n");
                    builder4.append("Not found keys:").append("\n");
                    for (String notFound : result.notFound) {
                        builder4.append("★ ").append(notFound).append("\n");
                    }
                    builder4.append("Dismatch size: ").append(result.mismatched.size()).append("\n");
                    builder4.append("Dismatch keys:").append("\n");
                    for (String notFound : result.mismatched) {
                        builder4.append("★ ").append(notFound).append("\n");
                    }
                }
            }
        }

        // Report three, code_analyze3, holds the pairs with no mismatched key.
        dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze3";
        TextFileWriter.writeTextToFile(dir, builder3.toString());

        // Report four, code_analyze4, holds every pair with a positive score.
        dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze4";
        TextFileWriter.writeTextToFile(dir, builder4.toString());
    }

    /**
     * Produces the same four report files from PruningCache.codes as onCreate. Unlike onCreate, it
     * fills no KeyGroup list and sets no adapter, so the list view is left as it is.
     */
    private void runAnalysis() {
        listView = (ListView) findViewById(R.id.listview);

        // Reads the same shared static cache, so two calls give the same output unless the cache
        // changed in between.
        final SparseArray<IrProfile> codes = PruningCache.codes;

        new HashMap<String, KeyGroup>();
        Map<String, List<KeyCode>> map = new HashMap<String, List<KeyCode>>();

        //category the codes
        for (int i = 0; i < codes.size(); i++) {
            int keyId = codes.keyAt(i);
            IrProfile defaultIrProfile = codes.get(keyId);

            if (defaultIrProfile != null) {
                Set<Map.Entry<String, int[]>> entrySet = defaultIrProfile.codes.entrySet();

                for (Map.Entry<String, int[]> entry : entrySet) {
                    String key = entry.getKey();
                    int[] code = entry.getValue();

                    KeyCode keyCode = new KeyCode();
                    keyCode.keyId = keyId;
                    keyCode.code = code;

                    if (map.containsKey(key)) {
                        List<KeyCode> keyCodes = map.get(key);
                        keyCodes.add(keyCode);
                    } else {
                        List<KeyCode> keyCodes = new ArrayList<KeyCode>();
                        keyCodes.add(keyCode);

                        map.put(key, keyCodes);
                    }
                }

            }
        }

        //analyze the codes
        Set<Map.Entry<String, List<KeyCode>>> entries = map.entrySet();

        StringBuilder builder = new StringBuilder();

        Iterator<Map.Entry<String, List<KeyCode>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<KeyCode>> item = iterator.next();

            String key = item.getKey();
            List<KeyCode> keyCodes = item.getValue();
            // Each key's matrix is printed with the same symbol rules and padded labels used in
            // onCreate.
            int[][] matrix = IrMatrixBuilder.buildMatrix(keyCodes);

            //print matrix
            builder.append("=================================================================================================").append("\n");
            builder.append("KEY: ").append(key).append("\n");
            builder.append("-------------------------------------------------------------------------------------------------\n");
            for (int i = 0; i < matrix.length; i++) {
                if (i == 0) {
                    builder.append("   ");
                }
                if (i + 1 < 10) {
                    builder.append("0").append(i + 1).append(" ");
                } else {
                    builder.append(i + 1).append(" ");
                }
                if (i == matrix.length - 1) {
                    builder.append("\n");
                }
            }

            for (int i = 0; i < matrix.length; i++) {
                StringBuilder subBuilder = new StringBuilder();
                for (int j = 0; j < matrix.length; j++) {

                    if (j == 0) {
                        if (i + 1 < 10) {
                            subBuilder.append("0").append(i + 1);
                        } else {
                            subBuilder.append(i + 1);
                        }
                    }

                    String temp = "";
                    if (matrix[i][j] == -1) {
                        temp = " -";
                    } else if (matrix[i][j] == 0) {
                        temp = " ○";
                    } else if (matrix[i][j] == 1) {
                        temp = " ●";
                    }
                    subBuilder.append(" ").append(temp);
                }
                builder.append(subBuilder.append("\n"));
            }

            builder.append("-------------------------相同码库分组-------------------------------------------------------------------------").append("\n");
            // Ids are bucketed by array content through CodePattern, exactly as in onCreate.
            Map<CodePattern, List<Integer>> tempMap = new HashMap<CodePattern, List<Integer>>();
            for (KeyCode keyCode : keyCodes) {
                int keyId = keyCode.keyId;
                CodePattern pattern = new CodePattern();
                pattern.pattern = keyCode.code;
                if (tempMap.containsKey(pattern)) {
                    List<Integer> ids = tempMap.get(pattern);
                    ids.add(keyId);
                } else {
                    List<Integer> ids = new ArrayList<Integer>();
                    ids.add(keyId);
                    tempMap.put(pattern, ids);
                }
            }
            builder.append("group size: ").append(tempMap.size()).append("\n");
            Set<Map.Entry<CodePattern, List<Integer>>> entrySet = tempMap.entrySet();
            for (Map.Entry<CodePattern, List<Integer>> logItem : entrySet) {
                builder.append("★ ");
                List<Integer> value = logItem.getValue();
                for (Integer id : value) {
                    builder.append(id).append(" ");
                }
                builder.append("\n");
            }

        }

        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze";
        TextFileWriter.writeTextToFile(dir, builder.toString());


        //create a matrix to save percent calculated
        float[][] matrix = new float[codes.size()][codes.size()];
        MatchResult[][] results = new MatchResult[codes.size()][codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            int keyId1 = codes.keyAt(i);
            IrProfile profile1 = codes.get(keyId1);
            if (profile1 == null) {
                continue;
            }

            for (int j = 0; j < codes.size(); j++) {
                if (i == j) {
                    matrix[i][j] = -1;
                    results[i][j] = null;
                    continue;
                }

                int keyId2 = codes.keyAt(j);
                IrProfile profile2 = codes.get(keyId2);

                Set<Map.Entry<String, int[]>> entrySet = profile1.codes.entrySet();

                MatchResult result = new MatchResult();

                int equal = 0;
                int dissimilation = 0;
                for (Map.Entry<String, int[]> item : entrySet) {
                    String key = item.getKey();
                    int[] value1 = item.getValue();

                    // Scoring again walks only profile1's keys, so a key held only by profile2
                    // changes neither count.
                    int[] value2 = profile2.codes.get(key);
                    if (value2 == null) {
                        result.notFound.add(key);
                        dissimilation++;
                        continue;
                    }

                    if (Arrays.equals(value1, value2)) {
                        equal++;
                    } else {
                        result.mismatched.add(key);
                        dissimilation++;
                    }
                }

                // Uses the same ratio of exact matches to all of profile1's keys. Example: 2 equal
                // and 2 differing give 0.5, printed as 50.
                matrix[i][j] = (float) equal / (equal + dissimilation);
                result.percent = matrix[i][j];
                results[i][j] = result;

                if (result.percent > 0 && result.mismatched.isEmpty()) {
                    Log.e(TAG, "i: " + i + " j: " + j + " percent: " + result.percent + " notfound: " + result.notFound.size() + " disEqual: " + result.mismatched.size());
                }
            }
        }

        //print percent matrix
        StringBuilder builder2 = new StringBuilder();
        for (int i = 0; i < matrix.length; i++) {
            if (i == 0) {
                builder2.append("   ");
            }
            if (i + 1 < 10) {
                builder2.append("0").append(i + 1).append(" ");
            } else {
                builder2.append(i + 1).append(" ");
            }
            if (i == matrix.length - 1) {
                builder2.append("\n");
            }
        }
        for (int i = 0; i < matrix.length; i++) {
            StringBuilder content = new StringBuilder();
            for (int j = 0; j < matrix.length; j++) {

                if (j == 0) {
                    if (i + 1 < 10) {
                        content.append("0").append(i + 1);
                    } else {
                        content.append(i + 1);
                    }
                }

                String tag = "";
                if (matrix[i][j] == -1) {
                    tag = "  -";
                } else if (matrix[i][j] == 0) {
                    tag = "  ○";
                } else if (matrix[i][j] == 1) {
                    tag = "  ●";
                } else {
                    tag = " " + (int) (matrix[i][j] * 100);
                }

                content.append(tag);
            }
            builder2.append(content.append("\n"));
        }

        dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze2";
        TextFileWriter.writeTextToFile(dir, builder2.toString());

        //Log the detail of match result
        StringBuilder builder3 = new StringBuilder();
        StringBuilder builder4 = new StringBuilder();
        for (int i = 0; i < results.length; i ++) {
            for (int j = 0; j < results.length; j++) {
                MatchResult result = results[i][j];
                if (result == null) {
                    continue;
                }
                // Pairs with a positive score and no differing key go to both builder3 and
                // builder4. Pairs with a positive score and some differing key go to builder4
                // only.
                if (result.percent > 0 && result.mismatched.isEmpty()) {
                    Log.e(TAG, "i: " + i + " j: " + j + " percent: " + result.percent + " notfound: " + result.notFound.size() + " disEqual: " + result.mismatched.size());
                    builder3.append("------------------------------------------------------------------------------------------").append("\n");
                    builder3.append((i + 1) + "-" + (j + 1)).append(":  Not Found: ").append(result.notFound.size()).append("\n");
                    builder3.append("Not found keys:").append("\n");
                    for (String notFound : result.notFound) {
                        builder3.append("★ ").append(notFound).append("\n");
                    }
                }
                if (result.percent > 0) {
                    builder4.append("------------------------------------------------------------------------------------------").append("\n");
                    builder4.append(i + 1).append("-").append(j + 1).append(":").append("  Not Found: ").append(result.notFound.size()).append("\n");
                    builder4.append("Not found keys:").append("\n");
                    for (String notFound : result.notFound) {
                        builder4.append("★ ").append(notFound).append("\n");
                    }
                    builder4.append("Dismatch size: ").append(result.mismatched.size()).append("\n");
                    builder4.append("Dismatch keys:").append("\n");
                    for (String notFound : result.mismatched) {
                        builder4.append("★ ").append(notFound).append("\n");
                    }
                }
            }
        }

        dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze3";
        TextFileWriter.writeTextToFile(dir, builder3.toString());

        dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "code_analyze4";
        TextFileWriter.writeTextToFile(dir, builder4.toString());
    }

    /**
     * Renders an array as [a,b,c] with no spaces. A null array yields an empty string and an empty
     * array yields []. CodePattern.hashCode relies on this text so that arrays equal by content
     * hash alike.
     */
    public static String arrayToString(int[] array) {
        StringBuilder builder = new StringBuilder();

        if (array != null) {
            builder.append("[");
            for (int i : array) {
                builder.append(i).append(",");
            }
            // Removes the trailing comma. The check covers the empty array, where no comma was
            // written.
            if (builder.toString().endsWith(",")) {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append("]");
        }

        return builder.toString();
    }

    /**
     * One list row: the key name, how many profiles carry that key, and the id buckets whose
     * arrays for it are identical.
     */
    private final class KeyGroup {
        public String key;
        public int total;
        public List<List<Integer>> idLists = new ArrayList<List<Integer>>();
    }

    /**
     * Shows one KeyGroup per row. As an inner class it inflates rows with the enclosing Activity's
     * application context.
     */
    public final class KeyGroupAdapter extends BaseAdapter {

        private List<KeyGroup> groups = new ArrayList<KeyGroup>();

        private KeyGroupAdapter(List<KeyGroup> groups) {
            this.groups = groups;
        }

        @Override
        public final int getCount() {
            return groups.size();
        }

        @Override
        public final Object getItem(int position) {
            return groups.get(position);
        }

        /**
         * Returns 0 for every position, so rows are identified by position alone.
         */
        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its ViewHolder in its tag, and a new view gets a
            // fresh holder. The tag is set on both paths.
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent means the row root's layout params are not resolved
                // against the ListView.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_analyze, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setTag(holder);

            KeyGroup group = (KeyGroup) getItem(position);
            holder.getTitleView().setText("Key: " + group.key + "  total: " + group.total + " idList-size: " + group.idLists.size());

            List<List<Integer>> idList = group.idLists;
            Log.e(TAG, "idList size: " + idList.size());
            StringBuilder builder = new StringBuilder();
            // Each bucket prints through List.toString, as in [3, 7], one bucket per line.
            for (List<Integer> ids : idList) {
                builder.append(ids).append("\n");
            }
            holder.getContentView().setText(builder.toString());

            return convertView;
        }


    }

    /**
     * Caches a row's two TextViews and looks each one up only on first use.
     */
    private final class ViewHolder {
        TextView titleView;
        TextView contentView;
        View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        private TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) rootView.findViewById(R.id.analyze__title_textview);
            }
            return titleView;
        }

        private TextView getContentView() {
            if (contentView == null) {
                contentView = (TextView) rootView.findViewById(R.id.analyze_content_textview);
            }
            return contentView;
        }

    }

    /**
     * Hash-map key that gives int arrays content equality. It is used to bucket profile ids whose
     * codes for one key are identical.
     */
    public static final class CodePattern {
        public int[] pattern;
        public int count;

        // two patterns are equal only when both code arrays are set and hold the same values
        @Override
        public final boolean equals(Object obj) {
            // Identity is checked first, so an instance with a null array still equals itself,
            // while two distinct instances with null arrays are unequal. A non-CodePattern
            // argument falls back to Object identity and so gives false.
            boolean result = false;
            if (this == obj) {
                result = true;
            } else {
                if (obj != null) {
                    if (obj instanceof CodePattern) {
                        CodePattern pattern = (CodePattern) obj;
                        if (pattern.pattern != null && this.pattern != null) {
                            result = Arrays.equals(this.pattern, pattern.pattern);
                        }
                    } else {
                        result = super.equals(obj);
                    }
                }
            }
            return result;
        }

        /**
         * Hashes the bracketed text of the array, so arrays equal element by element hash the
         * same, as equals requires. Example: {1,2} hashes to 31 + "[1,2]".hashCode(), and a null
         * array hashes to 1.
         */
        @Override
        public final int hashCode() {
            int hash = 1;
            if (pattern != null) {
                hash = 31 * hash + arrayToString(pattern).hashCode();
            }
            return hash;
        }
    }

    /**
     * Pairs a profile id with that profile's code array for one key name.
     */
    public static final class KeyCode {
        public int keyId;
        public int index;
        public int[] code;
    }

    /**
     * Outcome of checking one profile's keys against another's. percent is the exact-match share,
     * notFound lists the keys the other profile lacks, and mismatched lists the keys both hold
     * with differing arrays.
     */
    private final class MatchResult {
        public float percent = 0;
        public List<String> notFound = new ArrayList<String>();
        public List<String> mismatched = new ArrayList<String>();
    }
}
