/*
 * Holds one subtitle style row in the ASS "[V4+ Styles]" layout, writes it out as a "Style: "
 * line, reads such a line back, and tells registered listeners when its setters run. Some setters
 * fire on every call, others only when the value differs, and every firing goes through
 * notifyListeners to each listener in insertion order. toString and the two parsers share one
 * fixed order of 23 comma-separated fields, so a field added to one must be added at the same
 * position in the others. Shadow direction and the soft-shadow pair live only in memory and never
 * appear in that text.
 */
package org.daltanix.core.ass;

import java.util.LinkedList;

/**
 * 提供一个ASS [v4+ styles]样式的实现<br>
 * 可以有改变监听器
 */
public class V4PlusStyle {
	/**
	 * Alignment codes 1 to 9, stored as plain ints; setAlignment accepts any int, not only these.
	 */
	public static final int ALIMENT_BL = 1,
			ALIMENT_BM = 2,
			ALIMENT_BR = 3,
			ALIMENT_ML = 4,
			ALIMENT_MM = 5,
			ALIMENT_MR = 6,
			ALIMENT_TL = 7,
			ALIMENT_TM = 8,
			ALIMENT_TR = 9;
	/**
	 * Values for BorderStyle, which the text form carries as a plain integer in field 15, counting
	 * the name as field 0.
	 */
	public static final int BORDER_NORMAL = 1,
			BORDER_REC = 3;
	
	/**
	 * The fields are package-private, so code in this package can write them without any listener
	 * being told, as copyTextFields does.
	 */
	String
	style_name,
	Fontname;
	int
	Fontsize;
	String
	PrimaryColour,
	SecondaryColour,
	OutlineColour,
	BackColour;
	boolean
	Bold,
	Italic,
	Underline,
	StrikeOut;
	/**
	 * Being floats, these print with a decimal point in toString (for example 100 becomes
	 * "100.0"), and the parsers read them back through Float.parseFloat.
	 */
	float
	ScaleX, //百分比
	ScaleY,//百分比
	Spacing,//像素
	Angle;//°
	int
	BorderStyle = BORDER_NORMAL;
	float
	Outline,//轮廓
	Shadow;	//阴影
	int
	Alignment;
	int
	MarginL,
	MarginR,
	MarginV,
	Encoding;

	/**以默认参数创建一个指定名字的样式**/
	public V4PlusStyle(String name) {
		// Every field gets a default, so a style built from a bare name already yields a full
		// 23-field line; the name is stored as given, even if null or empty.
		style_name = name;
		Fontname = "Arial";
		Fontsize = 32;
		PrimaryColour = "&H00FFFFFF";
		SecondaryColour = "&H000000FF";
		OutlineColour = "&H00000000";
		BackColour = "&H00000000";
		Bold = false;
		Italic = false;
		Underline = false;
		StrikeOut = false;
		ScaleX = 100;
		ScaleY = 100;
		Spacing = 0;
		Angle = 0;
		BorderStyle = BORDER_NORMAL;
		Outline = 2;
		Shadow = 2;
		Alignment = ALIMENT_BM;
		MarginL = 10;
		MarginR = 10;
		MarginV = 40;
		Encoding = 1;
	}

	public String getStyleName() {
		return style_name;
	}
	/**
	 * Like the other String setters and the scale, spacing and encoding setters, this fires
	 * listeners on every call, even when the value is unchanged.
	 */
	public void setStyleName(String style_name) {
		this.style_name = style_name;
		notifyListeners();
	}
	public String getFontname() {
		return Fontname;
	}
	public void setFontname(String fontname) {
		Fontname = fontname;
		notifyListeners();
	}
	public int getFontsize() {
		return Fontsize;
	}
	/**
	 * Here and in the other guarded setters, listeners fire only when the new value differs, so
	 * repeating the current value is silent.
	 */
	public void setFontsize(int fs) {
		if(Fontsize!=fs){
			Fontsize = fs;
			notifyListeners();
		}
	}
	public String getPrimaryColour() {
		return PrimaryColour;
	}
	public void setPrimaryColour(String primaryColour) {
		PrimaryColour = primaryColour;
		notifyListeners();
	}
	public String getSecondaryColour() {
		return SecondaryColour;
	}
	public void setSecondaryColour(String secondaryColour) {
		SecondaryColour = secondaryColour;
		notifyListeners();
	}
	public String getOutlineColour() {
		return OutlineColour;
	}
	public void setOutlineColour(String outlineColour) {
		OutlineColour = outlineColour;
		notifyListeners();
	}
	public String getBackColour() {
		return BackColour;
	}
	public void setBackColour(String backColour) {
		BackColour = backColour;
		notifyListeners();
	}
	public boolean isBold() {
		return Bold;
	}
	public void setBold(boolean b) {
		if(Bold!=b){
			Bold = b;
			notifyListeners();
		}
	}
	public boolean isItalic() {
		return Italic;
	}
	public void setItalic(boolean i) {
		if(Italic!=i){
			Italic = i;
			notifyListeners();
		}
	}
	public boolean isUnderline() {
		return Underline;
	}
	public void setUnderline(boolean u) {
		if(Underline!=u){
			Underline = u;
			notifyListeners();
		}
	}
	public boolean isStrikeOut() {
		return StrikeOut;
	}
	public void setStrikeOut(boolean s) {
		if(StrikeOut!=s){
			StrikeOut = s;
			notifyListeners();
		}
	}
	public float getScaleX() {
		return ScaleX;
	}
	public void setScaleX(float scaleX) {
		ScaleX = scaleX;
		notifyListeners();
	}
	public float getScaleY() {
		return ScaleY;
	}
	public void setScaleY(float scaleY) {
		ScaleY = scaleY;
		notifyListeners();
	}
	public float getSpacing() {
		return Spacing;
	}
	public void setSpacing(float spacing) {
		Spacing = spacing;
		notifyListeners();
	}
	public float getAngle() {
		return Angle;
	}
	public void setAngle(float ag) {
		if(Angle!=ag){
			Angle = ag;
			notifyListeners();
		}
	}
	public int getBorderStyle() {
		return BorderStyle;
	}
	public void setBorderStyle(int bs) {
		if(BorderStyle!=bs){
			BorderStyle = bs;
			notifyListeners();
		}
	}
	public float getOutline() {
		return Outline;
	}
	public void setOutline(float ol) {
		if(Outline!=ol){
			Outline = ol;
			notifyListeners();
		}
	}
	public float getShadow() {
		return Shadow;
	}
	public void setShadow(float sd) {
		if(Shadow!=sd){
			Shadow = sd;
			notifyListeners();
		}
	}
	public int getAlignment() {
		return Alignment;
	}
	public void setAlignment(int alm) {
		if(Alignment!=alm){
			Alignment = alm;
			notifyListeners();
			// The message goes to standard output after the listeners have run.
			System.out.println("ASS对齐设为："+alm);
		}
	}
	public int getMarginL() {
		return MarginL;
	}
	public void setMarginL(int ml) {
		if(MarginL!=ml){
			MarginL = ml;
			notifyListeners();
		}
	}
	public int getMarginR() {
		return MarginR;
	}
	public void setMarginR(int mr) {
		if(MarginR!=mr){
			MarginR = mr;
			notifyListeners();
		}
	}
	public int getMarginV() {
		return MarginV;
	}
	public void setMarginV(int mv) {
		if(MarginV!=mv){
			MarginV = mv;
			notifyListeners();
		}
	}
	public int getEncoding() {
		return Encoding;
	}
	public void setEncoding(int encoding) {
		Encoding = encoding;
		notifyListeners();
	}
	
	
	/**
	 * Shadow direction starts at 45 and, like the soft-shadow settings below, is neither written
	 * by toString nor read by the parsers, so it does not survive a text round trip.
	 */
	int ShadowDirection = 45;
	public int getShadowDirection() {
		return ShadowDirection;
	}
	
	
	public void setShadowDirection(int sd) {
		if(ShadowDirection!=sd){
			ShadowDirection = sd;
			notifyListeners();
		}
	}
	boolean UseSoftShadow = false;
	float SoftShadowRadius = 6;
	public boolean isUseSoftShadow() {
		return UseSoftShadow;
	}
	
	public void setUseSoftShadow(boolean u) {
		if(u!=UseSoftShadow){
			UseSoftShadow = u;
			notifyListeners();
		}
	}
	public float getSoftShadowRadius() {
		return SoftShadowRadius;
	}
	
	public void setSoftShadowRadius(float r) {
		if(r!=SoftShadowRadius){
			SoftShadowRadius = r;
			notifyListeners();
		}
	}

	/**获取v4+ Style字符串 **/
	public String asString(){
		// Gives the same text as toString under a separate name.
		return toString();
	}
	
	/**
	 * Builds the line in the order the parsers read; a default style named Default yields Style:
	 * Default,Arial,32,&H00FFFFFF,&H000000FF,&H00000000,&H00000000,0,0,0,0,100.0,100.0,0.0,0.0,1,2.0,2.0,2,10,10,40,1
	 * with no spaces after the commas.
	 */
	public String toString() {
		StringBuilder styleBuilder =new StringBuilder();
		styleBuilder.append("Style: ");
		styleBuilder.append(style_name).append(',');//1
		styleBuilder.append(Fontname).append(',');
		styleBuilder.append(Fontsize).append(',');
		styleBuilder.append(PrimaryColour).append(',');
		styleBuilder.append(SecondaryColour).append(',');//5
		styleBuilder.append(OutlineColour).append(',');
		styleBuilder.append(BackColour).append(',');
		// Booleans are written as -1 for true and 0 for false.
		if(Bold){
			styleBuilder.append("-1,");
		}else {
			styleBuilder.append("0,");
		}
		if(Italic){
			styleBuilder.append("-1,");
		}else {
			styleBuilder.append("0,");
		}
		if(Underline){
			styleBuilder.append("-1,");
		}else {
			styleBuilder.append("0,");
		}
		if(StrikeOut){
			styleBuilder.append("-1,");
		}else {
			styleBuilder.append("0,");
		}
		styleBuilder.append(ScaleX).append(',');//12
		styleBuilder.append(ScaleY).append(',');
		styleBuilder.append(Spacing).append(',');
		styleBuilder.append(Angle).append(',');
		styleBuilder.append(BorderStyle).append(',');
		styleBuilder.append(Outline).append(',');//17
		styleBuilder.append(Shadow).append(',');
		styleBuilder.append(Alignment).append(',');
		styleBuilder.append(MarginL).append(',');
		styleBuilder.append(MarginR).append(',');
		styleBuilder.append(MarginV).append(',');
		styleBuilder.append(Encoding);
		return styleBuilder.toString();
	}
	/**通过一个styleString生成一个style类，无法解析则返回null**/
	public static V4PlusStyle parase(String v4styleString){
		// The fresh style has no listeners, so the setter calls below notify no one.
		V4PlusStyle newstyle = new V4PlusStyle("");
		try{
			// The first 7 characters are dropped as the "Style: " prefix and the rest is split on
			// every comma, so a comma inside the name or font name shifts all later fields. A null
			// or too-short argument, fewer than 23 pieces or an unparsable number throws, and the
			// catch then returns null.
			String[] sele = v4styleString.substring(7).split(",");
			// Only the name goes through the TXHEI to ATHEI replacement; setAllPropertyFromString
			// does not apply it.
			newstyle.setStyleName(sele[0].replace("TXHEI", "ATHEI"));
			newstyle.setFontname(sele[1]);
			// Integer.parseInt rejects text such as "32.0", so size, border style, alignment,
			// margins and encoding must be whole numbers.
			newstyle.setFontsize(Integer.parseInt(sele[2]));
			newstyle.setPrimaryColour(sele[3]);
			newstyle.setSecondaryColour(sele[4]);
			newstyle.setOutlineColour(sele[5]);
			newstyle.setBackColour(sele[6]);
			
			// Only the exact text "0" gives false; "-1", "1" and " 0" with a leading space all
			// give true.
			if(sele[7].equals("0")){
				newstyle.setBold(false);
			}else {
				newstyle.setBold(true);
			}
			
			if(sele[8].equals("0")){
				newstyle.setItalic(false);
			}else {
				newstyle.setItalic(true);
			}
			if(sele[9].equals("0")){
				newstyle.setUnderline(false);
			}else {
				newstyle.setUnderline(true);
			}
			if(sele[10].equals("0")){
				newstyle.setStrikeOut(false);
			}else {
				newstyle.setStrikeOut(true);
			}
			newstyle.setScaleX(Float.parseFloat(sele[11]));
			newstyle.setScaleY(Float.parseFloat(sele[12]));
			newstyle.setSpacing(Float.parseFloat(sele[13]));
			newstyle.setAngle(Float.parseFloat(sele[14]));
			newstyle.setBorderStyle(Integer.parseInt(sele[15]));
			newstyle.setOutline(Float.parseFloat(sele[16]));
			newstyle.setShadow(Float.parseFloat(sele[17]));
			newstyle.setAlignment(Integer.parseInt(sele[18]));
			newstyle.setMarginL(Integer.parseInt(sele[19]));
			newstyle.setMarginR(Integer.parseInt(sele[20]));
			newstyle.setMarginV(Integer.parseInt(sele[21]));
			newstyle.setEncoding(Integer.parseInt(sele[22]));
			return newstyle;
		}catch(Exception e){
			return null;
		}
	}
	/**从样式字符串设置本样式的全部属性，成功返回true**/
	public boolean setAllPropertyFromString(String v4styleString,boolean changeName){
		// Setters run in field order on this object, so its listeners hear about changed fields as
		// they go. If parsing fails part-way, the fields set before the failing one stay changed
		// and false is returned.
		try{
			String[] sele = v4styleString.substring(7).split(",");
			// With changeName false, field 0 is ignored and this style keeps its own name while
			// taking the rest.
			if(changeName){
				setStyleName(sele[0]);
			}
			setFontname(sele[1]);
			setFontsize(Integer.parseInt(sele[2]));
			setPrimaryColour(sele[3]);
			setSecondaryColour(sele[4]);
			setOutlineColour(sele[5]);
			setBackColour(sele[6]);
			
			if(sele[7].equals("0")){
				setBold(false);
			}else {
				setBold(true);
			}
			
			if(sele[8].equals("0")){
				setItalic(false);
			}else {
				setItalic(true);
			}
			if(sele[9].equals("0")){
				setUnderline(false);
			}else {
				setUnderline(true);
			}
			if(sele[10].equals("0")){
				setStrikeOut(false);
			}else {
				setStrikeOut(true);
			}
			setScaleX(Float.parseFloat(sele[11]));
			setScaleY(Float.parseFloat(sele[12]));
			setSpacing(Float.parseFloat(sele[13]));
			setAngle(Float.parseFloat(sele[14]));
			setBorderStyle(Integer.parseInt(sele[15]));
			setOutline(Float.parseFloat(sele[16]));
			setShadow(Float.parseFloat(sele[17]));
			setAlignment(Integer.parseInt(sele[18]));
			setMarginL(Integer.parseInt(sele[19]));
			setMarginR(Integer.parseInt(sele[20]));
			setMarginV(Integer.parseInt(sele[21]));
			setEncoding(Integer.parseInt(sele[22]));
			// Fires even when no field changed, so a successful call always reaches listeners at
			// least once.
			notifyListeners();
			return true;
		}catch(Exception e){
			return  false;
		}
	}
	/**生成一个类似的样式，复制体
	 * @param useSameName 是否是保持样式名字不变还是直接设为"原名字-Copy"**/
	public V4PlusStyle cloneStyle(boolean useSameName){
		// The copy takes the same fields as the text form. It has no listeners, and its shadow-direction
		// and soft-shadow settings are back at their defaults. A name containing TXHEI also comes
		// back rewritten.
		V4PlusStyle newStyle = copyTextFields();
		if(!useSameName){
			newStyle.setStyleName(getStyleName()+"-Copy");
		}
		return newStyle;
	}
	private V4PlusStyle copyTextFields(){
		// String.valueOf turns a null name into the text "null" before the replace, so the copy
		// never has a null name.
		V4PlusStyle s = new V4PlusStyle(String.valueOf(style_name).replace("TXHEI", "ATHEI"));
		// Fields are written directly, skipping the setters, so neither object notifies anyone.
		s.Fontname = Fontname;
		s.Fontsize = Fontsize;
		s.PrimaryColour = PrimaryColour;
		s.SecondaryColour = SecondaryColour;
		s.OutlineColour = OutlineColour;
		s.BackColour = BackColour;
		s.Bold = Bold;
		s.Italic = Italic;
		s.Underline = Underline;
		s.StrikeOut = StrikeOut;
		s.ScaleX = ScaleX;
		s.ScaleY = ScaleY;
		s.Spacing = Spacing;
		s.Angle = Angle;
		s.BorderStyle = BorderStyle;
		s.Outline = Outline;
		s.Shadow = Shadow;
		s.Alignment = Alignment;
		s.MarginL = MarginL;
		s.MarginR = MarginR;
		s.MarginV = MarginV;
		s.Encoding = Encoding;
		return s;
	}
	/**
	 * Listeners are kept in insertion order; adding the same one twice makes it fire twice, and
	 * only removeAllListeners takes any out.
	 */
	LinkedList<V4StyleChangeListener> listeners = new LinkedList<>();
	/**添加一个监听器，任意属性发生改变将激发监听器
	 * @return true  **/
	public boolean addStyleChangeListener(V4StyleChangeListener listener){
		listeners.add(listener);
		return true;
	}
	
	private void notifyListeners(){
		// The size is read again on every pass, so a listener added from inside onChange is called
		// in the same round.
		for(int i=0;i<listeners.size();i++){
			listeners.get(i).onChange();
		}
	}
	/**删除全部监听器**/
	public void removeAllListeners(){
		listeners.clear();
	}
}
