/*
 * Wraps an Ethernet port's attribute map, copying name and speed once at construction. Callers
 * attach an interface config and add VLAN configs, which are kept unique by name.
 */
package com.telritra.urouter.entity;

import java.util.ArrayList;
import java.util.List;

public class EthernetConfig extends DeviceConfigBase{
    
    private static final long serialVersionUID = 8058775748805907756L;
    private String name;//名称
    private String speed;//速度
    private List<VlanConfig> vlanConfigList = new ArrayList<VlanConfig>();
    private InterfaceConfig interfaceConfig;
    
    
    public EthernetConfig(DeviceConfigBase deviceConfigBase) {
        super(deviceConfigBase.getConfigParaMap());
        vlanConfigList = new ArrayList<VlanConfig>();
        initFromMap();
    }
    
    protected void initFromMap(){
        name = getAttValByAttrName("name");
        speed = getAttValByAttrName("speed");
    }
    
    public String getName() {
        return name==null? "":name;
    }

    public String getSpeed() {
        return speed==null? "":speed;
    }

    public InterfaceConfig getInterfaceConfig() {
        return interfaceConfig;
    }

    public void setInterfaceConfig(InterfaceConfig interfaceConfig) {
        this.interfaceConfig = interfaceConfig;
    }
    
    public List<VlanConfig> getVlanConfigList() {
        return vlanConfigList;
    }
    
    public void setVlanConfig(VlanConfig vlanConfig){
        // A VLAN whose name is already listed is ignored, so the first one added under that name
        // is kept.
        for(VlanConfig vc : this.vlanConfigList){
            if(vc.getName().equals(vlanConfig.getName()))
                return;
        }
        
        vlanConfigList.add(vlanConfig);
    }
    
    
    public String getIp(){
        // Throws NullPointerException until setInterfaceConfig has been called.
        return interfaceConfig.getIp();
    }
    
    
    
}
