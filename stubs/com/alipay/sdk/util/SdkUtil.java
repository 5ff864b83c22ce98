// Stand-in for Alipay SDK's utilities used by H5AuthActivity: URL check, user-agent suffix, an installed app's
// signing certificate and its RSA key modulus (hex) for the client signature check.
package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

public class SdkUtil {

    /** Only http and https pages are loaded. */
    public static boolean isUrlValid(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static String getUserAgentSuffix(Context context) { return ""; }

    /** The installed package's signing certificate, or null when the package is not installed. */
    @SuppressWarnings("deprecation")
    public static AppInfo getAppInfo(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            AppInfo app = new AppInfo();
            app.signature = info.signatures != null && info.signatures.length > 0 ? info.signatures[0].toByteArray() : null;
            return app;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Hex of the RSA modulus of the certificate's key, or null when there is none. */
    public static String hash(byte[] certificate) {
        try {
            PublicKey key = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate)).getPublicKey();
            return key instanceof RSAPublicKey ? ((RSAPublicKey) key).getModulus().toString(16) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static class AppInfo {
        public byte[] signature;
    }
}
