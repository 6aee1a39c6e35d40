/*
 * Static helpers that build Swing controls with a shared look. Scroll panes and sliders get custom
 * UI delegates. Radio buttons, check boxes and spinners are made transparent and non-focusable.
 * Each call builds and returns a new component, so callers can configure it further without
 * affecting others.
 */
package org.daltanix.views.components;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.daltanix.views.ui.XScrollUI;
import org.daltanix.views.ui.XSliserUI;

public class ComponentFactory {
	public static JScrollPane creatXScrollPane(){
		JScrollPane scrollPane=new JScrollPane();
		scrollPane.setBorder(null);
		// Each scroll bar gets its own XScrollUI instance, since a UI delegate is installed per
		// component.
		scrollPane.getHorizontalScrollBar().setUI(new XScrollUI());
		scrollPane.getVerticalScrollBar().setUI(new XScrollUI());
		return scrollPane;
	}
	
	public static JSlider creatXSlider(){
		JSlider slider=new JSlider();
		slider.setFocusable(false);
		slider.setOpaque(false);
		// XSliserUI takes the slider in its constructor, so it can only be created after the
		// slider exists.
		slider.setUI(new XSliserUI(slider));	
		return slider;
	}
	

	public static JRadioButton creatRadioButton(String text){
		JRadioButton radioButton=new JRadioButton(text);
		radioButton.setOpaque(false);
		radioButton.setFocusable(false);
		return radioButton;
	}
	
	public static JCheckBox creatCheckBox(String t) {
		JCheckBox checkBox = new JCheckBox(t);
		checkBox.setFocusable(false);
		checkBox.setOpaque(false);
		return checkBox;
	}
	
	public static JSpinner creatSpinner(){
		JSpinner spinner=new JSpinner();
		spinner.setOpaque(false);
		spinner.setFocusable(false);
		// The spinner's editor holds its own child components such as its text field, so these
		// must also be made non-focusable or the spinner could still take keyboard focus.
		for (Component component : spinner.getEditor().getComponents()) {
			component.setFocusable(false);
		}
		return spinner;
	}
}
