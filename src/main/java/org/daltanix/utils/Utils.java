/*
 * Static helpers for the rest of the program: reading and writing text and XML files with charset
 * and byte-order-mark handling, building platform folder paths under the working directory,
 * desktop actions, clipboard access, array merging and a cached machine identifier. The only
 * shared state is the system clipboard, fetched once in the static initializer, and the cached
 * hardware address. readFile undoes what writeFileWithBom adds, so a UTF file written with a BOM
 * reads back without the BOM character at its head. getConfigDir builds on getToolsDir, and both
 * path helpers resolve against the user.dir property.
 */
package org.daltanix.utils;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.daltanix.log.Logger;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

@SuppressWarnings("unused")
public class Utils {
	public static String fixFilename(String n) {
		File nf = new File(n);
		return nf.getAbsolutePath();
	}
	/**
	 * Replaces everything from the last dot onward, so `to` must bring its own dot: ("movie.srt",
	 * ".ass") gives "movie.ass". A name with no dot makes lastIndexOf return -1 and substring
	 * throws.
	 */
	public static String changeExtnameTo(String ori,String to) {
		return ori.substring(0, ori.lastIndexOf(".")) + to;
	}
	/**
	 * Reads the whole file into memory and returns the charset name of the detector's best match.
	 * Any exception prints its trace and returns "", so callers must treat "" as "unknown".
	 */
	public static String detectEncoding(File file) {
		String encode = "";
		try {
			byte[] bf = FileUtils.readFileToByteArray(file); 
			CharsetDetector cd = new CharsetDetector(); 
			cd.setText(bf); 
			CharsetMatch cm = cd.detect(); 
			encode = cm.getName();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return encode;
	}
	public static void writeFile(File f,String in,String en) throws IOException {
		// Creates any missing parent folders first so the write cannot fail on an absent
		// directory.
		FileUtils.forceMkdir(f.getParentFile());
		FileUtils.writeStringToFile(f, in, en);
	}
	public static void writeFileWithBom(File file, String content, String charset) throws IOException {  
		FileUtils.forceMkdir(file.getParentFile());
		FileOutputStream fos = new FileOutputStream(file);  
        try {
        // The BOM is chosen by a case-insensitive name match on five exact names, so "utf-8" gets
        // one but "UTF-16" or "GBK" gets none. The BOM bytes go straight to the raw stream before
        // the writer exists, so they sit ahead of the encoded text.
        if (charset.toUpperCase().equals("UTF-8")) fos.write(ByteOrderMark.UTF_8.getBytes());
        else if (charset.toUpperCase().equals("UTF-16BE")) fos.write(ByteOrderMark.UTF_16BE.getBytes());
        else if (charset.toUpperCase().equals("UTF-16LE")) fos.write(ByteOrderMark.UTF_16LE.getBytes());
        else if (charset.toUpperCase().equals("UTF-32BE")) fos.write(ByteOrderMark.UTF_32BE.getBytes());
        else if (charset.toUpperCase().equals("UTF-32LE")) fos.write(ByteOrderMark.UTF_32LE.getBytes());
        OutputStreamWriter osw = new OutputStreamWriter(fos, charset);  
        BufferedWriter bw = new BufferedWriter(osw);  
        bw.write(content);  
        bw.flush();  
        bw.close();  
        osw.close();  
        fos.close();  
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }
	public static String readFile(File f, String en) throws IOException {
		Logger.disp("以"+en+"编码打开文件："+f);
		String fstr;
		// Any encoding name containing "utf" takes this path. The stream detects and drops the
		// UTF-8, UTF-16 or UTF-32 BOM that writeFileWithBom puts first.
		if(en.toLowerCase().contains("utf")) {
			//当指定utf系列编码(较特殊)时，需要检测并忽略BOM
			FileInputStream fis = FileUtils.openInputStream(f);
			try {
			@SuppressWarnings("resource")
			BOMInputStream bomInputStream = new BOMInputStream(fis, false, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_32LE, ByteOrderMark.UTF_32BE);
			// The BOM has already been stripped from the stream, so the reader decodes only the
			// text that follows it with the requested charset.
			InputStreamReader isr=new InputStreamReader(bomInputStream, en);
			fstr = IOUtils.toString(isr);
			IOUtils.closeQuietly(isr);
			} finally {
				IOUtils.closeQuietly(fis);
			}
			
		} else {
			// Non-UTF charsets have no BOM to skip, so the file is decoded as it stands.
			fstr = FileUtils.readFileToString(f, en);
		}
		return fstr;
	}
	public static void writeXmlFile(File file, Document document, String charset) throws IOException {
		FileUtils.forceMkdir(file.getParentFile());
		FileOutputStream fos = new FileOutputStream(file);
		
		try {
		// Indented output with CRLF line ends, the encoding declared in the XML header set to
		// `charset`, and text content escaped.
		OutputFormat format = OutputFormat.createPrettyPrint();
	    format.setEncoding(charset);
	    format.setLineSeparator("\r\n");      
	    XMLWriter writer = new XMLWriter(fos, format);
		writer.setEscapeText(true);
	    writer.write(document);  
	    writer.close();
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
	
	/**
	 * Bitness comes from the JVM's os.arch, so a 32-bit JVM on a 64-bit system gives "x86". On
	 * macOS `withPlatformBit` is ignored, and an DaltaNix.app bundle in the working directory takes
	 * precedence. Any other OS gets "".
	 */
	public static String getResourcesDir(boolean withPlatformBit) {
		String OS_BIT = "x86";
		if (System.getProperty("os.arch").toLowerCase().contains("64")) OS_BIT = "x64";
		
		String dir = System.getProperty("user.dir");
		// Guarantees a trailing separator so the folder names below can be appended directly.
		if (!dir.endsWith(File.separator)) dir+=File.separator;
		String RESOURCES_FULL_PATH = "";
		if (RuntimeUtil.isWindows()) {
			// Example: user.dir "C:\app", os.arch "amd64" and withPlatformBit true give
			// "C:\app\resources\x64"; with false, "C:\app\resources".
			RESOURCES_FULL_PATH = dir + "resources" + (withPlatformBit?File.separator + OS_BIT:"");
		} else if (RuntimeUtil.isMac()) {
			if(new File(dir + "DaltaNix.app").exists()) {
				RESOURCES_FULL_PATH = dir + "DaltaNix.app/Contents/Resources/resources";
			} else {
				RESOURCES_FULL_PATH = dir + "resources";
			}
		} else if(RuntimeUtil.isNix()) {
			RESOURCES_FULL_PATH = dir + "resources" + (withPlatformBit?File.separator + OS_BIT:"");
		}
		return RESOURCES_FULL_PATH;
	}
	/**
	 * Same rules as getResourcesDir, but for the "tools" folder, including "" on an OS that is not
	 * recognised.
	 */
	public static String getToolsDir(boolean withPlatformBit) {
		String OS_BIT = "x86";
		if (System.getProperty("os.arch").toLowerCase().contains("64")) OS_BIT = "x64";
		
		String dir = System.getProperty("user.dir");
		if (!dir.endsWith(File.separator)) dir+=File.separator;
		String TOOLS_FULL_PATH = "";
		if (RuntimeUtil.isWindows()) {
			TOOLS_FULL_PATH = dir + "tools" + (withPlatformBit?File.separator + OS_BIT:"");
		} else if (RuntimeUtil.isMac()) {
			if(new File(dir + "DaltaNix.app").exists()) {
				TOOLS_FULL_PATH = dir + "DaltaNix.app/Contents/Resources/tools";
			} else {
				TOOLS_FULL_PATH = dir + "tools";
			}
		} else if(RuntimeUtil.isNix()) {
			TOOLS_FULL_PATH = dir + "tools" + (withPlatformBit?File.separator + OS_BIT:"");
		}
		return TOOLS_FULL_PATH;
	}
	public static String getConfigDir() {
		// Always uses the folder without the bitness level. When getToolsDir returns "", the
		// result is just the separator followed by "config".
		return getToolsDir(false) + File.separator + "config";
	}
	
	/**
	 * 在文件管理器(如：windows是资源管理器，mac是访达)中打开指定的文件夹路径
	 * @param path 文件夹路径
	 */
	public static void openNativeDir(String path) {  
		if (Desktop.isDesktopSupported()) {
			try {
				File file = new File(path);
				// A file path, or any path that is not an existing directory, opens its parent
				// folder instead. Open failures only print a trace.
				if(file.isDirectory()) {
					Desktop.getDesktop().open(file);
				} else {
					Desktop.getDesktop().open(file.getParentFile());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static String getCurrSysTime() {
		Date dt = new Date();
		// Medium date and time style in the default locale, so the text differs between machines.
		DateFormat dtf = java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);
		return dtf.format(dt);
	}
	public static void setCenterOnScreen(Component frame) {	
		// Reads the component's current size, so it must be called after the size is set.
		// Otherwise a 0×0 size places the top-left corner at the screen's center.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation(
			(screen.width - frame.getWidth()) / 2, 
			(screen.height - frame.getHeight()) / 2
		);
	}
	
	/*********************剪贴板操作*********************/
	static Clipboard syscb;
	static {
		// Stays null in a headless environment. copyout then does nothing and pastein returns "".
		syscb = null;
		try {
			syscb = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (HeadlessException e) {
			e.printStackTrace();
		}
	}
	public static void copyout(String to) {
		if(syscb!=null) {
			Transferable tText = new StringSelection(to);
			// A null owner means no callback arrives when another program replaces the contents.
			syscb.setContents(tText, null);
		}
	}
	public static String pastein() {
		if(syscb!=null) {
			String s;
			Transferable clipT = syscb.getContents(null);
			try {
				// Returns the text only when the clipboard holds a string flavor. Empty or
				// non-text contents and any read error all give "".
				if (clipT != null && clipT.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					s = (String) clipT.getTransferData(DataFlavor.stringFlavor);
					return s;
				}
			} catch (Exception e) {
				return "";
			}
		}
		return "";
    }
	/*****************END*****************/
	
	/*********************系统浏览器操作*********************/
	public static void openLinkInBrowser(String URL) {
		if (Desktop.isDesktopSupported() && URL != null) {
			Desktop desktop = Desktop.getDesktop();
			
			try {
				URI uri = new URI(URL);
				desktop.browse(uri);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}
	}
	/*****************END*****************/
	
	
	public static String[] mergeStringArray(String[] array1, String[] array2)
	{
	   // Keeps order, with array1 first: ["a"] and ["b","c"] give ["a","b","c"]. Null elements are
	   // copied as they are.
	   String[] bigString = new String[array1.length +array2.length];
	   int index = 0;
	   for (int i = 0; i < array1.length; i++)
	   {
	      bigString[index] = array1[i];
	      index++;
	   }
	   for (int i = 0; i < array2.length; i++)
	   {
	      bigString[index] = array2[i];
	      index++;
	   }
	return bigString;
	}
	
	public static void OutOfBoundException() {
		//故意越界写入，抛出ArrayIndexOutOfBoundsException
		String[] s = "1,1".split(",");
		// s has length 2, so the loop runs i = 0, 1, 2. The first two writes succeed and the write
		// at index 2 throws.
		for(int i=0;i<s.length+1;i++) {
			s[i]="ok";
		}
	}
	
	
	public static int getCtrlMask() {
		// Shortcut modifier: the Meta (Command) key on macOS, Ctrl elsewhere.
		if(RuntimeUtil.isMac()) {
			return InputEvent.META_MASK;
		} else {
			return InputEvent.CTRL_MASK;
		}
	}
	
	/**
	 * Holds the identifier after the first successful lookup. A null result is not stored, so a
	 * later call tries again.
	 */
	private static String MAC;
	public static String getMacAddress() {
		if(MAC!=null) return MAC;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] addrbyte = networkInterface.getHardwareAddress();
                if (addrbyte != null) {
                	// Takes the first interface in enumeration order that reports a hardware
                	// address, as lowercase hex: bytes 0x00 0x1A 0x2B give "001a2b".
                	MAC = Hex.encodeHexString(addrbyte);
                    return MAC;
                }
            }
            // Reached when no interface has a hardware address. The value is the enumeration
            // object's hash code in hex, so it need not match across runs.
            MAC = Integer.toHexString(interfaces.hashCode());
            return MAC;
        } catch (SocketException e) {
            return null;
        }
	}
}
