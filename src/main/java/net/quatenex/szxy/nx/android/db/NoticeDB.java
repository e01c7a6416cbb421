/*
 * Wraps one private SharedPreferences file, named by the type given to the constructor, as a
 * key-value store. Each setter opens an editor, writes one key and calls commit, which writes
 * synchronously, so every call is its own write. Getters return a per-method default when the key
 * is missing. Several helpers build keys by joining a fixed prefix with an id. The delete methods
 * walk all keys from getAll and remove the ones matching a prefix, one commit per key.
 */
package net.quatenex.szxy.nx.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;
import java.util.Set;

/**
 * 仅仅作为一张键值对存储表
 */
public class NoticeDB
{

    /**
     * Set once in the constructor; instances built with the same type read and write the same
     * stored data.
     */
    SharedPreferences mPreferences;

    public NoticeDB(Context context, String type)
    {
        // 以type为SharedPreferences文件名，模式为私有的
        mPreferences = context.getSharedPreferences(type, Context.MODE_PRIVATE);
    }

    public void removeKey(String key)
    {
        final Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public void setStringValue(String key, String value)
    {
        final Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getStringValue(String key)
    {
        // A missing key yields an empty string rather than null.
        return mPreferences.getString(key, "");
    }

    public void setBooleanValue(String key, boolean value)
    {
        final Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBooleanValue(String key)
    {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean defouut)
    {
        return mPreferences.getBoolean(key, defouut);
    }

    /**
     * 设置一个integer值
     * 
     * @param key
     * @param value
     */
    public synchronized void setIntVal(String key, int value)
    {
        final Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 对某个integer值增加x
     * 
     * @param key
     * @param value
     */
    public synchronized void addIntVal(String key, int value)
    {
        // The read and the write both run under this instance's monitor, so concurrent addIntVal
        // and setIntVal calls on the same object cannot interleave between them. A missing key
        // counts as 0: adding 2 to an absent key stores 2, and adding 2 again stores 4. The sum
        // wraps on int overflow.
        int num = mPreferences.getInt(key, 0);
        final Editor editor = mPreferences.edit();
        editor.putInt(key, num + value);
        editor.commit();
    }

    /**
     * 设置一个integer值
     * 
     * @param key
     * @param value
     */
    public void setIntegerValue(String key, int value)
    {
        // Performs the same write as setIntVal but without synchronization.
        final Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 取出integer
     * 
     * @param key
     * @return
     */
    public int getIntegerValue(String key)
    {
        return mPreferences.getInt(key, 0);
    }

    public void setLongValue(String key, long value)
    {
        final Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLongValue(String key)
    {
        return mPreferences.getLong(key, 0);
    }

    /** 获取栏目提示状态 */
    public boolean getNoticeState(String key)
    {
        // Unlike getBooleanValue, a missing key reads as true here.
        return mPreferences.getBoolean(key, true);
    }

    /** 获取头像 */
    public String getPhotoUrl()
    {
        return mPreferences.getString("url", "");
    }

    /** 设置头像 */
    public void setPhotoUrl(String key)
    {
        final Editor editor = mPreferences.edit();
        editor.putString("url", key);
        editor.commit();
    }

    /** 获取栏目公告公告状态 */
    public boolean getNoticeClosed(String noticeID)
    {
        // The key is "notice_is_close" followed by the id, so id "7" uses "notice_is_close7"; a
        // missing key reads as closed (true).
        return mPreferences.getBoolean("notice_is_close" + noticeID, true);
    }

    /** 设置栏目公告公告状态 */
    public void setNoticeClosed(String noticeID, boolean state)
    {
        final Editor editor = mPreferences.edit();
        editor.putBoolean("notice_is_close" + noticeID, state);
        editor.commit();
    }
    
    /** 获取栏目公告公告ID */
    public String getNoticeId(String noticeID)
    {
        return mPreferences.getString("notice_Id" + noticeID, "");

    }
    
    /** 设置栏目公告公告ID */
    public void setNoticeId(String noticeID, String noticeId)
    {
        final Editor editor = mPreferences.edit();
        editor.putString("notice_Id" + noticeID, noticeId);
        editor.commit();
    }
    
    /** 获取栏目更新时间 */
    public long getSubMenuDate(String subMenuID)
    {
        return mPreferences.getLong("subscription_" + subMenuID, 0L);

    }
    
    /** 设置栏目更新时间 */
    public void setSubMenuDate(String subMenuID, long date)
    {
        final Editor editor = mPreferences.edit();
        editor.putLong("subscription_" + subMenuID, date);
        editor.commit();
    }
    
    /** 获取首页应用更新时间 */
    public long getStartDate(String subMenuID)
    {
        return mPreferences.getLong("start_" + subMenuID, 0L);

    }
    
    /** 设置首页应用更新时间 */
    public void setStartDate(String subMenuID, long date)
    {
        final Editor editor = mPreferences.edit();
        editor.putLong("start_" + subMenuID, date);
        editor.commit();
    }
    
    /**
     * 学圈更新时间
     * @param circleId
     * @return
     */
    public long getLearningDate(String circleId)
    {
        return mPreferences.getLong("learning_update_" + circleId, 0L);
        
    }
    
    /**
     * 设置学圈更新时间
     * @param circleId
     * @param date
     */
    public void setLearningDate(String circleId, long date)
    {
        final Editor editor = mPreferences.edit();
        editor.putLong("learning_update_" + circleId, date);
        editor.commit();
    }
    
    /**
     * 清除缓存
     */
    public void deleteAllCache()
    {
        Map<String, ?> map = mPreferences.getAll();
        Set<String> keys = map.keySet();
        for(String key : keys)
        {
            // Keys with any of these prefixes are removed; every other key, such as the photo url
            // and the stored dates, is kept.
            if(key.startsWith("comment_") || key.startsWith("reply_") || key.startsWith("chat_draft") || key.startsWith("chat_draft_atIds") || key.startsWith("LearningCircle"))
            {
                removeKey(key);
            }
        }
    }

    /**
     * A key is removed when it starts with at least one of the given prefixes; called with no
     * arguments, nothing is removed.
     */
    public void deleteStartWith(String... strs)
    {
        Map<String, ?> map = mPreferences.getAll();
        Set<String> keys = map.keySet();
        for(String key : keys)
        {
            boolean flag = false;
            for(String str : strs)
            {
                if(key.startsWith(str))
                {
                    flag = true;
                }
            }
            if(flag)
            {
                removeKey(key);
            }
        }
    }
    
    /**
     * 删除指定班级科目的学圈缓存
     */
    public void deleteLearningCircleCache(String class_id, String lesson_id) {
        Map<String, ?> map = mPreferences.getAll();
        Set<String> keys = map.keySet();
        for(String key : keys) {
            // The prefix is plain concatenation: class "c1" with lesson "m2" matches keys starting
            // with "LearningCirclec1m2".
            if(key.startsWith("LearningCircle"+class_id+lesson_id)) {
                removeKey(key);
            }
        }
    }    
}
