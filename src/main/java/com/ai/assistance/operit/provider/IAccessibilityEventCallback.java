/*
 * Defines a one-way Binder callback that carries an AccessibilityEvent from one process to
 * another. A sender gets an interface through Stub.asInterface and calls onAccessibilityEvent.
 * Across processes, the Proxy writes the interface token and the event into a parcel and sends it
 * without waiting. The receiving Stub.onTransact checks the token, reads the event and calls the
 * receiver's implementation. _Parcel writes a 0 or 1 marker before the event so that null can be
 * sent.
 */
package com.ai.assistance.operit.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityEvent;

public interface IAccessibilityEventCallback extends IInterface
{
  /** Default implementation for IAccessibilityEventCallback. */
  public static class Default implements IAccessibilityEventCallback
  {
    @Override public void onAccessibilityEvent(android.view.accessibility.AccessibilityEvent event) throws RemoteException
    {
    }
    @Override
    public IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements IAccessibilityEventCallback
  {
    /**
     * Construct the stub and attach it to the interface.
     */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.ai.assistance.operit.provider.IAccessibilityEventCallback interface,
     * generating a proxy if needed.
     */
    public static IAccessibilityEventCallback asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface finds the object only when it lives in this process; it is then used
      // directly, and calls skip parceling.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IAccessibilityEventCallback))) {
        return ((IAccessibilityEventCallback)iin);
      }
      return new Proxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Every numbered call must start with the descriptor token, which the Proxy writes first; a
      // mismatch makes enforceInterface throw.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(descriptor);
        return true;
      }
      switch (code)
      {
        case TRANSACTION_onAccessibilityEvent:
        {
          android.view.accessibility.AccessibilityEvent _arg0;
          // The event is read with the same 0/1 marker the Proxy wrote, so a null event reaches
          // onAccessibilityEvent as null. Nothing is written to reply because the call is one-way.
          _arg0 = _Parcel.readTypedObject(data, android.view.accessibility.AccessibilityEvent.CREATOR);
          this.onAccessibilityEvent(_arg0);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements IAccessibilityEventCallback
    {
      private IBinder mRemote;
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      @Override public IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onAccessibilityEvent(android.view.accessibility.AccessibilityEvent event) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, event, 0);
          // With FLAG_ONEWAY the call does not wait for the receiver, so there is no reply parcel,
          // and exceptions thrown by the receiver do not come back here.
          mRemote.transact(Stub.TRANSACTION_onAccessibilityEvent, _data, null, FLAG_ONEWAY);
        }
        finally {
          // The parcel comes from a pool, so it is handed back even when transact throws.
          _data.recycle();
        }
      }
    }
    /**
     * This is the only call code, and it lies in the range for which onTransact checks the token.
     */
    static final int TRANSACTION_onAccessibilityEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public static final String DESCRIPTOR = "com.ai.assistance.operit.provider.IAccessibilityEventCallback";
  public void onAccessibilityEvent(android.view.accessibility.AccessibilityEvent event) throws RemoteException;
  static class _Parcel {
    private static <T> T readTypedObject(
        Parcel parcel,
        Parcelable.Creator<T> c) {
      // The int marker decides the result: 0 means null was written, and anything else means the
      // object's fields follow.
      if (parcel.readInt() != 0) {
          return c.createFromParcel(parcel);
      } else {
          return null;
      }
    }
    private static <T extends Parcelable> void writeTypedObject(
        Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
}
