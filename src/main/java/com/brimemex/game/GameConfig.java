/*
 * Maps a distribution channel to a numeric channel id string in two ways: by a channel key through
 * a lookup table, and by application package name through a fixed switch. The table starts empty
 * and is filled only by initData, so every key lookup made before initData returns "0". Both
 * lookups use "0" as their not-found result, and callers must treat it that way. The class also
 * holds build-time flags and an app id as constants.
 */
package com.brimemex.game;

import java.util.HashMap;

public class GameConfig {

    /**
     * These public mutable holders start empty. No code in this class reads or writes them, so
     * their values depend entirely on callers.
     */
    public static String YjChannelId = "";
    public static String OneChannelId = "";

    //Yj channel id -> OneSDK channel id
    private static HashMap<String, String> YjToOne = new HashMap<>();

    /**
     * Returns "0" for any key that initData did not load, including null, since the table holds no
     * null key. Keys must match exactly, braces and letter case included.
     */
    public static String GetOneChannelByYjChannel(String yjChannelId) {
        if (YjToOne.containsKey(yjChannelId)) {
            return YjToOne.get(yjChannelId);
        } else {
            return "0";
        }
    }


    //OneSDK channel id by package name
    public static String GetOneChannelIdByPackageName(String packageName)
    {
        // A switch on a String calls hashCode on it, so a null packageName throws
        // NullPointerException instead of returning "0". Matching is exact, so a package name with
        // any suffix or a different letter case falls through to the default.
        switch (packageName)
        {
            // The ids here only partly overlap the table filled by initData: 12, 15 and 91 come
            // from this switch alone.
            case "com.brimemex.xyfyp.mi":
                return "6";

            case "com.brimemex.xyfyp.laohu":
                return "9";

            case "com.jl.xyfyp.qihoo":
                return "3";

            case "com.jl.xyfyp.uc":
                return "2";

            case "com.jl.xyfyp.bd":
                return "5";

            case "com.jl.xyfyp.dangle":
                return "4";

            case "com.jl.xyfyp.nearme.gamecenter":
                return "8";

            case "com.jl.xyfyp.huawei":
                return "7";

            case "com.jl.xyfyp.wdj":
                return "13";

            case "com.jl.xyfyp.m7659":
                return "15";

            case "com.jl.xyfyp.mzw":
                return "19";

            case "com.jl.xyfyp.yyh":
                return "20";

            case "com.jl.xyfyp.anzhi":
                return "14";

            case "com.jl.xyfyp.tbt":
                return "12";

            case "com.jl.xyfyp.xy":
                return "27";

            // These two package names share one id through case fall-through.
            case "com.jl.xyfyp.iqiyi":
            case "com.jl.xyfyp.pps":
                return "29";

            case "com.jl.xyfyp.4399":
                return "23";

            case "com.jl.xyfyp.youku":
                return "46";

            case "com.jl.xyfyp.pptv":
                return "24";

            case "com.jl.xyfyp.haima":
                return "26";

            case "com.jl.xyfyp.youmi":
                return "91";

            case "com.jl.xyfyp.am":
                return "43";

            case "com.jl.xyfyp.wyx":
                return "52";

            case "com.jl.xyfyp.vivo":
                return "38";

            case "com.jl.xyfyp.lenovo":
                return "40";

            case "com.tencent.tmgp.jl.xyfyp":
                return "57";

            case "com.jl.xyfyp.kupai":
                return "44";

            case "com.jl.xyfyp.guopan":
                return "62";

            case "com.jl.xyfyp.mz":
                return "68";

            case "com.jl.xyfyp.jrtt":
                return "85";
        }
        // Reached for every unlisted package name, giving the same not-found result as the key
        // lookup.
        return "0";
    }

    /**
     * These are compile-time constants, so the compiler copies their values into any class that
     * reads them. A change only takes effect once those classes are rebuilt as well.
     */
    public static final boolean DebugMod = false;

    /**
     * As an int constant, this value is inlined into readers in the same way as the flags around
     * it.
     */
    public static final int ONESDK_APPID = 1224;

    public static final boolean OpenPPTVData = false;

    /**
     * Fills the key table and must run once before GetOneChannelByYjChannel is used. put replaces
     * an existing entry, so a key listed more than once keeps the value from its last put, and
     * running initData again leaves the table as it was.
     */
    public static void initData() {
        //UC
        YjToOne.put("{F52F35C5-A04A1876}", "2");
        //360
        YjToOne.put("{E7FDED80-15C8FD56}", "3");
        //当乐
        YjToOne.put("{FB589C6D-EBE9A197}", "4");
        //百度
        YjToOne.put("{A15DC579-667D6DA6}", "5");
        //小米
        YjToOne.put("{DD72FEA8-BCEE13F4}", "6");
        //OPPO
        YjToOne.put("{C826E32D-4F9C1C68}", "7");
        //华为
        YjToOne.put("{164B940D-82A0EC42}", "8");
        //老虎
        YjToOne.put("{6D72C81B-72B599FF}", "9");
        // Entries without a label comment work the same way: the value is the id returned for that
        // key.
        YjToOne.put("{B4447B49-BC295EFE}", "13");
        //安智
        YjToOne.put("{A2D2F4AE-D400E281}", "14");

        //魅族玩
        YjToOne.put("{84C1B0C4-356B6863}", "19");
        //应用汇
        YjToOne.put("{ACAA9433-B9649EA6}", "20");
        YjToOne.put("{ACAA9433-B9649EA6}", "20");
        YjToOne.put("{AC06E525-8AB2FB95}", "22");
        //4399
        YjToOne.put("{4CB4C42B-71641CB3}", "23");
        //pptv
        YjToOne.put("{6D00ED5B-6E998C7D}", "24");
        YjToOne.put("{42AC3F04-D0229A31}", "26");
        //游戏风云 4.0
        YjToOne.put("{0DFA91FD-D2DDF337}", "27");
        YjToOne.put("{FE74EAC0-1FA64B8E}", "28");
        YjToOne.put("{57ADC33A-8E62A919}", "29");
        YjToOne.put("{48A6A788-FC645BFC}", "30");

        YjToOne.put("{ACAA9433-B9649EA6}", "20");
        YjToOne.put("{AC06E525-8AB2FB95}", "22");
        YjToOne.put("{4CB4C42B-71641CB3}", "23");
        YjToOne.put("{6D00ED5B-6E998C7D}", "24");
        YjToOne.put("{42AC3F04-D0229A31}", "26");
        YjToOne.put("{0DFA91FD-D2DDF337}", "27");
        YjToOne.put("{FE74EAC0-1FA64B8E}", "28");
        YjToOne.put("{57ADC33A-8E62A919}", "29");
        YjToOne.put("{48A6A788-FC645BFC}", "30");

        // Ids are not contiguous. Numbers such as 1, 10, 11, 21 and 31 have no key, so no lookup
        // returns them.
        YjToOne.put("{152E84D3-CAB12856}", "33");

        //OPPO
        YjToOne.put("{C12A391C-3075D56B}", "34");
        //VIVO
        YjToOne.put("{90636300-3FC9CACC}", "36");
        //安智
        YjToOne.put("{127A24B9-8B9CF84F}", "37");
        //无锡红米(vivo)
        YjToOne.put("{5EFCB428-547E62B1}", "38");
        //金立
        YjToOne.put("{C06EF2BF-7E87C46C}", "39");
        //联想
        YjToOne.put("{81AB24E2-162D54BC}", "40");
        //魅蓝
        YjToOne.put("{CDAB1865-5AF14186}", "41");
        //华为
        YjToOne.put("{6AAECAD3-7284DBF9}", "42");
        //安卓市场
        YjToOne.put("{0993AC81-D95D4E48}", "43");
        //酷派
        YjToOne.put("{5F9E9900-D9CCC2D0}", "44");
        YjToOne.put("{3CBECEB4-C84C816E}", "45");

        //优酷
        YjToOne.put("{4F881D64-67D18EC7}", "46");
        YjToOne.put("{BBDACA3F-ED5DD8D9}", "50");
        //网易
        YjToOne.put("{253CF564-4BD5BDF4}", "52");
        //中兴
        YjToOne.put("{5FE465A0-70528702}", "53");
        //360市场
        YjToOne.put("{345491F8-80724180}", "54");
        //和往锁屏
        YjToOne.put("{325A8295-826DA743}", "55");

        //腾讯广点通
        YjToOne.put("{F64D801F-9C555C7C}", "57");

        //应用汇渠道
        YjToOne.put("{CBCCC1B8-A1A2A13F}", "58");

        //搜狗渠道
        YjToOne.put("{2BE115F0-3999EFA6}", "59");

        YjToOne.put("{36AA8166-8561907D}", "60");
        YjToOne.put("{14A1382E-C59A6F70}", "62");
        YjToOne.put("{03564B7A-E0F0E806}", "63");
        YjToOne.put("{055EFE11-D0876B48}", "65");
        YjToOne.put("{11AEE396-DB063871}", "66");

        YjToOne.put("{8DD43FEC-E77A64DE}", "68");

        YjToOne.put("{82CBE43F-60FC012A}", "69");

        YjToOne.put("{3CA844B9-C4BCEE52}","70");

        YjToOne.put("{F519CA22-173BFFF9}","71");

        YjToOne.put("{D743CF72-4EED5A85}","72");

        YjToOne.put("{D36DBB44-FCE1ACC6}","73");

        // Entries from here to the end of the method follow the same key-to-id form, and the
        // highest id placed in the table is 94.
        YjToOne.put("{FA06CBE5-17C89009}","74");

        //ABTest 广点通
        YjToOne.put("{9F6FFDC3-0F5F0E97}","75");
        //ABTest 百度信息流
        YjToOne.put("{486D4210-F3F79C16}","76");
        //ABTest 头条信息流
        YjToOne.put("{8300D7FD-B402F76E}","77");
        //ABTest 腾讯信息流
        YjToOne.put("{91306CA8-BE0D98DD}","78");

        //导航页
        YjToOne.put("{A16624D6-3EB4DC0E}","79");

        //smartdrivetoday
        YjToOne.put("{B2E86127-33F723DA}","80");

        //应用宝
        YjToOne.put("{C0FA00C6-4B2A50E4}","84");
        //今日头条
        YjToOne.put("{EFA6E809-0EB84A74}","85");

        //novelapp 利网 广告池 渠道
        YjToOne.put("{71B7D03E-C75425D1}","94");

    }
}
