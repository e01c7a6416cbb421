/*
 * Filters a contact list against a typed query, matching by pinyin, by name initials or by the
 * plain name. For each entry, search converts the query to its spelling and asks contains. For
 * SelectionMenuDto entries, contains uses that spelling as a case-insensitive regular expression
 * against the name's initials and its full pinyin. An entry that misses is then tested by a plain
 * substring check of the raw query in the name. StudentMenuDto entries reach only the substring
 * test, and entries of other types are never matched.
 */
package net.quatenex.szxy.nx.android.util.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.quatenex.szxy.nx.android.entity.BaseMenuDto;
import net.quatenex.szxy.nx.android.entity.SelectionMenuDto;
import net.quatenex.szxy.nx.android.entity.StudentMenuDto;

public class AdressSearch {

    /**
     * 按拼音、首字母或姓名搜索联系人
     *
     * @param str   搜索内容
     * @param users 搜索的联系人
     */
    public static ArrayList<BaseMenuDto> search(CharSequence str, List<BaseMenuDto> users) {

        ArrayList<BaseMenuDto> resultList = new ArrayList<BaseMenuDto>();

        CharacterParser characterParser = CharacterParser.getInstance();
        for (BaseMenuDto bm : users) {
            // The query is set again on each pass because contains() points the same shared parser
            // at each contact's name; setting it once before the loop would make later entries
            // match against the previous name's pinyin.
            characterParser.setResource(str.toString());
            if (contains(bm, characterParser.getSpelling())) {
                resultList.add(bm);
                continue;
            }
            if (bm instanceof SelectionMenuDto) {
                SelectionMenuDto dto = (SelectionMenuDto) bm;
                // The raw query, not its spelling, is used here, so a name that literally contains
                // the query is found.
                if (dto.getUser().getName() != null && dto.getUser().getName().contains(str)) {
                    resultList.add(dto);
                }
            } else if (bm instanceof StudentMenuDto) {
                StudentMenuDto dto = (StudentMenuDto) bm;
                if (dto.getStudent().getName() != null && dto.getStudent().getName().contains(str)) {
                    resultList.add(dto);
                }
            }
        }
        return resultList;
    }

    private static boolean contains(BaseMenuDto user, String regular) {
        boolean isContainer = false;
        if (user instanceof SelectionMenuDto) {
            SelectionMenuDto dto = (SelectionMenuDto) user;
            String name = dto.getUser().getName();
            if(TextUtils.isEmpty(name)) {
                return false;
            }
            // Only a spelling shorter than six characters is tried against the initials first; a
            // five-character spelling tries initials and then pinyin, while a six-character one
            // tries the full pinyin only.
            if (regular.length() < 6) {
                String firstLetter = FirstLetterUtil.getFirstLetter(name);

                isContainer = find(regular, firstLetter);
            }
            if (!isContainer) {
                CharacterParser characterParser = CharacterParser.getInstance();
                characterParser.setResource(name);
                String pinyin = characterParser.getSpelling();
                isContainer = find(regular, pinyin);
            }
        }

        return isContainer;
    }

    /**
     * The query spelling is compiled as a regex, so a character such as '(' makes compile throw;
     * that case counts as no match and the search goes on.
     */
    private static boolean find(String regular, String target) {
        try {
            return Pattern.compile(regular, Pattern.CASE_INSENSITIVE).matcher(target).find();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
