/*
 * Holds one VLAN's name, ether and vid, read from a device attribute map, plus optional links to
 * the VLANs it includes and to an interface. Getters return "" for missing attributes. The include
 * list grows through setIncludeVlanConfigList, which ignores null and skips any VLAN whose name is
 * already present.
 */
package com.telritra.urouter.entity;

import java.util.ArrayList;
import java.util.List;

public class VlanConfig extends DeviceConfigBase
{
    private static final long serialVersionUID = 996206291561301988L;

    private String name = null;

    private String ether = null;

    private String vid = null;

    /**
     * Each instance starts with its own empty list.
     */
    private List<VlanConfig> includeVlanConfigList = new ArrayList<VlanConfig>();

    private InterfaceConfig interfaceConfig = null;

    public VlanConfig(DeviceConfigBase deviceConfigBase)
    {
        super(deviceConfigBase.getConfigParaMap());
        initFromMap();
    }

    protected void initFromMap()
    {
        this.name = getAttValByAttrName("name");
        this.ether = getAttValByAttrName("ether");
        this.vid = getAttValByAttrName("vid");
    }

    public String getName()
    {
        return this.name == null ? "" : this.name;
    }

    public String getEther()
    {
        return this.ether == null ? "" : this.ether;
    }

    public String getVid()
    {
        return this.vid == null ? "" : this.vid;
    }

    public List<VlanConfig> getIncludeVlanConfigList()
    {
        return includeVlanConfigList;
    }

    public void setIncludeVlanConfigList(VlanConfig vlanConfig)
    {
        boolean isExist = false;
        if (vlanConfig != null)
        {
            for (VlanConfig vc : includeVlanConfigList)
            {
                // Names are compared case-sensitively. The scan goes on past a match, which does
                // not change the result.
                if (vc.getName().equals(vlanConfig.getName()))
                {
                    isExist = true;
                }
            }
            if (!isExist)
            {
                includeVlanConfigList.add(vlanConfig);
            }
        }
    }

    public InterfaceConfig getInterfaceConfig()
    {
        return interfaceConfig;
    }

    public void setInterfaceConfig(InterfaceConfig interfaceConfig)
    {
        // Null is ignored, so a link once set can only be replaced.
        if (interfaceConfig != null)
        {
            this.interfaceConfig = interfaceConfig;
        }
    }

}
