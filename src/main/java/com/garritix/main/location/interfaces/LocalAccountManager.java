/*
 * Defines a Binder contract for account operations, most of them keyed by a user id. Callers hold
 * a Proxy that flattens arguments into a Parcel and sends a numbered transaction. The serving side
 * extends Stub, whose onTransact reads the same fields back and calls the concrete method. Stub
 * and Proxy share the DESCRIPTOR token and the TRANSACTION_ codes: every Proxy request opens with
 * the token, and every method reply opens with an exception status. Nullable Account and Bundle
 * arguments travel as a 1 or 0 presence int followed by the object. Callback arguments travel as
 * binders.
 */
package com.garritix.main.location.interfaces;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Map;

/**
 * Each method maps to one Binder transaction: Stub unpacks calls on the serving side, and Proxy
 * packs them on the calling side. For methods taking an IAccountManagerResponse, the reply carries
 * only the exception status. Their results can reach the caller only through that response object.
 */
public interface LocalAccountManager extends IInterface{
    /**
     * The argument order here differs from most methods: the account comes first and the user id
     * last, and the wire layout follows that same order.
     */
    int getAccountFlags(Account account,String pkgName,int userId) throws RemoteException;

    /**
     * The boolean result crosses the wire as an int, and the caller reads any nonzero value as
     * true.
     */
    boolean isAccountRemoved(int userId,Account account) throws RemoteException;

    /**
     * This is the only boolean query that sends a package name and no Account; after the user id
     * it carries a single string.
     */
    boolean isAccountPresent(int userId,String pkgName) throws RemoteException;

    /**
     * The key travels as a plain string after the account, and a null result comes back to the
     * caller as null.
     */
    String getUserDataByKey(int userId, Account account,String key) throws RemoteException;

    /**
     * Only the user id and the account are sent; nothing besides the exception status comes back.
     */
    void renameAccount(int userId, Account account) throws RemoteException;

    /**
     * It carries two strings after the user id, account type first and package name second. Both
     * are plain strings, so nothing on the wire detects if they are swapped.
     */
    void setAccountVisibility(int userId, String accountType,String pkgName) throws RemoteException;

    /**
     * The trailing boolean is sent as a 1 or 0 int after the account, and the method returns
     * nothing directly.
     */
    void getAccountRemovalAllowed(int userId,IAccountManagerResponse response,Account account,boolean expectResult) throws RemoteException;


    /**
     * The features array sits between the two strings and the boolean. A null array is sent as a
     * length of -1 and arrives at the serving side as null, not as an empty array.
     */
    void addAccountWithType(int userId,IAccountManagerResponse response, String accountType, String authTokenType, String[] features, boolean expectResult, Bundle bundle) throws RemoteException;


    /**
     * The auth token type string follows the account; the label itself can only come back through
     * the response callback.
     */
    void getAuthTokenLabel(int userId,IAccountManagerResponse response, Account account, String authTokenType) throws RemoteException;


     /**
      * The account may be null; it is then sent as a single 0 flag with no Account fields.
      */
     boolean isAccountActive(int userId,Account account) throws RemoteException;

    /**
     * customTokens is a raw Map sent with writeMap. Its keys and values must be types Parcel can
     * write, or the write fails on the calling side before any transaction happens.
     */
    boolean addAccountWithExtras(int userId, Account account,String password ,Bundle extras, Map customTokens )throws RemoteException;

    /**
     * Same layout as addAccountWithExtras minus the trailing map: user id, account, password, then
     * the extras Bundle.
     */
    boolean addAccountExplicitly(int userId, Account account,String password,Bundle extras) throws RemoteException;

    /**
     * A null result is written with writeString on the serving side and reaches the caller as
     * null.
     */
    String getPreviousName(int userId, Account account) throws RemoteException;

    /**
     * The options Bundle is sent before the boolean, which is the reverse of addAccount's order.
     * Each method's field order is set individually.
     */
    void confirmCredentials(int userId, IAccountManagerResponse response, Account account, Bundle bundle, boolean expectResult) throws RemoteException;

    /**
     * The third argument is a string sent after the account, and the password result comes back as
     * a nullable string.
     */
    String getPassword(int userId, Account account, String pkg) throws RemoteException;

    /**
     * The two strings after the callback are sent in declared order; the token result can only
     * arrive through the callback.
     */
    void getAuthTokenForType(int userId, IAccountManagerResponse response, String accountType, String authTokenType) throws RemoteException;

    /**
     * The boolean is the last field, sent as 1 or 0 after the package name string.
     */
    void updateCredentials(int userId, IAccountManagerResponse response, String pkgName, boolean expectException) throws RemoteException;

    /**
     * Six fields follow the token: user id, callback binder, account with its flag, type string,
     * boolean int, and the Bundle with its flag.
     */
    void getAuthToken(int userId, IAccountManagerResponse response, Account account, String authTokenType, boolean notifyAuthFailure, Bundle bundle) throws RemoteException;

    /**
     * The package name and the account type are both plain strings sent in this order after the
     * account.
     */
    void removeAccount(int userId, Account account, String pkgName, String accountType) throws RemoteException;

    /**
     * The key and value are consecutive strings, so exchanging them on either side would pass
     * unnoticed.
     */
    void setUserData(int userId, Account account, String key, String value) throws RemoteException;

    /**
     * A null password is legal on the wire, because writeString and readString both carry null.
     */
    void setPassword(int userId, Account account, String password) throws RemoteException;

    /**
     * The features array is sent last, after the account, and it may be null.
     */
    void checkFeatures(int userId, IAccountManagerResponse response, Account account, String[] features) throws RemoteException;

    /**
     * There are seven fields: user id, callback, account, password, then the two booleans, and the
     * Bundle last.
     */
    void addAccount(int userId, IAccountManagerResponse response, Account account, String password, boolean requireExc, boolean expectResult, Bundle bundle) throws  RemoteException;

    /**
     * The result array may be null. The serving side writes -1 for it, and the Proxy's
     * createTypedArray turns that back into null.
     */
    Account[] getAccountsByType(int userId, String accountType) throws RemoteException;

    /**
     * The callback binder precedes the account type string and the features array.
     */
    void getAccountsByFeatures(int userId, IAccountManagerResponse response, String accountType, String[] features) throws RemoteException;

    /**
     * This is a two-argument overload of user data lookup with no key field, and it uses a
     * different transaction code from getUserDataByKey.
     */
    String getUserData(int userId, Account account) throws RemoteException;

    /**
     * The user id is the only argument, and the result is a typed array that may come back as
     * null.
     */
    AuthenticatorDescription[] getAuthenticatorTypes(int userId) throws RemoteException;

    /**
     * There is no leading user id field. Two strings are sent first and the user id comes last, so
     * this method breaks the usual layout.
     */
    Map getServiceProperties(String name, String type, int userId) throws RemoteException;

    /**
     * No user id is sent at all; the only int is the second argument, written after the account.
     */
    Map getAccountProperties(Account account, int flags) throws RemoteException;

    /**
     * After the account come a string, the flags int and the user id int, in that order.
     */
    boolean isAccountVisible(Account account, String pkg, int flags, int userId) throws RemoteException;


    /**
     * Serving-side base class. A concrete subclass supplies the interface methods, and onTransact
     * turns each incoming transaction into one of those calls on this object. Because the
     * constructor registers this object under DESCRIPTOR, callers in the same process get it back
     * directly from asInterface.
     */
    abstract class Stub extends Binder implements LocalAccountManager{
        /**
         * Proxy writes this token first into every request, and each Stub method case checks it
         * with enforceInterface. A request carrying a different token is rejected with an
         * exception instead of being dispatched, so both peers must hold this exact string.
         */
        private static final String DESCRIPTOR =
                "com.garritix.main.li.interfaces.ILocAccountManager";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub(){
            // attachInterface is what later lets queryLocalInterface on this same binder return
            // this object. Without it, even in-process callers would get a Proxy and pay for full
            // marshalling.
            this.attachInterface(this,DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into a LocalAccountManager
         * interface, generating a proxy if needed.
         */
        public static LocalAccountManager asInterface(IBinder binder){
            // A null binder yields null rather than a Proxy wrapping nothing, so callers must
            // check the result before use.
            if(binder == null) return null;

            // queryLocalInterface returns the attached object only for a binder living in this
            // process with a matching descriptor; for a remote binder it returns null.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // On a match, calls on the returned object run directly as ordinary Java calls, with
            // no Parcel and no transaction code involved.
            if((iInterface != null) && (iInterface instanceof LocalAccountManager)){
                return (LocalAccountManager)iInterface;
            }else{
                // Remote binders get a new Proxy on every call; nothing is cached here.
                return new Proxy(binder);
            }
        }

        /**
         * The Stub is itself the Binder, so it returns this. Proxy instead returns the remote
         * handle it wraps.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes are the wire identity of each method. They run from
         * FIRST_CALL_TRANSACTION (1) as +0 through +29. Stub and Proxy share these constants, but
         * a separately built peer works only if its numbering matches exactly. Add new methods at
         * the end rather than renumbering existing ones.
         */
        static final int TRANSACTION_getAuthenticatorTypes = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAccountsByFeatures = IBinder.FIRST_CALL_TRANSACTION+1;
        static final int TRANSACTION_getUserData = IBinder.FIRST_CALL_TRANSACTION +2;
        static final int TRANSACTION_getAccountsByType = IBinder.FIRST_CALL_TRANSACTION +3;
        static final int TRANSACTION_addAccount = IBinder.FIRST_CALL_TRANSACTION +4;
        static final int TRANSACTION_checkFeatures = IBinder.FIRST_CALL_TRANSACTION +5;
        static final int TRANSACTION_setPassword = IBinder.FIRST_CALL_TRANSACTION +6;
        static final int TRANSACTION_setUserData = IBinder.FIRST_CALL_TRANSACTION +7;
        static final int TRANSACTION_removeAccount = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getAuthToken = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_updateCredentials = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getAuthTokenForType = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getPassword = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_confirmCredentials = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getPreviousName = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_addAccountExplicitly = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_addAccountWithExtras = IBinder.FIRST_CALL_TRANSACTION+16;
        static final int TRANSACTION_isAccountActive = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getAuthTokenLabel = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_addAccountWithType = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getAccountRemovalAllowed = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setAccountVisibility = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_renameAccount = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getUserDataByKey = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_isAccountPresent = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_isAccountRemoved =  IBinder.FIRST_CALL_TRANSACTION + 25;
        /**
         * Codes +26 through +29 are exactly the four methods whose requests do not start with a
         * user id int; their cases read the account or strings straight after the token.
         */
        static final int TRANSACTION_getAccountFlags = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_isAccountVisible = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getServiceProperties = IBinder.FIRST_CALL_TRANSACTION + 28;
        /**
         * The highest code in use is FIRST_CALL_TRANSACTION + 29, so codes 1 to 30 are taken. Any
         * other code, except INTERFACE_TRANSACTION, falls through to the default handling.
         */
        static final int TRANSACTION_getAccountProperties = IBinder.FIRST_CALL_TRANSACTION + 29;

        /**
         * Each case writes writeNoException before any result, because every Proxy method calls
         * readException first and expects that status at the front of the reply. If the
         * implementation throws, the exception leaves onTransact before the status is written.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read fields in exactly the order and types the matching Proxy method
            // writes them. A Parcel carries no field names, so a swapped, added or missing read
            // silently shifts every later value instead of failing.
            switch(code){
                case TRANSACTION_getAuthenticatorTypes:{
                    // Besides checking the token, enforceInterface moves the read position past
                    // it, so the next read is the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    AuthenticatorDescription[] result = this.getAuthenticatorTypes(userId);
                    reply.writeNoException();
                    // writeTypedArray writes a length first, or -1 for a null array, then each
                    // element. The Proxy's createTypedArray with AuthenticatorDescription.CREATOR
                    // rebuilds the array from that.
                    reply.writeTypedArray(result,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_getAccountsByFeatures:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // The callback arrives as a raw binder and is wrapped back into an
                    // IAccountManagerResponse. If Proxy sent a null binder, the wrapped response
                    // is null, so implementations must allow for a missing callback.
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    String accountType = data.readString();
                    // createStringArray reads a length-prefixed array and returns null when Proxy
                    // wrote a null array, so features may be null as well as empty.
                    String[]features = data.createStringArray();
                    this.getAccountsByFeatures(userId,response,accountType,features);
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_getUserData:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // The presence flag comes first: Proxy writes 1 followed by the Account, or 0
                    // alone for null. The Account is parsed only when the flag is nonzero, which
                    // keeps the read position aligned for the next field.
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String result = this.getUserData(userId,account);
                    reply.writeNoException();
                    // writeString also carries null, so a null user data result reaches the caller
                    // as null rather than as an empty string.
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_getAccountsByType:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String accountType = data.readString();
                    Account[] accounts = this.getAccountsByType(userId,accountType);
                    reply.writeNoException();
                    // A null array from the implementation is written as length -1, and the
                    // caller's createTypedArray returns null for it.
                    reply.writeTypedArray(accounts,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_addAccount:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    // For example, with a non-null account, Proxy wrote 1 and then the Account's
                    // fields, so this reads 1 and then parses the Account. With a null account the
                    // next read is the password string.
                    Account account = data.readInt()!= 0? Account.CREATOR.createFromParcel(data):null;
                    String password = data.readString();
                    // Booleans travel as ints. Proxy writes 1 or 0, and any nonzero value reads as
                    // true here.
                    boolean requireExc = data.readInt() != 0;
                    boolean expectResult = data.readInt() != 0;
                    // The Bundle is read last, with the same 1 or 0 presence flag as the Account,
                    // after both boolean ints.
                    Bundle  bundle =  data.readInt()!= 0?Bundle.CREATOR.createFromParcel(data):null;
                    this.addAccount(userId,response,account,password,requireExc,expectResult,bundle);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_checkFeatures:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    Account account = data.readInt()!= 0 ? Account.CREATOR.createFromParcel(data):null;
                    // The features array is the last field of this request, so a length mismatch
                    // here cannot shift any later argument.
                    String[] features = data.createStringArray();
                    this.checkFeatures(userId,response,account,features);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setPassword:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // Only the presence flag tells whether Account fields follow; the password
                    // string is read right after either the Account or the lone 0.
                    Account account = data.readInt()!= 0?Account.CREATOR.createFromParcel(data):null;
                    String password =data.readString();
                    this.setPassword(userId,account,password);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setUserData:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data):null;
                    // key is read before value, matching Proxy's write order. Both are strings, so
                    // a mismatch would silently exchange them.
                    String key = data.readString();
                    String value = data.readString();
                    this.setUserData(userId,account,key,value);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_removeAccount:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt()!=0?Account.CREATOR.createFromParcel(data):null;
                    // Two strings follow the account, package name and then account type, matching
                    // the order Proxy writes them.
                    String pkgName = data.readString();
                    String accountType = data.readString();
                    this.removeAccount(userId,account,pkgName,accountType);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getAuthToken:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authTokenType = data.readString();
                    // notifyAuthFailure sits between the type string and the Bundle flag. Reading
                    // it out of order would turn the Bundle's presence flag into this boolean.
                    boolean notifyAuthFailure = data.readInt() != 0;
                    Bundle bundle = data.readInt() != 0 ?Bundle.CREATOR.createFromParcel(data):null;

                    this.getAuthToken(userId,response,account,authTokenType,notifyAuthFailure,bundle);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_updateCredentials:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    String pkgName = data.readString();
                    // The single boolean closes this request, read as an int where nonzero means
                    // true.
                    boolean expectException = (data.readInt()!=0);
                    this.updateCredentials(userId,response,pkgName,expectException);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getAuthTokenForType:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    String accountType = data.readString();
                    // Account type first, auth token type second; both are plain strings, so their
                    // order is held only by matching writes.
                    String authTokenType = data.readString();
                    this.getAuthTokenForType(userId,response,accountType,authTokenType);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getPassword:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt() != 0? Account.CREATOR.createFromParcel(data):null;
                    String pkg =  data.readString();

                    // The result is written after the status as a string, so a null password
                    // arrives at the caller as null.
                    String result = this.getPassword(userId,account,pkg);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_confirmCredentials:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    Account account = data.readInt() !=0 ?Account.CREATOR.createFromParcel(data) : null;
                    // The options Bundle comes before the boolean here, the reverse of addAccount,
                    // where the booleans precede the Bundle.
                    Bundle options = data.readInt() != 0? Bundle.CREATOR.createFromParcel(data):null;
                    boolean expectResult = data.readInt() != 0;

                    this.confirmCredentials(userId,response,account,options,expectResult);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getPreviousName:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account= data.readInt() != 0?Account.CREATOR.createFromParcel(data) : null;
                    // The previous name result goes back as a nullable string after the status.
                    String result =  this.getPreviousName(userId,account);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_addAccountExplicitly:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt()!=0?Account.CREATOR.createFromParcel(data):null;
                    String password = data.readString();
                    Bundle bundle = data.readInt()!=0 ? Bundle.CREATOR.createFromParcel(data):null;
                    boolean result = this.addAccountExplicitly(userId,account,password,bundle);
                    reply.writeNoException();
                    // Boolean results are returned as 1 or 0, and Proxy reads any nonzero int as
                    // true.
                    reply.writeInt(result?1:0);
                    return true;
                }

                case TRANSACTION_addAccountWithExtras:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt()!=0?Account.CREATOR.createFromParcel(data):null;
                    String password= data.readString();
                    Bundle bundle = data.readInt()!=0?Bundle.CREATOR.createFromParcel(data):null;
                    // readHashMap rebuilds the map with the class loader of the runtime Stub
                    // subclass, so any custom key or value classes must be visible to that loader.
                    // The map is read last, after the Bundle, because Proxy calls writeMap at the
                    // very end.
                    Map map = data.readHashMap(this.getClass().getClassLoader());
                    boolean result = this.addAccountWithExtras(userId,account,password,bundle,map);
                    reply.writeNoException();
                    // The result int follows the status; this call both changes state and answers
                    // with a boolean.
                    reply.writeInt(result?1:0);
                    return true;
                }

                case TRANSACTION_isAccountActive:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt()!=0?Account.CREATOR.createFromParcel(data):null;
                    // The account may be null here when the presence flag was 0, and the
                    // implementation receives that null.
                    boolean result = this.isAccountActive(userId,account);
                    reply.writeNoException();
                    reply.writeInt(result?1:0);
                    return true;
                }

                case TRANSACTION_getAuthTokenLabel:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    // Same account encoding as elsewhere, followed by one type string; nothing
                    // besides the status is written back.
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String authTokenType = data.readString();
                    this.getAuthTokenLabel(userId,response,account,authTokenType);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_addAccountWithType:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    String accountType = data.readString();
                    String authTokenType = data.readString();
                    // The features array is read between the token type string and the boolean,
                    // matching Proxy's writeStringArray position.
                    String [] features = data.createStringArray();
                    boolean expectResult = data.readInt() != 0;
                    // The Bundle is the last field, read only when its flag is nonzero.
                    Bundle bundle = data.readInt() != 0? Bundle.CREATOR.createFromParcel(data) : null;
                    this.addAccountWithType(userId,response,accountType,authTokenType,features,expectResult,bundle);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getAccountRemovalAllowed:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IAccountManagerResponse response = IAccountManagerResponse.Stub.asInterface(data.readStrongBinder());
                    Account account = data.readInt()!= 0?Account.CREATOR.createFromParcel(data):null;
                    // The boolean follows the account directly; there is no Bundle in this
                    // request.
                    boolean expectResult = data.readInt()!= 0;
                    this.getAccountRemovalAllowed(userId,response,account,expectResult);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setAccountVisibility:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String accountType = data.readString();
                    String pkgName = data.readString();
                    // Both strings are passed in the order read, account type first and package
                    // name second.
                    this.setAccountVisibility(userId,accountType,pkgName);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_renameAccount:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt()!= 0 ? Account.CREATOR.createFromParcel(data):null;
                    // Only the account is passed on; nothing besides the exception status is
                    // written back.
                    this.renameAccount(userId,account);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getUserDataByKey:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt()!=0?Account.CREATOR.createFromParcel(data):null;
                    String key = data.readString();
                    // The key string is read after the account and handed to the implementation
                    // together with it.
                    String result = this.getUserDataByKey(userId,account,key);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_isAccountPresent:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String pkgName = data.readString();
                    // No Account is read for this code, only the user id and one string.
                    boolean result = this.isAccountPresent(userId,pkgName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_isAccountRemoved:{
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account = data.readInt()!= 0 ? Account.CREATOR.createFromParcel(data):null;
                    boolean result = this.isAccountRemoved(userId,account);
                    reply.writeNoException();
                    reply.writeInt(result?1:0);
                    return true;
                }

                case TRANSACTION_getAccountFlags:{
                    data.enforceInterface(DESCRIPTOR);
                    // Unlike most calls, this one sends no leading int. The account comes first,
                    // and the trailing int is the user id.
                    Account account = data.readInt()!=0 ? Account.CREATOR.createFromParcel(data):null;
                    String pkgName = data.readString();
                    int userId =data.readInt();
                    // The returned int is written as is, with no presence flag, so zero is an
                    // ordinary result.
                    int result = this.getAccountFlags(account,pkgName,userId);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_isAccountVisible:{
                    data.enforceInterface(DESCRIPTOR);
                    // Like getAccountFlags there is no leading user id. The account comes first,
                    // then the string, then the flags int before the user id. Swapping those two
                    // ints on either side would go unnoticed.
                    Account account = data.readInt() !=0 ? Account.CREATOR.createFromParcel(data):null;
                    String pkg = data.readString();
                    int flag = data.readInt();
                    int userId = data.readInt();

                    boolean result = this.isAccountVisible(account,pkg,flag,userId);
                    reply.writeNoException();
                    reply.writeInt(result?1:0);
                    return true;
                }

                case TRANSACTION_getServiceProperties:{
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings come first and the user id last, so this request starts with a
                    // string right after the token.
                    String serviceName = data.readString();
                    String type = data.readString();
                    int userId = data.readInt();
                    Map map = this.getServiceProperties(serviceName,type,userId);
                    reply.writeNoException();
                    // writeMap writes a null map as a -1 length, and Proxy's readHashMap returns
                    // null for it.
                    reply.writeMap(map);
                    return true;
                }

                case TRANSACTION_getAccountProperties:{
                    data.enforceInterface(DESCRIPTOR);
                    Account account = data.readInt()!=0?Account.CREATOR.createFromParcel(data):null;
                    // The single int after the account is passed as the second argument; this
                    // request has no user id field.
                    int flag = data.readInt();
                    Map map = this.getAccountProperties(account,flag);
                    reply.writeNoException();
                    reply.writeMap(map);
                    return true;
                }

                // A descriptor query is answered with the bare DESCRIPTOR string. Unlike the
                // method cases, it neither enforces the token nor writes an exception status
                // first.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Any code not matched above goes to Binder's own onTransact, which handles its
            // standard codes and reports the rest as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation. Each method obtains a request and a reply Parcel and writes
         * the token and arguments in the order its Stub case reads them. It then transacts with
         * flags 0 and checks the exception status before reading any result. Both Parcels are
         * recycled in finally, even when transact or readException throws.
         */
        private static class Proxy implements LocalAccountManager{
            /**
             * The handle every method transacts on; asBinder returns it unchanged. In the code
             * shown it is assigned only in the constructor.
             */
            private IBinder mRemote;

            /**
             * Built by asInterface for binders with no local object under DESCRIPTOR; each call to
             * asInterface creates a fresh one.
             */
            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public AuthenticatorDescription[] getAuthenticatorTypes(int userId) throws RemoteException {
                // Parcel.obtain takes Parcels from a shared pool, so each one must be recycled
                // exactly once; the finally block below does that for both.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                AuthenticatorDescription[] result;
                try{
                    // This must be the first write, because every Stub method case begins with
                    // enforceInterface on this token.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    // Flags 0 make this a two-way call: the thread blocks until the serving side
                    // returns and the reply has been filled.
                    mRemote.transact(Stub.TRANSACTION_getAuthenticatorTypes,data,reply,0);
                    // readException rethrows any exception the serving side recorded. It must come
                    // before reading results, since the status precedes them in the reply.
                    reply.readException();
                    result = reply.createTypedArray(AuthenticatorDescription.CREATOR);
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                // result is only assigned on the success path. If any step throws, the exception
                // leaves the method after the finally block, so this return never sees an
                // unassigned value.
                return result;
            }

            @Override
            public void getAccountsByFeatures(int userId, IAccountManagerResponse response, String accountType, String[] features) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    // A null callback is sent as a null binder rather than by calling asBinder on
                    // null, and the Stub wraps it back as a null response.
                    data.writeStrongBinder(response != null ? response.asBinder() : null);
                    data.writeString(accountType);
                    // A null features array is written as length -1, which the Stub's
                    // createStringArray turns back into null.
                    data.writeStringArray(features);
                    mRemote.transact(Stub.TRANSACTION_getAccountsByFeatures,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getUserData(int userId, Account account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    // This writes the presence flag the Stub reads first: 1 followed by the
                    // Account's own fields, or 0 alone for null.
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }

                    // The unqualified TRANSACTION_ names resolve to the Stub constants because
                    // Proxy is nested in Stub. Other methods write Stub. explicitly, with the same
                    // result.
                    mRemote.transact(TRANSACTION_getUserData,data,reply,0);
                    reply.readException();
                    result = reply.readString();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Account[] getAccountsByType(int userId, String accountType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Account[] accounts;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeString(accountType);
                    mRemote.transact(TRANSACTION_getAccountsByType,data,reply,0);
                    reply.readException();
                    // Account.CREATOR rebuilds each element, and a -1 length from the Stub yields
                    // null instead of an array.
                    accounts = reply.createTypedArray(Account.CREATOR);
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return accounts;
            }

            /**
             * Returns the same token that each request writes at its start. It is not part of the
             * interface, so it can only be called on a Proxy reference.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void addAccount(int userId, IAccountManagerResponse response, Account account, String password, boolean requireExc, boolean expectResult, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeStrongBinder(response!=null?response.asBinder():null);
                    if(account != null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // The password is followed by requireExc and then expectResult, each as 1 or
                    // 0, in the order the Stub reads them back.
                    data.writeString(password);
                    data.writeInt(requireExc?1:0);
                    data.writeInt(expectResult?1:0);
                    // The Bundle is written last with its own presence flag, matching the Stub's
                    // conditional Bundle.CREATOR read.
                    if(bundle != null){
                        data.writeInt(1);
                        bundle.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_addAccount,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkFeatures(int userId, IAccountManagerResponse response, Account account, String[] features) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeStrongBinder(response!=null?response.asBinder():null);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // The features array is the final field, written after the account block.
                    data.writeStringArray(features);
                    mRemote.transact(TRANSACTION_checkFeatures,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPassword(int userId, Account account, String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    // The password goes after the account block; a null password is written as a
                    // null string.
                    data.writeString(password);
                    mRemote.transact(TRANSACTION_setPassword,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUserData(int userId, Account account, String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // The key is written before the value; the Stub reads them in this same order.
                    data.writeString(key);
                    data.writeString(value);
                    mRemote.transact(TRANSACTION_setUserData,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeAccount(int userId, Account account, String account_pkg, String account_type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    data.writeString(account_pkg);
                    data.writeString(account_type);
                    mRemote.transact(TRANSACTION_removeAccount,data,reply,0);
                    reply.readException();
                }finally{
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAuthToken(int userId, IAccountManagerResponse response, Account account, String type, boolean notifyAuthFailure, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeStrongBinder(response!= null ? response.asBinder() : null);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // The type string and then the notifyAuthFailure int are written between the
                    // account block and the Bundle block.
                    data.writeString(type);
                    data.writeInt(notifyAuthFailure?1:0);
                    if(bundle!=null){
                        data.writeInt(1);
                        bundle.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_getAuthToken,data,reply,0);
                    reply.readException();

                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateCredentials(int userId, IAccountManagerResponse response, String type, boolean expectException) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeStrongBinder(response!=null?response.asBinder():null);
                    data.writeString(type);
                    data.writeInt(expectException?1:0);
                    mRemote.transact(TRANSACTION_updateCredentials,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAuthTokenForType(int userId, IAccountManagerResponse response, String type, String authTokenType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeStrongBinder(response!=null?response.asBinder():null);
                    // The two strings are written in argument order, which the Stub passes on
                    // unchanged.
                    data.writeString(type);
                    data.writeString(authTokenType);
                    mRemote.transact(TRANSACTION_getAuthTokenForType,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPassword(int userId, Account account, String account_pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // The third argument is written after the account block, and the password
                    // result is read back as a nullable string.
                    data.writeString(account_pkg);
                    mRemote.transact(Stub.TRANSACTION_getPassword,data,reply,0);
                    reply.readException();
                    result = reply.readString();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void confirmCredentials(int userId, IAccountManagerResponse response, Account account, Bundle options, boolean expectResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeStrongBinder(response!=null?response.asBinder():null);
                    if(account != null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }

                    // The options Bundle is written before the boolean, matching the Stub's read
                    // order for this code.
                    if(options != null){
                        data.writeInt(1);
                        options.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }

                    data.writeInt(expectResult?1:0);
                    mRemote.transact(Stub.TRANSACTION_confirmCredentials,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public String getPreviousName(int userId, Account account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account != null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getPreviousName,data,reply,0);
                    reply.readException();
                    // The name is read as a string after the status and may be null.
                    result = reply.readString();

                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean addAccountExplicitly(int userId, Account account, String password,Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();

                Parcel reply = Parcel.obtain();
                boolean result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    data.writeString(password);
                    if(extras!=null){
                        data.writeInt(1);
                        extras.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }

                    mRemote.transact(Stub.TRANSACTION_addAccountExplicitly,data,reply,0);
                    reply.readException();
                    // The Stub writes 1 for true and 0 for false, and any nonzero value counts as
                    // true here.
                    result = reply.readInt()!=0;
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean addAccountWithExtras(int userId, Account account, String password, Bundle extras, Map customTokens) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    data.writeString(password);
                    if(extras!=null){
                        data.writeInt(1);
                        extras.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }

                    // writeMap goes last, after the Bundle block. A null map is sent as a -1
                    // length and arrives at the Stub as null.
                    data.writeMap(customTokens);
                    mRemote.transact(Stub.TRANSACTION_addAccountWithExtras,data,reply,0);
                    reply.readException();
                    result = reply.readInt()!= 0;
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isAccountActive(int userId, Account account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_isAccountActive,data,reply,0);
                    reply.readException();
                    // The boolean result is read back from a 1 or 0 int written after the status.
                    result = reply.readInt()!=0;
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void getAuthTokenLabel(int userId, IAccountManagerResponse response, Account account, String authTokenType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    // The callback binder goes right after the user id, ahead of the account
                    // block.
                    data.writeStrongBinder(response!=null?response.asBinder():null);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    data.writeString(authTokenType);
                    mRemote.transact(Stub.TRANSACTION_getAuthTokenLabel,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addAccountWithType(int userId, IAccountManagerResponse response, String accountType, String authTokenType, String[] features, boolean expectResult, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeStrongBinder(response!=null? response.asBinder():null);
                    data.writeString(accountType);
                    data.writeString(authTokenType);
                    // The features array and the expectResult int sit between the token type
                    // string and the Bundle block.
                    data.writeStringArray(features);
                    data.writeInt(expectResult?1:0);
                    if(bundle!=null){
                        data.writeInt(1);
                        bundle.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_addAccountWithType,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAccountRemovalAllowed(int userId, IAccountManagerResponse response, Account account, boolean expectResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeStrongBinder(response!=null ? response.asBinder():null);
                    if(account !=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // expectResult is written directly after the account block; there is no Bundle
                    // for this code.
                    data.writeInt(expectResult?1:0);
                    mRemote.transact(Stub.TRANSACTION_getAccountRemovalAllowed,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAccountVisibility(int userId, String accountType, String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    // Account type first, then package name, matching the Stub's two string reads.
                    data.writeString(accountType);
                    data.writeString(pkgName);

                    mRemote.transact(Stub.TRANSACTION_setAccountVisibility,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void renameAccount(int userId, Account account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // The account block is the whole payload after the user id, and nothing but
                    // the status is read back.
                    mRemote.transact(Stub.TRANSACTION_renameAccount,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getUserDataByKey(int userId, Account account, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account !=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // The key follows the account block, and the value comes back as a nullable
                    // string.
                    data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getUserDataByKey,data,reply,0);
                    reply.readException();
                    result = reply.readString();

                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isAccountPresent(int userId, String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeString(pkgName);
                    mRemote.transact(Stub.TRANSACTION_isAccountPresent,data,reply,0);
                    reply.readException();
                    // Returning from inside try is fine here: the finally block recycles both
                    // Parcels only after readInt has already produced the value.
                    return reply.readInt()!=0;
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAccountRemoved(int userId,Account account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_isAccountRemoved,data,reply,0);
                    reply.readException();
                    // A nonzero int from the reply means true.
                    result = reply.readInt()!=0;
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getAccountFlags(Account account, String pkgName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Unlike most methods, no user id is written before the account here; the Stub
                    // reads the account flag straight after the token.
                    if(account != null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    data.writeString(pkgName);
                    data.writeInt(userId);
                    mRemote.transact(Stub.TRANSACTION_getAccountFlags,data,reply,0);
                    reply.readException();
                    // The int is returned as read; zero is an ordinary value, not a marker for
                    // absence.
                    result = reply.readInt();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isAccountVisible(Account account, String pkg, int flag, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(account!=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    data.writeString(pkg);
                    // The flag is written before the user id, and the Stub reads the two ints in
                    // that order.
                    data.writeInt(flag);
                    data.writeInt(userId);
                    mRemote.transact(Stub.TRANSACTION_isAccountVisible,data,reply,0);
                    reply.readException();
                    result = reply.readInt()!=0;
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Map getServiceProperties(String serviceName, String packageName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Map map;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeString(packageName);
                    // The user id goes last, after both strings, matching the Stub's read order
                    // for this code.
                    data.writeInt(userId);

                    mRemote.transact(Stub.TRANSACTION_getServiceProperties,data,reply,0);
                    reply.readException();
                    // The result map is rebuilt with Proxy's loader, so any custom value classes
                    // must be visible to it.
                    map = reply.readHashMap(this.getClass().getClassLoader());
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return map;
            }

            @Override
            public Map getAccountProperties(Account account, int uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Map map;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(account !=null){
                        data.writeInt(1);
                        account.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    // Although this parameter is named uid, it fills the Stub's only int position
                    // after the account, which is passed on as the second argument of
                    // getAccountProperties.
                    data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_getAccountProperties,data,reply,0);
                    reply.readException();
                    // As in getServiceProperties, the map is rebuilt with Proxy's class loader,
                    // and a null map comes back as null.
                    map =reply.readHashMap(this.getClass().getClassLoader());
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return map;
            }
        }
    }
}
