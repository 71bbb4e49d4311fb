/*
 * Loads the cjdroute JSON config into a process-wide singleton and normalizes it: logging goes to
 * stdout, the DNS section and ETHInterface are removed, and the first UDP interface with a
 * bracketed bind is dropped. If anything changed, the file is rewritten before the admin address,
 * port, password, keys and IPv6 address are read from it. addTunnel, isTunnelExist and
 * disableTunnel then read or edit router.ipTunnel.outgoingConnections in the in-memory JSON and
 * persist it through saveCjdroute.
 */
package org.rennenix.miliu.anet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.rennenix.miliu.anet.utils.ANetUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ANetProfile {
	private static final String TAG = ANetProfile.class.getSimpleName();

	public String LocalPort;

	public String PrivateKey;

	public String PublicKey;

	public String AdminAddress;
	public String AdminPassword;
	public int AdminPort;

	public String StaticRoutes;
	public String DNSServers;

	public String TunnelAddress;
	public String TunnelPrefixLen;
	public String RemoteAddress;
	public String RemotePort;

	public String MTU;

	private static ANetProfile sInstance = null;
	
	/**
	 * Edits land here first and reach disk only through saveCjdroute.
	 */
	private JSONObject mCjdrouteConf = null;

	/**
	 * Set by the normalizing steps and never reset, so every later saveCjdroute call writes the
	 * file.
	 */
	private boolean isCjdrouteConfDirty = false;

	/**
	 * The normalizing steps run before the save, and the fields are read afterwards from the saved
	 * JSON.
	 */
	private ANetProfile(Context context) throws Exception {
		mCjdrouteConf = parseCjdrouteConf(context);
		adjustCjdrouteLogging();
		disableCjdrouteDNS();
		disableEthInterface();
		disableIpv6Bind();
		saveCjdroute(context);
		JSONObject admin = mCjdrouteConf.getJSONObject("admin");
		String bindStr = admin.getString("bind");
		String[] bindStrs = bindStr.split(":");
		AdminAddress = bindStrs[0];
		AdminPort = Integer.parseInt(bindStrs[1]);
		AdminPassword = admin.getString("password");
		PublicKey = mCjdrouteConf.getString("publicKey");
		PrivateKey = mCjdrouteConf.getString("privateKey");
		TunnelAddress = mCjdrouteConf.getString("ipv6");
	}

	/**
	 * Synchronized so only one instance is built; if the constructor throws, sInstance stays null
	 * and the next call retries.
	 */
	public synchronized static ANetProfile getInstance(Context context) throws Exception {
		if (sInstance != null) {
			return sInstance;
		} else {
			sInstance = new ANetProfile(context);
			return sInstance;
		}
	}

	private JSONObject parseCjdrouteConf(Context context) throws Exception {
		File anetConfFile = ANetUtils.getAnetConfFile(context);
		FileInputStream fileInputStream = new FileInputStream(anetConfFile.getPath());
		StringBuilder jsonStringBuilder = new StringBuilder(); 
		byte[] buffer=new byte[1024];
		// Reads in 1024-byte chunks until read returns -1; each chunk is decoded to a String
		// separately.
		int len = fileInputStream.read(buffer);
        while(len > 0){
        	jsonStringBuilder.append(new String(buffer, 0, len));
        	len = fileInputStream.read(buffer);
        }
        fileInputStream.close();
        Log.i(TAG, "cjdroute.conf parsed/updated");
		// The cast requires the file's top-level value to be a JSON object.
		return (JSONObject) new JSONTokener(jsonStringBuilder.toString()).nextValue();
	}
	
	/**
	 * 保存cjdroute的配置文件
	 * @param context
	 */
	private boolean saveCjdroute(Context context) {
		// Writes only when an edit marked the config dirty, pretty-printed with 4-space indent.
		// Write errors are logged, not thrown, and return false.
		boolean saved = true;
		if(mCjdrouteConf != null && isCjdrouteConfDirty){
			FileWriter writer = null;  
			try {  
			    String content = mCjdrouteConf.toString(4);  
			    writer = new FileWriter(ANetUtils.getAnetConfFile(context).getPath()); 
			    writer.write(content);  
			} catch (Exception e) {  
			    e.printStackTrace();  
			    saved = false;
			} finally {  
			    if (writer != null)
					try {
						writer.close();
					} catch (IOException e) {
						saved = false;
					}  
			}
		}
		return saved;
	}
	
	/**
	 * 将cjdroute的日志输出到标准终端
	 */
	private void adjustCjdrouteLogging() {
		if(mCjdrouteConf != null){
			try {
				JSONObject loggingJSONObject = mCjdrouteConf.optJSONObject("logging");
				// An existing logTo is kept; otherwise "logging" is replaced by an object holding
				// only logTo "stdout".
				if(loggingJSONObject == null || !loggingJSONObject.has("logTo")){
					loggingJSONObject = new JSONObject();
					loggingJSONObject.put("logTo", "stdout");
					mCjdrouteConf.put("logging", loggingJSONObject);
					isCjdrouteConfDirty = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void disableCjdrouteDNS() {
		if(mCjdrouteConf!=null){
			if(mCjdrouteConf.has("dns")){
				mCjdrouteConf.remove("dns");
				isCjdrouteConfDirty = true;
			}
		}
	}
	
	private void disableEthInterface() {
		try {
			if(mCjdrouteConf!=null){
				// A missing "interfaces" key throws JSONException, which is only printed; the
				// dirty flag is set even if ETHInterface was absent.
				JSONObject interfacesJSONObject = (JSONObject) mCjdrouteConf.get("interfaces");//获取接口
				if(interfacesJSONObject!=null){
					interfacesJSONObject.remove("ETHInterface");
					isCjdrouteConfDirty = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void disableIpv6Bind() {
		try {
			if(mCjdrouteConf!=null){
				JSONObject interfacesJSONObject = (JSONObject) mCjdrouteConf.get("interfaces");//获取接口
				if(interfacesJSONObject!=null){
					JSONArray udpInterfaceJSONArray = interfacesJSONObject.getJSONArray("UDPInterface");
					// Removes only the first UDPInterface whose bind contains "[", such as
					// "[::]:0", and sets the dirty flag even when none matched.
					for(int i=0;i<udpInterfaceJSONArray.length();i++){
						JSONObject udpInterfaceJSONObject = udpInterfaceJSONArray.getJSONObject(i);
						String bindStr = udpInterfaceJSONObject.getString("bind");
						if(!TextUtils.isEmpty(bindStr)&&bindStr.indexOf("[")!=-1){
							udpInterfaceJSONArray.remove(i);
							break;
						}
					}
					isCjdrouteConfDirty = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true without saving when the key is already listed, and false for an empty key. A
	 * missing router, ipTunnel or outgoingConnections makes getJSONObject or getJSONArray throw,
	 * which yields false.
	 */
	public boolean addTunnel(Context context, String pubkey){
		boolean pass = false;
		if(!TextUtils.isEmpty(pubkey) && mCjdrouteConf != null){
			try {
				JSONObject router = (JSONObject) mCjdrouteConf.get("router");
				if(router!=null){
					JSONObject ipTunnel = router.getJSONObject("ipTunnel");
					if(ipTunnel==null)ipTunnel = new JSONObject();
					JSONArray outgoingConnections = ipTunnel.getJSONArray("outgoingConnections");
					if(outgoingConnections==null)outgoingConnections = new JSONArray();
					for(int i=0; i<outgoingConnections.length();i++){
						if(outgoingConnections.getString(i).equals(pubkey))
							return true;
					}
					// Appends to the same array object held in ipTunnel; the put below stores it
					// again under the same key.
					outgoingConnections.put(pubkey);
					ipTunnel.put("outgoingConnections", outgoingConnections);
					pass = saveCjdroute(context);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return pass;
	}

	public boolean isTunnelExist(String pubkey){
		boolean pass = true;
		if(mCjdrouteConf != null){
			try {
				JSONObject router = (JSONObject) mCjdrouteConf.get("router");
				if(router==null)return false;
				JSONObject ipTunnel = router.getJSONObject("ipTunnel");
				if(ipTunnel==null)return false;
				JSONArray outgoingConnections = ipTunnel.getJSONArray("outgoingConnections");
				if(outgoingConnections==null) return false;
				int i;
				// The loop leaves i equal to the array length only when no entry matches.
				for(i=0; i<outgoingConnections.length();i++){
					if(outgoingConnections.getString(i).equals(pubkey))break;
				}
				if(i == outgoingConnections.length())pass = false;
			}catch(JSONException e){
				e.printStackTrace();
				pass = false;
			}
		}
		return pass;
	}

	/**
	 * Replaces the list with an empty array and saves; the path
	 * router.ipTunnel.outgoingConnections must already exist, or the JSONException yields false.
	 */
	public boolean disableTunnel(Context context){
		boolean pass = false;
		if(mCjdrouteConf != null){
			try {
				JSONObject router = (JSONObject) mCjdrouteConf.get("router");
				if(router==null)return false;
				JSONObject ipTunnel = router.getJSONObject("ipTunnel");
				if(ipTunnel==null)return false;
				JSONArray outgoingConnections = ipTunnel.getJSONArray("outgoingConnections");
				if(outgoingConnections==null) return false;
				outgoingConnections = new JSONArray();
				ipTunnel.put("outgoingConnections",outgoingConnections);
				pass = saveCjdroute(context);
			}catch(JSONException e){
				pass = false;
				e.printStackTrace();
			}
		}
		return pass;
	}

}
