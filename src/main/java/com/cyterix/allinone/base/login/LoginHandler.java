/*
 * Manages one local account whose password is kept only as Crypto.encrypt output under
 * SECRET_KEY_PRIVATE, stored as the hash column of the Info table. The login session is that same
 * string held as "password.salt" in private SharedPreferences. Successful register, login and
 * password-change paths write the salt, logout and deleteAccount clear it, and isLoggedIn just
 * tests it. The launch methods open ActivityLogin with a screen type and return a request code
 * that callers can match with isReqCodeFromLogin.
 */
package com.cyterix.allinone.base.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.cyterix.allinone.base.core.Reflector;
import com.cyterix.allinone.base.crypt.Crypto;
import com.cyterix.allinone.base.db.DBSchema;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinone.base.utils.StringUtils;

public class LoginHandler {
    /**
     * These are the request codes the launch methods return; isReqCodeFromLogin accepts exactly
     * these three.
     */
    public static final int REQ_CODE_SIGNIN = 2000;
    public static final int REQ_CODE_SIGNUP = 2002;
    public static final int REQ_CODE_RESET = 2003;
    private static final String SHARED_PREF = "com.allinone.login.pref";
    /**
     * Every encrypt call here uses this key, and login compares a fresh result with the stored
     * hash, so registration and login must share the same key.
     */
    static final String SECRET_KEY_PRIVATE = "YOUR_SECRET_KEY";
    
    /**
     * Cached on the first getSharedPref call and reused for the rest of the process, whatever
     * Context later callers pass.
     */
    private static SharedPreferences mPreference;
    
    /**
     * Info is emptied before the new id and hash are inserted, so an earlier account row is
     * replaced. Any exception, including one from Crypto, makes the method return false.
     */
    public static boolean register(BaseActivity baseActivity, String password) {
        try {
            String hashString = Crypto.encrypt(SECRET_KEY_PRIVATE, password);
            baseActivity.execSQL("DELETE FROM INFO");
            baseActivity.execSQL("INSERT INTO Info ('id','hash') VALUES (" + quote(DBSchema.getUUID()) + "," + quote(hashString) + ")");
            // Storing the hash as the salt also leaves the new user logged in.
            setSalt(baseActivity, hashString);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
            
        }
    }
    
    /**
     * The old hash is derived from oldPass rather than read from Info, and that derived value is
     * what the re-encryption step receives.
     */
    public static boolean changePassword(Context mContext,String oldPass,String newPass){
        try {
            String oldHashString = Crypto.encrypt(SECRET_KEY_PRIVATE, oldPass);
            String newHashString = Crypto.encrypt(SECRET_KEY_PRIVATE, newPass);
           return reEncryptAndSetNewSalt(mContext, oldHashString, newHashString);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
    }
    
    /**
     * Use this variant when the old password is not at hand; the old hash is read from Info
     * instead.
     */
    public static boolean changePassword(Context mContext,String newPass){
        try {
            String oldHashString = LoginHandler.getUserHash(mContext);
            String newHashString = Crypto.encrypt(SECRET_KEY_PRIVATE, newPass);
            return reEncryptAndSetNewSalt(mContext, oldHashString, newHashString);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
    }

    /**
     * resetEncryptedValues in PLDBController is invoked through Reflector with the context and the
     * old and new hashes before Info and the salt switch to the new hash. If that call throws,
     * both keep the old hash and the exception reaches the changePassword wrapper, which returns
     * false.
     */
    private static boolean reEncryptAndSetNewSalt(Context mContext, String oldHashString, String newHashString) throws Exception {
        SqlHelper sql = SqlHelper.getInstance(mContext);
        Class<?>[] types = new Class<?>[] { Context.class,String.class,String.class };
        Object []  args = new Object[] { mContext, oldHashString, newHashString };
        String id = LoginHandler.getUserId(mContext);
        Reflector.invokeMethod("com.cyterix.allinone.pl.controller.PLDBController", "resetEncryptedValues", types, args);
        sql.execSQL("Update INFO set hash =" + quote(newHashString) + " where id=" + quote(id));
        setSalt(mContext, newHashString);
        return true;
    }

    /**
     * Returns true only when Info has a first row whose question_one_id is neither null nor
     * negative by DBSchema.checkIdNullOrNegative. A null cursor or an empty table gives false.
     */
    public static boolean isSecurityQuestionSet(Context mContext){
        boolean isSet = false;
        String query="select question_one_id from Info";
        Cursor c =SqlHelper.getInstance(mContext).executeQuery(query);
        if(c!=null){
            if (c.moveToFirst()){
                String selectedQuestionIdOne = c.getString(c.getColumnIndex("question_one_id"));
                if(!DBSchema.checkIdNullOrNegative(selectedQuestionIdOne)){
                    isSet = true;
                } else {
                    isSet = false;
                }
            }
            c.close();
        }
        return isSet;
        
    }
    
    public static void storeSecurityQuestion(Context mContext, String selectedQuestionIdOne, String answerOne, String selectedQuestionIdTwo, String answerTwo) {
        SqlHelper sql = SqlHelper.getInstance(mContext);
        // Spaces are removed and the rest is url8Encoded before storage, so "my dog" is stored as
        // the encoding of "mydog"; any comparison must apply the same steps. Both answers must be
        // non-null.
        answerOne = StringUtils.url8Encode(answerOne.replace(" ", ""));
        answerTwo = StringUtils.url8Encode(answerTwo.replace(" ", ""));
        String userId = LoginHandler.getUserId(mContext);
        // Each of the four updates targets getUserId's row. If Info is empty, the id is null and
        // quote turns it into the text 'null', so no row matches.
        sql.execSQL("Update INFO set question_one_id =" + quote(selectedQuestionIdOne) + " where id=" + quote(userId));
        sql.execSQL("Update INFO set answer_one =" + quote(answerOne) + " where id=" + quote(userId));
        sql.execSQL("Update INFO set question_two_id =" + quote(selectedQuestionIdTwo) + " where id=" + quote(userId));
        sql.execSQL("Update INFO set answer_two =" + quote(answerTwo) + " where id=" + quote(userId));
    }
    
    /**
     * Overwrites the hash on the existing row without the reflective re-encryption that
     * changePassword performs, then logs in with the new hash. An encryption failure returns
     * before anything is written.
     */
    public static void deleteAndCreateNewAcc(Context mContext,String passText ){
        String newHashString = null;
        try {
            newHashString = Crypto.encrypt(SECRET_KEY_PRIVATE, passText);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String id = null;
        SqlHelper sql = SqlHelper.getInstance(mContext);
        Cursor c = sql.executeQuery("select id from Info");
        if(c!=null){
            if (c.moveToFirst()){
                id = c.getString(c.getColumnIndex("id"));
            }
        }

        sql.execSQL("Update INFO set hash =" + quote(newHashString) + " where id=" + quote(id));
        setSalt(mContext, newHashString);
    }
    
    
    /**
     * Empties the user tables, keeping PlDefaultFields rows whose item_id is '-1'. It then sets
     * the hash to an empty string and clears the salt, which logs the user out; the Info row and
     * its id remain.
     */
    public static void deleteAccount(Context mContext){
        SqlHelper sql = SqlHelper.getInstance(mContext);
        sql.execSQL("delete from Checklist");
        sql.execSQL("delete from Notes");
        sql.execSQL("delete from NotesImages");
        sql.execSQL("delete from PL");
        sql.execSQL("delete from PLData");
        sql.execSQL("delete from PlDefaultFields where item_id is not '-1'");
        String id = LoginHandler.getUserId(mContext);

        sql.execSQL("Update INFO set hash =" + quote("") + " where id=" + quote(id));
        setSalt(mContext, null);
    }

    /**
     * Returns the id of the first Info row, or null when there is none.
     */
    private static String getUserId(Context mContext) {
        String id = null;
        Cursor c = SqlHelper.getInstance(mContext).executeQuery("select id from Info");
        if(c!=null){
            if (c.moveToFirst()){
                id = c.getString(c.getColumnIndex("id"));
            }
        }
        return id;
    }

    
    public static String getUserHash(Context mContext){
        
        // Names the main database and version explicitly, unlike the single-argument getInstance
        // calls elsewhere in this class.
        SqlHelper helper = SqlHelper.getInstance(mContext, SqlHelper.DB_NAME_MAIN, SqlHelper.DB_VERSION_MAIN);
        Cursor c = helper.executeQuery("SELECT hash FROM Info");
        String hash = null;
        if(c != null){
            if(c.moveToFirst()){
                hash = c.getString(c.getColumnIndex("hash"));
            }
            c.close();
        }
        return hash;
    }
    
    /**
     * hash is the stored value, as returned by getUserHash. A null hash throws inside the try
     * block and ends as false. On a match, the freshly computed hash becomes the session salt.
     */
    public static boolean login(Context mContext, String hash, String passwordEntered) {
        try {
            String hashString = Crypto.encrypt(SECRET_KEY_PRIVATE, passwordEntered);
            if (hash.equals(hashString)){
                setSalt(mContext, hashString);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isAccountCreated(Context mContext) {
        SqlHelper helper = SqlHelper.getInstance(mContext, SqlHelper.DB_NAME_MAIN, SqlHelper.DB_VERSION_MAIN);
        Cursor c = helper.executeQuery("SELECT hash FROM Info");
        boolean isAccountCreated = false;
        if(c != null){
            if(c.moveToFirst()){
                String hash = c.getString(c.getColumnIndex("hash"));
                isAccountCreated = !DBSchema.checkIdNullOrNegative(hash);
            }
            c.close();
        }
        return isAccountCreated;
      }

    public static void logout(Context mContext) {
        setSalt(mContext, null);
    }
    
    /**
     * Both a null and an empty salt count as logged out.
     */
    public static boolean isLoggedIn(Context mContext){
        String salt = LoginHandler.getSalt(mContext);
        return !(salt == null || salt.equals(""));
    }

    public static boolean isAppPasswordEnabled(Context mContext) {
        return getSharedPref(mContext).getBoolean("password.enabled",false);
    }
    
    public static void setAppPasswordEnabled(Context mContext ,boolean isEnabled) {
        SharedPreferences.Editor editor = getSharedPref(mContext).edit();
        editor.putBoolean("password.enabled", isEnabled);
        editor.commit();
    }

    /**
     * Passing null to putString removes the key, so getSalt then returns null; commit writes
     * synchronously.
     */
    public static void setSalt(Context mContext, String salt) {
        SharedPreferences.Editor editor = getSharedPref(mContext).edit();
        editor.putString("password.salt", salt);
        editor.commit();
    }

    public static String getSalt(Context mContext) {
        return getSharedPref(mContext).getString("password.salt", null);
    }

    /**
     * Returns -1 when nothing is launched. A screen opens only when app password protection is on,
     * or forceShow is set, and no salt is stored: sign-in if an account exists, otherwise sign-up,
     * and that screen's request code is returned. Unlike isLoggedIn, this check treats an
     * empty-string salt as present.
     */
    public static int launchAuthenticationOnNotLoggedIn(Activity baseActivity,boolean forceShow) {
        boolean isAppPwdEnabled = isAppPasswordEnabled(baseActivity) || forceShow;
        int retVal = -1;
        String salt = getSalt(baseActivity);
        if(isAppPwdEnabled && salt==null){
            if(isAccountCreated(baseActivity)){
                retVal = LoginHandler.launchSignInScreen(baseActivity);
            } else {
                retVal = LoginHandler.launchSignUpScreen(baseActivity);
            }
        }
        return retVal;
    }

    public static int launchSignInScreen(Activity mContext) {
        int reqCode = REQ_CODE_SIGNIN;
        // screen type 2: sign in
        launchScreen(mContext, ActivityLogin.SCREEN_SIGN_IN, reqCode);
        return reqCode;
    }

    public static int launchSignUpScreen(Activity mContext) {
        int reqCode = REQ_CODE_SIGNUP;
        // screen type 1: sign up
        launchScreen(mContext, ActivityLogin.SCREEN_SIGN_UP, reqCode);
        return reqCode;
    }
    
    public static int launchSecurityQuestion(Activity mContext) {
        int reqCode = REQ_CODE_SIGNUP;
        // screen type 4: security question
        launchScreen(mContext, ActivityLogin.SCREEN_RESET_SECURITY_QUESTION, reqCode);
        return reqCode;
    }
    
    public static boolean isReqCodeFromLogin(int requestCode) {
        return requestCode == REQ_CODE_SIGNIN || requestCode == REQ_CODE_SIGNUP || requestCode == REQ_CODE_RESET;
    }
    
    
    public static int launchResetPasswordScreen(Activity mContext) {
        int reqCode = REQ_CODE_RESET;
        // screen type 3: reset password
        launchScreen(mContext, ActivityLogin.SCREEN_RESET_PASSWORD, reqCode);
        return reqCode;
    }

    /**
     * Every login screen starts here: the screen type travels as the EXTRA_SCREEN_TYPE extra, and
     * the start goes through SecureBaseActivity with the given request code.
     */
    private static void launchScreen(Activity activity, int screenType, int requestCode) {
        Intent intent = new Intent(activity,ActivityLogin.class);
        intent.putExtra(ActivityLogin.EXTRA_SCREEN_TYPE, screenType);
        SecureBaseActivity.startActivityForResult(activity, intent, requestCode);
    }

    /**
     * Escapes a value for the string-built SQL and wraps it in single quotes, so O'Neil becomes
     * 'O''Neil'. A null value becomes the literal text 'null'.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private static SharedPreferences getSharedPref(Context mContext) {
        if(mPreference ==null){
            mPreference = mContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        } 
        return mPreference;
    }


}
