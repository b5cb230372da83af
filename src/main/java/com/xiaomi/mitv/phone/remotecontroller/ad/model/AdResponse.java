/*
 * Holds a deserialized ad response: an int result code, a message, and a Data block with a token
 * and a map from string keys to lists of AdInfo.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class AdResponse
{
    @SerializedName("data")
    private Data data;
    private String msg;
    private int result;
    
    public Data getData() {
        return this.data;
    }
    
    public String getMsg() {
        return this.msg;
    }
    
    public int getResult() {
        return this.result;
    }
    
    public class Data
    {
        /**
         * Having no SerializedName, Token and UnitMap match JSON keys through Gson's naming
         * policy, which by default uses these exact capitalised names.
         */
        private String Token;
        private HashMap<String, List<AdInfo>> UnitMap;
        
        public String getToken() {
            return this.Token;
        }
        
        public HashMap<String, List<AdInfo>> getUnitMap() {
            return this.UnitMap;
        }
    }
}
