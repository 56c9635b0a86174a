/*
 * Keeps the clones' accounts in memory as a list of AccountRecord and mirrors every change into a
 * parcel file through persister. Construction loads the file; each mutating call edits records
 * under the instance lock and then saves the whole list again. An account is identified by its
 * user id plus Account equality, and lookups scan the list in insertion order. Calls that answer
 * through IAccountManagerResponse go through answer or unsupported, which drop a RemoteException
 * from a caller that has gone.
 */
package com.garritix.main.li.server.robservice.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.garritix.main.li.helper.ParcelPersister;
import com.garritix.main.li.os.AppPaths;
import com.garritix.main.location.interfaces.LocalAccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server of the clones' accounts (key SERVICE): each user's accounts, with password, user data,
 * auth tokens and per-package visibility, kept in a file. The contract's names are loose; the
 * calls mean:
 * <ul>
 * <li>getAccountsByType(user, type): the user's accounts of type (all for null);
 * addAccountExplicitly / addAccountWithExtras(.., authTokens); removeAccount; setPassword;
 * getPassword(user, account, callerPkg) and getUserData(user, account): the password;
 * renameAccount(user, account): clears the password; getUserDataByKey / setUserData(user,
 * account, key, value); isAccountActive: whether it exists; isAccountRemoved: removes it, true
 * when it was there; getPreviousName: null (nothing renames an account here).</li>
 * <li>visibility (AccountManager.VISIBILITY_*): getAccountFlags(account, pkg, user) reads it,
 * isAccountVisible(account, pkg, visibility, user) sets it; setAccountVisibility(user, type,
 * pkg) makes the type's accounts visible to pkg; isAccountPresent(user, pkg): any account visible
 * to pkg; getServiceProperties(pkg, type, user): account to visibility for pkg;
 * getAccountProperties(account, user): package to visibility.</li>
 * <li>through the response: addAccount adds the given account; getAccountsByFeatures and
 * checkFeatures without features, getAuthToken from a stored token, getAccountRemovalAllowed
 * (allowed, the authenticators' default) answer from the records. What needs the clone's
 * authenticator (features, new tokens, credentials, labels, addAccountWithType) answers
 * ERROR_CODE_UNSUPPORTED_OPERATION: the stand-in clone runtime runs no clone code, and so no
 * authenticator either (getAuthenticatorTypes lists none).</li>
 * </ul>
 */
public class AccountManagerService extends LocalAccountManager.Stub {
    /**
     * This is the key ServiceProvider publishes this instance under and that its getService call
     * looks up.
     */
    public static final String SERVICE = "account";

    /**
     * This is replaced on every systemReady; get returns null until the first one has run.
     */
    private static AccountManagerService instance;

    /**
     * These are all users' accounts in insertion order, which is the order getAccountsByType
     * returns them in. They are read and changed under the instance lock.
     */
    private final List<AccountRecord> records = new ArrayList<>();
    /**
     * Each save writes the full list, so a single change rewrites every record.
     */
    private final ParcelPersister persister = new ParcelPersister(AppPaths.getDataFile("accounts.ini")) {
        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void writeData(Parcel p) {
            // The layout is the count, then per record the user id, the Account parcel, the
            // password and the three maps. readData reads exactly this order, so both must change
            // together; two records write 2 and then two such blocks.
            p.writeInt(records.size());
            for (AccountRecord r : records) {
                p.writeInt(r.userId);
                r.account.writeToParcel(p, 0);
                p.writeString(r.password);
                p.writeMap(r.userData);
                p.writeMap(r.authTokens);
                p.writeMap(r.visibility);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readData(Parcel p) {
            // This counts n down to zero, so a count of 0 (or below) adds nothing. Records are
            // appended to the list, which is still empty because load runs only from the
            // constructor.
            for (int n = p.readInt(); n > 0; n--) {
                // Java evaluates the arguments left to right, so the user id is read before the
                // Account, matching the write order.
                AccountRecord r = new AccountRecord(p.readInt(), Account.CREATOR.createFromParcel(p));
                r.password = p.readString();
                // The maps hold only String and Integer values, which Parcel reads back without a
                // class loader.
                p.readMap(r.userData, null);
                p.readMap(r.authTokens, null);
                p.readMap(r.visibility, null);
                records.add(r);
            }
        }
    };

    /**
     * An AccountRecord is one account of one user. Its password may be null, and its maps start
     * empty.
     */
    private static class AccountRecord {
        final int userId;
        final Account account;
        String password;
        final Map<String, String> userData = new HashMap<>();
        final Map<String, String> authTokens = new HashMap<>();
        /**
         * This maps a package name to an AccountManager.VISIBILITY_* value; a package absent here
         * counts as VISIBILITY_UNDEFINED through visibilityOf.
         */
        final Map<String, Integer> visibility = new HashMap<>();

        AccountRecord(int userId, Account account) {
            this.userId = userId;
            this.account = account;
        }
    }

    private AccountManagerService() {
        // Loading fills records before systemReady stores the instance, so no call sees a
        // half-read list.
        persister.load();
    }

    /**
     * A new instance, read from the file, when the engine server starts.
     */
    public static synchronized void systemReady() {
        // Each call discards the in-memory state and rereads the file.
        instance = new AccountManagerService();
    }

    public static AccountManagerService get() {
        return instance;
    }

    /**
     * This returns the first record of that user whose Account equals the one given. It returns
     * null when there is none, including for a null account, since Account.equals(null) is false.
     */
    private AccountRecord find(int userId, Account account) {
        for (AccountRecord r : records) {
            if (r.userId == userId && r.account.equals(account)) {
                return r;
            }
        }
        return null;
    }

    /**
     * A null type matches every type. The result is a new list, so callers get a snapshot in
     * insertion order.
     */
    private List<AccountRecord> ofUser(int userId, String type) {
        List<AccountRecord> result = new ArrayList<>();
        for (AccountRecord r : records) {
            if (r.userId == userId && (type == null || type.equals(r.account.type))) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * For example, a package never given a visibility reads as VISIBILITY_UNDEFINED.
     */
    private static int visibilityOf(AccountRecord r, String pkg) {
        Integer v = r.visibility.get(pkg);
        return v != null ? v : AccountManager.VISIBILITY_UNDEFINED;
    }

    private static void answer(IAccountManagerResponse response, Bundle result) {
        try {
            response.onResult(result);
        } catch (RemoteException e) {
            // the clone is gone
        }
    }

    private static void unsupported(IAccountManagerResponse response, String what) {
        try {
            // The error reads, for example, "features needs the account's authenticator".
            response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, what + " needs the account's authenticator");
        } catch (RemoteException e) {
            // the clone is gone
        }
    }

    private static Bundle accountBundle(Account account) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    private static Bundle booleanBundle(boolean value) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, value);
        return result;
    }

    @Override
    public AuthenticatorDescription[] getAuthenticatorTypes(int userId) {
        return new AuthenticatorDescription[0];
    }

    /**
     * This returns an empty array when the user has no account of that type.
     */
    @Override
    public synchronized Account[] getAccountsByType(int userId, String type) {
        List<AccountRecord> list = ofUser(userId, type);
        Account[] result = new Account[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i).account;
        }
        return result;
    }

    @Override
    public synchronized boolean addAccountExplicitly(int userId, Account account, String password, Bundle extras) {
        return addAccountWithExtras(userId, account, password, extras, null);
    }

    @Override
    public synchronized boolean addAccountWithExtras(int userId, Account account, String password, Bundle extras, Map customTokens) {
        // A null account or an account the user already has is refused with false, and nothing is
        // saved.
        if (account == null || find(userId, account) != null) {
            return false;
        }
        AccountRecord r = new AccountRecord(userId, account);
        r.password = password;
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each extra is read with getString, so a value that is not a String, such as an
                // int, is stored as null.
                r.userData.put(key, extras.getString(key));
            }
        }
        if (customTokens != null) {
            for (Object e : customTokens.entrySet()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
                // Keys and values pass through String.valueOf, so a null token value is stored as
                // the text "null".
                r.authTokens.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        records.add(r);
        persister.save();
        return true;
    }

    @Override
    public void removeAccount(int userId, Account account, String pkgName, String accountType) {
        // pkgName and accountType play no part. The lock is taken inside isAccountRemoved.
        isAccountRemoved(userId, account);
    }

    @Override
    public synchronized boolean isAccountRemoved(int userId, Account account) {
        // find returns null for an absent account, and records holds no null entries, so remove
        // returns false and nothing is saved.
        boolean removed = records.remove(find(userId, account));
        if (removed) {
            persister.save();
        }
        return removed;
    }

    @Override
    public synchronized boolean isAccountActive(int userId, Account account) {
        return find(userId, account) != null;
    }

    @Override
    public synchronized String getPassword(int userId, Account account, String pkg) {
        AccountRecord r = find(userId, account);
        return r != null ? r.password : null;
    }

    @Override
    public String getUserData(int userId, Account account) {
        return getPassword(userId, account, null);
    }

    @Override
    public synchronized void setPassword(int userId, Account account, String password) {
        AccountRecord r = find(userId, account);
        if (r != null) {
            r.password = password;
            persister.save();
        }
    }

    @Override
    public void renameAccount(int userId, Account account) {
        setPassword(userId, account, null);
    }

    @Override
    public String getPreviousName(int userId, Account account) {
        return null;
    }

    @Override
    public synchronized String getUserDataByKey(int userId, Account account, String key) {
        AccountRecord r = find(userId, account);
        return r != null ? r.userData.get(key) : null;
    }

    @Override
    public synchronized void setUserData(int userId, Account account, String key, String value) {
        AccountRecord r = find(userId, account);
        if (r != null) {
            r.userData.put(key, value);
            persister.save();
        }
    }

    @Override
    public synchronized int getAccountFlags(Account account, String pkgName, int userId) {
        AccountRecord r = find(userId, account);
        // An unknown account reads as VISIBILITY_UNDEFINED, the same as a package with no entry.
        return r != null ? visibilityOf(r, pkgName) : AccountManager.VISIBILITY_UNDEFINED;
    }

    @Override
    public synchronized boolean isAccountVisible(Account account, String pkg, int visibility, int userId) {
        AccountRecord r = find(userId, account);
        if (r == null) {
            return false;
        }
        // Any int value is accepted and overwrites the earlier one; false comes only from an
        // unknown account.
        r.visibility.put(pkg, visibility);
        persister.save();
        return true;
    }

    @Override
    public synchronized void setAccountVisibility(int userId, String accountType, String pkgName) {
        // A null type marks every account of the user. The file is saved even when no account
        // matched.
        for (AccountRecord r : ofUser(userId, accountType)) {
            r.visibility.put(pkgName, AccountManager.VISIBILITY_VISIBLE);
        }
        persister.save();
    }

    @Override
    public synchronized boolean isAccountPresent(int userId, String pkg) {
        for (AccountRecord r : ofUser(userId, null)) {
            // Only VISIBILITY_VISIBLE counts here; any other stored value does not make the
            // account present.
            if (visibilityOf(r, pkg) == AccountManager.VISIBILITY_VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized Map getServiceProperties(String pkg, String type, int userId) {
        Map<Account, Integer> result = new HashMap<>();
        for (AccountRecord r : ofUser(userId, type)) {
            // Every account of the user and type is listed, including those whose visibility for
            // pkg is still undefined.
            result.put(r.account, visibilityOf(r, pkg));
        }
        return result;
    }

    @Override
    public synchronized Map getAccountProperties(Account account, int userId) {
        AccountRecord r = find(userId, account);
        // The answer is a copy, so changes to the returned map do not reach the record.
        return r != null ? new HashMap<>(r.visibility) : new HashMap<String, Integer>();
    }

    @Override
    public void getAccountsByFeatures(int userId, IAccountManagerResponse response, String type, String[] features) {
        // With null or no features, this is a plain listing; a null type lists all of the user's
        // accounts.
        if (features != null && features.length > 0) {
            unsupported(response, "features");
            return;
        }
        Bundle result = new Bundle();
        result.putParcelableArray(AccountManager.KEY_ACCOUNTS, getAccountsByType(userId, type));
        answer(response, result);
    }

    @Override
    public void checkFeatures(int userId, IAccountManagerResponse response, Account account, String[] features) {
        if (features != null && features.length > 0) {
            unsupported(response, "features");
            return;
        }
        // Without features, the account passes exactly when it exists for that user.
        answer(response, booleanBundle(isAccountActive(userId, account)));
    }

    @Override
    public void addAccount(int userId, IAccountManagerResponse response, Account account, String password,
            boolean requireExc, boolean expectResult, Bundle bundle) {
        // requireExc and expectResult play no part, and bundle becomes the user data. A null or
        // existing account answers ERROR_CODE_BAD_ARGUMENTS.
        if (addAccountExplicitly(userId, account, password, bundle)) {
            answer(response, accountBundle(account));
        } else {
            try {
                response.onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "account exists: " + account);
            } catch (RemoteException e) {
                // the clone is gone
            }
        }
    }

    @Override
    public void getAuthToken(int userId, IAccountManagerResponse response, Account account, String authTokenType,
            boolean notifyAuthFailure, Bundle options) {
        String token;
        // The lock covers only the lookup, so the binder callback below runs without holding the
        // instance lock.
        synchronized (this) {
            AccountRecord r = find(userId, account);
            token = r != null ? r.authTokens.get(authTokenType) : null;
        }
        // Both an unknown account and an unstored token type end here.
        if (token == null) {
            unsupported(response, "a new auth token");
            return;
        }
        // The answer carries the account's name and type along with KEY_AUTHTOKEN.
        Bundle result = accountBundle(account);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        answer(response, result);
    }

    @Override
    public void getAccountRemovalAllowed(int userId, IAccountManagerResponse response, Account account, boolean expectResult) {
        // This answers true without looking the account up, so it holds for unknown accounts too.
        answer(response, booleanBundle(true));
    }

    @Override
    public void updateCredentials(int userId, IAccountManagerResponse response, String type, boolean expectActivityLaunch) {
        // This call and the four below always answer ERROR_CODE_UNSUPPORTED_OPERATION, naming the
        // call in the message.
        unsupported(response, "updateCredentials");
    }

    @Override
    public void getAuthTokenForType(int userId, IAccountManagerResponse response, String accountType, String authTokenType) {
        unsupported(response, "getAuthTokenForType");
    }

    @Override
    public void confirmCredentials(int userId, IAccountManagerResponse response, Account account, Bundle options, boolean expectResult) {
        unsupported(response, "confirmCredentials");
    }

    @Override
    public void getAuthTokenLabel(int userId, IAccountManagerResponse response, Account account, String authTokenType) {
        unsupported(response, "getAuthTokenLabel");
    }

    @Override
    public void addAccountWithType(int userId, IAccountManagerResponse response, String accountType, String authTokenType,
            String[] features, boolean expectResult, Bundle options) {
        unsupported(response, "addAccountWithType");
    }
}
