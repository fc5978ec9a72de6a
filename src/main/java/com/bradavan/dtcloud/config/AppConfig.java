/*
 * Holds process-wide SDK settings as static fields: two identifiers copied from DtCloudManager
 * when the class first loads, a fixed default id, and a list of international dialling prefixes
 * filled once by the static block.
 */
package com.bradavan.dtcloud.config;

import com.bradavan.dtcloud.DtCloudManager;

import java.util.ArrayList;

public class AppConfig
{
    /**
     * Read once at class initialization; a value DtCloudManager returns later is not picked up
     * here.
     */
    public static String appId =  DtCloudManager.getAppId();
    public static String enterpriseId = DtCloudManager.getmEnterpriseId();
    /**
     * Used by PacketBuilder.prependHeader as the id written into the header.
     */
    public static String defaultId = "10000000001";

    /**
     * Order follows the add calls below; entries are not deduplicated, so +1809 appears twice, and
     * some entries begin with others, e.g. +1 and +1264.
     */
    public static final ArrayList<String> countryCodes = new ArrayList<>();

    // 国际电话区号
    static
    {
        countryCodes.add("+1264");
        countryCodes.add("+1268");
        countryCodes.add("+54");
        countryCodes.add("+1242");
        countryCodes.add("+1246");
        countryCodes.add("+501");
        countryCodes.add("+591");
        countryCodes.add("+55");
        countryCodes.add("+1");
        countryCodes.add("+1345");
        countryCodes.add("+56");
        countryCodes.add("+57");
        countryCodes.add("+506");
        countryCodes.add("+53");
        countryCodes.add("+1890");
        countryCodes.add("+593");
        countryCodes.add("+503");
        countryCodes.add("+594");
        countryCodes.add("+1809");
        countryCodes.add("+502");
        countryCodes.add("+592");
        countryCodes.add("+509");
        countryCodes.add("+504");
        countryCodes.add("+1876");
        countryCodes.add("+52");
        countryCodes.add("+599");
        countryCodes.add("+505");
        countryCodes.add("+507");
        countryCodes.add("+595");
        countryCodes.add("+51");
        countryCodes.add("+1787");
        countryCodes.add("+1758");
        countryCodes.add("+1784");
        countryCodes.add("+597");
        countryCodes.add("+1809");
        countryCodes.add("+598");
        countryCodes.add("+58");
    }
}
