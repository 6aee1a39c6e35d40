/*
 * Sends one WAV file to a remote speech-recognition HTTP API on a daemon thread and writes the
 * outcome into the given subtitle block. The request is built from GetBDASRAuth's shared token,
 * authorisation flag and language code. One trial use is consumed before the upload. The block
 * first shows a progress text. It then shows the first recognised phrase with commas and full
 * stops turned into spaces, an error code, or a failure text.
 */
package org.daltanix.voice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import javax.swing.JOptionPane;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.daltanix.utils.Utils;
import org.daltanix.views.Block;
import org.daltanix.views.InfoPop;

/**
 * 调用百度语音识别接口，将识别结果写入字幕块
 */
public class RunBaiduASR extends Thread {

	String filename;
	Block block;
	
	public RunBaiduASR(String filenameString,Block b) {
		// As a daemon, an unfinished request does not keep the JVM alive at exit.
		setDaemon(true);
		filename = filenameString;
		block = b;
	}
	
	@Override
	public void run() {
		// 检查语音引擎权限
		if(!GetBDASRAuth.isAUTH() || GetBDASRAuth.TOKEN.equals("unknown")){
			System.out.println("未获取语音识别权限");
			return;
		}
		// A count of 0 or below blocks the request, including the -1 returned for an unreadable
		// entry.
		if (GetBDASRAuth.getLeftTimes()<=0) {
			JOptionPane.showMessageDialog(
					block,
					"您的免费语音识别体验次数已经用完",
					"试用结束",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The use is consumed before the request, so a network or parse failure still costs one.
		GetBDASRAuth.consumeLeftTimes();
		InfoPop.ShowInfoPop("剩余语音识别次数："+GetBDASRAuth.getLeftTimes());
		
		block.setText("识别中…");
		// Connect, socket read and pool wait are each capped at 10 seconds.
		RequestConfig config = RequestConfig.custom()
				.setSocketTimeout(10000)
				.setConnectTimeout(10000)
				.setConnectionRequestTimeout(10000)
				.build();
		CloseableHttpClient httpclient = HttpClients.custom()
				.setDefaultRequestConfig(config)
				.build();
		CloseableHttpResponse response = null;
        try {
        	StringBuilder urlBuilder = new StringBuilder(
                    "http://vop.baidu.com/server_api?");
        	urlBuilder.append("lan="+GetBDASRAuth.LAN);
        	// The cuid parameter carries the machine's MAC address from Utils.
        	urlBuilder.append("&").append("cuid=" + Utils.getMacAddress());
        	urlBuilder.append("&").append("token=" + GetBDASRAuth.TOKEN);
            HttpPost httppost = new HttpPost(urlBuilder.toString());
            // The header declares 8000 Hz WAV audio, so the file is expected to match that rate.
            httppost.setHeader("Content-Type", "audio/wav;rate=8000");
            FileEntity fileEntity = new FileEntity(new File(
            		filename), ContentType.DEFAULT_BINARY);
            httppost.setEntity(fileEntity);
            response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
            	String result = EntityUtils.toString(resEntity, "UTF-8");
            	
            	{
            		// The two keys are checked independently, so a reply carrying both a result
            		// and a non-zero err_no ends with the error text in the block.
            		JsonObject resultJsonObject = new JsonParser().parse(result).getAsJsonObject();
                	
                	if (resultJsonObject.has("result")) {
                		// Only the first entry of the result array is used; for example "你好，世界。"
                		// becomes "你好 世界" after the replace and trim.
                		JsonArray nbest = resultJsonObject.get("result").getAsJsonArray();
                		// 标点替换为空格
        				block.setText(nbest.get(0).getAsString().replaceAll("[，。,]", " ").trim());
        			}
                	
                	if (resultJsonObject.has("err_no")) {
                		int err = resultJsonObject.get("err_no").getAsInt();
                		if (err!=0) {
        					block.setText("错误"+err);
        				}
        			}
            	}	
            }
            EntityUtils.consume(resEntity);
            response.close();
			httpclient.close();
		} catch (Exception e) {
		    // Any exception, including a reply that is not JSON, replaces the progress text so the
		    // block does not stay on it.
		    block.setText("识别失败");
			e.printStackTrace();
		} finally {
			// The finally block closes the response and client again whether or not the try path
			// already did.
			try {
				if (response != null) {
					response.close();
				}
				httpclient.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
