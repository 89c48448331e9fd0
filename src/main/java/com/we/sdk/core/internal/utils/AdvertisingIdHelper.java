/*
 * Fetches the advertising ID by binding to the Google Play services identifier service and calling
 * it with raw Binder transactions. getAdvertisingInfo binds with a ServiceConnector and blocks
 * until onServiceConnected hands over the IBinder through a one-slot queue. It then wraps the
 * binder in AdIdService for two parcel calls and always unbinds afterwards. A failure at any step
 * surfaces as WeSdkException.
 */
package com.we.sdk.core.internal.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.we.sdk.core.api.WeSdkConfiguration;

import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdHelper {
    public static AdInfo getAdvertisingInfo(Context context) throws WeSdkConfiguration.WeSdkException {
        // takeBinder blocks until the connection callback arrives, and that callback is delivered
        // on the main thread, so waiting there would never return.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new WeSdkConfiguration.WeSdkRuntimeException("Cannot be called from the main thread");
        try {
            PackageManager pm = context.getPackageManager();
            // Only checks that the Play Store package is installed; any lookup error becomes a
            // WeSdkException.
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw new WeSdkConfiguration.WeSdkException(e.toString());
        }

        AdInfo adInfo;
        final AdvertisingIdHelper.ServiceConnector connection = new AdvertisingIdHelper.ServiceConnector();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // When bindService returns false no connection will ever arrive, so the method fails at
        // once instead of waiting.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                AdvertisingIdHelper.AdIdService adIdService = new AdvertisingIdHelper.AdIdService(connection.takeBinder());
                adInfo = new AdInfo(adIdService.getAdvertisingId(), adIdService.isLimitAdTrackingEnabled(true));
            } catch (Exception e) {
                throw new WeSdkConfiguration.WeSdkException(e.toString());
            } finally {
                // Unbinding in finally releases the connection even when a transaction throws.
                context.unbindService(connection);
            }

            return adInfo;
        } else {
            throw new WeSdkConfiguration.WeSdkException("Google Play connection failed");
        }
    }

    private static final class AdIdService implements IInterface {
        private IBinder binder;

        public AdIdService(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String advertisingId;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 carries only the interface token; readException rethrows any
                // remote error before the string is read.
                this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                advertisingId = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean argument is sent as an int, 1 for true, and a non-zero reply int is
                // read as true.
                data.writeInt(defaultHint?1:0);
                this.binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limitAdTracking;
        }
    }

    private static final class ServiceConnector implements ServiceConnection {
        boolean binderTaken;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private ServiceConnector() {
            this.binderTaken = false;
            // The capacity of 1 holds the single binder that passes from the connection callback
            // to the waiting caller.
            this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks if the slot is already full. If it is interrupted, the binder is
                // never delivered and the waiter stays blocked.
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }

        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            // binderTaken records that the binder was already taken, so a second call throws
            // IllegalStateException.
            if (this.binderTaken) {
                throw new IllegalStateException();
            } else {
                this.binderTaken = true;
                return this.binderQueue.take();
            }
        }
    }

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = isLimitAdTrackingEnabled;
        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }
    }
}
