/*
 * Holds one wireless VAP's settings, read from a device attribute map, and the list of stations
 * currently associated with it. The constructor reads the map once through initFromMap. Radio,
 * interface and VLAN objects are attached afterwards by setters. The band, channel, power and
 * power-submission methods all read the attached RadioConfig, so setRadioConfig must run before
 * them. Station data enters through updateVapStation, which keeps the list in step with the latest
 * wlanstatus report. updateVapStationIp and updateRateLimit then add ARP and rate-limit data to
 * those same station objects. Equality and hashing depend on the VAP name alone.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.R;
import com.telritra.urouter.utils.DeviceNetworkHelper;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VapConfig extends DeviceConfigBase
{

    private static final long serialVersionUID = 7037208182189301075L;

    private static final String TAG = "VapConfig";

    private String name = null;

    private String radio = null;

    private String mode = null;

    private String ssid = null;

    private String auth = null;

    private String acl_name = null;

    private String acl_type = null;

    /**
     * Stations reported for this VAP. The field is public, and getVapStationList returns it
     * directly, so every caller shares and can modify this same list.
     */
    public List<VapStations> vapStationList = null;

    private InterfaceConfig interfaceConfig = null;

    private RadioConfig radioConfig = null;

    private List<VlanConfig> vlanConfigList = null;

    private static String mSubmitHead = "<dev><wifi><vap>";

    private static String mSubmitTail = "</vap></wifi></dev>";

    private String wpaRsaKey;
    
   

    /**
     * Shares the source object's attribute map and copies the named attributes out of it through
     * initFromMap.
     */
    public VapConfig(DeviceConfigBase deviceConfigBase)
    {
        super(deviceConfigBase.getConfigParaMap());
        initFromMap();
    }

    protected void initFromMap()
    {
        this.name = getAttValByAttrName("name");
        this.radio = getAttValByAttrName("radio");
        this.mode = getAttValByAttrName("mode");
        this.ssid = getAttValByAttrName("ssid");
        this.auth = getAttValByAttrName("auth");
        this.acl_name = getAttValByAttrName("acl_name");
        this.acl_type = getAttValByAttrName("acl_type");
        // Read from the auth_key_rsa attribute, whose name differs from the field's.
        this.wpaRsaKey = getAttValByAttrName("auth_key_rsa");
        // Each call starts with empty station and VLAN lists.
        this.vapStationList = new ArrayList<VapStations>();
        this.vlanConfigList = new ArrayList<VlanConfig>();
    }

    public String getVapStationQueryString()
    {
        // For a VAP named ath0 this builds <cmd><ITEM cmd="wlanstatus" interface="ath0"/></cmd>.
        // With no name, the interface attribute is empty.
        String cmd = "<ITEM cmd=\"wlanstatus\" interface=\"" + getName() + "\"/>";
        cmd = "<cmd>" + cmd + "</cmd>";
        return cmd;
    }

    /**
     * Like the other string getters, returns "" instead of null, so callers can compare the result
     * without a null check.
     */
    public String getName()
    {
        return this.name == null ? "" : this.name;
    }

    public String getRadio()
    {
        return this.radio == null ? "" : this.radio;
    }

    public String getMode()
    {
        return this.mode == null ? "" : this.mode;
    }

    public String getSsid()
    {
        return this.ssid == null ? "" : this.ssid;
    }

    public String getAuth()
    {
        return this.auth == null ? "" : this.auth;
    }

    public String getAclname()
    {
        return this.acl_name == null ? "" : this.acl_name;
    }

    public String getAclType()
    {
        return this.acl_type == null ? "" : this.acl_type;
    }

    public List<VapStations> getVapStationList()
    {
        return this.vapStationList;
        
    }
    
    //增加速率限制的信息，通过mac地址在StationInfo中找
    public void updateRateLimit(List<StationInfo> rateList){
    	// For each stored station, scans the whole rateList. A case-insensitive MAC match copies
    	// the rx and tx limits and sets isRateLimit; if several entries match, the last one wins.
    	// A station with no match keeps its earlier values.
    	Iterator<VapStations> vi = this.vapStationList.iterator();
    	while(vi.hasNext()){
    		VapStations vapS = vi.next();
    		Iterator<StationInfo> si = rateList.iterator();
    		while(si.hasNext()){
    			StationInfo rate = si.next();
    			if(vapS.getMac().equalsIgnoreCase(rate.getMac())){
    				vapS.isRateLimit = true;
    				vapS.rx_limit = rate.rx_limit;
    				vapS.tx_limit = rate.tx_limit;
    			}
    				
    		}
    	}
    	
    }
    
    public int getVapStationNum()
    {
        return this.vapStationList.size();
    }
    public InterfaceConfig getInterfaceConfig()
    {
        return interfaceConfig;
    }

    /**
     * Null is ignored, so an interface once set can be replaced but not cleared.
     */
    public void setInterfaceConfig(InterfaceConfig interfaceConfig)
    {
        if (interfaceConfig != null)
        {
            this.interfaceConfig = interfaceConfig;
        }
    }

    public RadioConfig getRadioConfig()
    {
        return radioConfig;
    }

    /**
     * Ignores null in the same way as setInterfaceConfig.
     */
    public void setRadioConfig(RadioConfig radioConfig)
    {
        if (radioConfig != null)
        {
            this.radioConfig = radioConfig;
        }
    }

    public List<VlanConfig> getVlanConfigList()
    {
        return vlanConfigList;
    }

    /**
     * Adds the VLAN only if no stored VLAN has the same name, compared case-sensitively. For
     * example, adding vlan1 twice leaves one entry, and the first object stays.
     */
    public void setVlanConfig(VlanConfig vlanConfig)
    {
        boolean isExist = false;
        for (VlanConfig vc : vlanConfigList)
        {
            if (vc.getName().equals(vlanConfig.getName())) {
            	isExist = true;
            	break;
            }
        }
        if (!isExist) {
        	vlanConfigList.add(vlanConfig);
        }
    }
    
   

    /*
     * return true: this vap is five gigahertz
     * return false: this vap is two gigahertz
     */
    public boolean is5GVap()
    {
        boolean result = false;
        // Any radio mode string containing a lowercase "a" counts as 5 GHz; all other modes count
        // as 2.4 GHz.
        if (this.radioConfig.getMode().contains("a"))
        {
            result = true;
        }
        return result;
    }

    /**
     * Channel, power and max power are read from the attached RadioConfig on every call and are
     * not cached here.
     */
    public int getChannel()
    {
        return this.radioConfig.getChannel();
    }

    public int getPower()
    {
        return this.radioConfig.getPower();
    }

    public String getWpaRsaKey()
    {
        // Falls back to "" whenever StringUtil.isNull reports the key as absent.
        return StringUtil.isNull(wpaRsaKey)? "":wpaRsaKey ;
    }

    public void updateVapStation(List<VapStations> tmpVapSList)
    {
        // An empty report returns at once, so it never clears the stored stations.
        if (tmpVapSList.size() == 0)
        {
            return;
        }
        
        // Only the first element's parent VAP name is checked, so the whole list is taken to
        // belong to one VAP. A report for another VAP changes nothing.
        VapStations addVap = tmpVapSList.get(0);
        // 只处理属于此vap的station
        if (!(addVap.getParentVapName().equals(getName())))
        {
            return;
        }

        // First pass: removes every stored station whose MAC, compared case-insensitively, is
        // absent from the new report.
        Iterator<VapStations> it = this.vapStationList.iterator();
        while (it.hasNext())
        {
            VapStations vs = it.next();
            boolean bIsFind = false;
            for (VapStations tmpVs : tmpVapSList)
            {
                if (vs.getMac().equalsIgnoreCase(tmpVs.getMac()))
                {
                    bIsFind = true;
                }
            }

            if (false == bIsFind)
            {
                LogUtil.debug(TAG, "<func updateVapStation> delete mac:" + vs.getMac());
                it.remove();
            }
        }
        // update mac info
        for (VapStations tmpVs : tmpVapSList)
        {
            boolean bIsFind = false;
            for (VapStations vs : this.vapStationList)
            {
                if (vs.getMac().equalsIgnoreCase(tmpVs.getMac()))
                {
                    // The existing object is kept and only its measurements are re-read, so its
                    // IP, hostname, vendor info and rate limits survive the update.
                    vs.updateFromMap(tmpVs.configParaMap);
                    LogUtil.debug(TAG, "<func updateVapStation> update mac:" + tmpVs.getMac());
                    bIsFind = true;
                }
            }

            if (false == bIsFind)
            {
                vapStationList.add(tmpVs);
                LogUtil.debug(TAG, "<func updateVapStation> add new mac:" + tmpVs.getMac());
            }
        }
        return;

    }
    
    public int getMaxPower(){
        return radioConfig.getMaxPower();
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Only the name is hashed, matching equals, which compares names only.
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        VapConfig other = (VapConfig)obj;
        if (name == null)
        {
            if (other.name != null)
            {
                return false;
            }
        } else if (!name.equals(other.name))
        {
            return false;
        }
        return true;
    }

    /**
     * Asks the attached RadioConfig for the submit string for the new power, then hands it to
     * networkHelper together with localized success and failure messages.
     */
    public void setPower(int power, DeviceNetworkHelper networkHelper){
        String tmp = Integer.toString(radioConfig.getPower());
        String submitStr = radioConfig.setPower(power);
        String successMsg = StringUtil.getResourcesString(R.string.config_radio_power_success);
        String errorMsg = StringUtil.getResourcesString(R.string.config_radio_power_fail);
        networkHelper.startSubmitTask(submitStr, successMsg, errorMsg,
                R.id.submit_mac_ip_bind_success, R.id.submit_mac_ip_bind_fail);

    }
    
    /**
     * True when any stored station has this MAC, compared case-insensitively. An empty station
     * list gives false.
     */
    public boolean isConnectedVap(String mac){
        boolean result = false;
        for(VapStations station:this.vapStationList){
            result = station.getMac().equalsIgnoreCase(mac);
            if(result){
                break;
            }
        }
        
        return result;
    }
    
    /**
     * @param list
     *            : from ArpResult
     */
    public void updateVapStationIp(List<DeviceConfigBase> list)
    {
        // Matches each ARP entry to stations by MAC, ignoring case. Entries with no MAC are
        // skipped, and a match copies IP and hostname through updateIpAndHostName.
        for (DeviceConfigBase dcb : list)
        {
            for (VapStations vs : this.vapStationList)
            {
                String mac = dcb.getAttValByAttrName("mac");
                if (!StringUtil.isNull(mac) && vs.getMac().equalsIgnoreCase(mac))
                {
                    vs.updateIpAndHostName(dcb);
                }
            }
        }
    }
    
    /**
     * Counts stations whose vendor deviceType is 0 or 1.
     */
    public int getAllMobileNum(){
        int iMobileNum = 0;
        for(VapStations vs : this.vapStationList){
            if(vs.companyInfo.deviceType == 0)
                iMobileNum ++;
            else if(vs.companyInfo.deviceType == 1)
                iMobileNum ++;
        }
        return iMobileNum;
    }
    
    /**
     * Counts stations whose vendor deviceType is 2.
     */
    public int getAllPCNum(){
        int iMobileNum = 0;
        for(VapStations vs : this.vapStationList){
            if(vs.companyInfo.deviceType == 2)
                iMobileNum ++;
        }
        return iMobileNum;
    }
}
