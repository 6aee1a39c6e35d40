/*
 * Runs on its own thread to obtain the speech-recognition token, which is downloaded as Base64
 * text and DES-decrypted under a key built from an embedded phrase. The token is then stored in
 * static fields that the recognition thread reads. A trial allowance kept in system preferences is
 * seeded once, then read and decremented per request. Counts are stored as Base64 of UTF-16BE text
 * that wraps the number between a fixed prefix and suffix. Any exception in run shows a network
 * dialog, and a failed preference flush clears AUTH.
 */
package org.daltanix.voice;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.daltanix.views.InfoPop;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * 获取百度语音识别API权限
 * 
 * 获取TOKEN并初始化免费语音识别剩余次数
 * 
 * Get Baidu Voice Key
 * 获取百度语音识别的Key
 */
public class GetBDASRAuth extends Thread {

	/**
	 * Shared with the recognition thread, which refuses to send requests while this is still
	 * "unknown".
	 */
	protected static String TOKEN="unknown";
	/**
	 * Language code sent as the lan query parameter, changed only by the setLan methods below.
	 */
	protected static String LAN="zh";
	/**
	 * Set true once the token is decrypted, and cleared again whenever a preference flush fails.
	 */
	private static boolean AUTH=false;
	@Override
	public void run() {
	    //connect to server via jsoup
	    String keyphrase="QkRBU1JGT1JBUkNUSU1FLUtQ";
	    Connection.Response response;
		try {
			// DESKeySpec takes the first 8 bytes of the decoded phrase as the key and throws if
			// fewer are present, which lands in the catch.
			DESKeySpec keySpec = new DESKeySpec( Base64.decodeBase64(keyphrase));
		    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		    SecretKey key = keyFactory.generateSecret(keySpec);
		    
			response = Jsoup
                .connect("http://vendor.example/appsupport/voice-engine-1-info.txt")
                .execute()
                ;
			// The body must be Base64 of the DES ciphertext; "DES" alone selects the provider
			// default mode and padding.
			byte[] encrypedPwdBytes = Base64.decodeBase64(response.body());
			Cipher cipher = Cipher.getInstance("DES");
		    cipher.init(Cipher.DECRYPT_MODE, key);
		    byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));
		    TOKEN=StringUtils.newStringUtf8(plainTextPwdBytes);
		    AUTH=true;
		    
		    // Seeding writes to system-level preferences; if the flush fails, initLeftTimes
		    // returns false and the else branch runs.
		    if (initLeftTimes()) {
		    	JOptionPane.showMessageDialog(null, "获取语音识别权限成功\n你将获得1000次体验语音识别的机会\n在字幕块单击右键即可进行识别\n可以从菜单切换识别语言", "获取权限成功", JOptionPane.ERROR_MESSAGE);
		    	InfoPop.ShowInfoPop("获取语音识别权限成功，剩余次数："+getLeftTimes());
		    }else{
		    	JOptionPane.showMessageDialog(null, "无法正确获取授权\n在Windows中请使用管理员权限运行Arctime。", "授权初始化失败", JOptionPane.ERROR_MESSAGE);
		    }
	    } catch (Exception e) {
	    	JOptionPane.showMessageDialog(null, "无法正确获取授权\n请确保电脑处于联网状态且网络畅通。", "授权初始化失败", JOptionPane.ERROR_MESSAGE);

	    }
	}
	
	// 返回ASR接口权限
	public static boolean isAUTH() {
		return AUTH;
	}
	
	// 切换语音识别代码：中文普通话
	public static void setLanZH() {
		LAN="zh";
		InfoPop.ShowInfoPop("语音识别语言切换为：汉语普通话（Mandarin）");
	}
	
	// 切换语音识别代码：广东粤语
	public static void setLanCT() {
		LAN="ct";
		InfoPop.ShowInfoPop("语音识别语言切换为：粤语（Cantonese）");
	}
	
	// 切换语音识别代码：英语
	public static void setLanEN() {
		LAN="en";
		InfoPop.ShowInfoPop("语音识别语言切换为：标准英语（English）");
	}
	
	public static boolean initLeftTimes () {
		Preferences sp = Preferences.systemRoot().node("TechSphere/Support");
		// The allowance is seeded with 1000 only when no entry exists yet, so running this thread
		// again never resets a partly used count.
		if (sp.get("dm9pY2UxYXNydGltZXMyMDE2", "NULL").equals("NULL")) {
			sp.put("dm9pY2UxYXNydGltZXMyMDE2", getString(1000));
	    	try {
				sp.flush();
			} catch (BackingStoreException e) {
				AUTH=false;
				return false;
			}
	    	
	    	return true;
		}
		
		return true;
	}
	
	/**
	 * Returns -1 when the entry is absent or undecodable, because getInt maps every failure to -1.
	 */
	public static int getLeftTimes() {
		Preferences sp = Preferences.systemRoot().node("TechSphere/Support");
		return getInt(sp.get("dm9pY2UxYXNydGltZXMyMDE2", "NULL"));
	}
	
	public static void consumeLeftTimes() {
		Preferences sp = Preferences.systemRoot().node("TechSphere/Support");
		// With no stored entry, lt is -1 and -2 is written back.
		int lt=getInt(sp.get("dm9pY2UxYXNydGltZXMyMDE2", "NULL"));
    	sp.put("dm9pY2UxYXNydGltZXMyMDE2", getString(lt-1));
    	
    	// A second entry holds the same decremented count as a plain int beside the encoded one.
    	sp.putInt("YmRhc3J0aW1lcw==", lt-1);
    	try {
			sp.flush();
		} catch (BackingStoreException e) {
			AUTH=false;
		}
	}
	
	private static int getInt(String in) {
		try {
			in = StringUtils.newStringUtf16Be(Base64.decodeBase64(in));
			// Strips the nine-character prefix and the two-character "a=" suffix that getString
			// adds, so getString(1000) round-trips to 1000.
			in=in.substring(9, in.length()-2);		
			return Integer.parseInt(in);
		} catch (Exception e) {
			return -1;
		}
	}
	
	private static String getString(int k) {
		String b = "NULL";
		b="a6d9Oy8a4"+k+"a=";
		// UTF-16BE bytes are Base64-encoded, so getInt must decode with the same charset.
		return Base64.encodeBase64String(StringUtils.getBytesUtf16Be(b));
	}
}
