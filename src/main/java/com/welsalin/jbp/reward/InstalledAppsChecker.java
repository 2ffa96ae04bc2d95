/*
 * Builds a semicolon-joined list telling, for each table row, whether its package name is among
 * installed packages, and returns it in plain form or passed through CipherUtil.encryptToUrl.
 */
package com.welsalin.jbp.reward;

import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.util.CipherUtil;
import com.tallenix.tools.PackageListProvider;

import java.util.List;

public class InstalledAppsChecker
{
    /**
     * Column 0 is the key written to the output, column 1 the package name looked up.
     */
    private static final String[][] APP_TABLE = {
        {"weixin", "com.tencent.mm"},//微信
        {"mqq", "com.tencent.mobileqq"},//QQ
        {"alipays", "com.eg.android.AlipayGphone"},//支付宝
        {"taobao", ""},
        {"LanternWiFi", ""},
        {"imeituan", ""},
        {"weibo", ""},
        {"tencentlaunch1104466820", ""},
        {"txynewbaidu", ""},
        {"diditaxi", ""},
        {"jdMobile", ""},
        {"orpheus", ""},
        {"baiduyun", ""},
        {"youku", ""},
        {"snssdk141", ""},
        {"CtripWireless", ""},
        {"zhihu", ""},
        {"merchant", ""},
        {"cmblife", ""},
        {"afwealth", ""},
        {"fanlipay", ""},
        {"jdq", ""},
        {"kb51", ""},
        {"kkcreditSchem", ""},
        {"caimikuaidai", ""},
        {"zftqpos", ""},
        {"dkzs", ""},
        {"jiaxuedai", ""},
        {"ppdai", ""},
        {"paebqw", ""},
        {"xjbk915164674", ""},
        {"R360BigApp", ""},
        {"momochat", ""},
        {"wx563cb2001e137830", ""},
        {"imerchant", ""},
        {"imhotel", ""},
        {"wx2958cb2cd487b24b", ""},
        {"alisupplier", ""},
        {"tbsellerplatform", ""},
    };

    public static String buildInstalledAppsStatus()
    {
        StringBuilder sb = new StringBuilder();
        // Must return a non-null list, or contains throws below.
        List<String> packageList = PackageListProvider.getInstalledPackages(MainApplication.getContext());

        // Output follows table order, one entry per row.
        for(String[] row : APP_TABLE) {
            // Separator goes before every entry but the first, so two rows give "a=yes;b=no" with
            // no trailing semicolon.
            if (sb.length() > 0) {
                sb.append(";");
            }

            sb.append(row[0]);
            sb.append("=");
            // Exact string match against the installed package names.
            if (packageList.contains(row[1])) {
                sb.append("yes");
            }
            else {
                sb.append("no");
            }
        }

        return sb.toString();
    }

    public static String getEncodedInstalledAppsStatus()
    {
        String apps = buildInstalledAppsStatus();
        // The plain status list is passed through CipherUtil.encryptToUrl before it is returned.
        return CipherUtil.encryptToUrl(apps);
    }
}
