package com.misaro.saihu.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * One region row, stored as a map keyed by column name; only names listed in columns are filled.
 */
public class AreaInfo {
    public HashMap<String,Object> dataItem = new HashMap<>();

    // column name -> value type: 0 string, 1 int, 11 long
    public static HashMap<String,Integer> columns = new HashMap<>();

    static {
        // columns is static and shared, so entries added later change every AreaInfo built
        // afterwards.
        columns.put("regionid",11);
        columns.put("regionlevel",1);
        columns.put("regionname",0);
        columns.put("displayorder",1);
        columns.put("parentid",11);

    }

    public AreaInfo(JSONObject jsonObject) {


        // With null JSON the map stays empty and getData returns null for every column.
        if(jsonObject!= null) {

            if (dataItem == null) {
                dataItem = new HashMap<String, Object>();
            }


            Iterator iter = columns.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();

                int val = (Integer) entry.getValue();

                // Missing keys become 0, 0L or "" instead of being left out; codes other than 0, 1
                // and 11 are skipped.
                switch (val) {
                    case 1:
                        dataItem.put(key, jsonObject.optInt(key));
                        break;
                    case 11:
                        dataItem.put(key, jsonObject.optLong(key));
                        break;
                    case 0:
                        dataItem.put(key, jsonObject.optString(key));
                        break;

                }
            }
        }
    }
    /**
     * Returns Integer, Long or String depending on the column type; null for names not in the map.
     */
    public Object getData(String columnName) {
        if (dataItem == null) {
            return null;
        }
        if(dataItem.containsKey(columnName)){
            return dataItem.get(columnName);
        }
        return null;
    }
}
