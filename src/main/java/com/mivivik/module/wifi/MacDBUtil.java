/*
 * Resolves a MAC address to a vendor by looking up its first three octets in a read-only SQLite
 * database copied from a raw resource. It then maps the English vendor name through an in-memory
 * table to a localized name plus a normal and a gray logo drawable. It also converts between Wi-Fi
 * channel numbers and centre frequencies, turns the mobile operator code into a display name, and
 * maps cellular network types to speed labels. initDb must run before the MAC lookups because it
 * opens the shared dbContext handle; until then every lookup returns UNKNOWN. The vendor and
 * channel tables and the UI language are set once in the constructor, while buildDbViaTxt is a
 * separate path that regenerates a two-column database from a text vendor list.
 */
package com.mivivik.module.wifi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;

import com.mivivik.R;
import com.mivivik.base.BaseApplication;
import com.mivivik.entity.CompanyInfo;
import com.mivivik.entity.Const_DirPath;
import com.mivivik.util.FilesUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class MacDBUtil
{
    /**
     * Maps a frequency in MHz to a channel number and is filled by initSparseIntArray. A frequency
     * missing from the table reads back as 0 through SparseIntArray.get.
     */
    private SparseIntArray mIntArray = null;
    /**
     * Maps a channel number to its centre frequency in MHz and is the inverse of mIntArray. It
     * covers 2.4 GHz channels 1 to 13 and the 5 GHz channels 149 to 165 only.
     */
    private SparseIntArray mFreqArray = null;
    /**
     * Keys are vendor names normalized the way getCompanyName normalizes a database name:
     * uppercase, with spaces, commas, periods and newlines removed. Several keys can point at the
     * same CompanyInfo object.
     */
    private HashMap<String, CompanyInfo> companyMap = null;
    /**
     * Language code of the default locale, read once in the constructor, so isChina and
     * getOperatorName do not see later locale changes.
     */
    private String strLan = "";
    final String TAG = "MacDBUtil";

    /**
     * Column names of the vendor table. Lookups query the prefix column with uppercase,
     * colon-separated text such as "AA:BB:CC", so stored rows must use that form to match.
     */
    public final String MAC_MAIN_KEY = "mac_prefix";
    public final String COMPANY_KEY = "mac_company";
    public final String DEV_TYPE_KEY = "dev_type";
    public final String COMPANY_CN_KEY = "mac_company_cn";

    /**
     * mac.db is the database copied from the raw resource and queried at runtime; mac_new.db is
     * only produced by buildDbViaTxt.
     */
    public final String MAC_DB_NAME = "mac.db";
    public final String MAC_DB_CREATE_NAME = "mac_new.db";
    public final String MAC_TABLE_NAME = "mac_company";
    /**
     * Built from the application's package name when the class is first initialized, so even
     * static members such as buildLikeMac need BaseApplication.getInstance() to already return an
     * instance.
     */
    public static final String DATABASE_PATH = "/data/data/"
                + BaseApplication.getInstance().getPackageName() + "/databases/";

    /**
     * Schema used only by buildDbViaTxt. The prefix is the primary key, so a second row with the
     * same prefix is rejected on insert, and there is no IF NOT EXISTS, so it fails if the table
     * is already present.
     */
    String CREATE_CMD = "CREATE TABLE " + MAC_TABLE_NAME + " (" + MAC_MAIN_KEY
                + " VARCHAR PRIMARY KEY, " + COMPANY_KEY + " VARCHAR)";

    String INSERT_CMD = "INSERT INTO " + MAC_TABLE_NAME + " VALUES (?, ?)";

    /**
     * Used for prefixes with bit 0x02 of the first octet set. Callers pass a pattern with a
     * leading %, so it matches any stored prefix that ends with the given text.
     */
    String QUERY_LIKE_CMD = "SELECT * FROM " + MAC_TABLE_NAME + " WHERE " + MAC_MAIN_KEY
                + " LIKE ?";

    /**
     * Exact prefix match, used when bit 0x02 of the first octet is clear.
     */
    String QUERY_CMD = "SELECT * FROM " + MAC_TABLE_NAME + " WHERE " + MAC_MAIN_KEY + " = ?";

    private Context context = null;
    /**
     * Read-only handle shared by all lookups. It stays null until isDbExist or initDb opens the
     * file, and the lookups return UNKNOWN while it is null.
     */
    SQLiteDatabase dbContext = null;

    public static final int TYPE_MOBILE     = 0;
    public static final int TYPE_PAD        = 1;
    public static final int TYPE_COMPUTER   = 2;
    public static final int TYPE_BOX        = 3;
    public static final int TYPE_PRINTER    = 4;
    public static final int TYPE_ROUTER     = 5;
    public static final int TYPE_UNSURENESS = 100;

    private static MacDBUtil instance = null;

    public static final String CMCC      = "中国移动";
    public static final String UNICOM    = "中国联通";
    public static final String TELECOM   = "中国电信";

    /**
     * Name returned when a lookup cannot run or finds no row; getCompanyViaMac pairs it with the
     * unknown logos.
     */
    public static final String UNKNOWN   = "UNKNOWN";

    /**
     * Initialization-on-demand holder: the JVM creates the instance the first time getInstance
     * touches this class, and class initialization runs that creation only once, even across
     * threads.
     */
    private static class SingletonHolder
    {
        public static final MacDBUtil instance = new MacDBUtil();
    };
    
    /**
     * Returns true for names that read as "TP-Link", including the two Chinese names that the
     * vendor table tags with "tp-link". The equalsIgnoreCase checks ignore case, but the contains
     * checks only find "TP-Link" or "TP-LINK" written exactly that way. A null or empty name gives
     * false.
     */
    public boolean isTPLink(String companyNameIn)
    {
        String comp = companyNameIn;
        boolean result = false;
        LogUtil.trace(TAG, "<func: isTPLink> enter.  companyNameIn : " + companyNameIn);
        if (StringUtil.isNull(comp) == false)
        {
            if (comp.equalsIgnoreCase("TP-Link") || comp.equalsIgnoreCase("SHENZHENTP-LINKTECHNOLOGIESCO.,LTD")
                    || comp.equalsIgnoreCase("TP-LINKTECHNOLOGIESCO.,LTD")
                    || comp.contains("TP-Link") || comp.contains("TP-LINK"))
            {
                result = true;
            }
            else if (comp.equalsIgnoreCase("水星网络") || comp.equalsIgnoreCase("迅捷网络"))
            {
                result = true;
            }
            else
            {
                LogUtil.trace(TAG, "<func: isTPLink> exit.  isTPLink : false.");
            }
        }

        return result;
    }

    /**
     * Same idea as isTPLink for the "tenda" tag. It accepts the listed English variants, the
     * Chinese name the vendor table stores for TENDATECHNOLOGYCOLTD, and any name containing
     * "tenda"; that contains check is case-sensitive. A null or empty name gives false.
     */
    public boolean isTenda(String companyNameIn)
    {
        String comp = companyNameIn;
        boolean result = false;
        if (StringUtil.isNull(comp) == false)
        {
            if (comp.equalsIgnoreCase("Tenda") || comp.equalsIgnoreCase("TENDATECHNOLOGYCO.,LTD")
                    || comp.equalsIgnoreCase("TENDATECHNOLOGYCOLTD")
                    || comp.contains("tenda"))
            {
                result = true;
            }
            else if (comp.equalsIgnoreCase("深圳市吉祥腾达科技有限公司"))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Resolves the vendor through getCompanyViaMac and tests its name for either the Chinese or
     * the English form, because getCompanyName returns the Chinese table name only under a zh
     * locale and the raw database name otherwise. Before initDb has run, the lookup yields UNKNOWN
     * and this returns false.
     */
    public boolean isApple(String strMac)
    {
        boolean result = false;
        if (StringUtil.isNull(strMac) == false)
        {
            CompanyInfo comInfo = getCompanyViaMac(strMac);
            if (comInfo != null
                    && (comInfo.companyName.contains("苹果") || comInfo.companyName
                            .contains("Apple")))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 
     *创建信道号与频率(MHz)的对照表
     * 
     */

    private void initSparseFreqArray()
    {
        // Each 2.4 GHz channel n sits at 2407 + 5n MHz, so channel 6 is 2407 + 30 = 2437. Each 5
        // GHz channel n sits at 5000 + 5n, so 149 gives 5745. Only these 18 channels are known.
        mFreqArray = new SparseIntArray();
        mFreqArray.put(1, 2412);
        mFreqArray.put(2, 2417);
        mFreqArray.put(3, 2422);
        mFreqArray.put(4, 2427);
        mFreqArray.put(5, 2432);
        mFreqArray.put(6, 2437);
        mFreqArray.put(7, 2442);
        mFreqArray.put(8, 2447);
        mFreqArray.put(9, 2452);
        mFreqArray.put(10, 2457);
        mFreqArray.put(11, 2462);
        mFreqArray.put(12, 2467);
        mFreqArray.put(13, 2472);

        mFreqArray.put(149, 5745);
        mFreqArray.put(153, 5765);
        mFreqArray.put(157, 5785);
        mFreqArray.put(161, 5805);
        mFreqArray.put(165, 5825);
    }

    private void initSparseIntArray()
    {
        // Exact inverse of mFreqArray. Both tables must be edited together, or a channel and its
        // frequency stop converting back and forth.
        mIntArray = new SparseIntArray();
        mIntArray.put(2412, 1);
        mIntArray.put(2417, 2);
        mIntArray.put(2422, 3);
        mIntArray.put(2427, 4);
        mIntArray.put(2432, 5);
        mIntArray.put(2437, 6);
        mIntArray.put(2442, 7);
        mIntArray.put(2447, 8);
        mIntArray.put(2452, 9);
        mIntArray.put(2457, 10);
        mIntArray.put(2462, 11);
        mIntArray.put(2467, 12);
        mIntArray.put(2472, 13);

        mIntArray.put(5745, 149);
        mIntArray.put(5765, 153);
        mIntArray.put(5785, 157);
        mIntArray.put(5805, 161);
        mIntArray.put(5825, 165);
    }

    /**
     * Only the holder class creates this object. The constructor takes
     * BaseApplication.getInstance() as its context, so the application object must exist before
     * the first getInstance call. The database is not opened here; initDb does that.
     */
    private MacDBUtil()
    {
        context = BaseApplication.getInstance();
        initSparseIntArray();
        initSparseFreqArray();
        initCompanyMap();

        strLan = Locale.getDefault().getLanguage();
        LogUtil.trace(TAG, "<func: MacDBUtil> enter, lan:" + strLan);
    }

    /**
     * Keys must already be in normalized form because getCompanyName looks them up after
     * uppercasing and removing spaces, commas, periods and newlines. Mixed-case entries go through
     * toUpperCase().replace(" ", "") for that reason. Characters such as '-', '/', '&', ';' and
     * parentheses are not stripped, so they stay part of the key.
     */
    private void initCompanyMap()
    {
        companyMap = new HashMap<String, CompanyInfo>();
        CompanyInfo temp = null;
        temp = new CompanyInfo("美国施乐公司", R.drawable.logo_xerox, R.drawable.logo_xerox_gray);
        companyMap.put("XEROXCORPORATION", temp);
        temp = new CompanyInfo("日本欧姆龙立石电机有限公司", R.drawable.logo_omron, R.drawable.logo_omron_gray);
        companyMap.put("OMRONTATEISIELECTRONICSCO", temp);
        temp = new CompanyInfo("思科网络", R.drawable.logo_cisco, R.drawable.logo_cisco_gray);
        companyMap.put("CISCOSYSTEMSINC", temp);
        companyMap.put("CISCOSYSTEMS", temp);
        companyMap.put("CISCO", temp);
        companyMap.put("CISCO-LINKSYSLLC", temp);
        temp = new CompanyInfo("日本富士通公司", R.drawable.logo_fujitsu, R.drawable.logo_fujitsu_gray);
        companyMap.put("FUJITSULIMITED", temp);
        temp = new CompanyInfo("中兴", R.drawable.logo_zhongxing, R.drawable.logo_zhongxing);
        companyMap.put("ZTECORPORATION", temp);
        temp = new CompanyInfo("华为", R.drawable.logo_huawei, R.drawable.logo_huawei_gray);
        companyMap.put("HUAWEITECHNOLOGIESCOLTD", temp);
        companyMap.put("SHENZHENHUAWEICOMMUNICATIONTECHNOLOGIESCOLTD", temp);
        temp = new CompanyInfo("诺基亚", R.drawable.logo_nokia, R.drawable.logo_nokia_gray);
        companyMap.put("NOKIACORPORATION", temp);
        companyMap.put("NOKIADANMARKA/S", temp);
        // This entry's Chinese name is the one isBHUCompanyDevice and isBHUCompanyDeviceByCompany
        // look for.
        temp = new CompanyInfo("华信联创", R.drawable.logo_bhu, R.drawable.logo_bhu_gray, "bhu");
        companyMap.put("BHUNETWORKSCOLTD", temp);
        temp = new CompanyInfo("三星", R.drawable.logo_samsung, R.drawable.logo_samsung_gray);
        companyMap.put("SAMSUNGELECTROMECHANICSCOLTD", temp);
        companyMap.put("SAMSUNGELECTROMECHANICS", temp);
        companyMap.put("SAMSUNGELECTRONICSCOLTD", temp);
        companyMap.put("SAMSUNGELECTRONICS", temp);
        companyMap.put("SAMSUNGELECTRO-MECHANICSCOLTD", temp);
        companyMap.put("SAMSUNGELECTRO-MECHANICS", temp);
        temp = new CompanyInfo("美国德州仪器公司", R.drawable.logo_texas, R.drawable.logo_texas_gray);
        companyMap.put("TEXASINSTRUMENTS", temp);
        temp = new CompanyInfo("日本巴比禄股份有限公司", R.drawable.logo_buffalo, R.drawable.logo_buffalo_gray);
        companyMap.put("BUFFALOINC", temp);
        temp = new CompanyInfo("杭州华三", R.drawable.logo_h3c, R.drawable.logo_h3c_gray);
        companyMap.put("HANGZHOUH3CTECHNOLOGIESCOLIMITED", temp);
        companyMap.put("HANGZHOUH3CTECHNOLOGIESCOLTD", temp);
        companyMap.put("H3CTECHNOLOGIESCOLIMITED", temp);
        temp = new CompanyInfo("北京傲天动联技术股份有限公司", R.drawable.logo_autelan, R.drawable.logo_autelan_gray);
        companyMap.put("BEIJINGAUTELANTECHNOLOGYINC", temp);
        temp = new CompanyInfo("美国优波网络", R.drawable.logo_ubq, R.drawable.logo_ubq_gray);
        companyMap.put("UBIQUITINETWORKSINC", temp);
        companyMap.put("UBIQUITINETWORKS", temp);
        temp = new CompanyInfo("南京智达康无线通信科技股份有限公司", R.drawable.logo_zdc, R.drawable.logo_zdc_gray);
        companyMap.put("NANJINGZ-COMWIRELESSCOLTD", temp);
        temp = new CompanyInfo("美国网件", R.drawable.logo_netgear, R.drawable.logo_netgear_gray,
                "netgear");
        companyMap.put("NETGEAR", temp);
        companyMap.put("NETGEARINC", temp);
        temp = new CompanyInfo("福建星网锐捷通讯股份有限公司", R.drawable.logo_start_net,
                R.drawable.logo_start_net_gray);
        companyMap.put("FUJIANSTAR-NETCOMMUNICATIONCOLTD", temp);
        temp = new CompanyInfo("福建先创电子有限公司", R.drawable.logo_cctf, R.drawable.logo_cctf_gray);
        companyMap.put("CENTRONCOMMUNICATIONSTECHNOLOGIESFUJIANCOLTD", temp);
        temp = new CompanyInfo("弘浩明传科技(北京)股份有限公司", R.drawable.logo_honghao,
                R.drawable.logo_honghao_gray);
        companyMap.put("HONGHAOMINGCHUANTECHNOLOGY(BEIJING)COLTD", temp);
        temp = new CompanyInfo("上海东洲罗顿通信股份有限公司", R.drawable.logo_undefine,
                R.drawable.logo_undefine_gray);
        companyMap.put("SHANGHAIDONGZHOU-LAWTONCOMMUNICATIONTECHNOLOGYCOLTD", temp);
        temp = new CompanyInfo("美国UT斯达康", R.drawable.logo_utstarcom, R.drawable.logo_utstarcom_gray);
        companyMap.put("UTSTARCOM", temp);
        companyMap.put("UTSTARCOMINC", temp);
        companyMap.put("UTSTARCOMINC", temp);
        companyMap.put("UTSTARCOM(CHINA)COLTD", temp);
        temp = new CompanyInfo("福建三元达通讯股份有限公司", R.drawable.logo_sunyuanda,
                R.drawable.logo_sunyuanda_gray);
        companyMap.put("FUJIANSUNNADACOMMNICATIONCOLTD", temp);
        temp = new CompanyInfo("大唐移动通信设备有限公司", R.drawable.logo_datang, R.drawable.logo_datang_gray);
        companyMap.put("DATANGMOBILECOMMUNICATIONSEQUIPMENTCOLTD", temp);
        // This text has no commas or periods, so uppercasing and removing spaces yields the same
        // key that getCompanyName would build.
        companyMap.put("Datang Telecom Technology CO LCD Optical Communication Br"
                .toUpperCase().replace(" ", ""), temp);
        companyMap.put("JIANGSUDATANGELECTRONICPRODUCTSCOLTD", temp);
        companyMap.put("DATANGTELECOMCOMMUNICATIONTERMINAL(TIANJIN)COLTD", temp);
        temp = new CompanyInfo("中太数据通信有限公司", R.drawable.logo_undefine, R.drawable.logo_undefine_gray);
        companyMap.put("ZOOMNETWORKSINC", temp);
        temp = new CompanyInfo("台湾光宝科技股份有限公司", R.drawable.logo_liteon, R.drawable.logo_liteon_gray);
        companyMap.put("LITEONTECHNOLOGYCORPORATION", temp);
        companyMap.put("LITEONTECHCORP", temp);
        temp = new CompanyInfo("深圳共进电子有限公司", R.drawable.logo_gongjin, R.drawable.logo_gongjin_gray);
        companyMap.put("SHENZHENGONGJINELECTRONICSCOLTD", temp);
        // This entry's Chinese name is the one isTenda compares against.
        temp = new CompanyInfo("深圳市吉祥腾达科技有限公司", R.drawable.logo_tenda,
                R.drawable.logo_tenda_gray, "tenda");
        companyMap.put("TENDATECHNOLOGYCOLTD", temp);
        temp = new CompanyInfo("联想移动通信科技有限公司", R.drawable.logo_lenovo, R.drawable.logo_lenovo_gray);
        companyMap.put("LENOVOMOBILECOMMUNICATIONTECHNOLOGYLTD", temp);
        temp = new CompanyInfo("台湾华硕电脑股份有限公司", R.drawable.logo_asus, R.drawable.logo_asus_gray);
        companyMap.put("ASUSTEKCOMPUTERINC", temp);
        companyMap.put("ASUSNETWORKTECHNOLOGIESINC", temp);
        // Tagged "tp-link", and its Chinese name is one that isTPLink accepts.
        temp = new CompanyInfo("水星网络", R.drawable.logo_mercury, R.drawable.logo_mercury_gray,
                "tp-link");
        companyMap.put("MERCURYCOMPUTERSYSTEMSINC", temp);
        companyMap.put("MERCURYSYSTEMSINC", temp);
        companyMap.put("MERCURYCORPORATION", temp);
        companyMap.put("MERCURYSECURITCORPORATION", temp);
        companyMap.put("SHENZHENMERCURYCOMMUNICATIONTECHNOLOGIESCOLTD", temp);
        // Also tagged "tp-link"; isTPLink matches this Chinese name too.
        temp = new CompanyInfo("迅捷网络", R.drawable.logo_fast, R.drawable.logo_fast_gray, "tp-link");
        companyMap.put("SHENZHENFASTTECHNOLOGIESCOLTD", temp);
        temp = new CompanyInfo("深圳市磊科实业有限公司", R.drawable.logo_netcore, R.drawable.logo_netcore_gray, "netcore");
        companyMap.put("NETCOREINC", temp);
        companyMap.put("NETCORESYSTEMSINC", temp);
        companyMap.put("NETCORETECHNOLOGYINC", temp);
        temp = new CompanyInfo("烽火通信科技股份有限公司", R.drawable.logo_fiberhome,
                R.drawable.logo_fiberhome_gray);
        companyMap.put("FIBERHOMETELECOMMUNICATIONTECHNOLOGIESCOLTD", temp);
        companyMap.put("FIBERHOMETELECOMMUNICATIONTECHCOLTD", temp);
        companyMap.put("EFMNETWORKS", new CompanyInfo("韩国EFM网络", R.drawable.logo_undefine,
                R.drawable.logo_undefine_gray));
        companyMap.put("AIRLINKTECHNOLOGY", new CompanyInfo("韩国Air Link科技",
                R.drawable.logo_undefine, R.drawable.logo_undefine_gray));
        temp = new CompanyInfo("台湾鸿海精密工业(股)公司", R.drawable.logo_honghai,
                R.drawable.logo_honghai_gray);
        companyMap.put("HONHAIPRECISIONINDCOLTD", temp);
        companyMap.put("GOLDSTARINFORMATION&COMM", new CompanyInfo("韩国金星信息通信有限公司",
                R.drawable.logo_undefine, R.drawable.logo_undefine_gray));
        // This text has no spaces, so toUpperCase alone produces the normalized key.
        companyMap.put("SHANHAIGBCOMCommunicationTechnologyCoLtd".toUpperCase(), new CompanyInfo(
                "山寨货", R.drawable.logo_shanzhai, R.drawable.logo_shanzhai_gray));
        temp = new CompanyInfo("LG", R.drawable.logo_lg, R.drawable.logo_lg_gray);
        companyMap.put("LGELECTRONICSINC", temp);
        companyMap.put("LGELECTRONICS", temp);
        companyMap.put("MEIZUTECHNOLOGYCOLTD", new CompanyInfo("魅族", R.drawable.logo_meizu,
                R.drawable.logo_meizu_gray));
        companyMap.put("HTCCORPORATION", new CompanyInfo("HTC", R.drawable.logo_htc,
                R.drawable.logo_htc_gray));
        temp = new CompanyInfo("小米", R.drawable.logo_xiaomi, R.drawable.logo_xiaomi_gray);
        companyMap.put("XIAOMIINC", temp);
        companyMap.put("XIAOMIIMC", temp);
        companyMap.put("XIAOMICORPORATION", temp);
        companyMap.put("BEIJINGDUOKANTECHNOLOGYLIMITED", new CompanyInfo("小米",
                R.drawable.logo_xiaomi, R.drawable.logo_xiaomi_gray));
        companyMap.put("XIAOMITECHNOLOGYINC", temp);
        companyMap.put("XIAOMITECHNOLOGYCOLTD", temp);
        companyMap.put("BEIJINGXIAOMICOMMUNICATIONSCOLTD", temp);
        companyMap.put("XIAOMIELECTRONICSCOLTD", temp);
        companyMap.put("BEIJINGXIAOMIELECTRONICPRODUCTSCOLTD", temp);
        companyMap.put("GIONEECOMMUNICATIONEQUIPMENTCOLTDSHENZHEN", new CompanyInfo(
                "深圳市金立通信设备有限公司", R.drawable.logo_jinli, R.drawable.logo_jinli_gray));
        companyMap.put("QUANTAMICROSYSTEMSINC", new CompanyInfo("台湾达威电子",
                R.drawable.logo_dowell, R.drawable.logo_dowell_gray));
        temp = new CompanyInfo("TP-Link", R.drawable.logo_tplink, R.drawable.logo_tplink_gray,
                "tp-link");
        companyMap.put("SHENZHENTP-LINKTECHNOLOGIESCOLTD", temp);
        companyMap.put("TP-LINKTECHNOLOGIESCOLTD", temp);
        // Normalization keeps the ';', so this key only matches a database name that contains that
        // character.
        companyMap.put("SHENZHENTP-LINKTECHNOLOGYCO;LTD", temp);
        companyMap.put("TP-LINKTECHNOLOGYCOLTD", temp);

        temp = new CompanyInfo("D-Link", R.drawable.logo_dlink, R.drawable.logo_dlink_gray,
                "d-link");
        companyMap.put("D-LINKSYSTEMSINC", temp);
        companyMap.put("D-LINKINTERNATIONAL", temp);
        companyMap.put("D-LINKCORPORATION", temp);
        companyMap.put("D-LINKINTERNATIONALPTELIMITED", temp);
        companyMap.put("D-LINK", temp);

        companyMap.put("INTELCORPORATE", new CompanyInfo("英特尔", R.drawable.logo_intel, R.drawable.logo_intel_gray));
        companyMap.put("APPLEINC", new CompanyInfo("苹果", R.drawable.logo_apple, R.drawable.logo_apple_gray));
        companyMap.put("APPLE", new CompanyInfo("苹果", R.drawable.logo_apple, R.drawable.logo_apple_gray));
        companyMap.put("MOTOROLA",
                new CompanyInfo("摩托罗拉", R.drawable.logo_moto, R.drawable.logo_moto_gray));
        companyMap.put("MOTOROLAMOBILITYLLC",
                new CompanyInfo("摩托罗拉", R.drawable.logo_moto, R.drawable.logo_moto_gray));
        companyMap.put("HIWIFICOLTD",
                new CompanyInfo("极路由", R.drawable.logo_hiwifi, R.drawable.logo_hiwifi_gray));
        companyMap.put("ARUBANETWORKS", new CompanyInfo("Aruba Networks",
                R.drawable.logo_aruba, R.drawable.logo_aruba_gray));
        companyMap.put("ARUBANETWORKSINC", new CompanyInfo("Aruba Networks",
                R.drawable.logo_aruba, R.drawable.logo_aruba_gray));
        temp = new CompanyInfo("索尼", R.drawable.logo_sony, R.drawable.logo_sony_gray);
        companyMap.put("Sony Ericsson Mobile Communications AB".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Sony Mobile Communications AB".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Sony Computer Entertainment Inc".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Sony Corporation".toUpperCase().replace(" ", ""), temp);
        temp = new CompanyInfo("菲利普", R.drawable.logo_philips, R.drawable.logo_philips_gray);
        companyMap.put("Philips".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Philips Consumer Communications".toUpperCase().replace(" ", ""), temp);
        companyMap.put("PHILIPS BROADBAND NETWORKS".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Philips Electronics Nederland BV".toUpperCase().replace(" ", ""), temp);
        temp = new CompanyInfo("万利达集团有限公司", R.drawable.logo_malata, R.drawable.logo_malata_gray);
        companyMap.put("Shenzhen Huapu Digital COLtd".toUpperCase().replace(" ", ""), temp);
        temp = new CompanyInfo("北京天宇朗通通信设备股份有限公司", R.drawable.logo_tianyu, R.drawable.logo_tianyu_gray);
        companyMap.put("Beijing Tianyu Communication Equipment CoLtd".toUpperCase().replace(" ", ""), temp);
        temp = new CompanyInfo("一加手机", R.drawable.logo_oneplus, R.drawable.logo_oneplus_gray);
        companyMap.put("OnePlus Tech (Shenzhen) Ltd".toUpperCase().replace(" ", ""), temp);
        temp = new CompanyInfo("酷派手机", R.drawable.logo_coolpad, R.drawable.logo_coolpad_gray);
        companyMap.put("Yulong Computer Telecommunication Scientific(shenzhen)CoLt"
                .toUpperCase().replace(" ", ""), temp);
        temp = new CompanyInfo("黑莓手机", R.drawable.logo_blackberry, R.drawable.logo_blackberry_gray);
        companyMap.put("RIM".toUpperCase().replace(" ", ""), temp);
        temp = new CompanyInfo("海信集团有限公司", R.drawable.logo_hisense, R.drawable.logo_hisense_gray);
        companyMap.put("Qingdao Hisense Communications CoLtd".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Hisense Mobile Communications Technoligy CoLtd".toUpperCase()
                .replace(" ", ""), temp);
        companyMap.put("HISENSE ELECTRIC CoLtd".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Qingdao Hisense Electric CoLtd".toUpperCase().replace(" ", ""),
                temp);
        companyMap.put("Hisense Broadband Multimedia Technology CoLtd".toUpperCase()
                .replace(" ", ""), temp);
        temp = new CompanyInfo("深圳市金立通信设备有限公司", R.drawable.logo_jinli, R.drawable.logo_jinli_gray);
        companyMap.put("Gionee Communication Equipment CoLtd.ShenZhen".toUpperCase()
                .replace(" ", ""), temp);
        companyMap.put("Meru Networks Inc".toUpperCase().replace(" ", ""), new CompanyInfo(
                "美国梅鲁网络公司", R.drawable.logo_meru, R.drawable.logo_meru_gray));
        temp = new CompanyInfo("上海斐讯数据通信技术有限公司", R.drawable.logo_feixun,
                R.drawable.logo_feixun_gray, "phicomm");
        companyMap.put("Shanghai Feixun Communication CoLtd".toUpperCase().replace(" ", ""), temp);
        temp = new CompanyInfo("戴尔", R.drawable.logo_dell, R.drawable.logo_dell_gray);
        companyMap.put("Dell Inc".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Dell".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Dell Computer Corp".toUpperCase().replace(" ", ""), temp);
        temp = new CompanyInfo("惠普", R.drawable.logo_hp, R.drawable.logo_hp_gray);
        companyMap.put("Hewlett-Packard Company".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Hewlett Packard".toUpperCase().replace(" ", ""), temp);
        companyMap.put("Smartisan Technology Co Ltd".toUpperCase().replace(" ", ""),
                new CompanyInfo("锤子手机", R.drawable.logo_smartisan, R.drawable.logo_smartisan_gray));
        temp = new CompanyInfo("TCL移动通信有限公司", R.drawable.logo_tcl, R.drawable.logo_tcl_gray);
        companyMap.put("TCT mobile limited".toUpperCase().replace(" ", ""), temp);
    }

    /**
     * Returns the lazily created shared instance; the first call runs the constructor.
     */
    public static MacDBUtil getInstance()
    {
        return SingletonHolder.instance;
    }

    /**
     * Returns 0 for a frequency not in the table, such as 5180 MHz, because SparseIntArray.get
     * defaults to 0. An input of 2437 gives 6.
     */
    public int getChanIdByFrequecy(int frequecy)
    {
        return mIntArray.get(frequecy);
    }

    public String getChanNoFrequecy(int frequecy)
    {
        // Uses the same lookup, so an unknown frequency renders as "Chan:0".
        return "Chan:" + mIntArray.get(frequecy);
    }

    public String getChanByFrequecy(int frequecy)
    {
        // For 5745 this yields "Chan:149 (5745MHz)".
        return "Chan:" + mIntArray.get(frequecy) + " (" + frequecy + "MHz)";
    }
    
    /**
     * Reverse lookup through mFreqArray. An unknown channel such as 36 shows as "Chan:36 (0MHz)".
     */
    public String getFreqByChan(int Chan){
        return "Chan:"+Chan+ " ("+mFreqArray.get(Chan)+"MHz)";
    }

    /**
     * Compares only the language captured at construction, so "zh" matches for any Chinese region.
     */
    public boolean isChina()
    {
        return strLan.equalsIgnoreCase("zh");
    }

    /**
     * 
     *初始化数据库
     * 
     */
    public void initDb(boolean isRemoveOldDb)
    {
        // isDbExist both probes and opens the file. On success, dbContext is already the read-only
        // handle and nothing else happens. When isRemoveOldDb is true, the file is deleted first,
        // so the probe fails and the packaged resource is copied in fresh.
        LogUtil.trace(TAG, "<func: initDb> enter. removeOld:" + isRemoveOldDb);
        if (isRemoveOldDb)
        {
            removeDbFile();
        }
        // The openDatabase call in this branch is outside any try, so if the copied file cannot be
        // opened, the exception reaches the caller.
        if (isDbExist() == false)
        {
            // 复制数据库到指定目录
            copyDbToDir();
            // 重新打开
            dbContext = SQLiteDatabase.openDatabase(DATABASE_PATH + MAC_DB_NAME, null,
                        SQLiteDatabase.OPEN_READONLY);
        }
    }
    
    /**
     * Deletes only mac.db, not mac_new.db, and does not change dbContext.
     */
    public void removeDbFile(){
        LogUtil.trace(TAG, "<func: removeDbFile> enter.");
        // 删除已经存在的数据库文件
        FilesUtil.delete(DATABASE_PATH + MAC_DB_NAME);
    }

    /**
     * Streams the packaged raw resource into DATABASE_PATH plus mac.db in 8 KB chunks, creating
     * the directory first. Errors are logged rather than thrown, so a failed copy only shows up
     * when the caller then opens the file.
     */
    void copyDbToDir()
    {
        LogUtil.trace(TAG, "<func: copyDbToDir> enter.");
        // 用于数据库存储的地址
        String databaseFilenames = DATABASE_PATH + MAC_DB_NAME;
        File dir = new File(DATABASE_PATH);
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        // 打开数据库的输出流
        FileOutputStream os = null;
        try
        {
            os = new FileOutputStream(databaseFilenames);
        }
        catch (FileNotFoundException e)
        {
            LogUtil.error(TAG, "<func: copyDbToDir> failed to new output, fileName:"
                        + databaseFilenames);
        }
        // 将raw中数据库读取到文件中
        InputStream is = context.getResources().openRawResource(R.raw.mac_company);
        byte[] buffer = new byte[8192];
        int count = 0;
        try
        {
            // read returns -1 at end of stream, and the > 0 test also stops the loop on that
            // value.
            while ((count = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, count);
                os.flush();
            }
        }
        catch (IOException e)
        {
            LogUtil.error(TAG, "<func: copyDbToDir> recv IOException, reason:" + e.toString());
        }
        // 关闭输入输出流
        try
        {
            is.close();
            os.close();
        }
        catch (IOException e)
        {
            LogUtil.error(TAG, "<func: copyDbToDir> recv IOException, reason:" + e.toString());
        }
    }

    /**
     * This check has a side effect: a successful open assigns the read-only handle to dbContext,
     * which initDb relies on. A missing file makes openDatabase throw, and that is caught here and
     * reported as false.
     */
    boolean isDbExist()
    {
        boolean result = false;
        try
        {
            dbContext = SQLiteDatabase.openDatabase(DATABASE_PATH + MAC_DB_NAME, null,
                        SQLiteDatabase.OPEN_READONLY);
        }
        catch (Exception e)
        {
            LogUtil.error(TAG, "<func: isDbExist> failed to open, reason:" + e.toString());
            return result;
        }
        if (dbContext == null)
        {
            LogUtil.error(TAG, "<func: isDbExist> failed to open, db is null.");
        }
        else
        {
            result = true;
        }

        return result;
    }

    /**
     * 
     *通过文本文件生成数据库
     * 
     */
    public void buildDbViaTxt()
    {
        // Builds mac_new.db from a plain text vendor list read from /mnt/sdcard/oui.txt, then
        // copies the result to the SD root directory. It does not touch mac.db or dbContext, so
        // lookups keep using the packaged database.
        LogUtil.trace(TAG, "<func: buildDbViaTxt> enter.");
        File fOldDb = new File(DATABASE_PATH + MAC_DB_CREATE_NAME);

        // 如果原有数据库能打开则删除
        SQLiteDatabase dbTemp = null;
        try
        {
            dbTemp = SQLiteDatabase.openDatabase(DATABASE_PATH + MAC_DB_CREATE_NAME, null,
                        SQLiteDatabase.OPEN_READONLY);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A database that opened is deleted so CREATE_CMD below runs against an empty file;
        // otherwise the CREATE TABLE would hit the existing table.
        if (dbTemp != null)
        {
            context.deleteDatabase(MAC_DB_CREATE_NAME);
        }
        // 打开或创建数据库
        SQLiteDatabase db = context.openOrCreateDatabase(MAC_DB_CREATE_NAME, Context.MODE_PRIVATE,
                    null);
        // 创建表
        db.execSQL(CREATE_CMD);

        InputStream isMacDb = null;

        try
        {
            isMacDb = new FileInputStream("/mnt/sdcard/oui.txt");
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(isMacDb));

        String strLineBuf = null;
        try
        {
            while ((strLineBuf = br.readLine()) != null)
            {
                // Only lines with the "(hex)" marker are used. A line such as "AA-BB-CC
                // (hex)\t\tName" splits into "AA-BB-CC" and the name, and the prefix becomes
                // "AA:BB:CC" to match the lookup format.
                if (strLineBuf.contains("(hex)"))
                {
                    String[] strArrayTemp = strLineBuf.split("\\(hex\\)");
                    if (strArrayTemp == null || strArrayTemp.length != 2)
                    {
                        LogUtil.warn(TAG, "<func: buildDbViaTxt> illegal hex info" + strLineBuf);
                    }

                    String strMacTemp = strArrayTemp[0].trim().replace('-', ':').toUpperCase();
                    String strCompanyName = strArrayTemp[1].trim();

                    LogUtil.debug(TAG, "<func: buildDbViaTxt> split:" + strMacTemp + " "
                                + strCompanyName);

                    Object[] objVals =
                            {
                                    strMacTemp, strCompanyName
                            };
                    try
                    {
                        // A second line with the same prefix violates the primary key. The
                        // exception is printed and the line skipped, so the first line for each
                        // prefix wins.
                        db.execSQL(INSERT_CMD, objVals);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        FilesUtil.copyFile(DATABASE_PATH + MAC_DB_CREATE_NAME, Const_DirPath.SD_ROOTPATH
                    + Const_DirPath.SEP + MAC_DB_CREATE_NAME);
        LogUtil.trace(TAG, "<func: buildDbViaTxt> finished.");
    }

    /**
     * Tests bit 0x02 of the first octet, the locally administered bit of an IEEE 802 MAC address.
     * A clear bit means the prefix can be matched exactly; for "02:..." the byte is 0x02, 0x02 &
     * 0x2 is nonzero, and the result is false. The input must start with two hex digits, or
     * Integer.valueOf throws NumberFormatException.
     */
    boolean isUniqueMac(String strMacPrefix)
    {
        boolean result = false;

        String strFirstByte = strMacPrefix.substring(0, 2);

        int nFirstByte = Integer.valueOf(strFirstByte, 16);

        if ((nFirstByte & 0x2) != 0)
        {
            LogUtil.debug(TAG, "<func: isUniqueMac> this is not unique mac:" + strMacPrefix);
        }
        else
        {
            result = true;
        }

        return result;
    }

    /**
     * Masks the first octet with 0x0D, which clears bit 0x02 and the whole upper nibble, and
     * toHexString writes the result without a leading zero. For "DA:11:22", 0xDA & 0x0D = 0x08,
     * giving "8:11:22"; with the callers' leading %, this matches any stored prefix ending in
     * "8:11:22". The output hex is lowercase, so callers uppercase it.
     */
    public static String buildLikeMac(String strMacPrefix)
    {
        String newMac = "";
        String strFirstByte = strMacPrefix.substring(0, 2);

        int nFirstByte = Integer.valueOf(strFirstByte, 16);
        nFirstByte &= 0x0D;

        newMac = Integer.toHexString(nFirstByte) + strMacPrefix.substring(2);

        return newMac;
    }

    /**
     * Returns the raw English vendor name from the database. It returns UNKNOWN when dbContext is
     * null, the address is null or shorter than eight characters, or no row matches, and
     * "UNSURENESS" when more than one row matches. The first eight characters are taken as the
     * prefix, so input must be colon-separated like "aa:bb:cc:dd:ee:ff"; case is normalized here.
     */
    public String getCompanyInEnViaMac(String strMacAddr)
    {
        String strCompanyInEn = null;

        if (dbContext == null || strMacAddr == null || strMacAddr.length() < 8)
        {
            LogUtil.warn(TAG, "<func: getCompanyInEnViaMac> input is illegal, just return.");
            strCompanyInEn = UNKNOWN;
            return strCompanyInEn;
        }

        String strMacPrefix = strMacAddr.substring(0, 8);

        strMacPrefix = strMacPrefix.toUpperCase();

        Cursor cursor;
        // Prefixes with bit 0x02 clear use an exact match. The others go through buildLikeMac and
        // a suffix LIKE, which can return several rows.
        if (isUniqueMac(strMacPrefix))
        {
            String[] selectionArgs = {strMacPrefix};

            cursor = dbContext.rawQuery(QUERY_CMD, selectionArgs);
        }
        else
        {
            strMacPrefix = buildLikeMac(strMacPrefix);
            strMacPrefix = strMacPrefix.toUpperCase();
            LogUtil.debug(TAG, "<func: getCompanyInEnViaMac> build unnormal mac:" + strMacPrefix);
            String[] selectionArgs = {"%" + strMacPrefix};

            cursor = dbContext.rawQuery(QUERY_LIKE_CMD, selectionArgs);
        }

        LogUtil.debug(TAG, "<func: getCompanyInEnViaMac> cursor count:" + cursor.getCount());
        // Several matching rows, which are common with the suffix pattern, give "UNSURENESS"
        // instead of a pick among them.
        if (cursor.getCount() > 1)
        {
            cursor.close();
            strCompanyInEn = "UNSURENESS";
        }
        else
        {
            // 多条记录视为不确定，无记录视为未知
            if (cursor.getCount() == 1)
            {
                cursor.moveToNext();
                strCompanyInEn = cursor.getString(cursor.getColumnIndex(COMPANY_KEY));
            }
            cursor.close();

            if (strCompanyInEn == null)
            {
                LogUtil.debug(TAG, "<func: getCompanyInEnViaMac> failed to get mac:" + strMacAddr);
                strCompanyInEn = UNKNOWN;
            }
            else
            {
                LogUtil.debug(TAG, "<func: getCompanyInEnViaMac> get mac:" + strMacAddr
                            + " company:" + strCompanyInEn);
            }
        }

        return strCompanyInEn;
    }

    /**
     * Same lookup as getCompanyInEnViaMac, but returns a CompanyInfo with a localized name, the
     * logos and the row's device type. It never returns null: invalid input, the all-zero address
     * and no match each give an UNKNOWN entry with the unknown logos, and several matches give
     * "UNSURENESS".
     */
    public CompanyInfo getCompanyViaMac(String strMacAddr)
    {
        CompanyInfo comRet = null;

        if (dbContext == null || strMacAddr == null || strMacAddr.length() < 8
                    || strMacAddr.equals("00:00:00:00:00:00"))
        {
            LogUtil.warn(TAG, "<func: getCompanyViaMac> input is illegal, just return.");
            comRet = new CompanyInfo(UNKNOWN, R.drawable.logo_unknown, R.drawable.logo_unknown_gray);
            return comRet;
        }

        String strMacPrefix = strMacAddr.substring(0, 8);

        strMacPrefix = strMacPrefix.toUpperCase();
        
        // Addresses starting with this prefix are looked up as if they started with "86:82:F4".
        // Because 0x86 has bit 0x02 set, that prefix takes the LIKE path as "%4:82:F4" (0x86 &
        // 0x0D = 0x04).
        if (strMacPrefix.startsWith("62:68:75"))
        {
            strMacPrefix = "86:82:F4";
        }

        Cursor cursor;
        if (isUniqueMac(strMacPrefix))
        {
            String[] selectionArgs = {strMacPrefix};

            cursor = dbContext.rawQuery(QUERY_CMD, selectionArgs);
        }
        else
        {
            strMacPrefix = buildLikeMac(strMacPrefix);
            strMacPrefix = strMacPrefix.toUpperCase();
            LogUtil.trace(TAG, "<func: getCompanyViaMac> build unnormal mac:" + strMacPrefix);
            String[] selectionArgs = {"%" + strMacPrefix};

            cursor = dbContext.rawQuery(QUERY_LIKE_CMD, selectionArgs);
        }

        LogUtil.trace(TAG, "<func: getCompanyViaMac> cursor count:" + cursor.getCount());
        if (cursor.getCount() > 1)
        {
            cursor.close();
            comRet = new CompanyInfo("UNSURENESS", R.drawable.logo_unknown,
                        R.drawable.logo_unknown_gray);
        }
        else
        {
            // 多条记录视为不确定，无记录视为未知
            if (cursor.getCount() == 1)
            {
                cursor.moveToNext();

                // The dev_type column of the row is set on the returned object, since
                // getCompanyName only works from the name.
                int devType = cursor.getInt(cursor.getColumnIndex(DEV_TYPE_KEY));
                comRet = getCompanyName(cursor.getString(cursor.getColumnIndex(COMPANY_KEY)));
                comRet.setDevType(devType);
            }
            cursor.close();

            if (comRet == null)
            {
                LogUtil.warn(TAG, "<func: getCompanyViaMac> failed to get mac:" + strMacAddr);
                comRet = new CompanyInfo(UNKNOWN, R.drawable.logo_unknown,
                            R.drawable.logo_unknown_gray);
            }
            else
            {
                LogUtil.trace(TAG, "<func: getCompanyViaMac> get mac:" + strMacAddr
                            + " company:" + comRet.companyName);
            }
        }

        return comRet;
    }

    /**
     * Normalizes the database name, turning "Foo Bar, Inc." into "FOOBARINC", and looks it up in
     * companyMap. A hit returns a new CompanyInfo built from the entry; it keeps the Chinese name
     * only when the resource locale's language contains "zh" and otherwise uses the raw database
     * string. A miss returns the raw string with the undefined logos.
     */
    CompanyInfo getCompanyName(String strCompanyNameEn)
    {
        // 去掉特殊字符。将字母统一成大写。
        String strTemp = strCompanyNameEn.replace(" ", "").replace(",", "").replace(".", "")
                    .replace("\n", "");
        strTemp = strTemp.toUpperCase();
        
        CompanyInfo comRet = companyMap.get(strTemp);
        CompanyInfo comResult = null;

        if (comRet == null)
        {
            LogUtil.warn(TAG, "<func: getCompanyName> companyMap  comRet is null.");
            comResult = new CompanyInfo(strCompanyNameEn, R.drawable.logo_undefine,
                        R.drawable.logo_undefine_gray);
        }
        else
        {
            LogUtil.trace(TAG, "<func: getCompanyName> companyMap  comRet : " + comRet.companyAbbr + " : " + comRet.companyImgId + " : " +comRet.companyName);
            // The language comes from the current resource configuration, not from strLan, so
            // after a locale change the two can disagree.
            Locale locale = BaseApplication.getInstance().getResources().getConfiguration().locale;
            String language = locale.getLanguage();

            if (language.contains("zh"))
            {
                comResult = new CompanyInfo(comRet);
            }
            else
            {
                // The name is changed on the new object, not on the map entry, so later lookups
                // still start from the Chinese name.
                comResult = new CompanyInfo(comRet);
                comResult.companyName = strCompanyNameEn;
            }

        }
        return comResult;
    }
    
    /**
     * Reads the operator code from TelephonyManager; a null or empty code gives "". Outside a zh
     * language, the carrier's own display name is returned. Under zh, the listed codes map to
     * localized resource strings and any other code falls back to the display name.
     */
    public String getOperatorName()
    {
        TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        String operatorId = tm.getNetworkOperator();
        if (StringUtil.isNull(operatorId))
        {
            return "";
        }
        else
        {
            if (strLan.equalsIgnoreCase("zh") == false)
            {
                return tm.getNetworkOperatorName();
            }
            else
            {
                // These three codes are the same set that isCmcc tests, so keep the two lists in
                // step.
                if (operatorId.equals("46000") || operatorId.equals("46002")
                            || operatorId.equals("46007"))
                {
                    return StringUtil.getResourcesString(R.string.cmcc);
                }
                else if (operatorId.equals("46001") || operatorId.equals("46006"))
                {
                    return StringUtil.getResourcesString(R.string.unicom);
                }
                else if (operatorId.equals("46003") || operatorId.equals("46005"))
                {
                    return StringUtil.getResourcesString(R.string.telecom);
                }
                else
                {
                    return tm.getNetworkOperatorName();
                }

            }
        }
    }

    /**
     * Pure string test on an operator code such as the one getNetworkOperator returns; a null or
     * empty code gives false.
     */
    public boolean isCmcc(String operatorId)
    {
        if (StringUtil.isNull(operatorId))
        {
            return false;
        }
        else
        {
            if (operatorId.equals("46000") || operatorId.equals("46002")
                        || operatorId.equals("46007"))
            {
                return true;
            }

            else
            {
                return false;
            }
        }
    }
    
    /**
     * Maps a TelephonyManager network type constant to a fixed peak-rate label. HSDPA and HSUPA
     * share "2.8Mb/s", and any type not listed, LTE included, gives "UNKNOWN".
     */
    public String getMaxSpeedVia(int networkType)
    {
        String speed = "UNKNOWN";

        switch (networkType)
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                speed = "171.2Kb/s";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                speed = "384Kb/s";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                speed = "< 1Mb/s";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                speed = "307.2Kb/s";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                speed = "2.4Mb/s";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                speed = "3.1Mb/s";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                speed = "2.8Mb/s";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                speed = "2.8Mb/s";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                speed = "14.4Mb/s";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                speed = "9.3Mb/s";
                break;
            default:
                break;
        }
        return speed;
    }
    
	/**
	 * The prefix check here is case-sensitive, while getCompanyViaMac uppercases before its own
	 * check of the same prefix. Other addresses are resolved to a name and tested for the Chinese
	 * table name or the English forms, since the English form appears whenever the locale is not
	 * zh. A null or empty address gives false, and the lookup needs initDb to have opened the
	 * database.
	 */
	public static boolean isBHUCompanyDevice(String mac){
		boolean result = false;
		
		if (StringUtil.isNull(mac)){
			
		}else if(mac.startsWith("62:68:75")){
			result = true;
		} else {
			String strComp = MacDBUtil.getInstance().getCompanyViaMac(mac).companyName;
			
			if (strComp.contains("华信联创") || strComp.contains("Beijing Huasun Unicreate") || strComp.contains("BHU Networks")){
				result = true;	
			}
		}
		return result;
	}
	
	/**
	 * Applies the same name test as isBHUCompanyDevice for a caller that already has the vendor
	 * name; keep the three substrings in step with it.
	 */
	public static boolean isBHUCompanyDeviceByCompany(String company){
		boolean result = false;
		
		if (StringUtil.isNull(company)){
			
		}else {
			if (company.contains("华信联创") || company.contains("Beijing Huasun Unicreate") || company.contains("BHU Networks")){
				result = true;	
			}
		}
		return result;
	}
    
}
