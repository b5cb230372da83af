/*
 * Keeps the SDK's user state as string key/value user data on one Android account of the SDK's
 * account type, and drives login against the backend. get() finds or creates that account, removes
 * extra ones, migrates older data versions to version 4 and caches one wrapper in a static field,
 * rechecking it on each call. ensureLoggedIn, forceLogin and setAgreedTerms lead to performLogin,
 * which runs startLogin on a single background thread and, after success, posts a callback to a
 * Handler. The instance getters and setters read and write keys such as the favorite language
 * list, preferences and a serialized TV provider cache.
 */
package co.ralderia.sensy;

import android.accounts.AccountManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import co.ralderia.sensy.api.EPGManager;
import co.ralderia.sensy.api.data.UserInfo;
import co.ralderia.sensy.data.TVProviderBrand;
import co.ralderia.sensy.events.UserLoggedInEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Abstraction over the user data stored in the Android account.
 */
public class Account {

    /**
     * The logger for the class.
     */
    private static final Logger LOGGER = new Logger(Account.class.getName());

    public static final String ACCOUNT_ONBOARDED = "ONBOARDED";
    /**
     * hasAgreedTerms treats TOS_AGREED as set when it holds any value, but AGREE_POLICIES only
     * when it is exactly "true".
     */
    public static final String TOS_AGREED = "tos_agreed";
    public static final String AGREE_POLICIES = "AGREE_POLICIES";


    private static final String ENGAGED_USER = "engagedUser";
    /**
     * Current user data version: written into new accounts, the value get() migrates versions 2
     * and 3 up to, and the case label that leaves an account unchanged.
     */
    private static final int accountVersion = 4;

    /**
     * Loaded once from the account_type_id string resource by ensureAccountType; it must be set
     * before any getAccountsByType call.
     */
    public static String ACCOUNT_TYPE = null;
    public static String KEY_DEVICE_ID = "artificial_device_id";
    /**
     * The single background login thread: performLogin starts a new one only when this is null or
     * finished, and startLogin clears it on its early-success, no-user and success paths.
     */
    private static Thread loginThread = null;
    /**
     * Cached wrapper returned by get(); replaced whenever recheckAccount fails.
     */
    private static Account instance = null;
    private AccountManager accountManager;
    private android.accounts.Account account;

    /**
     * Favorite Languages.
     */
    static final String FAV_LANGUAGES = "fav_languages";


    /**
     * TV Input preference.
     */
    static final String TV_INPUT_PREFERENCE = "tv_input_choice";
    static final String AC_PREFERRED_TEMPERATURE = "ac_preferred_temperature";

    /**
     * Constructor for Account.
     *
     * @param accountManager Android Account Manager.
     * @param account    Android Account.
     */
    private Account(final AccountManager accountManager, final android.accounts.Account account) {

        this.accountManager = accountManager;
        this.account = account;
    }

    // Generates a string to be used for one time password login.
    private static String createOneTimePassword() {

        // Combine android_id with a random UUID.
        String uuid = UUID.randomUUID().toString();
        // The digest input is the device's ANDROID_ID and a fresh random UUID joined by a colon,
        // so each call hashes different input.
        String rawString =
                Settings.Secure.getString(SensySDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID)
                        + ":" + uuid;

        SecureRandom random = new SecureRandom();

        MessageDigest md = null;
        String finalPassword;

        // Tried in order, and the first name MessageDigest accepts is used; if none is accepted md
        // stays null and the password comes from 64 random bytes instead.
        String[] messageDigestAlgorithms = new String[] { "SHA512", "SHA-256", "SHA-1", "MD5"};

        for (String currentDigest: messageDigestAlgorithms) {
            try {
                md = MessageDigest.getInstance(currentDigest);
                break;
            } catch (NoSuchAlgorithmException e) {
                // null out md
                md = null;
            }
        }

        if (md != null) {
            byte[] data;

            try {
                // If UTF-8 encoding fails, 1024 random bytes are hashed in place of the text.
                data = rawString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Use random bytes.
                data = new byte[1024];
                random.nextBytes(data);
            }

            // The flags give one unpadded, URL-safe line; a 32-byte SHA-256 digest becomes 43
            // characters.
            finalPassword = Base64.encodeToString(md.digest(data),
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_CLOSE);
        } else {
            byte[] randomBytes = new byte[64];
            random.nextBytes(randomBytes);
            finalPassword = Base64.encodeToString(randomBytes,
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_CLOSE);
        }

        // Caps the length at 24 characters: a 43-character SHA-256 result or the 86 characters
        // from 64 random bytes are cut to 24, while a 22-character MD5 result is kept whole.
        if (finalPassword.length() > 24) {
            finalPassword = finalPassword.substring(0, 24);
        }

        return finalPassword;
    }

    /**
     * Lazily fills ACCOUNT_TYPE; each method here that queries accounts by type calls it first.
     */
    private static void ensureAccountType() {
        if (ACCOUNT_TYPE == null) {
            ACCOUNT_TYPE = SensySDK.getContext().getString(R.string.account_type_id);

            LOGGER.info("Account type is " + ACCOUNT_TYPE);
        }
    }

    /**
     * Starts a non-forced login when the stored account is neither verified nor registered;
     * otherwise only asks SdkLifecycleManager to send the push token.
     */
    public static void ensureLoggedIn() {
        Account account = get();

        if (!account.isVerified() && !account.isRegistered()) {
            LOGGER.info("Triggering Login.");
            performLoginProcess(false);
        } else {
            LOGGER.info(String.format(Locale.getDefault(), "Login ID: %s, Verified: %s, Registered: %s",
                    account.getUid(), account.isVerified(), account.isRegistered()));

            // If logged in - ensure that we send push tokens.
            SdkLifecycleManager.get().sendPushToken();
        }
    }

    /**
     * Logs in even for a registered or verified account, because startLogin skips its early return
     * when forceLogin is true.
     */
    public static void forceLogin() {
        performLoginProcess(true);
    }

    /**
     * Returns the predefined Ralderia account. This is a singleton, and
     * is the default behavior of the SDK.
     *
     * @return the Account on the current device.
     */
    public static Account get() {
        // The cached instance is reused only while exactly one account of the type exists and it
        // carries the cached name; otherwise the account is looked up again.
        if (instance == null || !instance.recheckAccount()) {
            AccountManager manager = AccountManager.get(SensySDK.getContext());

            // Check if this app previously allocated an account
            android.accounts.Account account = null;
            ensureAccountType();
            android.accounts.Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);

            if (accounts.length > 0) {
                LOGGER.info(String.format(Locale.getDefault(), "Found %d account(s)", accounts.length));
                // If more than one account exists, remove the extra accounts.
                account = accounts[0];
                // Keeps the first account and removes every other one: API 22 and later remove it
                // directly, older versions use the asynchronous removeAccount with no callback.
                for (int i = 1; i < accounts.length; i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        manager.removeAccountExplicitly(accounts[i]);
                    } else {
                        manager.removeAccount(accounts[i], null, null);
                    }
                }

                // A missing or unparseable version, or any version other than 2, 3 or 4, deletes
                // the account so that a fresh one is created below.
                String accountVersionString = manager.getUserData(account, "accountVersion");
                if (accountVersionString == null) {
                    manager.removeAccount(account, null, null);
                    account = null;
                } else {
                    try {
                        int accountVersionNumber = Integer.parseInt(accountVersionString);

                        switch (accountVersionNumber) {
                            // Version 3 only lacks the device id: it gets the ANDROID_ID and is
                            // raised to version 4.
                            case 3:
                                manager.setUserData(account, KEY_DEVICE_ID,
                                        Settings.Secure.getString(SensySDK.getContext()
                                                .getContentResolver(), Settings.Secure.ANDROID_ID));
                                manager.setUserData(account, "accountVersion", Integer.toString(4));
                                break;
                            // Version 2 is also marked registered and verified, so ensureLoggedIn
                            // will not start a login for it, then gains the device id and version
                            // 4.
                            case 2:
                                manager.setUserData(account, "registered", Boolean.toString(true));
                                manager.setUserData(account, "verified", Boolean.toString(true));
                                manager.setUserData(account, KEY_DEVICE_ID,
                                        Settings.Secure.getString(SensySDK.getContext()
                                                .getContentResolver(), Settings.Secure.ANDROID_ID));
                                manager.setUserData(account, "accountVersion", Integer.toString(4));
                                break;
                            case accountVersion:
                                break;
                            default:
                                // Delete the account if it has an unknown version.
                                manager.removeAccount(account, null, null);
                                account = null;
                        }
                    } catch (NumberFormatException e) {
                        manager.removeAccount(account, null, null);
                        account = null;
                    }
                }
            }

            // If no such account exists, allocate one
            if (account == null) {
                LOGGER.info("Creating a new Account object");
                // The random UUID is both the account name and, without hyphens and lowercased,
                // the device id: a 36-character UUID gives a 32-character hex id.
                String accountName = UUID.randomUUID().toString();
                ensureAccountType();

                account = new android.accounts.Account(accountName, ACCOUNT_TYPE);
                String deviceId = accountName.replace("-", "").toLowerCase();

                Bundle accountData = new Bundle();
                accountData.putString("group", "users");
                accountData.putString("accountVersion", Integer.toString(accountVersion));
                accountData.putString("registered", Boolean.toString(false));
                accountData.putString("verified", Boolean.toString(false));
                accountData.putString(KEY_DEVICE_ID, deviceId);

                // Created with no password; the Bundle seeds user data with version 4 and both
                // login flags false.
                manager.addAccountExplicitly(account, null, accountData);
            }

            instance = new Account(manager, account);
        }

        return instance;
    }

    /**
     * Performs a login.
     */
    public static void performLogin(final Runnable callback, final Handler handler, final boolean forceLogin) {

        final Account account = Account.get();

        // A login runs when forced or when the account is neither verified nor registered;
        // otherwise the callback is posted at once.
        if (forceLogin || (!account.isVerified() && !account.isRegistered())) {

            // While an earlier login thread is still alive this call starts nothing, and its
            // callback is not posted.
            if (loginThread == null || !loginThread.isAlive()) {
                loginThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // startLogin waits on backend calls, so it runs on this thread rather than
                        // the caller's.
                        boolean loggedIn = startLogin(forceLogin);
                        // Ensure that backend is notified of user if a change becomes available.
                        Backend.userAccountsUpdated();

                        LOGGER.info("Notifying Backend about user account update.");

                        // The callback runs on the handler's thread, not on the login thread, and only
                        // after a login that did not fail.
                        if (loggedIn && callback != null && handler != null) {
                            handler.post(callback);
                        }

                    }
                });
                loginThread.start();
            }
        } else {
            handler.post(callback);
        }
    }

    /**
     * Posts its completion work to the main looper, so the logged-in event, analytics user update
     * and metadata update run on the main thread after a successful login.
     */
    private static void performLoginProcess(final boolean forceLogin) {

        performLogin(new Runnable() {
            @Override
            public void run() {

                Backend.userAccountsUpdated();

                LOGGER.info("Login Completed.");

                // Emit Logged in event
                SensySDK.getEventBus().post(new UserLoggedInEvent());

                // Ensure that analytics knows current user info.
                SensySDK.getAnalytics().updateUser();

                // Update user metadata.
                Backend.updateUserMetadata();
            }
        }, new Handler(SensySDK.getContext().getMainLooper()), forceLogin);
    }


    /**
     * True only when exactly one account of the type exists and its name equals this wrapper's
     * account name; zero or several accounts make get() rebuild the instance.
     */
    private boolean recheckAccount() {
        android.accounts.Account account = null;
        ensureAccountType();
        android.accounts.Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 1) {
            account = accounts[0];
        }

        return account != null && this.account.name.equals(account.name);
    }

    /**
     * Returns true when a login succeeded or was not needed, false when the backend threw or
     * returned no user.
     */
    private static boolean startLogin(final boolean forceLogin) {
        LOGGER.info("Starting login");

        final Account account = Account.get();

        // Without forceLogin, an account that is already registered or verified returns success
        // with no backend call.
        if (!forceLogin && (account.isRegistered() || account.isVerified())) {
            // Registered or Verified already.
            loginThread = null;
            return true;
        }

        UserInfo userInfo = null;

        // Empty tokens.
        List<String> tokenSet = new ArrayList<>();
        final String accountId = account.getDeviceId();

        String description = Build.MODEL;

        // A fresh one-time password is made on every attempt, but only the anonymous-user call
        // sends it.
        String oneTimePassword = createOneTimePassword();
        LOGGER.info("Using one time password login.");
        try {

            // With the token list left empty, a registered account (which reaches this point only
            // with forceLogin) is merged, and any other account is created as an anonymous user;
            // the authenticate branch needs a non-empty list.
            if (account.isRegistered()) {
                userInfo = Backend.mergeUser(tokenSet, accountId, description);
            } else if (tokenSet.size() > 0) {
                userInfo = Backend.authenticate(tokenSet, accountId, description);
            } else {
                userInfo = Backend.createAnonymousUser(account.account.name, accountId, description, oneTimePassword);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.info("Error Logging in due to exception: " + e.toString());
            return false;
        }

        if (userInfo == null) {
            loginThread = null;
            LOGGER.info("Error Logging in. No User Info received.");
            return false;
        }

        LOGGER.info("Successful login.");
        // Stores the returned profile as user data; uid is kept as a string and read back through
        // getUid.
        account.setValue("firstName", userInfo.firstName);
        account.setValue("lastName", userInfo.lastName);
        account.setValue("email", userInfo.email);
        account.setValue("group", userInfo.group);
        account.setValue("uid", Integer.toString(userInfo.uid));
        account.setValue("token", userInfo.token);
        // registered is always set on success, while verified depends on whether the backend
        // returned a non-empty email.
        account.setValue("registered", Boolean.toString(true));

        if (userInfo.email == null || userInfo.email.isEmpty()) {
            account.setValue("verified", Boolean.toString(false));
        } else {
            account.setValue("verified", Boolean.toString(true));
        }
        loginThread = null;

        LOGGER.info("Logged in as:" + userInfo.uid);
        return true;
    }


    /**
     * Either the hex UUID from account creation or, for accounts migrated from versions 2 and 3,
     * the ANDROID_ID.
     */
    public String getDeviceId() {
        return getValue(KEY_DEVICE_ID);
    }

    public String getEmail() {
        return accountManager.getUserData(account, "email");
    }


    /**
     * Splits the comma-separated value; a missing value gives an empty list and empty items are
     * dropped, so "en,,fr" yields [en, fr]. Each call builds a new list, so changes must be saved
     * through setFavoriteLanguages.
     */
    public ArrayList<String> getFavoriteLanguages() {
        String fav = getValue(FAV_LANGUAGES);
        ArrayList<String> favLang;

        if (fav == null) {
            favLang = new ArrayList<>();
            return favLang;
        }

        String[] langs = fav.split(",");
        favLang = new ArrayList<>();

        for (String each: langs) {
            if (each != null && !each.isEmpty()) {
                favLang.add(each);
            }
        }

        return favLang;
    }

    /**
     * Sorts before lowercasing, so a stored "fr,en" gives "en,fr".
     */
    public String getLanguagesAsSortedString() {
        ArrayList<String> langs = getFavoriteLanguages();
        Collections.sort(langs);
        return TextUtils.join(",", langs).toLowerCase();
    }

    public String getLanguagesAsString() {
        return getValue(Account.FAV_LANGUAGES);
    }

    /**
     * Returns null when the key is absent, otherwise the stored string parsed as an int.
     */
    public Integer getPreferredTemperature() {
        return getValue(Account.AC_PREFERRED_TEMPERATURE) != null ?
                Integer.valueOf(Integer.parseInt(getValue(Account.AC_PREFERRED_TEMPERATURE))) : null;
    }

    /**
     * Rebuilds the provider cache from its serialized string on each call and looks up the
     * provider stored for the given device id.
     */
    public String getRecentProvider(int deviceId) {
        String serializedCache = getValue("tvProviderCache");
        TVProviderBrand.ProviderCache cache = new TVProviderBrand.ProviderCache(serializedCache);
        return cache.get(deviceId);
    }

    public String getTVInputPreference() {
        return getValue(Account.TV_INPUT_PREFERENCE);
    }


    public String getToken() {
        return accountManager.getUserData(account, "token");
    }

    public Integer getUid() {
        return AppUtils.parseInt(accountManager.getUserData(account, "uid"));
    }


    public String getValue(String key) {
        return accountManager.getUserData(account, key);
    }

    /**
     * Returns null for a missing or empty value and, after logging a warning, for text that does
     * not parse as an int.
     */
    public Integer getValueInt(String key) {
        String val = getValue(key);

        Integer intValue = null;

        if (val == null || val.equals("")) {
            return null;
        }

        try {
            intValue = Integer.parseInt(val);
        } catch (NumberFormatException nfe) {
            LOGGER.warning("Non Integer found in value for key " + key);
        } catch (NullPointerException npe) {
            LOGGER.warning("Null found in value for key " + key);
        }

        return intValue;
    }


    /**
     * Reads through the get() singleton rather than this instance; any value under TOS_AGREED
     * counts, while AGREE_POLICIES must be exactly "true".
     */
    public boolean hasAgreedTerms() {
        return get().getValue(TOS_AGREED) != null || "true".equals(get().getValue(AGREE_POLICIES));
    }

    public boolean hasFavoriteLanguages() {
        return getFavoriteLanguages().size() > 0;
    }

    public boolean isEngagedUser() {
        return "true".equals(getValue(ENGAGED_USER));
    }

    /**
     * Input is lowercased and trimmed to match the lowercased stored list, so " EN " matches a
     * stored "en"; null gives false.
     */
    public boolean isFavoriteLanguage(String language) {
        boolean isFav = false;

        if (language != null) {
            language = language.toLowerCase().trim();

            ArrayList<String> favLangs = getFavoriteLanguages();

            if (favLangs.indexOf(language) >= 0) {
                isFav = true;
            }
        }

        return isFav;
    }


    /**
     * Either a temporary or completely registered account.
     * If this returns false, then this account on this device only provided the temporary functionality.
     *
     * @return Whether the Account is registered remotely or not.
     */
    public boolean isRegistered() {
        // Only the exact string "true" counts, and a missing key means not registered; isVerified
        // reads its flag the same way.
        String registered = accountManager.getUserData(account, "registered");
        return registered == null ? false : registered.equals(Boolean.toString(true));
    }

    public boolean isVerified() {
        String verified = accountManager.getUserData(account, "verified");

        return verified == null ? false : verified.equals(Boolean.toString(true));
    }

    /**
     * Does nothing for null, when no list is stored or when the normalized language is not in it;
     * otherwise rewrites the list without it.
     */
    public void removeFavoriteLanguage(String language) {
        if (language != null) {
            language = language.toLowerCase().trim();

            String favString = getValue(FAV_LANGUAGES);

            if (favString == null) {
                // No Favorite Language exists - cant remove it.
                return;
            }

            ArrayList<String> languages = getFavoriteLanguages();

            if (languages.indexOf(language) != -1) {
                languages.remove(language);

                setFavoriteLanguages(languages);
            }
        }
    }

    public void removeValue(String key) {
        setValue(key, null);
    }

    /**
     * Loads the serialized cache, puts the provider for the device, and stores the new
     * serialization back under the same key.
     */
    public void saveToProviderCache(Integer deviceId, String providerId) {
        String serializedCache = getValue("tvProviderCache");
        TVProviderBrand.ProviderCache cache = new TVProviderBrand.ProviderCache(serializedCache);
        cache.put(deviceId, providerId);
        setValue("tvProviderCache", cache.serialize());
    }


    /**
     * Records agreement first. An account that is neither verified nor registered then starts a
     * login; any other account gets the logged-in event and backend notifications here, because no
     * login will run to send them.
     */
    public void setAgreedTerms() {
        setValue(TOS_AGREED, "true");
        EPGManager.get();

        if (!isVerified() && !isRegistered()) {
            // Attempt a login.
            ensureLoggedIn();
        } else {
            // Post Login
            SensySDK.getEventBus().post(new UserLoggedInEvent());
            Backend.userAccountsUpdated();
            Backend.updateUserMetadata();
        }
    }

    public void setEngagedUser() {
        if (!isEngagedUser()) {
            setValue(ENGAGED_USER, "true");
        }
    }

    /**
     * Adds the lowercased, trimmed language only when it is not already listed, so duplicates are
     * not stored.
     */
    public void setFavoriteLanguage(String language) {
        if (language != null) {
            language = language.toLowerCase().trim();

            ArrayList<String> langArray = getFavoriteLanguages();

            if (langArray.indexOf(language) < 0) {
                langArray.add(language);
                setFavoriteLanguages(langArray);
            }
        }
    }

    /**
     * Joins with commas and lowercases the whole string, the format getFavoriteLanguages splits
     * again; an empty list stores an empty string, which reads back as an empty list.
     */
    public void setFavoriteLanguages(ArrayList<String> languages) {
        String langString = TextUtils.join(",", languages);
        setValue(FAV_LANGUAGES, langString.toLowerCase());
    }

    public void setPreferredTemperature(Integer preferredTemperature) {
        setValue(Account.AC_PREFERRED_TEMPERATURE, preferredTemperature.toString());
    }

    public void setTVInputPreference(String input) {
        setValue(Account.TV_INPUT_PREFERENCE, input);
    }

    /**
     * Stores the int as its decimal string, readable again with getValueInt.
     */
    public void setValue(String key, int value) {
        accountManager.setUserData(account, key, String.valueOf(value));
    }

    public void setValue(String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    /**
     * Writes null under the cache key, the same way removeValue clears a key.
     */
    public void clearProviderCache() {
        setValue("tvProviderCache", null);
    }
}
