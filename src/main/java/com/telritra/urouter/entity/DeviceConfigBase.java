/*
 * Serializable base for router config sections, holding their attributes as a string-to-string map
 * that subclasses read by key. Subclasses build from another instance's map and share that map
 * object.
 */
package com.telritra.urouter.entity;

import java.io.Serializable;
import java.util.Map;

public class DeviceConfigBase implements Serializable{

    private static final long serialVersionUID = 8236221833254935141L;
    public static final String CONFIG_ENABLE = "enable";
    public static final String CONFIG_DISABLE = "disable";
    
    protected Map<String,String> configParaMap;
    
    /**
     * Leaves configParaMap null, so every accessor throws NullPointerException unless a subclass
     * assigns it.
     */
    public DeviceConfigBase(){
        
    }
    
    public DeviceConfigBase(Map<String,String> configParaMap){
        this.configParaMap = configParaMap;
    }
    
    public String getAttValByAttrName(String attrName){
        return configParaMap.get(attrName);
    }
    
    public void setAttValByAttrName(String attrName,String attrValue){
        configParaMap.put(attrName, attrValue);
    }
    
    /**
     * Returns attrName's value only when keyName's value equals keyValue, or else null; throws
     * NullPointerException when keyName is absent.
     */
    public String getAttValByKey(String keyName,String keyValue,String attrName){
        return getAttValByAttrName(keyName).equals(keyValue)?getAttValByAttrName(attrName):null;
    }

    public Map<String, String> getConfigParaMap() {
        return configParaMap;
    }
    
    /**
     * Delegates to Object, so instances are equal only to themselves.
     */
    public int hashCode(){
        return super.hashCode();
    }
    
    public boolean equals(Object obj){
        return super.equals(obj);
    }

}
