/*
 * Pairs a media file with a separately supplied JSON description holding "format" and "streams"
 * sections, and derives duration and frame sizes from it. Every getter returns -1 until
 * setMediaInfoJsonObject is called, and also -1 when the key it needs is absent.
 */
package org.daltanix.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;

public class MainMedia {
	private File mediaFile;	
	private JsonObject mediaInfoJsonObject;
	

	
	public MainMedia(File mediaFile){		
		this.setMediaFile(mediaFile);
	}
	
	
	public File getMediaFile() {
		return mediaFile;
	}
	public void setMediaFile(File mediaFile) {
		this.mediaFile = mediaFile;
	}
	public JsonObject getMediaInfoJsonObject() {
		return mediaInfoJsonObject;
	}
	public void setMediaInfoJsonObject(JsonObject mediaInfoJsonObject) {
		this.mediaInfoJsonObject = mediaInfoJsonObject;
	}

	/**
	 * The "format" duration is multiplied by 1000 and truncated to a long, e.g. 12.3456 becomes
	 * 12345.
	 */
	public long getDuration(){
		if(getMediaInfoJsonObject()==null){
			return -1;
		}
		if(getMediaInfoJsonObject().has("format")){
			JsonObject formatObject = getMediaInfoJsonObject().get("format").getAsJsonObject();
			if(formatObject.has("duration")){
				return (long) (formatObject.get("duration").getAsFloat()*1000);
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Uses the first stream that has a "width", whatever its type, and widens it for non-square
	 * samples. With sample_aspect_ratio w:h and h < w the width is scaled by w/h, e.g. 720 with
	 * "16:15" gives 720*16/15 = 768. "1:1", ratios with h >= w, and ratios with a zero part leave
	 * it unchanged, and a ratio string without a colon throws.
	 */
	public int getVideoWidth(){
		if(getMediaInfoJsonObject()==null){
			return -1;
		}
		if(getMediaInfoJsonObject().has("streams")){
			JsonArray streamsArray = getMediaInfoJsonObject().get("streams").getAsJsonArray();
			for(int i=0; i<streamsArray.size(); i++){
				JsonObject onestreamObject = streamsArray.get(i).getAsJsonObject();
				if(onestreamObject.has("width")){
					int width= onestreamObject.get("width").getAsInt();
					if(onestreamObject.has("sample_aspect_ratio")){
						String ratioString = onestreamObject.get("sample_aspect_ratio").getAsString();
						if(!"1:1".equals(ratioString)){
							int w = Integer.parseInt(ratioString.substring(0, ratioString.indexOf(":")));
							int h = Integer.parseInt(ratioString.substring(ratioString.indexOf(":")+1));
							if(h!=0){
								if(w!=0){
									if(h < w){
										// 1f makes the product float, so w/h is not cut off by
										// integer division before scaling.
										width = (int) (width*1f*w/h);
										System.out.println("宽度已修正");
									}
								}
							}
						}
					}
					return width;
				}
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Mirror of getVideoWidth for height, scaling only when h > w, e.g. 480 with "8:9" gives
	 * 480*9/8 = 540. Together the two methods only enlarge a dimension and never shrink one.
	 */
	public int getVideoHeight(){
		if(getMediaInfoJsonObject()==null){
			return -1;
		}
		if(getMediaInfoJsonObject().has("streams")){
			JsonArray streamsArray = getMediaInfoJsonObject().get("streams").getAsJsonArray();
			for(int i=0; i<streamsArray.size(); i++){
				JsonObject onestreamObject = streamsArray.get(i).getAsJsonObject();
				if(onestreamObject.has("height")){
					int height= onestreamObject.get("height").getAsInt();
					if(onestreamObject.has("sample_aspect_ratio")){
						String ratioString = onestreamObject.get("sample_aspect_ratio").getAsString();
						if(!"1:1".equals(ratioString)){
							int w = Integer.parseInt(ratioString.substring(0, ratioString.indexOf(":")));
							int h = Integer.parseInt(ratioString.substring(ratioString.indexOf(":")+1));
							if(h!=0){
								if(w!=0){
									if(h > w){
										height = (int) (height*1f*h/w);
										System.out.println("高度已修正");
									}
								}
							}
						}
					}
					return height;
				}
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Stored width of the first stream with a "width", without the aspect correction that
	 * getVideoWidth applies.
	 */
	public int getVideoPixelW(){
		if(getMediaInfoJsonObject()==null){
			return -1;
		}
		if(getMediaInfoJsonObject().has("streams")){
			JsonArray streamsArray = getMediaInfoJsonObject().get("streams").getAsJsonArray();
			for(int i=0; i<streamsArray.size(); i++){
				JsonObject onestreamObject = streamsArray.get(i).getAsJsonObject();
				if(onestreamObject.has("width")){
					return onestreamObject.get("width").getAsInt();
				}
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Stored height of the first stream with a "height", without the aspect correction that
	 * getVideoHeight applies.
	 */
	public int getVideoPixelH(){
		if(getMediaInfoJsonObject()==null){
			return -1;
		}
		if(getMediaInfoJsonObject().has("streams")){
			JsonArray streamsArray = getMediaInfoJsonObject().get("streams").getAsJsonArray();
			for(int i=0; i<streamsArray.size(); i++){
				JsonObject onestreamObject = streamsArray.get(i).getAsJsonObject();
				if(onestreamObject.has("height")){
					return onestreamObject.get("height").getAsInt();
				}
			}
			return -1;
		}
		return -1;
	}
	

	

	
}
