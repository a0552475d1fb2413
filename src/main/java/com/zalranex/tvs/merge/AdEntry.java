/*
 * Turns one JSON item of a mediation reply into a source code, three config strings and three URL
 * lists, and records which URL list a caller has read. JsonObject2AdEntry builds the entry or
 * returns null. Each of the three getters sets a flag, and the matching is-method reports that
 * flag later, so reading a list marks it as used.
 */
package com.zalranex.tvs.merge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdEntry {
    /**
     * Set to 0, 1 or 2 from "name". Any name not matched keeps the int default 0, the same code as
     * "tvblack"; for example, name "other" gives source 0.
     */
    int source;
    String ssp_appkey;
    String ssp_pos;
    String ssp_secret;
    List<String> req_succ_urls;
    List<String> req_urls;
    List<String> imp_urls;

    /**
     * The flags start false and become true on the first call to the matching getter. Nothing here
     * resets them.
     */
    boolean isReq = false;
    boolean isReqSucc = false;
    boolean isImp = false;
    public static AdEntry JsonObject2AdEntry(JSONObject item){
        AdEntry adEntry=null;
        if(item!=null){
            try {
                adEntry=new AdEntry();
                String name = item.getString("name");
                // Matching uses equals, so it is case-sensitive. A missing "name" key throws and
                // the whole entry comes back null.
                if(name.equals("tvblack")){
                    adEntry.source =  0;
                }else if(name.equals("tencent")){
                    adEntry.source =  1;
                }else if(name.equals("Xiaomi")){
                    adEntry.source =  2;
                }
                JSONObject config = item.getJSONObject("config");
                // The inner catch keeps an entry whose config is only partly present. Fields read
                // before the failing key keep their values and the rest stay null; for example, a
                // config with only ssp_appkey leaves ssp_pos and ssp_secret null.
                try{
                    adEntry.ssp_appkey = config.getString("ssp_appkey");
                    adEntry.ssp_pos = config.getString("ssp_pos");
                    adEntry.ssp_secret = config.getString("ssp_secret");

                }catch (Exception e){}
                // All three URL arrays are required. A missing array throws to the outer catch and
                // discards the entry.
                JSONArray array = item.getJSONArray("req_succ_urls");
                List<String>r_s= new ArrayList<>();
                for(int i=0;i<array.length();i++){
                    r_s.add(array.getString(i));
                }
                adEntry.req_succ_urls = r_s;

                JSONArray array_2 = item.getJSONArray("req_urls");
                List<String>r_r= new ArrayList<>();
                for(int i=0;i<array_2.length();i++){
                    r_r.add(array_2.getString(i));
                }
                adEntry.req_urls = r_r;

                JSONArray array_3 = item.getJSONArray("imp_urls");
                List<String>r_i= new ArrayList<>();
                for(int i=0;i<array_3.length();i++){
                    r_i.add(array_3.getString(i));
                }
                adEntry.imp_urls = r_i;
            } catch (Exception e) {
                e.printStackTrace();
                adEntry = null;
            }
        }
        return adEntry;
    }

    /**
     * Returns the stored list itself and marks it as read.
     */
    public List<String> getImp_urls() {
        isImp = true;
        return imp_urls;
    }

    public List<String> getReq_succ_urls() {
        isReqSucc = true;
        return req_succ_urls;
    }

    public List<String> getReq_urls() {
        isReq = true;
        return req_urls;
    }

    public boolean isImp() {
        return isImp;
    }

    public boolean isReq() {
        return isReq;
    }

    public boolean isReqSucc() {
        return isReqSucc;
    }
}
