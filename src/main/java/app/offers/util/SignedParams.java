/*
 * Adds request metadata and an MD5 signature to a parameter map. buildSignedParams fills in the
 * app id, token, locale, time, nonce and device details: app version, free and total data storage,
 * and boot time. It then sorts every entry by key with EntryKeyComparator, joins the entries as
 * key=value pairs, appends the signing key and hashes the result with md5Upper. The caller's map
 * is changed in place and returned, and a null map is replaced by a new one.
 */
package app.offers.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.AppConfig;
import net.youmi.overseas.android.YoumiOffersWallSdk;

/**
 * A utility to prepare the signed parameters.
 *
 */
public class SignedParams {

    public static Map<String, String> buildSignedParams(
            Map<String, String> params) {
        // Prepare the parameter to be signed
        if (params == null) {
            params = new HashMap<>();
        }

        // A missing app id or token is stored as an empty string, which the signing loop below
        // leaves out of the signed text.
        params.put("app_id", TextUtils.isEmpty(AppConfig.getInstance().appId) ? ""
                : AppConfig.getInstance().appId);
        // The millisecond timestamp and the random UUID nonce change on every call, so each result
        // carries a new signature.
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("nonce", UUID.randomUUID().toString());
        params.put("sign_type", "MD5");
        params.put("token", TextUtils.isEmpty(AppConfig.getInstance().serverToken) ? ""
                : AppConfig.getInstance().serverToken);
        params.put("locale", Locale.getDefault().getLanguage());
        params.put("version", "11");

        Context context = YoumiOffersWallSdk.getInstance();

        String versionName = "unknown";

        try {
            // If the package lookup fails, versionName stays "unknown".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.put("app_version_name", versionName);

        StatFs fileStats = new StatFs(Environment.getDataDirectory()
                .getAbsolutePath());

        long availableBlocks;
        long blockSize;
        long blockCount;

        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = fileStats.getBlockSizeLong();
            availableBlocks = fileStats.getAvailableBlocksLong();
            blockCount = fileStats.getBlockCountLong();
        } else {
            blockSize = fileStats.getBlockSize();
            availableBlocks = fileStats.getAvailableBlocks();
            blockCount = fileStats.getBlockCount();
        }

        long totalDiskBytes = blockCount * blockSize;
        long freeDiskBytes = availableBlocks * blockSize;

        // Change to MB
        double base = Math.pow(2, 20);
        double freeDiskSize = freeDiskBytes / base;
        double totalDiskSize = totalDiskBytes / base;

        // Sizes are in MiB and truncated: 4096-byte blocks with 262144 free out of 1048576 give
        // 1024/4096.
        params.put("disk", (long) freeDiskSize + "/" + (long) totalDiskSize);

        // Boot time is the wall clock minus the time since boot, formatted in the default time
        // zone: 10:00:00 now with 3600000 ms elapsed gives 09:00:00.
        long lastRebootTimeMillis = System.currentTimeMillis()
                - SystemClock.elapsedRealtime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date lastReboot = new Date(lastRebootTimeMillis);
        params.put("last_reboot_at", sdf.format(lastReboot));

        String sign = null;

        try {
            // 1. Build the string to be signed
            List<Map.Entry<String, String>> entries = new ArrayList<>(params.entrySet());
            // Sorting by key makes the signed text independent of the map's iteration order.
            Collections.sort(entries, new EntryKeyComparator());

            StringBuilder sbForSign = new StringBuilder();

            for (Map.Entry<String, String> entry : entries) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    // An unknown value (null) is sent and signed as an empty one.
                    if (entry.getValue() == null) {
                        entry.setValue("");
                    }
                    String key = entry.getKey();
                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");

                    // Pairs whose encoded value is empty are left out of the signed text but stay
                    // in the returned map.
                    if (!TextUtils.isEmpty(value)) {
                        sbForSign.append(key).append("=").append(value).append("&");
                    }
                }
            }

            // The signing key always comes last and is not URL-encoded, for example
            // app_id=a&locale=en&...&key=K.
            sbForSign.append("key=").append(AppConfig.getInstance().signKey);

            // Encode spaces as "%20" instead of "+"
            String stringForSign = sbForSign.toString().replaceAll("\\+", "%20");
            sign = md5Upper(stringForSign);
        } catch (Exception e) {
            // The sign stays null
        }

        // On any encoding or hashing failure, sign is null and is still stored under "sign".
        params.put("sign", sign);
        return params;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
     * digits, or an empty string if MD5 is unavailable.
     */
    public static String md5Upper(String string) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte[] hash = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();

            for (byte b : hash) {
                String hex = Integer.toHexString(0xFF & b);

                // Pads single-digit bytes: 0x0A gives "a", then "0a", so each byte takes two
                // characters.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }

                hexString.append(hex);
            }

            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
