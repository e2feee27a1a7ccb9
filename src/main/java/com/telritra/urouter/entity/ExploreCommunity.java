/*
 * Parses a JSON reply into a community type and a list of per-device-type entries holding a label,
 * a count and a rate. The constructor parses at once, and parseJson can be called again to refill
 * the same list. Malformed input is logged and swallowed, so any fields parsed before the failure
 * stay set.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreCommunity implements Serializable {
    private static final long serialVersionUID = -2500724079501591807L;
    
    private final String TAG = "ExploreCommunity";
    
    /**
     * Inner, not static, so each entry holds a reference to its ExploreCommunity and is serialized
     * along with it. Fields keep "" or 0 when their key is missing.
     */
    public class CommunityDetail implements Serializable
    {
        public String deviceType = "";
        public long exploreSum = 0;
        public String deviceRate = "";
    };
    
    private int mTotal = 0;
    private String mCommnityType = "";
    private List<CommunityDetail> listDetails = null;
    
    
    public ExploreCommunity(String strResult){
        this.parseJson(strResult);
    }
    
    public String getCommnunityType(){
        return this.mCommnityType;
    }
    
    public void setDetailList(List<CommunityDetail> list){
        listDetails = list;
    }
    
    public List<CommunityDetail> getDetailList(){
        return listDetails;
    }
    
    public void parseJson(String json){
        // A null or empty reply leaves every field unchanged.
        if (!StringUtil.isNull(json)) {
            String NAME = "hd_tn";
            String COUNT = "hd_tc";
            String RATE = "hd_tr";
            String CT = "ct";

            LogUtil.trace(TAG, "<parseJson> json:"+json);
           
            try{
                JSONObject allObj = new JSONObject(json); 
                if (allObj.has("result")) {
                    JSONObject objResult = allObj.getJSONObject(RemoteMsgHelper.RESULT);
                    
                    if (objResult.has(CT)) {
                        mCommnityType = objResult.getString(CT);
                    }
                    
                    final String ITEMS = "hdts";
                    if (objResult.has(ITEMS)) {
                        // The existing list is cleared and refilled in place, so a list obtained
                        // from getDetailList or passed to setDetailList changes too.
                        if (listDetails != null) {
                            listDetails.clear();
                        }
                        else {
                            listDetails = new ArrayList<ExploreCommunity.CommunityDetail>();
                        }
                        
                        JSONArray arr = objResult.getJSONArray(ITEMS);                        
                        for (int i = 0; i < arr.length(); i++) {                            
                            CommunityDetail comm = new CommunityDetail();
                            
                            JSONObject obj = arr.getJSONObject(i); 
                            if (obj.has(NAME)) {
                                // A name of "unknow", in any case, gets the fixed label "其它手机"
                                // (other phones); any other name gets the suffix "手机" (phone),
                                // e.g. "X" becomes "X手机".
                                if (obj.getString(NAME).equalsIgnoreCase("unknow")) {
                                    comm.deviceType = "其它手机";
                                }
                                else {
                                    comm.deviceType = obj.getString(NAME)+"手机";
                                }
                            }
                            
                            if (obj.has(COUNT)) {
                                comm.exploreSum = obj.getLong(COUNT);
                            }
                            
                            if (obj.has(RATE)) {
                                comm.deviceRate = obj.getString(RATE);
                            }
                            // Each entry is added as soon as it is parsed, so an exception later
                            // in the array leaves the earlier entries in the list.
                            listDetails.add(comm);
                        }
                        
                    }
                }
            }
            catch (Exception e) {
                LogUtil.warn(TAG, "<parseJson> exception:"+e.toString());
            }
        }
    }

}
