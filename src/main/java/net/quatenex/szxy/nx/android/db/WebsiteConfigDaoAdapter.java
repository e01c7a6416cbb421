/*
 * Manages website_config rows, one per region keyed by region_id, through the inherited
 * insertBatch, updateBatch, delete and query helpers. Writes turn each WebsiteConfig into values
 * with toContentValues. Reads turn every row back into an object through the inner
 * MMultiRowMapper, and getAllWebsiteConifgsMap then indexes that list by region id.
 */
package net.quatenex.szxy.nx.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.WebsiteConfig;

/**
 * 站点配置表操作类
 */
public class WebsiteConfigDaoAdapter extends BasicDao2
{
    public void removeAllWebsiteConfigs()
    {
        // A null where clause deletes every row of the table.
        delete("website_config", null, null);
    }
    
    public void addWebsiteConfigs(WebsiteConfig ... websiteConfig)
    {
        // Null or empty varargs return without touching the database.
        if(websiteConfig == null || websiteConfig.length == 0)
        {
            return;
        }
        
        List<ContentValues> valueslist = new ArrayList<ContentValues>();
        for(WebsiteConfig wc : websiteConfig)
        {
            ContentValues values = wc.toContentValues();
            valueslist.add(values);
        }
        insertBatch("website_config", null, valueslist);
    }
    
    public void mdoifyWebsiteConfigs(WebsiteConfig... websiteConfigs)
    {
        if(websiteConfigs == null || websiteConfigs.length == 0)
        {
            return;
        }
        
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        List<String[]> whereArgsList = new ArrayList<String[]>();
        
        for(WebsiteConfig wc : websiteConfigs)
        {
            ContentValues values = wc.toContentValues();
            // region_id is taken out of the new values and used only as the where argument, so
            // each config updates the row of its own region and never changes that key. A region
            // with no row is not inserted.
            values.remove("region_id");
            valuesList.add(values);
            whereArgsList.add(new String[]{wc.getRegionId()});
        }
        updateBatch("website_config", valuesList, "region_id=?", whereArgsList);
    }
    
    public List<WebsiteConfig> getAllWebsiteConfigs()
    {
        return query("website_config", WebsiteConfig.getAllColumns(), null, null, null, null, null, new MMultiRowMapper());
    }
    
    public Map<String, WebsiteConfig> getAllWebsiteConifgsMap()
    {
        Map<String, WebsiteConfig> result = new HashMap<String, WebsiteConfig>();
        
        List<WebsiteConfig> websiteConfigs = getAllWebsiteConfigs();
        for(WebsiteConfig wc : websiteConfigs)
        {
            if(wc != null)
            {
                // A later entry with the same region id replaces an earlier one, so the last in
                // query order wins; null entries are skipped.
                result.put(wc.getRegionId(), wc);
            }
        }
        
        return result;
    }
    
    private class MMultiRowMapper implements MultiRowMapper<WebsiteConfig>
    {

        /**
         * Columns are read by name. A table column not listed here stays unset on the returned
         * object.
         */
        @Override
        public WebsiteConfig mapRow(Cursor cursor, int rowNum) throws SQLException
        {
            WebsiteConfig wc = new WebsiteConfig();
            wc.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            wc.setRegionName(cursor.getString(cursor.getColumnIndex("region_name")));
            wc.setPassportUrl(cursor.getString(cursor.getColumnIndex("passport_url")));
            wc.setVerifyKey(cursor.getString(cursor.getColumnIndex("verify_key")));
            wc.setServerId(cursor.getInt(cursor.getColumnIndex("server_id")));
            wc.setEtohUrl(cursor.getString(cursor.getColumnIndex("etoh_url")));
            wc.setOfficeUrl(cursor.getString(cursor.getColumnIndex("office_url")));
            wc.setWeixinServerUrl(cursor.getString(cursor.getColumnIndex("weixin_server_url")));
            return wc;
        }
    }
}
