/*
 * Static helpers for an Android app: status-bar tinting, version and device-model lookup, URL
 * parsing, package checks, and a startup guard. The guard closes the calling Activity when the
 * device looks rooted or the app's signing-certificate hash matches neither value from AppConfig.
 * Loading the class first loads a native library. Lookup helpers catch their failures and return
 * null or false instead of throwing, and exitIfRooted relies on the private signature check at the
 * end.
 */
package com.velravo.ourhomemall.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.velravo.ourhomemall.AppConfig;
import com.velravo.ourhomemall.R;

import com.scottyab.rootbeer.RootBeer;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import androidx.core.content.ContextCompat;

public class MeerueUtils {

    static {
        System.loadLibrary("Android");
    }

    public static void applyStatusBarColor(Window window, Context activity){
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default bar;
        // the flag must be set for the colour to be drawn at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.loading_bg));
        }
    }

    public static String getVersionName(Context context) {

        // Any lookup failure is printed and turned into a null return, so callers must handle
        // null.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getChannelName(Context context) {
        return "";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Strips the maker prefix: manufacturer "Maker" and model "Maker One 2" give "One 2". The
        // match is case-sensitive, and replace removes every occurrence of the maker text, not
        // only the leading one.
        if (model.startsWith(manufacturer)) {
            return model.replace(manufacturer, "").trim();
        } else {
            return model;
        }
    }

    public static void exitIfRooted(Context context) {

        Log.d("##MeerueUtils", "RootBeer Init");

        final RootBeer rootChecker = new RootBeer(context);

        // A failed signature check is treated the same as root. The casts assume the Context is an
        // Activity; if it is not, the cast throws and the catch kills the process instead.
        if (rootChecker.isRooted() || !isSignatureValid(context)) {
            try {
                // From API 21 the task is sent back, removed from recents and the process killed;
                // older versions only finish the Activity, and the process stays alive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((Activity) context).moveTaskToBack(true);
                    ((Activity) context).finishAndRemoveTask();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    ((Activity) context).finish();
                }
            } catch (final Exception e) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    public static boolean isPackageInstalled(Context context, final String packageName) {
        // getPackageInfo throws when the package is absent; any exception, not only that one, is
        // read as not installed.
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    public static URL toUrl(final String in) {
        // A malformed string yields null instead of an exception, so callers must check the
        // result.
        try {
            return new URL(in);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Compares the SHA-256 digest of the signing certificate with the expected hashes
    private static boolean isSignatureValid(Context context) {
        try {
            // Only the first signature is hashed; an empty array, a certificate parse failure or a
            // missing algorithm lands in the catch and returns false.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pi.signatures;
            ByteArrayInputStream bais = new ByteArrayInputStream(signatures[0].toByteArray());
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate c = null;
            if (cf != null) {
                c = (X509Certificate) cf.generateCertificate(bais);
            }
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] publicKey = new byte[0];
            if (c != null) {
                publicKey = md.digest(c.getEncoded());
            }
            final StringBuilder stringBuilder = new StringBuilder();
            // Each byte becomes two lowercase hex digits: 0x0A gives "a", padded to "0a", and -1
            // masked with 0xFF gives "ff". A 32-byte SHA-256 digest yields 64 characters.
            for (byte b : publicKey) {
                String appendString = Integer.toHexString(b & 0xFF);
                if (appendString.length() == 1) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(appendString);
            }
            final String realSignatureHash = stringBuilder.toString();
            // The hex string must equal one of the two stored values exactly, including letter
            // case.
            return realSignatureHash.equals(AppConfig.fo()) || realSignatureHash.equals(AppConfig.fg());
        } catch (Exception ignored) {
            return false;
        }
    }
}
