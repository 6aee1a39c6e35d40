/*
 * Converts between millisecond times and text timecodes of several subtitle, lyric and editing
 * formats, each picked by an int type code. formatTime builds text by splitting a millisecond
 * count into hours, minutes, seconds and a remainder, zero-padding each part. decodeTime reads
 * digits at fixed character positions back into milliseconds. paraseTimecodeType tests a string
 * against regular expressions in a fixed order to pick a type code. Frame-based types need the
 * same framerate on both sides, since frames become milliseconds by division by that rate; every
 * member is static and no state is shared.
 */
package org.daltanix.core;

import java.util.regex.Pattern;

/**
 * 通用工具: 时间码 转换
 */
public class TimecodeUtils {
	
	/**
	 * Type codes passed as timecodeType and returned by paraseTimecodeType; the code only tests
	 * them for equality, never their order or size.
	 */
	public static final int TIMECODE_SRT = 100; // subrip format 
	
	public static final int TIMECODE_ASS = 200; // SubStation Alpha
	
	public static final int TIMECODE_FRAME = 300; // TODO [失去framerate时将不能转换回去eg:05指定为25fps,而解析方指定为30fps时,转换的时间码会出现偏移]
	
	public static final int TIMECODE_SECOND1 = 401; // eg:1:20:05 // [H:MM:SS]
	
	public static final int TIMECODE_SECOND2 = 402; // eg:01:20:05 // [HH:MM:SS]
	
	public static final int TIMECODE_WEBVTT = 500; // WebVTT
	
	public static final int TIMECODE_SMPTE = 601; // eg:01:10:15:13 //小时:分钟:秒:帧
	
	public static final int TIMECODE_SMPTE_DF = 602; // eg:01;10;15;13 //小时;分钟;秒;帧
	
	public static final int TIMECODE_LRC = 700; // eg:01:15.13 // [Lyrics file]
	
	public static final int TIMECODE_GENERAL1 = 1001; // eg:10:05 // [M/M:S/S]
	
	public static final int TIMECODE_GENERAL2 = 1002; // eg:10:10:05 // [H/H:M/M:S/S]
	
	public static final int TIMECODE_GENERAL3 = 1003; // eg:10:10:05;13
	
	public static final int TIMECODE_FCPX = 2000; // eg:2500/2500s
	
	/**
	 * Returned by paraseTimecodeType when no pattern matches; formatTime gives null and decodeTime
	 * gives -1 for it.
	 */
	public static final int TIMECODE_UNKNOW = 0;
	
	// 支持的帧速率
	public static final float[] AVALIABLE_FRAMERATE = { 15f, 23.976f,24f, 25f, 29.97f,30f,48f, 50f, 59.94f,60f,72f };
	

	/**
	 * 时间轴格式化[long->String] 毫秒->其他时间码
	 *  
	 * 
	 * @param timeinms Time[ms]
	 * @param timecodeType 时间码类型
	 * @param framerate 帧速率
	 * @return 转换好的时间码, 未知类型时为null
	 */
	public static String formatTime(long timeinms, int timecodeType, float framerate) {

		// Created before any branch so that a '-' written for negative input stays in front of
		// whatever the chosen branch appends.
		StringBuilder sb = new StringBuilder();
		
		// 负时间轴
		if(timeinms < 0){
			// Only the magnitude is formatted from here on; the sign lives in the '-' already
			// appended.
			timeinms = Math.abs(timeinms);
			sb.append("-");
		}

		// TIMECODE_SRT
		if (timecodeType == TIMECODE_SRT) {
			// Hours are padded to at least two digits. Example: 3723004 ms gives hours 1 -> '01:',
			// minutes 123004/60000 = 2 -> '02:', seconds 3004/1000 = 3 -> '03,', milliseconds 4 ->
			// '004', so '01:02:03,004'.
			sb.append(timeinms / (3600L * 1000) > 9 ? "" : "0").append(timeinms / (3600L * 1000)).append(":");
			
			if (timeinms % (3600L * 1000) / (60L * 1000) > 9) {
				sb.append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			} else {
				sb.append("0").append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			}

			if (timeinms % (60L * 1000) / 1000 > 9) {
				sb.append(timeinms % (60L * 1000) / 1000).append(",");
			} else {
				sb.append("0").append(timeinms % (60L * 1000) / 1000).append(",");
			}

			// Pads the millisecond remainder to three digits: 45 gives '045', 4 gives '004'.
			if (timeinms % 1000 > 99) {
				sb.append(timeinms % 1000);
			} else if (timeinms % 1000 > 9) {
				sb.append("0").append(timeinms % 1000);
			} else {
				sb.append("00").append(timeinms % 1000);
			}

			return sb.toString();
		}
		
		// TIMECODE_WEBVTT
		if (timecodeType == TIMECODE_WEBVTT) {
			// Same layout as SRT but with '.' before the milliseconds, so 3723004 ms gives
			// '01:02:03.004'.
			sb.append(timeinms / (3600L * 1000) > 9 ? "" : "0").append(timeinms / (3600L * 1000)).append(":");
			
			if (timeinms % (3600L * 1000) / (60L * 1000) > 9) {
				sb.append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			} else {
				sb.append("0").append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			}

			if (timeinms % (60L * 1000) / 1000 > 9) {
				sb.append(timeinms % (60L * 1000) / 1000).append(".");
			} else {
				sb.append("0").append(timeinms % (60L * 1000) / 1000).append(".");
			}

			if (timeinms % 1000 > 99) {
				sb.append(timeinms % 1000);
			} else if (timeinms % 1000 > 9) {
				sb.append("0").append(timeinms % 1000);
			} else {
				sb.append("00").append(timeinms % 1000);
			}

			return sb.toString();
		}
		
		// TIMECODE_ASS
		if (timecodeType == TIMECODE_ASS) {
			// The hour is written without padding, so 3723004 ms gives '1:02:03.00'.
			sb.append(timeinms / (3600L * 1000)).append(":");
			
			if (timeinms % (3600L * 1000) / (60L * 1000) > 9) {
				sb.append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
				
			} else {
				sb.append("0").append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			}
			if (timeinms % (60L * 1000) / 1000 > 9) {
				sb.append(timeinms % (60L * 1000) / 1000).append(".");
			} else {
				sb.append("0").append(timeinms % (60L * 1000) / 1000).append(".");
			}

			// Keeps centiseconds, truncating the last digit: a remainder of 234 gives '23', 56
			// gives '05', and 7 gives '00'.
			if (timeinms % 1000 > 99) {
				sb.append(timeinms % 1000 / 10);
			} else if (timeinms % 1000 > 9) {
				sb.append("0").append(timeinms % 1000 / 10);
			} else {
				sb.append("00");
			}

			return sb.toString();
		}
		
		// TIMECODE_LRC
		if (timecodeType == TIMECODE_LRC) {
			// No hour field is written and the hour is discarded by the modulo, so 3725000 ms
			// (1:02:05) gives '02:05.00'.
			if (timeinms % (3600L * 1000) / (60L * 1000) > 9) {
				sb.append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			} else {
				sb.append("0").append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			}

			if (timeinms % (60L * 1000) / 1000 > 9) {
				sb.append(timeinms % (60L * 1000) / 1000).append(".");
			} else {
				sb.append("0").append(timeinms % (60L * 1000) / 1000).append(".");
			}

			if (timeinms % 1000 > 99) {
				sb.append(timeinms % 1000 / 10);
			} else if (timeinms % 1000 > 9) {
				sb.append("0").append(timeinms % 1000 / 10);
			} else {
				sb.append("00");
			}

			return sb.toString();
		}
		
		// TIMECODE_SECOND1 单位s,前面带一个单位,用来代表小时  1:45:25
		if (timecodeType == TIMECODE_SECOND1) {

			// Unpadded hour and no fraction; milliseconds are truncated, so 3723999 ms gives
			// '1:02:03'.
			sb.append(timeinms / (3600L * 1000)).append(":");

			if (timeinms % (3600L * 1000) / (60L * 1000) > 9) {
				sb.append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
				
			} else {
				sb.append("0").append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			}
			if (timeinms % (60L * 1000) / 1000 > 9) {
				sb.append(timeinms % (60L * 1000) / 1000);
			} else {
				sb.append("0").append(timeinms % (60L * 1000) / 1000);
			}

			return sb.toString();
		}
		
		// TIMECODE_SECOND2 单位s,前面带两个单位,用来代表小时  01:45:25
		if (timecodeType == TIMECODE_SECOND2) {
			// Same as TIMECODE_SECOND1 but with the hour padded to two digits, e.g. '01:02:03'.
			sb.append(timeinms / (3600L * 1000) > 9 ? "" : "0").append(timeinms / (3600L * 1000)).append(":");

			if (timeinms % (3600L * 1000) / (60L * 1000) > 9) {
				sb.append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
				
			} else {
				sb.append("0").append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			}
			if (timeinms % (60L * 1000) / 1000 > 9) {
				sb.append(timeinms % (60L * 1000) / 1000);
			} else {
				sb.append("0").append(timeinms % (60L * 1000) / 1000);
			}

			return sb.toString();
		}
		
		// TIMECODE_SMPTE 秒的单位变成帧 eg:01:10:15:13 //小时:分钟:秒:帧
		if (timecodeType == TIMECODE_SMPTE) {
			sb.append(timeinms / (3600L * 1000) > 9 ? "" : "0").append(timeinms / (3600L * 1000)).append(":");
			if (timeinms % (3600L * 1000) / (60L * 1000) > 9) {
				sb.append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
				
			} else {
				sb.append("0").append(timeinms % (3600L * 1000) / (60L * 1000)).append(":");
			}
			if (timeinms % (60L * 1000) / 1000 > 9) {
				sb.append(timeinms % (60L * 1000) / 1000).append(":");
			} else {
				sb.append("0").append(timeinms % (60L * 1000) / 1000).append(":");
			}

			// TODO InTimeInFrame/1000=outTimeInFrame/framerate
			int frameCount = (int) Math.floor(timeinms % 1000 * framerate / 1000);
			// frameCount scales only the sub-second remainder by framerate and floors it: 500 ms
			// at 25 fps is 12.5, written as '12'.
			if (frameCount > 9) {
				sb.append(frameCount);
			} else {
				sb.append("0").append(frameCount);
			}

			return sb.toString();
		}
		
		// TIMECODE_SMPTE_DF 秒的单位变成帧 eg:01;10;15;13 //小时;分钟;秒;帧
		if(timecodeType ==TIMECODE_SMPTE_DF ){
			// Uses the same arithmetic as TIMECODE_SMPTE, including the frame count; only the ';'
			// separator differs.
			sb.append(timeinms / (3600L * 1000) > 9 ? "" : "0").append(timeinms / (3600L * 1000)).append(";");
			if (timeinms % (3600L * 1000) / (60L * 1000) > 9) {
				sb.append(timeinms % (3600L * 1000) / (60L * 1000)).append(";");
			} else {
				sb.append("0").append(timeinms % (3600L * 1000) / (60L * 1000)).append(";");
			}
			if (timeinms % (60L * 1000) / 1000 > 9) {
				sb.append(timeinms % (60L * 1000) / 1000).append(";");
			} else {
				sb.append("0").append(timeinms % (60L * 1000) / 1000).append(";");
			}

			int frameCount = (int) Math.floor(timeinms % 1000 * framerate / 1000);
			if (frameCount > 9) {
				sb.append(frameCount);
			} else {
				sb.append("0").append(frameCount);
			}

			return sb.toString();
		}

		// TODO [TIMECODE_FRAME] 不带单位的帧,例如00:00:05 & 25fps=125,在转换回去的时候可能会偏移
		if(timecodeType==TIMECODE_FRAME){
			// Writes the total frame count, floored: 5000 ms at 25 fps gives '125', and 5030 ms
			// gives 125.75, also '125'.
			return sb.append((long) Math.floor(timeinms * framerate / 1000)).toString();
		}
		
		// TODO TIMECODE_FCPX // {数值/framerate}s
		if(timecodeType==TIMECODE_FCPX){
			
			// For whole rates the time scale is 100 × framerate, so 25 fps uses numerator 2500 and
			// denominator 100.
			int timeScaleDenominator = 100;
			int timeScaleNumerator = (int) (100*framerate);
			
			// 小数fps为公式 分子：1001(1000) 分母：整数*1000
			if(Float.compare(framerate, 23.976f)==0){
				timeScaleDenominator=1001;
				timeScaleNumerator =24*1000;
			}
			if(Float.compare(framerate, 29.97f)==0){
				timeScaleDenominator=1001;
				timeScaleNumerator =30*1000;
			}
			if(Float.compare(framerate, 59.94f)==0){
				timeScaleDenominator=1001;
				timeScaleNumerator =60*1000;
			}
			
			// A zero time returns the length of one frame, denominator/numerator: '1001/30000s' at
			// 29.97 fps, '100/2500s' at 25 fps. This is the only place timeScaleDenominator is
			// used.
			if(timeinms==0){	// 0帧转换需要特殊对待
				return new StringBuilder().append(timeScaleDenominator).append("/").append(timeScaleNumerator).append("s").toString();
			}
			
			// Seconds times the numerator, floored, over the numerator: 2000 ms at 25 fps gives
			// '5000/2500s', and 1000 ms at 29.97 fps gives '30000/30000s'.
			return sb.append((long)Math.floor(timeinms/1000f*timeScaleNumerator)).append("/").append(timeScaleNumerator).append("s").toString();
						
		}
		
		// Reached for TIMECODE_GENERAL1..3, TIMECODE_UNKNOW or any other code; a '-' already in sb
		// is discarded.
		return null;

	}
	
	/**
	 * 解析时间轴 时间码->毫秒
	 * 时间码交换格式,目前仅提供 TIMECODE_SRT & TIMECODE_WEBVTT & TIMECODE_ASS & TIMECODE_SECOND1
	 * & TIMECODE_SECOND2 & TIMECODE_SMPTE & TIMECODE_SMPTE_DF & TIMECODE_FRAME
	 * TODO 其他时间码的解析
	 * 
	 * @param timeline 时间码字符串
	 * @param timecodeType 需要提供时间码的类型
	 * @param framerate 帧速率
	 * @return long 毫秒数据, 无法解析时为-1
	 */
	public static long decodeTime(String timeline, int timecodeType, float framerate) {
		
		// Sign multiplier applied to each result; the rest of the string is parsed without the
		// '-'.
		int proper = 1;
		if(timeline.startsWith("-")){
			proper = -1;
			timeline = timeline.substring(1);
		}
		
		// Only NumberFormatException becomes -1; any other exception from substring reaches the
		// caller.
		try {
			
			// 00:00:04,500
			if (timecodeType == TIMECODE_SRT || timecodeType == TIMECODE_WEBVTT) {
				// Expects 'HH:MM:SS,mmm' at fixed positions; the separator characters are never
				// checked, which is why SRT and WebVTT share this branch. Example: '00:00:04,500'
				// gives 4000 + 500 = 4500.
				return (Integer.parseInt(timeline.substring(0, 2)) * (3600*1000) 
								+ Integer.parseInt(timeline.substring(3, 5)) * (60*1000) 
								+ Integer.parseInt(timeline.substring(6, 8)) * 1000 
								+ Integer.parseInt(timeline.substring(9, 12))) * proper;
			}

			if (timecodeType == TIMECODE_ASS) {
				// Reads a one-digit hour and centiseconds: '0:00:01.23' gives 1000 + 23 × 10 =
				// 1230.
				return (Integer.parseInt(timeline.substring(0, 1)) * (3600*1000) 
								+ Integer.parseInt(timeline.substring(2, 4)) * (60*1000) 
								+ Integer.parseInt(timeline.substring(5, 7)) * 1000 
								+ Integer.parseInt(timeline.substring(8, 10)) * 10) * proper;
			}
			
			// 5:23:55
			if (timecodeType == TIMECODE_SECOND1) {
				// Hour at position 0, minutes at 2..3, seconds at 5..6: '5:23:55' gives 18000000 +
				// 1380000 + 55000 = 19435000.
				return (Integer.parseInt(timeline.substring(0, 1)) * (3600*1000) 
							+ Integer.parseInt(timeline.substring(2, 4)) * (60*1000) 
							+ Integer.parseInt(timeline.substring(5, 7)) * 1000) * proper;
			}
			
			// 05:23:55
			if (timecodeType == TIMECODE_SECOND2) {
				return (Integer.parseInt(timeline.substring(0, 2)) * (3600*1000) 
								+ Integer.parseInt(timeline.substring(3, 5)) *(60*1000) 
								+ Integer.parseInt(timeline.substring(6, 8)) * 1000) * proper;
			}
			
			// 小时:分钟:秒:帧 18:25:25:20 [xx ms]
			if (timecodeType == TIMECODE_SMPTE || timecodeType == TIMECODE_SMPTE_DF) {
				// Frames become milliseconds as frames × 1000/framerate, truncated: '00:00:01:12'
				// at 25 fps gives 1000 + 480 = 1480. A time of 1500 ms formatted as frame 12
				// therefore decodes to 1480.
				return (Integer.parseInt(timeline.substring(0, 2)) * (3600*1000) 
								+ Integer.parseInt(timeline.substring(3, 5)) * (60*1000) 
								+ Integer.parseInt(timeline.substring(6, 8)) * 1000 
								+ (int) (Integer.parseInt(timeline.substring(9, 11)) * (1000f / framerate))) * proper;
			}

			// TIMECODE_FRAME
			if (timecodeType == TIMECODE_FRAME) {
				// The whole string must be digits: '125' at 25 fps gives 125 × 40 = 5000 ms.
				long time = (long) (Integer.parseInt(timeline) * (1000f / framerate));
				return time * proper;
			}

			// TIMECODE_LRC, TIMECODE_FCPX and the general types have no parser, so they fall
			// through to -1.
			return -1;

		} catch (NumberFormatException e) {
			// Prints the string after the sign has been stripped.
			System.out.println(timeline);
			return -1;
		}

	}
	
	
	
	/**
	 * 判断时间码类别
	 * 
	 * @param timecodeString 时间码字符串
	 * @return 时间码类型, 无法识别时为TIMECODE_UNKNOW
	 */
	public static int paraseTimecodeType(String timecodeString){
		
		//SRT format
		Pattern pattern_TIMECODE_SRT = Pattern.compile("\\d{2}[:]\\d{2}[:]\\d{2}[,]\\d{3}");
		// The checks run in order and the first match wins. Order matters because broader patterns
		// below also match earlier formats: '00:00:04,500' would also match TIMECODE_GENERAL3.
		if(pattern_TIMECODE_SRT.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_SRT");
			return TIMECODE_SRT;
		}
		
		//ASS format  
		Pattern pattern_TIMECODE_ASS = Pattern.compile("\\d[:]\\d{2}[:]\\d{2}[\\.]\\d{2}");
		if(pattern_TIMECODE_ASS.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_ASS");
			return TIMECODE_ASS;
		}
		
		//WebVTT  
		Pattern pattern_TIMECODE_WEBVTT = Pattern.compile("\\d{2}[:]\\d{2}[:]\\d{2}[\\.]\\d{3}");
		if(pattern_TIMECODE_WEBVTT.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_WEBVTT");
			return TIMECODE_WEBVTT;
		}
		
		//四位数的SMPTE（HH:MM:SS:FF）  
		Pattern pattern_TIMECODE_SMPTE = Pattern.compile("\\d{2}[:]\\d{2}[:]\\d{2}[:]\\d{2}");
		if(pattern_TIMECODE_SMPTE.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_SMPTE");
			return TIMECODE_SMPTE;
		}
		
		//四位数的SMPTE Drop Frame 版本  
		Pattern pattern_TIMECODE_SMPTE_DF = Pattern.compile("\\d{2}[;]\\d{2}[;]\\d{2}[;]\\d{2}");
		if(pattern_TIMECODE_SMPTE_DF.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_SMPTE Drop Frame");
			return TIMECODE_SMPTE_DF;
		}
		
		//Frame不带分格符  
		Pattern pattern_TIMECODE_FRAME = Pattern.compile("\\d+");
		// Placed before the general patterns; a bare digit string has no separator, so none of
		// those could match it anyway.
		if(pattern_TIMECODE_FRAME.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_FRAME");
			return TIMECODE_FRAME;
		}
		
		//小时只有一位的状况 [H:MM:SS]
		Pattern pattern_TIMECODE_SECOND1 = Pattern.compile("\\d[:]\\d{2}[:]\\d{2}");
		// TIMECODE_SECOND1 and TIMECODE_SECOND2 must run before TIMECODE_GENERAL2, which would
		// also accept '01:20:05'.
		if(pattern_TIMECODE_SECOND1.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_SECOND1 [H:MM:SS]");
			return TIMECODE_SECOND1;
		}
		
		Pattern pattern_TIMECODE_SECOND2 = Pattern.compile("\\d{2}[:]\\d{2}[:]\\d{2}");
		if(pattern_TIMECODE_SECOND2.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_SECOND2 [HH:MM:SS]");
			return TIMECODE_SECOND2;
		}
		
		//通用字符1
		Pattern pattern_TIMECODE_GENERAL1 = Pattern.compile("\\d+[:;,'\\.-]\\d+");
		// The general patterns accept any digit runs joined by one of ':', ';', ',', apostrophe,
		// '.', or '-'. They differ only in the count of numbers: two, three or four.
		if(pattern_TIMECODE_GENERAL1.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_GENERAL1 [MM?SS]");
			return TIMECODE_GENERAL1;
		}	
		
		//通用字符2
		Pattern pattern_TIMECODE_GENERAL2 = Pattern.compile("\\d+[:;,'\\.-]\\d+[:;,'\\.-]\\d+");
		if(pattern_TIMECODE_GENERAL2.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_GENERAL2 [HH?MM?SS]");
			return TIMECODE_GENERAL2;
		}	
		
		//通用字符3
		Pattern pattern_TIMECODE_GENERAL3 = Pattern.compile("\\d+[:;,'\\.-]\\d+[:;,'\\.-]\\d+[:;,'\\.-]\\d+");
		if(pattern_TIMECODE_GENERAL3.matcher(timecodeString).matches()){
			System.out.println(timecodeString + " is :TIMECODE_GENERAL3 [HH?MM?SS?mm]");
			return TIMECODE_GENERAL3;
		}
		
		// Also reached for any string with a leading '-', since every pattern above starts with a
		// digit.
		System.out.println(timecodeString + " 的时间码格式难以识别");
		
		return TIMECODE_UNKNOW;
	}
}
