/*
 * Shows a colour picker dialog that converts the chosen colour into four text forms: the signed
 * integer from Color.getRGB(), an HTML string, and two strings from ASSColor.ColorToASS that
 * differ by one boolean flag. Every property change on the picker calls refresh(), which reads the
 * picker's current colour and rewrites all four read-only fields. The listener is attached last,
 * after the fields exist. The OK button only disposes of the dialog, so nothing is returned to a
 * caller.
 */
package org.daltanix.views;

import com.bric.swing.ColorPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.daltanix.core.ass.ASSColor;
import org.daltanix.utils.Utils;
import org.daltanix.views.img.IMG;

public class ColorTool extends JDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the picker in its centre and the grid of labelled fields at its south edge. It sits in
	 * the centre of the content pane, and the OK bar sits below it.
	 */
	private final JPanel contentPanel = new JPanel();
	private ColorPicker picker;
	private JTextField color_argb;
	private JTextField color_html;
	private JTextField color_ass;
	private JTextField color_ass_opaque;


	/**
	 * Create the dialog.
	 */
	
	public ColorTool() {
		setIconImage(IMG.ICON);
		setMinimumSize(new Dimension(750, 560));
		setTitle("ARGB/HTML/ASS色彩转换工具");
		// Window.setBounds enlarges any size below the minimum set just above, so the 680x470
		// asked for here becomes 750x560. The position 100,100 is later replaced by
		// setCenterOnScreen.
		setBounds(100, 100, 680, 470);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		picker = new ColorPicker(true, true);
		// The listener is added once the fields exist, so this starting colour does not reach
		// refresh(). The fields fill on the first change the picker reports.
		picker.setColor(ColorManager.BORDER_ON);
		// With no constraint, BorderLayout places the picker in CENTER, so it takes all the space
		// the field grid leaves.
		contentPanel.add(picker);
		{
			JPanel panel = new JPanel();
			contentPanel.add(panel, BorderLayout.SOUTH);
			GridBagLayout gbl_panel = new GridBagLayout();
			// There are four real columns: label, field, label, field. The fifth entry has zero
			// width and is the only column with non-zero weight, so it soaks up spare width and
			// the four real columns keep their set sizes.
			gbl_panel.columnWidths = new int[]{120, 150, 120, 150, 0};
			// There are two real rows with the same trailing zero-height, tiny-weight slot. The
			// first row is at least 28 pixels high.
			gbl_panel.rowHeights = new int[]{28, 0, 0};
			gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_panel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panel.setLayout(gbl_panel);
			{
				JLabel lblAbgb = new JLabel("ARGB颜色数值");
				GridBagConstraints gbc_lblAbgb = new GridBagConstraints();
				gbc_lblAbgb.anchor = GridBagConstraints.WEST;
				gbc_lblAbgb.insets = new Insets(0, 0, 5, 5);
				gbc_lblAbgb.gridx = 0;
				gbc_lblAbgb.gridy = 0;
				panel.add(lblAbgb, gbc_lblAbgb);
			}
			{
				color_argb = new JTextField();
				// All four fields are read-only, so the only text they show is what refresh()
				// writes.
				color_argb.setEditable(false);
				GridBagConstraints gbc_color_argb = new GridBagConstraints();
				gbc_color_argb.fill = GridBagConstraints.HORIZONTAL;
				gbc_color_argb.anchor = GridBagConstraints.NORTH;
				gbc_color_argb.insets = new Insets(0, 0, 5, 5);
				gbc_color_argb.gridx = 1;
				gbc_color_argb.gridy = 0;
				panel.add(color_argb, gbc_color_argb);
				color_argb.setColumns(10);
			}
			{
				JLabel lblHtml = new JLabel("HTML颜色");
				GridBagConstraints gbc_lblHtml = new GridBagConstraints();
				gbc_lblHtml.anchor = GridBagConstraints.WEST;
				gbc_lblHtml.insets = new Insets(0, 0, 5, 5);
				gbc_lblHtml.gridx = 2;
				gbc_lblHtml.gridy = 0;
				panel.add(lblHtml, gbc_lblHtml);
			}
			{
				color_html = new JTextField();
				color_html.setEditable(false);
				GridBagConstraints gbc_color_html = new GridBagConstraints();
				gbc_color_html.fill = GridBagConstraints.HORIZONTAL;
				gbc_color_html.anchor = GridBagConstraints.NORTH;
				// The rightmost field gets no right inset, and the bottom row gets no bottom
				// inset, so the grid fits flush against the panel edges.
				gbc_color_html.insets = new Insets(0, 0, 5, 0);
				gbc_color_html.gridx = 3;
				gbc_color_html.gridy = 0;
				panel.add(color_html, gbc_color_html);
				color_html.setColumns(10);
			}
			{
				JLabel lblAss = new JLabel("ASS颜色+透明度");
				GridBagConstraints gbc_lblAss = new GridBagConstraints();
				gbc_lblAss.anchor = GridBagConstraints.WEST;
				gbc_lblAss.insets = new Insets(0, 0, 0, 5);
				gbc_lblAss.gridx = 0;
				gbc_lblAss.gridy = 1;
				panel.add(lblAss, gbc_lblAss);
			}
			{
				color_ass = new JTextField();
				color_ass.setEditable(false);
				GridBagConstraints gbc_color_ass = new GridBagConstraints();
				gbc_color_ass.fill = GridBagConstraints.HORIZONTAL;
				gbc_color_ass.insets = new Insets(0, 0, 0, 5);
				gbc_color_ass.anchor = GridBagConstraints.NORTH;
				gbc_color_ass.gridx = 1;
				gbc_color_ass.gridy = 1;
				panel.add(color_ass, gbc_color_ass);
				color_ass.setColumns(10);
			}
			{
				JLabel lblAssOpaque = new JLabel("ASS颜色（实色）");
				GridBagConstraints gbc_lblAssOpaque = new GridBagConstraints();
				gbc_lblAssOpaque.anchor = GridBagConstraints.WEST;
				gbc_lblAssOpaque.insets = new Insets(0, 0, 0, 5);
				gbc_lblAssOpaque.gridx = 2;
				gbc_lblAssOpaque.gridy = 1;
				panel.add(lblAssOpaque, gbc_lblAssOpaque);
			}
			{
				color_ass_opaque = new JTextField();
				color_ass_opaque.setEditable(false);
				color_ass_opaque.setColumns(10);
				GridBagConstraints gbc_color_ass_opaque = new GridBagConstraints();
				gbc_color_ass_opaque.fill = GridBagConstraints.HORIZONTAL;
				gbc_color_ass_opaque.gridx = 3;
				gbc_color_ass_opaque.gridy = 1;
				panel.add(color_ass_opaque, gbc_color_ass_opaque);
			}
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Closing only releases the dialog. The colour values exist only in the
						// fields, which a user copies by hand.
						dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
			}

		}
		
		// Any property change triggers a refresh, not only colour changes. refresh() just re-reads
		// the picker, so extra calls rewrite the same text. Adding the picker to the dialog fires one
		// too, so the listener comes after the fields are built.
		picker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				refresh();
			}
		});
		
		// Runs after the size is fixed, so centring uses the enlarged 750x560 size.
		Utils.setCenterOnScreen(this);
	}
	
	/**
	 * Rewrites all four fields from the picker on every call, so repeated calls for the same
	 * colour leave the same text.
	 */
	private void refresh(){
		Color current = picker.getColor();
		
		// getRGB packs alpha into the top byte, so any opaque colour prints as a negative number.
		// For example, the starting colour 250,115,0 is 0xFFFA7300, which shows as -363776.
		color_argb.setText(new StringBuilder().append(current.getRGB()).toString());
		// The same colour is formatted twice by ASSColor, with the flag true for color_ass and
		// false for color_ass_opaque. That flag is the only difference between the two fields.
		color_ass.setText(ASSColor.ColorToASS(current, true));
		color_ass_opaque.setText(ASSColor.ColorToASS(current, false));
		color_html.setText(ASSColor.ColorToHTML(current));
	}

}
