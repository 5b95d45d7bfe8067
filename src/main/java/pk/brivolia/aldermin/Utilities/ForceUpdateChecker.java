package pk.brivolia.aldermin.Utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Compares the installed version with the one the remote configuration requires, and calls the
 * listener with the store link when the installed one is older.
 */
public class ForceUpdateChecker {

    public static final String KEY_REQUIRED_VERSION = "force_update_required_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener listener) {
        onUpdateNeededListener = listener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String required = config.getString(KEY_REQUIRED_VERSION);
        // With no required version configured or no listener set, the installed version is never
        // read.
        if (required.isEmpty() || onUpdateNeededListener == null) return;
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Only an older installed version calls the listener; an equal or newer one does
            // nothing.
            if (compare(installed, required) < 0) {
                onUpdateNeededListener.onUpdateNeeded(config.getString(KEY_UPDATE_URL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed; nothing to compare otherwise.
        }
    }

    /** Compares dotted version names part by part as numbers: "1.10" is newer than "1.9". */
    static int compare(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        // The shorter name is padded with zeros: "1.2" equals "1.2.0" and is older than "1.2.1".
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    private static int number(String part) {
        // Keeps only the leading digits of a part: "3-beta" gives 3, and "rc1" gives 0.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
