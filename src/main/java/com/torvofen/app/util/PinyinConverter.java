/*
 * Turns a string into every full-pinyin spelling it could have, joined by commas. toPinyin first
 * builds an intermediate string: each char becomes its lowercase tone-less readings separated by
 * commas, or stays itself if ASCII, and is followed by a space. splitCandidates cuts that string
 * back into one set of readings per char. combineCandidates multiplies those sets out into all
 * spellings. The output count is therefore the product of each char's distinct reading counts.
 */
package com.torvofen.app.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PinyinConverter {

    /**
     * 将字符串中的非ASCII字符转化为拼音,其他字符不变
     */
    public static String toPinyin(String inputString) {

        StringBuffer pinyinSb = new StringBuffer();

        // A null input throws NullPointerException here.
        char[] input = inputString.toCharArray();

        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat formatter = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        formatter.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        formatter.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < input.length; i++) {
            // Chars above U+0080 are looked up in pinyin4j; the others are copied unchanged.
            if (input[i] > '\u0080') {
                String[] temp = null;

                //取得当前汉字的所有全拼
                try {
                    temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(input[i], formatter);
                } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination ex) {
                    ex.printStackTrace();
                }
                // A char without pinyin gives null and adds nothing, leaving an empty token
                // between its spaces that later joins as an empty reading; so a€b yields ab.
                if (temp != null) {
                    for (int j = 0; j < temp.length; j++) {
                        pinyinSb.append(temp[j]);
                        if (j != temp.length - 1) {
                            pinyinSb.append(",");
                        }
                    }
                }
            } else {
                //ASCII char
                pinyinSb.append(input[i]);
            }
            // The space after every char is the separator that splitCandidates relies on.
            pinyinSb.append(" ");
        }

        List<Map<String, Integer>> pinyinList = splitCandidates(pinyinSb.toString());
        return combineCandidates(pinyinList);

    }

    //将多音字转换成一维list
    private static List<Map<String, Integer>> splitCandidates(String input) {

        //将汉字的多个全拼结果放到一个列表中
        List<Map<String, Integer>> allSortedSplitResultList = new ArrayList<>();

        // split drops the trailing empty token left by the final space but keeps empty tokens in
        // the middle.
        String[] splitBySpace = input.split(" ");
        for (String str : splitBySpace) {
            Map<String, Integer> oneCharPinyinMap = new Hashtable<>();
            String[] splitByComma = str.split(",");
            // Tone-less readings can repeat when two readings differ only in tone; repeats
            // collapse into one key whose value counts them.
            for (String reading : splitByComma) {
                Integer freq = oneCharPinyinMap.get(reading);
                if (freq == null) {
                    oneCharPinyinMap.put(reading, 1);
                } else {
                    oneCharPinyinMap.remove(reading);
                    oneCharPinyinMap.put(reading, freq + 1);
                }
            }
            allSortedSplitResultList.add(oneCharPinyinMap);
        }
        return allSortedSplitResultList;
    }

    /**
     * 将多音字转换成结果
     */
    private static String combineCandidates(List<Map<String, Integer>> allSortedSplitResultList) {

        // 依次组合每个字的所有候选拼音

        Map<String, Integer> combineCandidate = null;

        for (int i = 0; i < allSortedSplitResultList.size(); i++) {
            Map<String, Integer> currentCharPinyinCandidates = null;
            currentCharPinyinCandidates = new Hashtable<String, Integer>();

            if (combineCandidate != null) {

                // Each earlier combination is extended by each reading of the current char:
                // combinations {xa, ya} and readings {b, c} give xab, xac, yab and yac.
                for (String currentCharPinyinCandidate : combineCandidate.keySet()) {
                    for (String pinyin : allSortedSplitResultList.get(i).keySet()) {
                        currentCharPinyinCandidates.put(currentCharPinyinCandidate + pinyin,
                                1);
                    }
                }

                //reset combineCandidate to hold the result of next combination
                if (currentCharPinyinCandidates != null && currentCharPinyinCandidates.size() > 0) {
                    combineCandidate.clear();
                }
            } else {
                for (String pinyin : allSortedSplitResultList.get(i).keySet()) {
                    currentCharPinyinCandidates.put(pinyin, 1);
                }
            }

            if (currentCharPinyinCandidates != null && currentCharPinyinCandidates.size() > 0) {
                // An empty product keeps the running set. An input comma gives such a product,
                // because its token "," splits into nothing, so a,b yields ab.
                combineCandidate = currentCharPinyinCandidates;
            }
        }

        String candidate = "";
        if (combineCandidate != null) {
            // Hashtable key order is not insertion order, so the spellings come out in no fixed
            // order.
            for (String str : combineCandidate.keySet()) {
                candidate += str + ",";
            }
        }

        if (candidate.length() > 0) {
            // Drops the trailing comma; an empty result stays empty.
            candidate = candidate.substring(0, candidate.length() - 1);
        }

        return candidate;
    }
}
