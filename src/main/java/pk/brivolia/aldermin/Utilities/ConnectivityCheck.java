package pk.brivolia.aldermin.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

import pk.brivolia.aldermin.R;

/**
 * Tells whether the device has a network connection, and shows a Snackbar on a given view when it
 * has none. The Snackbar calls never block the caller.
 */
public class ConnectivityCheck {

    Context _context;

    public ConnectivityCheck(Context context) {
        _context = context;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null. A null NetworkInfo means there is no active network,
        // and that counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void isConnected_snackbar(View view) {
        if (!isConnected()) {
            notifyconnection(view);
        }
    }

    public void notifyconnection(View view) {
        // Snackbar.make needs a view it can find a parent layout from, otherwise it throws.
        Snackbar.make(view, _context.getResources().getString(R.string.err_internet), Snackbar.LENGTH_LONG).show();
    }
}
