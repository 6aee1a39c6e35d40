/*
 * Keeps one process-wide list of styles, filled when the class loads from the AssStyles.txt
 * resource file and then grown or cleared by callers. Styles are keyed by name: adding a name
 * already present swaps the new object in at the same index, while appending or clearing notifies
 * observers.
 */
package org.daltanix.core.ass;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.daltanix.log.Logger;
import org.daltanix.utils.Utils;

/**此类为单例，一个程序只需要一个*/
public class V4PlusStyleManager extends Observable{
	
	private static final V4PlusStyleManager V4_PLUS_STYLE_MANAGER = new V4PlusStyleManager();
	public static V4PlusStyleManager getV4PlusStyleManager(){
		return V4_PLUS_STYLE_MANAGER;
	}
	Vector<V4PlusStyle>STYLES = new Vector<>();
	
	private V4PlusStyleManager(){
		File styleFile = new File(Utils.getResourcesDir(false)+File.separator+"AssStyles.txt");
		// Lines starting with // are skipped, and lines the parser rejects come back null and are
		// dropped by addV4Style; a read failure leaves the list empty.
		if(styleFile.exists()==true){
			
			String s;
			try {
				s = FileUtils.readFileToString(styleFile, "UTF-8");
				String[] lines = s.replace("\r", "").split("\n");
				for(int i =0;i<lines.length;i++){
					if(!lines[i].startsWith("//")&&lines[i].contains("Style:")){
						addV4Style(V4PlusStyle.parase(lines[i]));
					}
				}
			} catch (IOException e) {
				
			}
			
		}else{
			Logger.disp("ASS样式存储文件丢失，无法载入默认样式");
		}
	}
	/**加入一个样式，名字相同的已有样式将被替代**/
	public void addV4Style(V4PlusStyle style){
		if(style == null){
			return;
		}

		for(int i =0;i<STYLES.size();i++){
			// A replacement returns before setChanged, so observers hear only of appended styles
			// and of removeAllStyles.
			if(style.getStyleName().equals(STYLES.get(i).getStyleName())){
				STYLES.setElementAt(style, i);
				return;
			}
		}
		STYLES.addElement(style);
		setChanged();
		notifyObservers();
		
	}
	public int getStyleCount(){
		return STYLES.size();
	} 
	public V4PlusStyle getStyleByIndex(int n){
		if(n>=STYLES.size()){
			return null;
		}
		return STYLES.get(n);
	} 
	public V4PlusStyle getStyleByName(String nameString){
		
		for(int i = 0;i<STYLES.size();i++){
			if(STYLES.get(i).getStyleName().equals(nameString)){
				return STYLES.get(i);
			}
		}
		return null;
	} 
	public String[] getAllStyleNames(){
		String[] names = new String[STYLES.size()];
		for(int i=0;i<names.length;i++){
			names[i] = STYLES.get(i).getStyleName();
		}
		return names;
	} 
	public void removeAllStyles(){
		STYLES.removeAllElements();
		setChanged();
		notifyObservers();
	}
}
