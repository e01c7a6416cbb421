/*
 * Groups contact menu items under letter headings for a list view. sortByFirstLetterMap takes each
 * item's user or student name, converts it with PinyinUtil, and files the item under the returned
 * string, or under "#" when that string does not start with an ASCII letter. sortByFirstLetterList
 * then builds one flat list with a SplitMenuDto heading before each bucket, ordered by the first
 * character of each key. The "#" bucket comes last.
 */
package net.quatenex.szxy.nx.android.model;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.ActivityMenuDto;
import net.quatenex.szxy.nx.android.entity.BaseMenuDto;
import net.quatenex.szxy.nx.android.entity.SelectionMenuDto;
import net.quatenex.szxy.nx.android.entity.SplitMenuDto;
import net.quatenex.szxy.nx.android.entity.StudentMenuDto;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PinyinUtil;

import org.apache.commons.lang.StringUtils;

public class FriendModel {

    private final Context context;

    public FriendModel(final Context context) {
        this.context = context;
    }

    private Map<String, List<BaseMenuDto>> sortByFirstLetterMap(final List<BaseMenuDto> list) {
        if (Validators.isEmpty(list)) {
            return Collections.emptyMap();
        }
        final Map<String, List<BaseMenuDto>> firstLetterMap = new HashMap<String, List<BaseMenuDto>>();

        for (BaseMenuDto obj : list) {
            String name = null;
            // Only these three subtypes supply a name; any other BaseMenuDto leaves name null.
            if (obj instanceof ActivityMenuDto) {
                name = ((ActivityMenuDto) obj).getUser().getName();
            } else if (obj instanceof SelectionMenuDto) {
                name = ((SelectionMenuDto) obj).getUser().getName();
            } else if (obj instanceof StudentMenuDto) {
                name = ((StudentMenuDto) obj).getStudent().getName();
            }

            String firstLetter = null;
            // A StringIndexOutOfBoundsException from the conversion is logged, and the item is
            // then skipped because firstLetter stays null.
            try {
                firstLetter = PinyinUtil.toPinyinUpperF(context, name);
            } catch (StringIndexOutOfBoundsException e) {
                LogUtils.error("输入的name = " + name + "时bigapple中的toPinyinUpperF方法报异常" + e.getMessage());
            }

            // Items with no converted string are dropped from the result rather than filed under
            // "#".
            if (StringUtils.isEmpty(firstLetter)) {
                continue;
            }

            char firstChar = firstLetter.charAt(0);

            // A key that starts with an ASCII letter stays as returned; digits, symbols or any
            // other first character send the item to "#".
            if (!((firstChar >= 'A' && firstChar <= 'Z'))
                    && !((firstChar >= 'a' && firstChar <= 'z'))) {
                firstLetter = "#";
            }

            List<BaseMenuDto> subList = firstLetterMap.get(firstLetter);
            if (subList == null) {
                subList = new ArrayList<BaseMenuDto>();
                firstLetterMap.put(firstLetter, subList);
            }

            subList.add(obj);
        }

        return firstLetterMap;
    }

    public List<BaseMenuDto> sortByFirstLetterList(final List<BaseMenuDto> list) {
        final List<BaseMenuDto> menuDtos = new ArrayList<BaseMenuDto>();
        final List<String> firstLetterList = new ArrayList<String>();

        // Empty input returns the immutable Collections.emptyList().
        if (Validators.isEmpty(list)) {
            return Collections.emptyList();
        }

        final Map<String, List<BaseMenuDto>> firstLetterMap = sortByFirstLetterMap(list);

        // 优先将以#开头的排到list中的最后
        List<BaseMenuDto> jiuongList = firstLetterMap.get("#");
        // The "#" bucket is taken out of the map so the HashMap loop below places only letter
        // buckets, in whatever order it yields them.
        if (jiuongList != null) {
            firstLetterMap.remove("#");
        }
        for (Map.Entry<String, List<BaseMenuDto>> entry : firstLetterMap.entrySet()) {
            String key = entry.getKey();
            List<BaseMenuDto> value = entry.getValue();

            // firstLetterList mirrors the headings already in menuDtos, in sorted order; the first
            // bucket simply seeds both lists.
            if (Validators.isEmpty(menuDtos)) {
                menuDtos.add(new SplitMenuDto(key));
                firstLetterList.add(key);
                for (BaseMenuDto obj : value) {
                    menuDtos.add(obj);
                }
            } else {
                // Walks the sorted keys comparing first characters only: a larger key moves on,
                // and passing the last key appends the bucket at the end. For example, with
                // buckets arriving in the order B, A, D, C: B seeds the list; A is prepended; D is
                // appended; C passes A and B, stops at D and goes before it, giving A, B, C, D.
                for (int i = 0; i < firstLetterList.size(); i++) {
                    String keyTemp = firstLetterList.get(i);
                    // Keys in firstLetterList are unique, so index equals i.
                    int index = firstLetterList.indexOf(keyTemp);
                    if (key.charAt(0) > keyTemp.charAt(0)) {
                        if (i == firstLetterList.size() - 1) {
                            menuDtos.add(new SplitMenuDto(key));
                            firstLetterList.add(key);
                            for (BaseMenuDto obj : value) {
                                menuDtos.add(obj);
                            }
                            break;
                        } else {
                            continue;
                        }
                    } else if (i == 0) {
                        // The key sorts before every existing key, so its items and heading are
                        // placed at the front.
                        for (BaseMenuDto obj : value) {
                            menuDtos.add(0, obj);
                        }
                        menuDtos.add(0, new SplitMenuDto(key));
                        firstLetterList.add(0, key);
                        break;
                    } else {
                        // tempIndex ends at the position of keyTemp's heading, so the new heading
                        // and its items go just before that heading and push it right.
                        int tempIndex = 0;
                        for (int j = 0; j < menuDtos.size(); j++) {
                            if (menuDtos.get(j) instanceof SplitMenuDto
                                    && ((SplitMenuDto) menuDtos.get(j)).getName().equals(keyTemp)) {
                                tempIndex = j;
                            }
                        }
                        menuDtos.add(tempIndex, new SplitMenuDto(key));
                        tempIndex++;
                        firstLetterList.add(index, key);
                        for (BaseMenuDto obj : value) {
                            menuDtos.add(tempIndex, obj);
                            tempIndex++;
                        }
                        break;
                    }
                }
            }
        }
        // 以#开头的放在list的最后
        if (jiuongList != null) {
            // Appended after all letter groups, so whenever a "#" bucket exists, its heading and
            // items close the list.
            menuDtos.add(new SplitMenuDto("#"));
            for (BaseMenuDto obj : jiuongList) {
                menuDtos.add(obj);
            }
        }
        return menuDtos;
    }
}
