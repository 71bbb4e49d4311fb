/*
 * Sets up and configures a native network executable in the app's data directory.
 * checkAndBuildANetEnv copies the ABI-matching executable and a version file from assets. When no
 * config exists, it runs the executable with --genconf through a Shell and swaps the identity
 * fields for saved ones. updateAnetConfig then patches the JSON with a single inbound peer, the
 * tun device, the pipe directory and a janitor entry. Every public getter runs that environment
 * check first and returns null when it fails, and the config getters rewrite the file on each
 * call. INBOUND_IP is static state left behind by the last rewrite, and startCheckSh installs and
 * launches a watchdog script.
 */
package org.rennenix.miliu.anet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.rennenix.miliu.anet.ANetProfile;
import org.rennenix.miliu.anet.config.Wormhole;
import org.rennenix.miliu.api.AdminAPI;
import org.rennenix.miliu.api.AdminAsyncAPI;
import org.rennenix.miliu.util.Log;
import org.json.JSONArray;
import org.json.JSONObject;
import org.sufficientlysecure.rootcommands.Shell;
import org.sufficientlysecure.rootcommands.command.Command;
import org.sufficientlysecure.rootcommands.command.SimpleCommand;

public class ANetUtils {

	/**
	 * Bare file name of the executable inside the data directory; it also serves as the log tag.
	 */
	private static final String ANET_FILE = "anet";

	public static final String CONF_FILE = "anet.conf";

	public static final String CHECK_SH_PATH = "check.sh";
	
	public static final String VERSION_FILE = "anet.version";
	
	private static final String TAG = ANET_FILE;
	
	/**
	 * Holds the ip of the inbound peer written by the most recent updateAnetConfig. It stays null
	 * until a peer is found, and it keeps its old value when no peer data is available.
	 */
	public static String INBOUND_IP = null;

	public static File anet(Context context){
		// Builds the path only; whether the file exists is checked by the callers.
		return new File(context.getApplicationInfo().dataDir, ANET_FILE);
	}
	
	public static File anetConf(Context context){
		return new File(context.getApplicationInfo().dataDir, CONF_FILE);
	}
	
	public static File anetVersion(Context context){
		return new File(context.getApplicationInfo().dataDir, VERSION_FILE);
	}
	
	/****************************Anet文件以及配置文件数据*******************************/
	//获取anet可执行文件
	public static File getAnetFile(Context context) throws Exception{
		// Returns null, rather than throwing, when the environment can't be built, but exceptions
		// from copying or generating still propagate.
		File anetFile = null;
		if (!checkAndBuildANetEnv(context)) {
			Log.e(TAG, "ANET执行环境准备失败");
		} else {
			anetFile = anet(context);
		}
		return anetFile;
	}
	//获取anet可执行文件输入流
	public static InputStream getAnetInputStream(Context context) throws Exception{
		InputStream anetInputStream = null;
		if (!checkAndBuildANetEnv(context)) {
			Log.e(TAG, "ANET执行环境准备失败");
		} else {
			// The caller owns this stream and must close it.
			anetInputStream = new FileInputStream(anet(context));
		}
		return anetInputStream;
	}
	
	//获取anet配置文件
	public static File getAnetConfFile(Context context) throws Exception{
		File anetConfFile = null;
		if(!checkAndBuildANetEnv(context)){
			Log.e(TAG, "ANET执行环境准备失败");
		} else {
			// Rewrites the config before handing it out, so the inbound section always reflects
			// the current preferences.
			updateAnetConfig(context);
			anetConfFile = anetConf(context);
		}
		return anetConfFile;
	}
	//获取anet配置文件输入流
	public static InputStream getAnetConfInputStream(Context context) throws Exception{
		InputStream anetConfInputStream = null;
		if(!checkAndBuildANetEnv(context)){
			Log.e(TAG, "ANET执行环境准备失败");
		} else {
			updateAnetConfig(context);
			anetConfInputStream = new FileInputStream(anetConf(context));
		}
		return anetConfInputStream;
	}
	
	public static File getAnetVersionFile(Context context) throws Exception{
		File anetVersionFile = null;
		if (!checkAndBuildANetEnv(context)) {
			Log.e(TAG, "ANET执行环境准备失败");
		} else {
			anetVersionFile = anetVersion(context);
		}
		return anetVersionFile;
	}
	
	public static InputStream getAnetVersionInputStream(Context context) throws Exception{
		InputStream anetVersionInputStream = null;
		if (!checkAndBuildANetEnv(context)) {
			Log.e(TAG, "ANET执行环境准备失败");
		} else {
			anetVersionInputStream = new FileInputStream(anetVersion(context));
		}
		return anetVersionInputStream;
	}

	public final static ANetProfile getANetProfile(Context context) throws Exception {
		// Before the profile is loaded, the environment check and the config rewrite run once here
		// and once more inside getAnetConfFile.
		ANetProfile anetProfile = null;
		if (!checkAndBuildANetEnv(context)) {
			Log.e(TAG, "ANET执行环境准备失败");
		} else {
			updateAnetConfig(context);
			
			File cjdconf = getAnetConfFile(context);
			// Without a config file there is no profile, and the method returns null.
			if (cjdconf == null || !cjdconf.exists()) {
				// cjdns无配置文件时，无法获取到anetProfile
			} else {
				anetProfile = ANetProfile.getInstance(context);
			}
		}
		return anetProfile;
	}


	/****************************管理连接相关*******************************/

	/**
	 * ANet 管理连接
	 * @throws Exception 
	 */
	public static AdminAPI admin(Context context) throws Exception {
		AdminAPI admin = null;
		if(!checkAndBuildANetEnv(context)){
			Log.e(TAG, "ANET执行环境准备失败");
		} else {
			ANetProfile anetProfile = getANetProfile(context);
        	// getByName resolves the stored admin address, which can mean a DNS lookup if it is a
        	// host name rather than a literal IP.
        	InetAddress address = InetAddress.getByName(anetProfile.AdminAddress);
            admin = new AdminAPI(address, anetProfile.AdminPort, anetProfile.AdminPassword);
		}
		return admin;
	}
	
	/**
	 * ANet 异步管理连接
	 * @throws Exception 
	 */
	public static AdminAsyncAPI adminAsync(Context context) throws Exception {
		AdminAsyncAPI adminAsync = null;
		if(!checkAndBuildANetEnv(context)){
			Log.e(TAG, "ANET执行环境准备失败");
		} else {
	        ANetProfile anetProfile = getANetProfile(context);
            // Unlike admin(), the async API receives the address as an unresolved string.
            adminAsync = new AdminAsyncAPI(anetProfile.AdminAddress, anetProfile.AdminPort, anetProfile.AdminPassword);
		}
		return adminAsync;
	}
	
	/**
	 * 检查anet程序和配置文件是否创建，如果不存在则创建
	 * @throws Exception
	 */
	public final static boolean checkAndBuildANetEnv(Context context) throws Exception {
		File anetFile = anet(context);
		// Has three outcomes. If the executable is present and runnable, only a missing config is
		// generated. If it is absent, the executable and then the version file are written, and a
		// failure in either returns false without touching the config. After a successful copy,
		// the config is generated only if it is missing. So the version file is refreshed only
		// when the executable itself is rewritten.
		boolean result = true;
		if (anetFile.exists() && anetFile.canExecute()) {
			File anetConfFile = anetConf(context);
			if (!anetConfFile.exists()) {
				result = writeANetConf(context);
			}
		} else if (!writeANet(context) || !writeANetVersion(context)) {
			result = false;
		} else if (!anetConf(context).exists()) {
			result = writeANetConf(context);
		}
		return result;
	}
	
	/**
	 * 复制Anet程序到data目录
	 * @throws Exception
	 */
	@SuppressLint("NewApi") 
	private static boolean writeANet(Context context) throws Exception {
		// result is assigned on every path that reaches the end, so the initial false only
		// documents the default.
		boolean result = false;
		File anet = anet(context);
		InputStream anetInputStream = null;
        // From API 21 on, Build.SUPPORTED_ABIS lists the ABIs in preference order, so the first
        // asset named "anet.<abi>" that opens is used. For example, a device listing arm64-v8a and
        // armeabi-v7a gets anet.arm64-v8a if that asset exists.
        if (Build.VERSION.SDK_INT >= 21) {
            for(String arch: Build.SUPPORTED_ABIS)
            {
                try{
                    anetInputStream = context.getAssets().open("anet." + arch);
                    break;
                } catch(IOException e) {
                    // A missing asset for one ABI is not an error; the next ABI is tried.
                    continue;
                }
            }
        } else {
            try{
                anetInputStream = context.getAssets().open("anet." + Build.CPU_ABI);
            } catch (IOException e) {
                // Older devices fall back to the secondary ABI. If that asset is also missing, the
                // IOException propagates instead of the method returning false.
                anetInputStream = context.getAssets().open("anet." + Build.CPU_ABI2);
            }
        }
		// Only the API 21+ loop can leave the stream null, when no ABI has a matching asset.
		if (anetInputStream == null) {
			return false;
		}
		// Opening the stream truncates any existing executable, so a partial copy is possible if
		// reading fails midway.
		FileOutputStream fileOutputStream = new FileOutputStream(anet);
		try {
			byte buffer[] = new byte[4096];
			int len = anetInputStream.read(buffer);
			// Copying stops when read reports -1 at end of stream; with a non-empty buffer, read
			// never returns 0 before that.
			while (len > 0) {
				fileOutputStream.write(buffer, 0, len);
				len = anetInputStream.read(buffer);
			}
		} finally {
			fileOutputStream.close();
			anetInputStream.close();
		}
		// The execute bit lets the shell run the binary. It also lets the canExecute check in
		// checkAndBuildANetEnv skip the copy next time.
		if (!anet.setExecutable(true)) {
			Log.e(TAG, "setExecutable() failed");
			result = false;
		} else {
			Log.i(TAG, "Created anet and made it executable");
			result = true;
		}
		return result;
	}
	
	@SuppressLint("NewApi") 
	private static boolean writeANetVersion(Context context) throws Exception {
		// Copies the version asset byte for byte. The method always returns true, so any failure
		// shows up only as an exception.
		File anetVersionFile = anetVersion(context);
		InputStream anetVersionInputStream = context.getAssets().open(VERSION_FILE);
		FileOutputStream fileOutputStream = new FileOutputStream(anetVersionFile);
		try {
			byte buffer[] = new byte[4096];
			int len = anetVersionInputStream.read(buffer);
			while (len > 0) {
				fileOutputStream.write(buffer, 0, len);
				len = anetVersionInputStream.read(buffer);
			}
		} finally {
			fileOutputStream.close();
			anetVersionInputStream.close();
		}
		Log.i(TAG, "Created anet version");
		return true;
	}
	
	/**
	 * 生成anet配置文件，并更新配置
	 * @throws Exception
	 */
	private static boolean writeANetConf(Context context) throws Exception {
		// result is never changed, so the method returns true unless the command times out (false)
		// or an exception escapes.
		boolean result = true;
		File anetConfFile = anetConf(context);
		final File anetFile = anet(context);
		final StringBuilder sb = new StringBuilder();
		// Read once: a key line below that stores its new value must not make the later lines take
		// the saved values, or the config would mix two identities.
		final boolean hasAnetConfData = AnetSPUtils.hasAnetConfData(context);
		// The shell runs the generator; its stdout arrives one line at a time in output() below.
		Shell shell = Shell.startShell();
		try {
			//"./anet --genconf"
			Command startCMD = new Command(5*60*1000, anetFile.getPath()+" --genconf") {
					@Override
					public void output(int id, String line) {
						// Lines whose trimmed text starts with WARNING or // are dropped, and so
						// are null lines. Lines are appended without separators, so the config
						// becomes a single string, which the clean-up after the command depends
						// on.
						if(line != null && !line.trim().startsWith("WARNING") && !line.trim().startsWith("//")){
							//去掉setuser
							if(line.indexOf("\"setuser\": \"cjdns\", \"keepNetAdmin\": 1")!=-1){
								// The whole line holding this exact setuser/keepNetAdmin pair is
								// blanked, not just the pair.
								line = "";
							}
							//去掉seccomp的限制
							if(line.indexOf("seccomp")!=-1){
								// The replacement needs the leading space, so "seccomp": 1 with no
								// space before the quote is left unchanged.
								line = line.replace(" \"seccomp\": 1", " \"seccomp\": 0");
							}
							//去掉seccomp的限制
							if(line.indexOf("seccomp")!=-1){
								line = line.replace(" \"seccomp\": 1", " \"seccomp\": 0");
							}
                            //用记录的ipv6
                            if(line.indexOf("ipv6")!=-1){
                                if(hasAnetConfData){
                                    Log.v(TAG, "记录有旧的anet数据");
                                    Log.v(TAG, "使用保存的ipv6");
                                    String oldIpv6 = line.replaceAll("ipv6","").replaceAll(" ","").replaceAll("\":\"","").replaceAll("\"","").replaceAll(",","").trim();
                                    String newIpv6 = AnetSPUtils.getStringPreferenceFromSdcard(context, AnetSPUtils.SDCARD_CONFIG_ANET_IPV6);
                                    // The freshly generated value in the line is swapped for the
                                    // saved one, so the node keeps its earlier address. SHARE_IP
                                    // is updated in both branches.
                                    line = line.replace(oldIpv6, newIpv6);
                                    AnetSPUtils.setStringPreference(context, AnetSPUtils.SHARE_IP, newIpv6);
                                }else{
                                    Log.v(TAG, "记录里没有有旧的anet数据");
                                    Log.v(TAG, "使用新生成的ipv6，并保存anet数据");
                                    String newIpv6 = line.replaceAll("ipv6","").replaceAll(" ","").replaceAll("\":\"","").replaceAll("\"","").replaceAll(",","").trim();
                                    AnetSPUtils.setStringPreferenceToSdcard(context, AnetSPUtils.SDCARD_CONFIG_ANET_IPV6, newIpv6);
                                    AnetSPUtils.setStringPreference(context, AnetSPUtils.SHARE_IP, newIpv6);
                                }
                            }
                            //用记录的privateKey
                            if(line.indexOf("privateKey")!=-1){
                                if(hasAnetConfData){
                                    Log.v(TAG, "记录有旧的anet数据");
                                    Log.v(TAG, "使用保存的privKey");
                                    String oldPrivKey = line.replaceAll("privateKey","").replaceAll(" ","").replaceAll("\":\"","").replaceAll("\"","").replaceAll(",","").trim();
                                    // Unlike ipv6 and publicKey, the private key is read and
                                    // written through getStringPreference and setStringPreference
                                    // rather than the sdcard variants.
                                    String newPrivKey = AnetSPUtils.getStringPreference(context, AnetSPUtils.SDCARD_CONFIG_ANET_PRIV_KEY);
                                    line = line.replace(oldPrivKey, newPrivKey);
                                }else{
                                    Log.v(TAG, "记录里没有有旧的anet数据");
                                    Log.v(TAG, "使用新生成的privKey，并保存anet数据");
                                    String newPrivKey = line.replaceAll("privateKey","").replaceAll(" ","").replaceAll("\":\"","").replaceAll("\"","").replaceAll(",","").trim();
                                    AnetSPUtils.setStringPreference(context, AnetSPUtils.SDCARD_CONFIG_ANET_PRIV_KEY, newPrivKey);
                                }
                            }
                            //用记录的publicKey
                            if(line.indexOf("publicKey")!=-1){
                                if(hasAnetConfData){
                                    Log.v(TAG, "记录有旧的anet数据");
                                    Log.v(TAG, "使用保存的pubKey");
                                    String oldPubKey = line.replaceAll("publicKey","").replaceAll(" ","").replaceAll("\":\"","").replaceAll("\"","").replaceAll(",","").trim();
                                    String newPubKey = AnetSPUtils.getStringPreferenceFromSdcard(context, AnetSPUtils.SDCARD_CONFIG_ANET_PUB_KEY);
                                    line = line.replace(oldPubKey, newPubKey);
                                }else{
                                    Log.v(TAG, "记录里没有有旧的anet数据");
                                    Log.v(TAG, "使用新生成的pubKey，并保存anet数据");
                                    String newPubKey = line.replaceAll("publicKey","").replaceAll(" ","").replaceAll("\":\"","").replaceAll("\"","").replaceAll(",","").trim();
                                    AnetSPUtils.setStringPreferenceToSdcard(context, AnetSPUtils.SDCARD_CONFIG_ANET_PUB_KEY, newPubKey);
                                }
                            }
							// Each line is appended exactly as it arrives, with no newline between
							// lines.
							sb.append(line);
						}
					}
					@Override
					public void afterExecution(int id, int exitCode) {
					}
				};
			// waitForFinish blocks the calling thread. On a timeout nothing is written, and the
			// method returns false.
			shell.add(startCMD).waitForFinish();
		} catch (TimeoutException e) {
			e.printStackTrace();
			return false;
		}
		FileOutputStream fileOutputStream = new FileOutputStream(anetConfFile);
		String anetConf =sb.toString().replaceAll("/\\*[.\\s\\S]*\\*/", "")
				.replaceAll(",\\}", "}")
				.replaceAll("\\\\/", "/");
		Log.i(TAG,"create anet conf");
		// getBytes uses the platform default charset.
		fileOutputStream.write(anetConf.getBytes());
		fileOutputStream.close();
		// The new config is patched straight away with the inbound, tun, pipe and janitor
		// settings.
		updateAnetConfig(context);
		return result;
	}
	
	private static boolean updateAnetConfig(Context context) throws Exception {
		// Returns false and changes nothing when the config file is missing, which is how getters
		// behave before generation has run.
		boolean result = false;
		File anetConfFile = anetConf(context);
		if(anetConfFile.exists()){
            FileInputStream fileInputStream = new FileInputStream(anetConfFile);
            StringBuffer sb = new StringBuffer();
            byte buffer[] = new byte[1024];
            int len = fileInputStream.read(buffer);
            while (len > 0) {
                // Each chunk of up to 1024 bytes is decoded separately and appended.
                sb.append(new String(buffer, 0, len));
                len = fileInputStream.read(buffer);
            }
            String anetConf = sb.toString(); 
            fileInputStream.close();
            //获取星门的数据
            if(AnetSPUtils.getInboundUseType(context).equals(AnetSPUtils.INBOUND_CONFIG)){
                //使用inbound_config
                Log.i(TAG, "使用自定义Inbound");
                // Priority order: a custom inbound when that type is selected, otherwise the first
                // stored stargate entry, otherwise the wormhole data. The chosen source is
                // recorded with setInboundUseType.
                Map<String, String> configInbound = AnetSPUtils.getConfigInboundData(context);
                if(configInbound != null){
                    String ip = configInbound.get(AnetSPUtils.SG_IP);
                    String port = configInbound.get(AnetSPUtils.SG_PORT);
                    String publicKey = configInbound.get(AnetSPUtils.SG_PUBKEY);
                    String password = configInbound.get(AnetSPUtils.SG_PASSWORD);
                    anetConf = updateConnectToUDP(anetConf, "fb.inbound.1", null, null, publicKey, 
                            ip+":"+port, password);
                    AnetSPUtils.setInboundUseType(context, AnetSPUtils.INBOUND_CONFIG);
                    INBOUND_IP = ip;
                }else{
                    Log.e(TAG, "没有自定义的Inbound数据");
                }
            }else if(AnetSPUtils.hasStargateData(context)){
                //使用星门数据
                //星门使用合理
                Log.v(TAG, "记录有可用的星门数据,使用星门数据连接原网");
                ArrayList<Map<String, String>> stargateDatas = AnetSPUtils.getStargateData(context);
                //使用第一个
                int useIndex = 0;
                // An empty list leaves the existing connectTo section and INBOUND_IP unchanged.
                if(stargateDatas.size() > 0){
                    Map<String, String> stargateData = stargateDatas.get(useIndex);
                    if(stargateData != null){
                        String ip = stargateData.get(AnetSPUtils.SG_IP_1);
                        String port = stargateData.get(AnetSPUtils.SG_PORT_1);
                        String publicKey = stargateData.get(AnetSPUtils.SG_PUBKEY_1);
                        String password = stargateData.get(AnetSPUtils.SG_PASSWORD_1);
                        anetConf = updateConnectToUDP(anetConf, "fb.inbound.1", null, null, publicKey, 
                        		ip+":"+port, password);
                        AnetSPUtils.setInboundUseType(context, AnetSPUtils.INBOUND_STARGATE);
                        INBOUND_IP = ip;
                    }else{
                        Log.e(TAG, "没有星门数据错误  : "+useIndex);
                    }
                }
            }else{
                //没有星门数据
                Log.v(TAG, "记录没有可用的星门数据,使用虫洞数据连接原网");
                Map<String, String> wormholeData = Wormhole.getWormhole();
                if(wormholeData != null){
                    String ip = wormholeData.get("ip");
                    String port = wormholeData.get("port");
                    String publicKey = wormholeData.get("pubkey");
                    String password = wormholeData.get("password");
                    anetConf = updateConnectToUDP(anetConf, "fb.inbound.1", null, null, publicKey, 
                    		ip+":"+port, password);
                    AnetSPUtils.setInboundUseType(context, AnetSPUtils.INBOUND_WORMHOLE);
                    INBOUND_IP = ip;
                }else{
                	Log.v(TAG, "没有虫洞数据");
                }
            }
            //更新data目录为anet数据处理
            anetConf = updateTunDeviceToAnetConfig(anetConf, context);
            //更新data目录为anet pipe处理
            anetConf = updatePipeToAnetConfig(anetConf, context);
            //更新janitor支持上级代理
            anetConf = appendJanitorToAnetConfig(anetConf);
            FileOutputStream fileOutputStream = new FileOutputStream(anetConfFile);
            // org.json on Android escapes "/" as "\/" when serializing, so paths such as the data
            // directory are unescaped before writing.
            anetConf = anetConf.replaceAll("\\\\/", "/");
            fileOutputStream.write(anetConf.getBytes());
            fileOutputStream.close();
            result = true;
            Log.i(TAG, "更新配置文件成功");
        }
		return result;
	}
	
	private static String updateTunDeviceToAnetConfig(String conf, Context context){
		String result = conf;
		try {
			// Needs router.interface to exist; otherwise getJSONObject throws, and the unpatched
			// text is returned.
			JSONObject jsonObject = new JSONObject(conf);
			JSONObject routerJsonObject = jsonObject.getJSONObject("router");
			JSONObject interfaceJsonObject = routerJsonObject.getJSONObject("interface");
			//tun设备使用data目录下的tun0
			interfaceJsonObject.put("tunDevice", context.getApplicationInfo().dataDir+"/tun0");
			//支持android的tun
			interfaceJsonObject.put("tunfd", "android");
			result = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String updatePipeToAnetConfig(String anetConf, Context context){
		String result = anetConf;
		try {
			JSONObject jsonObject = new JSONObject(anetConf);
			//pipe使用data目录
			jsonObject.put("pipe", context.getApplicationInfo().dataDir);
			result = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static String appendJanitorToAnetConfig(String anetConf){
		String result = anetConf;
		try {
			JSONObject jsonObject = new JSONObject(anetConf);
			JSONObject routerJsonObject = jsonObject.getJSONObject("router");
			// Adds the janitor only if one is absent, so repeated rewrites keep whatever janitor
			// settings are already there.
			if (!routerJsonObject.has("janitor")) {
				JSONObject janitor = new JSONObject();
				janitor.put("allowParentProxy", 1);
				routerJsonObject.put("janitor", janitor);
			}
			result = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	private static String updateConnectToUDP(String conf, String name, String location, String ipv6, 
			String pubKey, String address, String inboundPassword){
		// Replaces the connectTo map of the first UDPInterface with one entry keyed by address.
		// Any parameter that is null is left out of that entry.
		String result = conf;
		try{
			JSONObject jsonObject = new JSONObject(conf);
			JSONObject interfaces = jsonObject.getJSONObject("interfaces");
			JSONArray udpInterfaces = interfaces.getJSONArray("UDPInterface");
			// Only index 0 is changed; other UDP interfaces, if present, keep their peers.
			JSONObject udpInterface = (JSONObject) udpInterfaces.get(0);
			JSONObject connectTo = udpInterface.getJSONObject("connectTo");
			//去掉别的inbound
			//清空旧的Inbound数据
			JSONArray names = connectTo.names();
			if (names != null && names.length() > 0) {
				for (int i = 0; i < names.length(); i++) {
					connectTo.remove(names.getString(i));
				}
			}
			
			//添加inbound
			JSONObject connectToInbound = new JSONObject();
			if(name != null){
				connectToInbound.put("name", name);
			}
			if(location != null){
				connectToInbound.put("location", location);
			}
			if(ipv6 != null){
				connectToInbound.put("ipv6", ipv6);
			}
			if(inboundPassword != null){
				connectToInbound.put("password", inboundPassword);
			}
			if(pubKey != null){
				connectToInbound.put("publicKey", pubKey);
			}
			connectTo.put(address, connectToInbound);
			result = jsonObject.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static void startCheckSh(Context context) throws Exception{
		// Rewrites the watchdog script from assets on every call. Each ${lock_file} placeholder is
		// replaced with the executable's path, and each line gets back the newline that readLine
		// strips.
		File anetFile = anet(context);
		File checkShFile = new File(context.getApplicationInfo().dataDir, CHECK_SH_PATH);

		InputStream checkShInputStream = context.getAssets().open(CHECK_SH_PATH);
		FileOutputStream checkShOutputStream = new FileOutputStream(checkShFile);
		
		StringBuilder sb = new StringBuilder();
		String readShLine = null,sed;
		BufferedReader checkShReader = new BufferedReader(new InputStreamReader(checkShInputStream));
		while ((readShLine = checkShReader.readLine()) != null) {
			sed = readShLine;
			if(sed.indexOf("${lock_file}") != -1){
				sed = sed.replace("${lock_file}", anetFile.getPath());
			}
			sb.append(sed + "\n");
		}
		checkShOutputStream.write(sb.toString().getBytes());
		checkShOutputStream.close();
		
		// If the execute bit can't be set, the script is not started and no exception is raised.
		if (!checkShFile.setExecutable(true)) {
			Log.e(TAG,"cs setExecutable() failed");
		} else {
			//启动监控脚本nohup ./check.sh &
			Shell shell = Shell.startShell(); 
			// nohup with a trailing & runs the script in the background. waitForFinish therefore
			// waits only for the launch, and the script keeps running after the shell is closed.
			SimpleCommand checkCMD = new SimpleCommand("nohup "+checkShFile.getPath()+" &");
			shell.add(checkCMD).waitForFinish();
			Log.d(TAG, "Output of checkCMD: " + checkCMD.getOutput());
			shell.close();
			Log.d(TAG,"启动监控脚本 "+CHECK_SH_PATH);
		}
	}
	
}
