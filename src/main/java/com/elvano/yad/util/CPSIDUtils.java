/*
 * Finds the partner id for the running app. The public getCpsId first scans the installed package
 * archive for a META-INF entry whose name carries the id. Only when that yields nothing usable
 * does it read the first line of the yz_cps asset. Both lookups return "0" on failure, so the
 * result is always a non-null string.
 */
package com.elvano.yad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * \brief 合作方信息工具类
 */
public class CPSIDUtils {
    /**
     * \brief    获取cpsid
     * \details  首先尝试获取渠道的cpsid, 若获取不到, 尝试获取yz_cps中的cpsid
     */
    public static String getCpsId() {
        String appCpsId = CPSIDUtils.getCpsId(AppUtils.getAppContext());
        // An empty or "0" result means the archive had no usable entry, so the asset file is tried
        // next.
        if (!TextUtils.isEmpty(appCpsId) && !appCpsId.equals("0"))
            return appCpsId;

        return CPSIDUtils.getYZCpsId(AppUtils.getAppContext());
    }

    /**
     * \brief    获取各渠道的cpsid
     * \details  各渠道写入的cpsid信息需要放于META-INF目录下
     */
    private static String getCpsId(Context context) {
        final String META_INF_CPS_ = "META-INF/cps_";
        ZipFile zipfile = null;
        ApplicationInfo ai = context.getApplicationInfo();
        try {
            zipfile = new ZipFile(ai.sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Matches with contains, and the first matching entry wins, so entry order decides
                // the id when several exist. For example, META-INF/cps_1234 yields "1234". A bare
                // META-INF/cps_ yields an empty string, which the caller treats as missing.
                if (entryName.contains(META_INF_CPS_)) {
                    return entryName.replace(META_INF_CPS_, "");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the archive is released even after the early return. Errors
            // from close are ignored.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    // do nothing;
                }
            }
        }
        return "0";
    }

    /**
     * \brief    获取yz_cps中的cpsid
     * \details  cpsid信息写于yz_cps文件中, 需要放于assets目录下
     */
    private static String getYZCpsId(Context context) {
        // A missing asset or a read error falls through to the "0" result.
        try (InputStreamReader in_r = new InputStreamReader(context.getAssets().open("yz_cps"));
             BufferedReader bf = new BufferedReader(in_r)) {
            String line;
            if ((line = bf.readLine()) != null) {
                // Only the first line is read, and an empty first line counts as no id.
                if (!TextUtils.isEmpty(line)) {
                    return line;
                }
            }
        } catch (Exception e) {
            // do nothing;
        }
        return "0";
    }
}
