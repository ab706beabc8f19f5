// The host's part of the phone under Robolectric (no real phone here): a mobile network whose
// preferred APN (content://telephony/carriers/preferapn) has the given proxy, and the connectivity
// broadcast that a phone sends when it goes on that network.
package qqserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {
    private static String[] apn;

    private Phone() {
    }

    public static void useMobileNetwork(String proxy, String port) {
        apn = new String[] {"1", "cmwap", proxy, port};
        Robolectric.setupContentProvider(Apns.class, "telephony");
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(mobile);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone's APN table: one preferred row. */
    public static class Apns extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets this single row with these four columns, whatever its URI,
            // projection, selection or order; a phone's telephony provider applies those
            // arguments.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "apn", "proxy", "port"});
            cursor.addRow(apn);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
