/*
 * Represents one region row from the bundled assets/area.json as a map from column name to typed
 * value, where the static columns table lists which keys are read and how. load reads the whole
 * asset, builds an AreaInfo for every row, keeps the rows whose parentid matches, and sorts them
 * by displayorder. A caller walks the region tree by calling load again with a regionid taken from
 * an earlier result.
 */
package com.misaro.saihu.model;

import android.content.Context;

import com.misaro.saihu.manager.DataConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaInfo {
    /**
     * Filled only by the constructor, and only with keys listed in columns.
     */
    public HashMap<String,Object> dataItem = new HashMap<>();

    // column name -> value type
    public static HashMap<String,Integer> columns = new HashMap<>();

    static {
        columns.put("regionid",DataConstants.COLUMN_TYPE_LONG);
        columns.put("regionlevel",DataConstants.COLUMN_TYPE_INTEGER);
        columns.put("regionname",DataConstants.COLUMN_TYPE_STRING);
        columns.put("displayorder",DataConstants.COLUMN_TYPE_INTEGER);
        columns.put("parentid",DataConstants.COLUMN_TYPE_LONG);

    }

    /**
     * A null object leaves dataItem empty, so getData then returns null for every column.
     */
    public AreaInfo(JSONObject jsonObject) {


        if(jsonObject!= null) {

            if (dataItem == null) {
                dataItem = new HashMap<String, Object>();
            }


            Iterator<Map.Entry<String,Integer>> iter = columns.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String,Integer> entry = iter.next();
                String key = entry.getKey();

                int val = entry.getValue();

                // Missing keys become 0, 0L or "" instead of being left out; other column types
                // are skipped.
                switch (val) {
                    case DataConstants.COLUMN_TYPE_INTEGER:
                        dataItem.put(key, jsonObject.optInt(key));
                        break;
                    case DataConstants.COLUMN_TYPE_LONG:
                        dataItem.put(key, jsonObject.optLong(key));
                        break;
                    case DataConstants.COLUMN_TYPE_STRING:
                        dataItem.put(key, jsonObject.optString(key));
                        break;

                }
            }
        }
    }
    /**
     * Returns null for a column name not in columns, so callers that unbox the result must ask
     * only for listed columns.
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

    /**
     * The rows of assets/area.json whose parentid is parentId (0 gives the provinces), by
     * displayorder; empty when the file cannot be read.
     */
    public static ArrayList<AreaInfo> load(Context context, long parentId) {
        ArrayList<AreaInfo> list = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open("area.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // InputStream.read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole file is decoded as UTF-8 and must be a top-level JSON array of row
            // objects.
            JSONArray rows = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < rows.length(); i++) {
                AreaInfo area = new AreaInfo(rows.getJSONObject(i));
                // The constructor always stores parentid as a Long, using 0 when the key is
                // missing. A row without parentid therefore counts as top level: load(context, 0)
                // returns it alongside the rows whose parentid is 0.
                if ((Long) area.getData("parentid") == parentId) {
                    list.add(area);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a row that is not an object, returns the rows matched so far
            // without sorting them.
            return list;
        }
        Collections.sort(list, new Comparator<AreaInfo>() {
            @Override
            public int compare(AreaInfo a, AreaInfo b) {
                // Ascending by the difference of the two values. For example, 3 and 1 give 2, so a
                // sorts after b. A missing displayorder counts as 0.
                return (Integer) a.getData("displayorder") - (Integer) b.getData("displayorder");
            }
        });
        return list;
    }
}
