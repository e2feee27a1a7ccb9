/*
 * Wraps a bridge's attribute map and links it to its parent Ethernet port, its interface config
 * and its VAP list, all of which callers set. The name, stp, vlan_trunk and ports values are
 * copied from the map once, at construction, so later map edits do not reach their getters.
 * Equality and hashing go by name alone.
 */
package com.telritra.urouter.entity;

import java.util.ArrayList;
import java.util.List;

public class BridgeConfig extends DeviceConfigBase{
    
    private static final long serialVersionUID = 2354021997286311674L;
    private String name;          //名称
    private String stp;           //stp
    private String vlanTrunk;     //vlan_trunk
    private String ports;         //ports
    private EthernetConfig parentEth;
    private InterfaceConfig interfaceConfig;
    private List<VapConfig> vapConfigList = new ArrayList<VapConfig>();
    

    public BridgeConfig(DeviceConfigBase deviceConfigBase) {
        // Passes the same map object that the source config holds, so both objects share one
        // attribute map.
        super(deviceConfigBase.getConfigParaMap());
        initFromMap();
    }
    
    protected void initFromMap(){
        name = getAttValByAttrName("name");
        stp = getAttValByAttrName("stp");
        vlanTrunk = getAttValByAttrName("vlan_trunk");
        ports = getAttValByAttrName("ports");
    }
    
    public String getName() {
        return name==null?"":name;
    }

    public String getStp() {
        return stp==null?"":stp;
    }

    public String getVlanTrunk() {
        return vlanTrunk==null?"":vlanTrunk;
    }

    public String getPorts() {
        return ports==null?"":ports;
    }
    
    public List<VapConfig> getVapConfigList() {
        return vapConfigList;
    }

    public void setVapConfigList(List<VapConfig> vapConfigList) {
        this.vapConfigList = vapConfigList;
    }
    
    public EthernetConfig getParentEth() {
        return parentEth;
    }

    public void setParentEth(EthernetConfig parentEth) {
        this.parentEth = parentEth;
    }
    
    public InterfaceConfig getInterfaceConfig() {
        return interfaceConfig;
    }

    public void setInterfaceConfig(InterfaceConfig interfaceConfig) {
        this.interfaceConfig = interfaceConfig;
    }
    
    
    /**
     * Keeps the ports that begin with the parent port's name, comma-joined. Example: ports
     * "eth0.1,eth0.2,wlan0" with parent "eth0" gives "eth0.1,eth0.2". Throws NullPointerException
     * if setParentEth was never called.
     */
    public String getParentEthVlanName(){
        StringBuilder vlanName = new StringBuilder("");
        String[] portsArray = getPorts().split(",");
        if(portsArray!=null){
            for(String port : portsArray){
                if(port.startsWith(getParentEth().getName())){
                    if(vlanName.length()==0)
                        vlanName.append(port);
                    else
                        vlanName.append(","+port);
                }
            }
        }
        
        return vlanName.toString();
    }
    
    public String getIp(){
        // Throws NullPointerException until setInterfaceConfig has been called.
        return interfaceConfig.getIp();
    }
  
    
    /**
     * Hashes by name, so two bridges that are equal by name hash the same.
     */
    public int hashCode(){
        int result = 17;
        return result*31+(name==null?0:name.hashCode());
    }
    
    /**
     * Two bridges are equal when their names match, and two null names count as equal.
     */
    public boolean equals(Object obj){
        BridgeConfig other = (BridgeConfig) obj;
        return name==null?other.name==null:name.equals(other.name);
    }
    
    
}
