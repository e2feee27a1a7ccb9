/*
 * Carries the UWS plugin's on flag and a sum count, both set through the constructor or copied
 * from another instance.
 */
package com.telritra.urouter.entity;

import java.io.Serializable;

/**
 * UWS 插件配置
 */
public class PluginUWS implements Serializable {
	private static final long serialVersionUID = 4383515768090637913L;
	private boolean bOn = false;
    private int nSum = 0;
    public PluginUWS(boolean bOn, int nSum){
        setOn(bOn);
        setSum(nSum);
    }
    public void setOn(boolean bOn){
        this.bOn  = bOn;
    }
    public boolean getOn(){
        return this.bOn;
    }

    public void setSum(int nSum){
        this.nSum  = nSum;
    }
    public int getSum(){
        return this.nSum;
    }
    /**
     * Copies both fields from the given instance; a null argument throws.
     */
    public void setUWS(PluginUWS uwt){
        setOn(uwt.getOn());
        setSum(uwt.getSum());
    }
}
