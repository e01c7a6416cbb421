/*
 * Converts a user's region id into a region code by looking up the id's first four characters in a
 * fixed table, and turns a logged-in user into a role flag. getRegionCode rebuilds the table
 * through getRegionXxt2XyjMap on every call and returns null when no code applies.
 */
package net.quatenex.szxy.nx.android.resourse;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;

public class XiaoYuanJiaResource {

    /**
     * 获取校讯通与小源家地区映射
     * @return 校讯通地区编码到小源家地区编码的映射
     */
    public static Map<String,String> getRegionXxt2XyjMap(){
        // A new map is built on each call, so a caller may change the returned map without
        // affecting later lookups.
        Map<String,String> regionMap = new HashMap<String,String>();
        // 校讯通与小源家地区编码映射
        regionMap.put("1401","300");
        regionMap.put("1402","302");
        regionMap.put("1403","309");
        regionMap.put("1404","301");
        regionMap.put("1405","303");
        regionMap.put("1406","307");

        regionMap.put("1407","304");
        regionMap.put("1408","310");
        regionMap.put("1409","308");
        regionMap.put("1410","305");
        regionMap.put("1423","306");

        return regionMap;
    }

    /**
     * 登录用户角色映射
     * @param loginedUser 登录用户
     * @return 教师为"1"，其他为"0"
     */
    public static String getRole(LoginedUser loginedUser){
        if (loginedUser.isTeacher()){
            return "1";
        }

        return "0";

    }

    /**
     * 根据地区id前四位获取小源家地区编码
     * @param realRegionId 校讯通地区id，至少5位
     * @return 小源家地区编码，无对应时为null
     */
    public static String getRegionCode(String realRegionId){
        // Ids shorter than five characters are rejected even though only four are read, so "1401"
        // alone returns null.
        if(realRegionId == null || realRegionId.length() < 5){
            return null;
        }

        // For example, "14010203" gives key "1401", which maps to "300"; an unlisted prefix such
        // as "1499" yields null.
        String xxtRegionId = realRegionId.substring(0,4);
        Map<String,String> regionMap = getRegionXxt2XyjMap();
        String regionCode = regionMap.get(xxtRegionId);
        if(Validators.isEmpty(regionCode)){
            return null;
        }
        return regionCode;
    }
}
