/*
 * Turns a JSON rule and an underscore-separated list of function keys into one flat list of
 * integers. computeRuleBits converts the org.json tree into plain HashMaps and ArrayLists.
 * buildBitList then checks the required keys, copies them into an environment map and seeds a
 * result map with a bit string under "data". It patches that string per function key, runs the
 * optional process scripts through the shared RuleEvaluator, resolves the targetdata and verify
 * expressions into integer lists, and finally concatenates the lists the instruction names. Names
 * in those expressions are looked up in the result map first and in the rule's variable map
 * second.
 */
package com.xiaomi.bitrule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BitRuleSimulator {
    //byte_order 规则的字节顺序
    private static final String BYTE_ORDER_KEY = "byte_order";
    //variable 用于指令集的基本变量
    private static final String VARIABLE_KEY = "variable";
    //base_bit_simu 基本比特rule的映射
    private static final String BASE_BIT_SIMU_KEY = "base_bit_simu";
    //model_rule 规则语义
    private static final String MODEL_RULE_KEY = "model_rule";
    //basedata 规则的基础数据
    private static final String BASEDATA_KEY = "basedata";
    /**
     * context is an alternative starting state: when present, a copy of this map becomes the
     * result map instead of a "data" entry built from basedata.
     */
    private static final String CONTEXT_KEY = "context";
    //_id 规则的唯一id
    private static final String ID_KEY = "_id";
    //basedata_process 基本data的加工过程
    private static final String BASEDATA_PROCESS_KEY = "basedata_process";
    //targetdata_process 目标data的加工过程
    private static final String TARGETDATA_PROCESS_KEY = "targetdata_process";
    //verify_process 校验data的加工过程
    private static final String VERIFY_PROCESS_KEY = "verify_process";
    //targetdata_to_simulation 内置规则targetdata转换为基本data的逻辑
    private static final String TARGETDATA_TO_SIMULATION_KEY = "targetdata_to_simulation";
    //verify_to_simulation 内置规则verify转换为基本data的逻辑
    private static final String VERIFY_TO_SIMULATION_KEY = "verify_to_simulation";
    //instraction 指令的集合逻辑
    private static final String INSTRUCTION_KEY = "instraction";
    //__targetdata__ 内置的targetdata结果变量
    private static final String TARGETDATA_RESULT_KEY = "__targetdata__";
    //__verify__ 内置的verify结果变量
    private static final String VERIFY_RESULT_KEY = "__verify__";
    //targetdata 内置的targetdata，指令中会使用
    private static final String TARGETDATA_WORD = "targetdata";
    //verify 内置的verify，指令中会使用
    private static final String VERIFY_WORD = "verify";
    //形如[start:end]的切片
    private static final String RANGE_REGEX = "\\[(\\d+)?:(\\d+)?\\]";
    /**
     * Both bounds are optional and the end is inclusive: "[2:5]" selects indices 2 to 5, "[:5]"
     * starts at 0, and "[2:]" runs to the end.
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile(RANGE_REGEX);
    /**
     * Shared script evaluator; the process scripts run on it from within the synchronized
     * buildBitList.
     */
    private RuleEvaluator processor = new RuleEvaluator();

    /**
     * Recursively turns an org.json value into plain Java: JSONObject.NULL becomes null, JSONArray
     * becomes ArrayList, JSONObject becomes HashMap, and any other value such as a string or
     * number is returned unchanged. The argument must not be null, because the first step calls
     * equals on it. Numbers keep the type org.json stored, so the (Integer) casts in
     * applyModelRules need start and end to be held as Integer.
     */
    private Object trunJSONObjectToJavaObject(Object json) throws RuleException {
        Object obj = json;
        if (obj.equals(JSONObject.NULL)) {
            obj = null;
        } else if (obj instanceof JSONObject || obj instanceof JSONArray) {
            if (obj instanceof JSONArray) {
                List<Object> list = new ArrayList<Object>();
                for (int i = 0, ii = ((JSONArray) obj).length(); i < ii; ++i) {
                    // opt(i) yields the raw element, which may itself be nested, so each one is
                    // converted again.
                    list.add(trunJSONObjectToJavaObject(((JSONArray) obj).opt(i)));
                }
                return list;
            } else if (obj instanceof JSONObject) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (Iterator<String> iter = ((JSONObject) obj).keys(); iter.hasNext(); ) {
                    String k = iter.next();
                    map.put(k, trunJSONObjectToJavaObject(((JSONObject) obj).opt(k)));
                }
                return map;
            } else {
                throw new RuleException("turn JSONObject to JavaMap occur unknow type");
            }
        } else {
            return obj;
        }

        // Only reached for JSONObject.NULL, so this returns null.
        return obj;
    }

    /**
     * The HashMap cast holds because a JSONObject argument always converts to a HashMap.
     */
    private synchronized List<Integer> computeRuleBits(JSONObject rule, String funcKeys) throws RuleException {
        return buildBitList((HashMap<String, Object>) trunJSONObjectToJavaObject(rule), funcKeys);
    }

    private static void printSplitDemo() {
        {
            for (String temp : "targetdata+sdaf".split("\\+")) {
                System.out.println(temp);
            }
        }
    }

    /**
     * Checks only that keys exist, not their types or values, so a key whose JSON value was null
     * still passes. Either basedata or context is enough, and funcKeys must be non-empty.
     */
    private static void validateRule (HashMap<String, Object> rule, String funcKeys) throws RuleException {
        if (!rule.containsKey(BYTE_ORDER_KEY)) {
            throw new RuleException("rule don't contain byte_order");
        }
        if (!rule.containsKey(VARIABLE_KEY)) {
            throw new RuleException("rule don't contain variable");
        }
        if (!rule.containsKey(BASE_BIT_SIMU_KEY)) {
            throw new RuleException("rule don't contain base_bit_simu");
        }
        if (!rule.containsKey(MODEL_RULE_KEY)) {
            throw new RuleException("rule don't contain model_rule");
        }
        if (!rule.containsKey(ID_KEY)) {
            throw new RuleException("rule don't contain _id");
        }
        if (!rule.containsKey(BASEDATA_KEY) && !rule.containsKey(CONTEXT_KEY)) {
            throw new RuleException(String.format("rule don't contain %s and %s", BASEDATA_KEY, CONTEXT_KEY));
        }
        if (funcKeys == null || funcKeys.length() == 0) {
            throw new RuleException("funckeys can't be null");
        }
    }
    
    /**
     * Overwrites ranges of the "data" bit string with fixed values. For each function key in
     * order, each entry's val replaces the characters from start to end inclusive; for example
     * "00000000" with start 2, end 4 and val "101" becomes "00101000". Entries apply in sequence,
     * so a later entry wins where ranges overlap, and "data" must already hold a string.
     */
    private static void applyModelRules(HashMap<String, Object> rule,
    		HashMap<String,Object> ruleEvalResult, String funcKeys) throws RuleException {
        // split drops trailing empty parts but keeps inner ones, so "a__b" asks model_rule for an
        // empty key.
        String[] keyList = funcKeys.split("_");
        Map<String, Object> model_rule = (Map<String, Object>) rule.get(MODEL_RULE_KEY);
        String orignData = (String) ruleEvalResult.get("data");
        for (String key : keyList) {
            List<Map<String, Object>> rules = (List<Map<String, Object>>) model_rule.get(key);
            if (rules == null) {
                throw new RuleException(String.format("rule id:%s, model rule don't contain function key:%s", rule.get("ruleid"), key));
            }
            for (Map<String, Object> oneRule : (List<Map<String, Object>>) rules) {
                int start = (Integer) oneRule.get("start");
                int end = (Integer) oneRule.get("end");
                String val = (String) oneRule.get("val");
                // Requiring the value length to equal the inclusive range length keeps "data" the
                // same length, so the indices of later entries stay valid.
                if (end - start + 1 != val.length()) {
                    throw new RuleException(String.format("rule id:%s, the value is wrong, function key:%s", rule.get("ruleid"), key));
                }
                orignData = orignData.substring(0, start) + val + orignData.substring(end + 1);
            }
        }
        ruleEvalResult.put("data", orignData);
    }
    
    
    /**
     * Expands a bit string into integers by cutting it into chunks as wide as one base_bit_simu
     * key and concatenating each chunk's mapped list. With two-character keys, "0110" becomes the
     * list for "01" followed by the list for "10". The width comes from whichever key the map
     * yields first, so all keys must share one length. An empty string gives an empty list. A
     * length that is not a multiple of the width throws StringIndexOutOfBoundsException, and an
     * unmapped chunk throws RuleException.
     */
    private static List<Integer> expandBaseBits(HashMap<String,Object> rule, String baseBits) throws RuleException {
        Map<String, List<Integer>> base_bit_simu = (Map<String, List<Integer>>) rule.get(BASE_BIT_SIMU_KEY);
        if (base_bit_simu.isEmpty()) {
            throw new RuleException(String.format("rule id:%s, base_bit_simu is null", rule.get("ruleid")));
        }
        String key = null;
        int singleLen = 0;
        for (Iterator iter = base_bit_simu.keySet().iterator(); iter.hasNext(); ) {
            key = (String) iter.next();
            singleLen = key.length();
            break;
        }
        List<Integer> bits = new ArrayList<Integer>();
        for (int beg = 0; beg < baseBits.length();) {
            key = baseBits.substring(beg, beg + singleLen);
            List<Integer> oneStep = base_bit_simu.get(key);
            if (oneStep == null) {
                throw new RuleException(String.format("rule id:%s, base_bit_simu don't have the entry:%s", rule.get("ruleid"), key));
            }
            for (int val : oneStep) {
                bits.add(val);
            }

            beg = beg + singleLen;
        }
        return bits;
    }


    /**
     * Skips a null or empty script; otherwise runs it against the environment and the same result
     * map that the resolve steps read afterwards.
     */
    private void applyOptionalProcess(HashMap<String, Object> rule, HashMap<String, Object> ruleEvalResult, String process) throws RuleException {
        if (process != null) {
            if (!process.equals("")) {
                processor.run(rule, ruleEvalResult, process);
            }
        }
    }


    private synchronized List<Integer> buildBitList(HashMap<String, Object> rule, String funcKeys) throws RuleException {
        // The environment carries only the fields copied below, with _id stored under "ruleid",
        // the key the later error messages read.
        HashMap<String, Object> ruleEvalEnv = new HashMap<String, Object>();
        HashMap<String, Object> ruleEvalResult = new HashMap<String, Object>();
        validateRule(rule, funcKeys);

        ruleEvalEnv.put("ruleid", rule.get(ID_KEY));
        ruleEvalEnv.put(BASE_BIT_SIMU_KEY, rule.get(BASE_BIT_SIMU_KEY));
        ruleEvalEnv.put(BYTE_ORDER_KEY, rule.get(BYTE_ORDER_KEY));
        ruleEvalEnv.put(MODEL_RULE_KEY, rule.get(MODEL_RULE_KEY));
        ruleEvalEnv.put(VARIABLE_KEY, rule.get(VARIABLE_KEY));
        if (rule.containsKey(BASEDATA_KEY)) {
        	ruleEvalEnv.put(BASEDATA_KEY, rule.get(BASEDATA_KEY));
        }
        // When both keys exist, context wins and basedata is only copied into the environment.
        if (rule.containsKey(CONTEXT_KEY)) {
        	// clone is a shallow copy, so replacing "data" does not touch the rule's context map,
        	// while nested values stay shared.
        	ruleEvalResult = (HashMap<String, Object>) ((HashMap<String,Object>) rule.get(CONTEXT_KEY)).clone();
        } else {
            if (rule.containsKey(BASEDATA_KEY)) {
            	String param = (String) rule.get(BASEDATA_KEY);
            	// Commas are separators only: "1,0,1" becomes "101".
            	param = param.replaceAll(",", "");
            	ruleEvalResult.put("data", param);
            }
        }
        // The order matters: the patches land in "data" before any script runs. targetdata and
        // verify must also be resolved before collectInstruction looks up their internal keys.
        applyModelRules(ruleEvalEnv, ruleEvalResult, funcKeys);
        applyOptionalProcess(ruleEvalEnv, ruleEvalResult, (String) rule.get(BASEDATA_PROCESS_KEY));
        applyOptionalProcess(ruleEvalEnv, ruleEvalResult, (String) rule.get(TARGETDATA_PROCESS_KEY));
        applyOptionalProcess(ruleEvalEnv, ruleEvalResult, (String) rule.get(VERIFY_PROCESS_KEY));
        resolveTargetData(ruleEvalEnv, ruleEvalResult, (String) rule.get(TARGETDATA_TO_SIMULATION_KEY));
        resolveVerifyData(ruleEvalEnv, ruleEvalResult, (String) rule.get(VERIFY_TO_SIMULATION_KEY));

        return collectInstruction(ruleEvalEnv, ruleEvalResult, (String)rule.get(INSTRUCTION_KEY));
    }

    private void applyOptionalStep(HashMap<String, Object> rule, HashMap<String, Object> ruleEvalResult, String step) throws RuleException {
        if (step != null) {
            if (!step.equals("")) {
                processor.run(rule, ruleEvalResult, step);
            }
        }
    }

    /**
     * Builds the target integer list from a "+"-joined expression such as "a+b[2:5]". Each part is
     * looked up in the result map, then in variable; strings are expanded through expandBaseBits
     * and lists are appended as they are. A slice cuts the value before expansion, so on a bit
     * string "[2:5]" keeps four characters. The result is stored under __targetdata__, and a
     * missing expression is an error, unlike verify.
     */
    private static void resolveTargetData(
    		HashMap<String,Object> rule,HashMap<String, Object> ruleEvalResult, 
    		String targetdata_to_simulation) throws RuleException {
        if (targetdata_to_simulation == null) {
            throw new RuleException(String.format("rule id:%s, targetdata_to_simulation is null", rule.get("ruleid")));
        }
        if (targetdata_to_simulation.equals("")) {
            throw new RuleException(String.format("rule id:%s, targetdata_to_simulation is null", rule.get("ruleid")));
        }
        System.out.println(ruleEvalResult.get("data"));
        Map<String, Object> variable = (Map<String, Object>) rule.get(VARIABLE_KEY);

        String[] targetdatas = targetdata_to_simulation.split("\\+");
        List<Integer> data = new ArrayList<Integer>();
        for (String single : targetdatas) {
            Matcher m = RANGE_PATTERN.matcher(single);
            Integer start = null;
            Integer end = null;
            if (m.find( )) {
                start = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
                end = m.group(2) == null ? null : Integer.valueOf(m.group(2));
                // The name is everything before the first "[", so the bracket and anything after
                // it are dropped.
                single = single.substring(0, single.indexOf("["));
            }
            Object target = null;
            if (start == null) {
                //普通一维变量
                if (ruleEvalResult.containsKey(single)) {
                    target = ruleEvalResult.get(single);
                } else {
                    if (variable.containsKey(single)){
                        target = variable.get(single);
                    }  //到此处的获取结果要么是比特流，要么是整数列表
                }
            } else {
                //切片
                Object temp = null;
                if (ruleEvalResult.containsKey(single)) {
                    temp = ruleEvalResult.get(single);
                } else {
                    if (variable.containsKey(single)){
                        temp = variable.get(single);
                    }  //到此处的获取结果要么是比特流，要么是整数列表
                }

                if (temp != null && temp instanceof String) {
                    // end + 1 because the end bound is inclusive; bounds past the value's length
                    // throw an index-out-of-bounds exception.
                    target = ((String)temp).substring(start, end == null ? ((String)temp).length() : end + 1);
                } else if (temp != null && temp instanceof List) {
                    // subList is a view, but addAll below copies its elements, so the result does
                    // not alias the source list.
                    target = ((List)temp).subList(start, end == null ? ((List)temp).size() : end + 1);
                } else {
                    target = null;
                }
            }
            if (target instanceof String) {
                List<Integer> added = expandBaseBits(rule, (String) target);
                for (Integer bit : added) {
                    data.add(bit);
                }
            } else if (target instanceof List) {
                data.addAll((List<Integer>) target);
            } else {
                // Reached when the name is in neither map, its value is null, or it is neither a
                // string nor a list.
                throw new RuleException(String.format("rule id:%s, variale can't resolve, name:%s", rule.get("ruleid"), single));
            }
        }

        ruleEvalResult.put(TARGETDATA_RESULT_KEY, data);
    }

    /**
     * Same resolution as resolveTargetData, stored under __verify__. A null or empty expression is
     * allowed and leaves __verify__ unset, so an instruction that names verify then fails in
     * collectInstruction.
     */
    private static void resolveVerifyData(
    		HashMap<String,Object> rule,HashMap<String, Object> ruleEvalResult, 
    		String verify_to_simulation) throws RuleException {
        if (verify_to_simulation == null) {
            return;
        }
        if (verify_to_simulation.equals("")) {
            return;
        }
        Map<String, Object> variable = (Map<String, Object>) rule.get(VARIABLE_KEY);

        String[] targetdatas = verify_to_simulation.split("\\+");
        List<Integer> data = new ArrayList<Integer>();
        for (String single : targetdatas) {
            Matcher m = RANGE_PATTERN.matcher(single);
            Integer start = null;
            Integer end = null;
            if (m.find( )) {
                start = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
                end = m.group(2) == null ? null : Integer.valueOf(m.group(2));
                single = single.substring(0, single.indexOf("["));
            }
            Object target = null;
            if (start == null) {
                //普通一维变量
                if (ruleEvalResult.containsKey(single)) {
                    target = ruleEvalResult.get(single);
                } else {
                    if (variable.containsKey(single)){
                        target = variable.get(single);
                    }  //到此处的获取结果要么是比特流，要么是整数列表
                }
            } else {
                //切片
                Object temp = null;
                if (ruleEvalResult.containsKey(single)) {
                    temp = ruleEvalResult.get(single);
                } else {
                    if (variable.containsKey(single)){
                        temp = variable.get(single);
                    }  //到此处的获取结果要么是比特流，要么是整数列表
                }

                if (temp != null && temp instanceof String) {
                    target = ((String)temp).substring(start, end == null ? ((String)temp).length() : end + 1);
                } else if (temp != null && temp instanceof List) {
                    target = ((List)temp).subList(start, end == null ? ((List)temp).size() : end + 1);
                } else {
                    target = null;
                }
            }
            if (target instanceof String) {
                List<Integer> added = expandBaseBits(rule, (String) target);
                for (Integer bit : added) {
                    data.add(bit);
                }
            } else if (target instanceof List) {
                data.addAll((List<Integer>) target);
            } else {
                throw new RuleException(String.format("rule id:%s, variale can't resolve, name:%s", rule.get("ruleid"), single));
            }
        }

        ruleEvalResult.put(VERIFY_RESULT_KEY, data);
    }

    /**
     * Concatenates the integer lists named in the "+"-joined instruction, in order. "targetdata"
     * and "verify" map to the lists resolved earlier; other names come from the result map, then
     * variable. Parts are matched exactly, without trimming. Every value must be a list: a raw bit
     * string is rejected here, so it has to go through targetdata or verify to be expanded.
     */
    private static List<Integer> collectInstruction(
    		HashMap<String,Object> rule,HashMap<String, Object> ruleEvalResult, 
    		String instraction) throws RuleException {
        if (instraction == null) {
            throw new RuleException(String.format("rule id:%s, instruction is null", rule.get("ruleid")));
        }
        if (instraction.trim().equals("")) {
            throw new RuleException(String.format("rule id:%s, instruction is null", rule.get("ruleid")));
        }
        Map<String, Object> variable = (Map<String, Object>) rule.get(VARIABLE_KEY);
        String[] variablesInstruction = instraction.split("\\+");
        List<Integer> data = new ArrayList<Integer>();
        for (String vableName : variablesInstruction) {
            if (vableName.equals(TARGETDATA_WORD)) {
                vableName = TARGETDATA_RESULT_KEY;
            } else if (vableName.equals(VERIFY_WORD)) {
                vableName = VERIFY_RESULT_KEY;
            }
            Object oneInstruction = null;
            if (ruleEvalResult.containsKey(vableName)) {
                oneInstruction = ruleEvalResult.get(vableName);
            } else if (variable.containsKey(vableName)) {
                oneInstruction = variable.get(vableName);
            }

            // Covers both a name missing from both maps and one whose JSON value was null.
            if (oneInstruction == null) {
                throw new RuleException(String.format("rule id:%s, instruction can't resolve variable:%s", rule.get("ruleid"), vableName));
            } else {
                if (oneInstruction instanceof List) {
                    data.addAll((List<Integer>) oneInstruction);
                } else {
                    throw new RuleException(String.format("rule id:%s, instruction's variable only be a Integer list variable:%s", rule.get("ruleid"), vableName));

                }
            }
        }
        return data;
    }
}
