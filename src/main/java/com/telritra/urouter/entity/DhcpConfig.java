/*
 * Wraps one DHCP pool's attribute map. The constructor copies the name, index, enable, interface,
 * start, end and lease values once, and each getter returns "" for a missing key.
 */
package com.telritra.urouter.entity;

public class DhcpConfig extends DeviceConfigBase{
    
    private static final long serialVersionUID = -2500724079501591806L;
    private String index;
    private String name;
    private String enable;
    private String dhcpInterface;
    private String start;
    private String end;
    private String lease;
    
    public DhcpConfig(DeviceConfigBase deviceConfig) {
        // Shares the source config's map object instead of copying it.
        super(deviceConfig.getConfigParaMap());
        initFromMap();
    }
    
    /**
     * Snapshot only: later setAttValByAttrName calls do not update these fields.
     */
    protected void initFromMap(){
        name = getAttValByAttrName("name");
        index = getAttValByAttrName("index");
        enable = getAttValByAttrName("enable");
        // Read from the "interface" key.
        dhcpInterface = getAttValByAttrName("interface");
        start = getAttValByAttrName("start");
        end = getAttValByAttrName("end");
        lease = getAttValByAttrName("lease");
    }

    public String getIndex() {
        return index==null?"":index;
    }

    public String getName() {
        return name==null? "":name;
    }

    public String getEnable() {
        return enable==null? "":enable;
    }

    public String getDhcpInterface() {
        return dhcpInterface==null? "":dhcpInterface;
    }

    public String getStart() {
        return start==null?"":start;
    }

    public String getEnd() {
        return end==null? "":end;
    }

    public String getLease() {
        return lease==null? "":lease;
    }
    
}
