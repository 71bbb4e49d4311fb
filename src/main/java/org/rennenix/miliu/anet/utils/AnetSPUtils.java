/*
 * Keeps app settings in two stores: the Context's default SharedPreferences, and a Java properties
 * file named anet_config.properties under AnetConfig.DEFAULT_CONFIG_FILE_PATH. The typed get/set
 * pairs wrap the preference store, and each setter commits synchronously. The sdcard pair never
 * edits the file in place: it loads the whole file with getProp, changes one key in memory, and
 * rewrites the whole file with saveProp. Stargate servers live in three numbered slots of four
 * keys each, with a separate config slot beside them. saveStargateData, getStargateData and
 * clearStargateData fill, read and empty those slots.
 */
package org.rennenix.miliu.anet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import anet.config.AnetConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class AnetSPUtils {
    
    private AnetSPUtils(){}
    
    public static final String ANET_CLOSE = "anet_close";
    public static final String SHARE_STATUS = "share_status";
    public static final String SHARE_IP = "share_ip";
    public static final String SHARE_FIRST_START = "share_first_start";
    public static final String TUNNEL_IP = "tunnel_ip";
    
    public static final String INBOUND_USE_TYPE = "inbound_use_type";
    public static final String INBOUND_WORMHOLE = "inbound_wormhole";
    public static final String INBOUND_STARGATE = "inbound_stargate";
    
    public static final String INBOUND_CONFIG   = "inbound_config";
    
    /**
     * The stored value under this key is meant to be VPN_STATUS_OPEN or VPN_STATUS_CLOSE.
     */
    public static final String VPN_STATUS = "ss_status";
    public static final String VPN_STATUS_OPEN = "open";
    public static final String VPN_STATUS_CLOSE = "close";
    public static final String VPN_SERVER_PORT = "ss_server_port";
    public static final String VPN_SERVER = "ss_server";
    public static final String VPN_PASSWORD = "ss_password";
    public static final String VPN_LOCATION = "ss_location";
    public static final String VPN_RULE = "ss_rule";
    
    public static final String SG_IP = "sg_ip";
    public static final String SG_PORT = "sg_port";
    public static final String SG_PUBKEY = "sg_pubkey";
    public static final String SG_PASSWORD = "sg_password";
    
    /**
     * Each numbered key equals its unnumbered base plus "_" plus the slot number, for example
     * SG_IP + "_1" is "sg_ip_1". saveStargateData builds keys that way, so these constants and the
     * bases must stay in step.
     */
    public static final String SG_IP_1 = "sg_ip_1";
    public static final String SG_PORT_1 = "sg_port_1";
    public static final String SG_PUBKEY_1 = "sg_pubkey_1";
    public static final String SG_PASSWORD_1 = "sg_password_1";
    
    public static final String SG_IP_2 = "sg_ip_2";
    public static final String SG_PORT_2 = "sg_port_2";
    public static final String SG_PUBKEY_2 = "sg_pubkey_2";
    public static final String SG_PASSWORD_2 = "sg_password_2";
    
    public static final String SG_IP_3 = "sg_ip_3";
    public static final String SG_PORT_3 = "sg_port_3";
    public static final String SG_PUBKEY_3 = "sg_pubkey_3";
    public static final String SG_PASSWORD_3 = "sg_password_3";
    
    
    /**
     * The single config slot read by getConfigInboundData and written by setConfigInboundData.
     */
    public static final String SG_IP_CONFIG = "sg_ip_config";
    public static final String SG_PORT_CONFIG = "sg_port_config";
    public static final String SG_PUBKEY_CONFIG = "sg_pubkey_config";
    public static final String SG_PASSWORD_CONFIG = "sg_password_config";
    
    public static final String CONFIG_DOMAIN   = "domain";
    public static final String CONFIG_USE_IN_3G = "use_in_3g";
    public static final String CONFIG_IS_SHOW_3G_DIALOG = "config_is_show_3g_dialog";
    public static final String CONFIG_MORE_APP_DATA = "config_more_app_data";
    
    
    /**
     * Keys looked up by hasAnetConfData.
     */
    public static final String SDCARD_CONFIG_ANET_IPV6 = "config_anet_ip6v";
    public static final String SDCARD_CONFIG_ANET_PRIV_KEY = "config_anet_priv_key";
    public static final String SDCARD_CONFIG_ANET_PUB_KEY = "config_anet_pub_key";
    
    /**
     * Yields null both when the key is absent and when no preference store is returned. A
     * non-String value stored under the same key makes getString throw ClassCastException.
     */
    public static String getStringPreference(Context context, String name) {
        String value = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null)
            value = sp.getString(name, null);
        return value;
    }
    /******************** 读取Sdcard数据 ********************/
    public static String getStringPreferenceFromSdcard(Context context, String name) {
        // Passes a null default, so an absent key or an unreadable file yields null.
        return getStringPreferenceFromSdcard(context, name, null);
    }
    
    /**
     * Any exception while reading the file is printed and swallowed, and def is returned. A file
     * that does not exist loads as an empty Properties, so def comes back for every key.
     */
    public static String getStringPreferenceFromSdcard(Context context, String name, String def) {
        String value = def;
        try {
            Properties prop = getProp();
            String str = prop.getProperty(name);
            if (str != null) {
                value = str;
            }
            
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Loads the whole properties file into a fresh Properties on each call. Nothing is cached, so
     * every read pays for a full file parse.
     */
    private static Properties getProp() throws Exception{
        File  dir = new File(AnetConfig.DEFAULT_CONFIG_FILE_PATH);
        // The file name is appended straight onto the directory path string.
        File  f = new File(AnetConfig.DEFAULT_CONFIG_FILE_PATH+"anet_config.properties");
        // The directory is created if missing, but mkdirs' result is not checked; a failure only
        // shows up later, when the file is opened.
        if(!dir.exists()){
            dir.mkdirs();
        }
        
        Properties prop = new Properties();
        
        // A missing file is not an error here; it leaves prop empty.
        if(f.exists()){  
            InputStream is = new FileInputStream(f);
            try {
                prop.load(is);
            } finally {
                is.close();
            }
         }
        return prop;
    }
    
    /**
     * FileOutputStream truncates the file, so whatever prop holds replaces the entire previous
     * contents. Callers must pass a Properties first loaded by getProp, or other keys are lost.
     */
    private static void saveProp(Properties prop) throws Exception{
        File  dir = new File(AnetConfig.DEFAULT_CONFIG_FILE_PATH);
        File  f = new File(AnetConfig.DEFAULT_CONFIG_FILE_PATH+"anet_config.properties");
        if(!dir.exists()){
            dir.mkdirs();
        }
        
        
        OutputStream os = new FileOutputStream(f);
        try {
            // With a null comment, store writes only its date line before the entries.
            prop.store(os, null);
        } finally {
            os.close();
        }
    }
    
    /******************** 读取Sdcard数据 ********************/
    
    /**
     * get String type Preference
     */
    public static String getStringPreference(Context context, String name, String def) {
        // value starts as null rather than def, so def is returned only when the store exists and
        // the key is absent.
        String value = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null)
            value = sp.getString(name, def);
        return value;
    }
    
    /**
     * Returns false without writing when name is null or empty. Otherwise it returns commit's
     * result, which is true only once the value is written to disk. Per the Android API, passing a
     * null value removes the key instead of storing it.
     */
    public static boolean setStringPreference(Context context, String name, String value) {
        boolean result = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null && !TextUtils.isEmpty(name)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(name, value);
            result = editor.commit();
        }
        return result;
    }
    
    /******************** 设置Sdcard数据 ********************/
    /** 
     * 保存配置文件
     */
    public static boolean setStringPreferenceToSdcard(Context context, String name, String value) {
        boolean result = false;
        try {
            Properties prop = getProp();
            prop.setProperty(name, value);
            saveProp(prop);
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /******************** 设置Sdcard数据 ********************/
    
    /**
     * get Float type Preference
     */
    public static float getFloatPreference(Context context, String name, float def) {
        float value = def;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null)
            value = sp.getFloat(name, def);
        return value;
    }
    
    /**
     * Unlike setStringPreference, this setter and the other typed ones below do not check name for
     * null or empty before writing.
     */
    public static boolean setFloatPreference(Context context, String name, float value) {
        boolean result = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(name, value);
            result = editor.commit();
        }
        return result;
    }
    
    /**
     * get long type Preference
     */
    public static long getLongPreference(Context context, String name, long def) {
        long value = def;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null)
            value = sp.getLong(name, def);
        return value;
    }
    
    public static boolean setLongPreference(Context context, String name, long value) {
        boolean result = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(name, value);
            result = editor.commit();
        }
        return result;
    }
    
    /**
     * get Integer type Preference
     */
    public static int getIntegerPreference(Context context, String name, int def) {
        // A value stored under the same key with a different type makes getInt throw
        // ClassCastException; the same holds for the other typed getters.
        int value = def;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null)
            value = sp.getInt(name, def);
        return value;
    }
    
    public static boolean setIntegerPreference(Context context, String name, int value) {
        boolean result = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(name, value);
            result = editor.commit();
        }
        return result;
    }
    
    /**
     * get boolean type Preference
     */
    public static boolean getBooleanPreference(Context context, String name, boolean def) {
        boolean value = def;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null)
            value = sp.getBoolean(name, def);
        return value;
    }
    
    public static boolean setBooleanPreference(Context context, String name, boolean value) {
        boolean result = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(name, value);
            result = editor.commit();
        }
        return result;
    }
    
    /**
     * Removes all twelve numbered slot keys in one editor and one commit. The config slot and the
     * inbound use type are left as they are.
     */
    public static void clearStargateData(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(SG_IP_1);
            editor.remove(SG_PORT_1);
            editor.remove(SG_PUBKEY_1);
            editor.remove(SG_PASSWORD_1);
            
            editor.remove(SG_IP_2);
            editor.remove(SG_PORT_2);
            editor.remove(SG_PUBKEY_2);
            editor.remove(SG_PASSWORD_2);
            
            editor.remove(SG_IP_3);
            editor.remove(SG_PORT_3);
            editor.remove(SG_PUBKEY_3);
            editor.remove(SG_PASSWORD_3);
            editor.commit();
        }
    }
    
    /**
     * True only when all three lookups return non-null. The IPv6 and public-key values are read
     * from the properties file, and the private key from the default preferences.
     */
    public static boolean hasAnetConfData(Context context) {
        return getStringPreferenceFromSdcard(context, SDCARD_CONFIG_ANET_IPV6) != null && 
                getStringPreference(context, SDCARD_CONFIG_ANET_PRIV_KEY) != null && 
                getStringPreferenceFromSdcard(context, SDCARD_CONFIG_ANET_PUB_KEY) != null;
    }
    
    /**
     * Only slot 1's ip is consulted. Data stored only in slots 2 or 3 still yields false.
     */
    public static boolean hasStargateData(Context context) {
        return getStringPreference(context, SG_IP_1) != null;
    }
    
    
    /**
     * Each slot whose ip is present adds one map; port, pubkey and password may be null inside it.
     * For example, with slots 1 and 3 set and slot 2 empty, the list has two maps, the second
     * keyed by the "_3" constants. The maps use the numbered key names, not the "ip"/"port" keys
     * that saveStargateData reads.
     */
    public static ArrayList<Map<String, String>> getStargateData(Context context) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String  ip = getStringPreference(context, SG_IP_1);
        String port = getStringPreference(context, SG_PORT_1);
        String pubkey = getStringPreference(context, SG_PUBKEY_1);
        String password = getStringPreference(context, SG_PASSWORD_1);
        if (ip != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(SG_IP_1, ip);
            map.put(SG_PORT_1, port);
            map.put(SG_PUBKEY_1, pubkey);
            map.put(SG_PASSWORD_1, password);
            list.add(map);
        }
        
        ip = getStringPreference(context, SG_IP_2);
        port = getStringPreference(context, SG_PORT_2);
        pubkey = getStringPreference(context, SG_PUBKEY_2);
        password = getStringPreference(context, SG_PASSWORD_2);
        if (ip != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(SG_IP_2, ip);
            map.put(SG_PORT_2, port);
            map.put(SG_PUBKEY_2, pubkey);
            map.put(SG_PASSWORD_2, password);
            list.add(map);
        }
        
        ip = getStringPreference(context, SG_IP_3);
        port = getStringPreference(context, SG_PORT_3);
        pubkey = getStringPreference(context, SG_PUBKEY_3);
        password = getStringPreference(context, SG_PASSWORD_3);
        if (ip != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(SG_IP_3, ip);
            map.put(SG_PORT_3, port);
            map.put(SG_PUBKEY_3, pubkey);
            map.put(SG_PASSWORD_3, password);
            list.add(map);
        }
            
        return list;
    }
    
    
    /**
     * The slot number is the list index plus one: i = 0 writes "sg_ip" + "_" + 1, which is
     * "sg_ip_1". An entry without "ip" is skipped but still uses up its index, so that slot keeps
     * its old values. Slots past the list's end are not cleared, so clearStargateData must run
     * first when fewer entries are saved. Entries beyond the third write keys such as "sg_ip_4",
     * which the readers never look at.
     */
    public static void saveStargateData(Context context, ArrayList<Map<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            // The incoming maps must use the plain keys "ip", "port", "pubkey" and "password".
            String ip = map.get("ip");
            String port = map.get("port");
            String pubkey = map.get("pubkey");
            String password = map.get("password");
            if (ip != null) {
              // Each call commits on its own, so one entry costs four disk writes. A failure
              // partway can leave a slot half updated.
              setStringPreference(context, SG_IP + "_" + (i+1), ip);
              setStringPreference(context, SG_PORT + "_" + (i+1), port);
              setStringPreference(context, SG_PUBKEY + "_" + (i+1), pubkey);
              setStringPreference(context, SG_PASSWORD + "_" + (i+1), password);
            }
        }
    }
    
    /**
     * Returns null when no config ip is stored. Otherwise the map is keyed by the unnumbered SG_*
     * constants, and the other three values may be null.
     */
    public static Map<String, String> getConfigInboundData(Context context) {
        String ip = getStringPreference(context, SG_IP_CONFIG);
        String port = getStringPreference(context, SG_PORT_CONFIG);
        String pubkey = getStringPreference(context, SG_PUBKEY_CONFIG);
        String password = getStringPreference(context, SG_PASSWORD_CONFIG);
        Map<String, String> map = null;
        if (ip != null) {
            map = new HashMap<String, String>();
            map.put(SG_IP, ip);
            map.put(SG_PORT, port);
            map.put(SG_PUBKEY, pubkey);
            map.put(SG_PASSWORD, password);
        }
        return map;
    }
    
    /**
     * Four separate commits with no check of their results. A null argument removes that key, so a
     * null ip makes getConfigInboundData return null afterwards.
     */
    public static void setConfigInboundData(Context context, String ip, String port, String pubkey, String password) {
        setStringPreference(context, SG_IP_CONFIG, ip);
        setStringPreference(context, SG_PORT_CONFIG, port);
        setStringPreference(context, SG_PUBKEY_CONFIG, pubkey);
        setStringPreference(context, SG_PASSWORD_CONFIG, password);
    }
    
    /**
     * 获取VPN使用类型，wormhole or stargate
     */
    public static String getInboundUseType(Context context) {
        // Falls back to INBOUND_WORMHOLE when no type has been stored.
        return getStringPreference(context, INBOUND_USE_TYPE, INBOUND_WORMHOLE);
    }
    
    /**
     * type is not checked against INBOUND_WORMHOLE or INBOUND_STARGATE. A null type removes the
     * key, so the getter returns the wormhole default again.
     */
    public static void setInboundUseType(Context context, String type) {
        setStringPreference(context, INBOUND_USE_TYPE, type);
    }
}
