/*
 * Builds one right-click menu for subtitle blocks and keeps it in step with whichever block it is
 * opened on. show records the invoking Block as parent and calls refresh, which copies that
 * block's style flags, colour, alignment, fade mode, group and hidden state into the menu
 * controls. The listeners that initMenu sets up once then write user changes back to the same
 * block's style or state. Every listener reads the shared parent field when its event fires, so
 * one instance can serve many blocks, but refresh and every action need show to have set parent
 * first.
 */
package org.daltanix.views.menu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import org.daltanix.core.Timeline;
import org.daltanix.main.DaltaNix;
import org.daltanix.media.AudioExtractFFmpegSectionToWave;
import org.daltanix.media.AudioExtractFFmpegToWave;
import org.daltanix.views.Block;
import org.daltanix.views.BlockTimeAdjustDialog;
import org.daltanix.views.components.SubLocation;
import org.daltanix.views.components.SubLocation.ANCHOR;
import org.daltanix.voice.GetBDASRAuth;

public class BlockMenu extends JPopupMenu
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by show when the invoker is a Block. It stays null until then and keeps the last
	 * block afterward, so refresh and every listener act on whichever block was shown most
	 * recently.
	 */
	Block parent;
	//各种元素
	JCheckBoxMenuItem bold = new JCheckBoxMenuItem("加粗");
	JCheckBoxMenuItem incline = new JCheckBoxMenuItem("倾斜");
	JCheckBoxMenuItem underline = new JCheckBoxMenuItem("下划线");
	JCheckBoxMenuItem strikeout = new JCheckBoxMenuItem("删除线");
	
	//颜色设置的菜单
	JMenu chosecolorItem = new JMenu("颜色");
	JRadioButtonMenuItem redItem = new JRadioButtonMenuItem("红色");
	JRadioButtonMenuItem yellowItem = new JRadioButtonMenuItem("黄色");
	JRadioButtonMenuItem cyanItem = new JRadioButtonMenuItem("青色");
	JRadioButtonMenuItem magentaItem = new JRadioButtonMenuItem("紫色");
	JRadioButtonMenuItem defaultItem = new JRadioButtonMenuItem("默认颜色");
	ButtonGroup colorGroup;

	//位置设置
	JMenu choosealignment=new JMenu("对齐");
	/**
	 * Built during field initialisation with this menu as its owner. It is the only child of the
	 * alignment submenu and holds the anchor that the click listener in initMenu turns into an
	 * align number.
	 */
	SubLocation alighchooser =new SubLocation(this);
	
	//样式设置
	JMenuItem choosestyle=new JMenuItem("选择样式…");

	//分组设置
	JMenu chooseGroup = new JMenu("分组");
	JRadioButtonMenuItem group1item = new JRadioButtonMenuItem("组1");
	JRadioButtonMenuItem group2item = new JRadioButtonMenuItem("组2");
	JRadioButtonMenuItem group3item = new JRadioButtonMenuItem("组3");
	JRadioButtonMenuItem group4item = new JRadioButtonMenuItem("组4");
	JRadioButtonMenuItem group5item = new JRadioButtonMenuItem("组5");
	ButtonGroup groupGroup;

	//渐变模式
	JMenu chosefademode =new JMenu("渐变模式");
	JRadioButtonMenuItem fademode0item=new JRadioButtonMenuItem("无渐变");
	JRadioButtonMenuItem fademode1item=new JRadioButtonMenuItem("淡入+淡出");
	JRadioButtonMenuItem fademode2item=new JRadioButtonMenuItem("只有淡入");
	JRadioButtonMenuItem fademode3item=new JRadioButtonMenuItem("只有淡出");
	JRadioButtonMenuItem fademode4item=new JRadioButtonMenuItem("自定义（未实现）");
	ButtonGroup fademodeGroup;
	
	//编辑字幕时间
	JMenuItem editdurationItem = new JMenuItem("调整字幕时间");
	
	//从这里开始翻译
	JMenuItem translateItem = new JMenuItem("从这里开始翻译");
	
	//语音识别
	JMenuItem asrItem = new JMenuItem("语音识别");
	
	//解除绑定
	JMenuItem unboudItem=new JMenuItem("解除绑定");
	
	//隐藏显示
	JMenuItem hideshow=new JMenuItem("隐藏");
	
	JMenuItem deleteItem = new JMenuItem("删除");

	public BlockMenu()
	{
		//添加基本设置
		colorGroup= new ButtonGroup();
		// Each ButtonGroup allows one ticked item in its submenu, so selecting one item deselects
		// the one that was ticked before.
		fademodeGroup = new ButtonGroup();
		groupGroup=new ButtonGroup();
		this.add(bold);
		this.add(incline);
		this.add(underline);
		this.add(strikeout);
		this.addSeparator();
		
		//添加颜色设置
		chosecolorItem.add(redItem);
		chosecolorItem.add(yellowItem);
		chosecolorItem.add(cyanItem);
		chosecolorItem.add(magentaItem);
		chosecolorItem.add(defaultItem);
		
		colorGroup.add(redItem);
		colorGroup.add(yellowItem);
		colorGroup.add(cyanItem);
		colorGroup.add(magentaItem);
		colorGroup.add(defaultItem);
		
		//添加位置设置
		choosealignment.add(alighchooser);
		
		//选择渐变模式
		chosefademode.add(fademode0item);
		chosefademode.add(fademode1item);
		chosefademode.add(fademode2item);
		chosefademode.add(fademode3item);
		chosefademode.add(fademode4item);
		
		fademodeGroup.add(fademode0item);
		fademodeGroup.add(fademode1item);
		fademodeGroup.add(fademode2item);
		fademodeGroup.add(fademode3item);
		fademodeGroup.add(fademode4item);
		
		//添加分组
		chooseGroup.add(group1item);
		chooseGroup.add(group2item);
		chooseGroup.add(group3item);
		chooseGroup.add(group4item);
		chooseGroup.add(group5item);
		
		groupGroup.add(group1item);
		groupGroup.add(group2item);
		groupGroup.add(group3item);
		groupGroup.add(group4item);
		groupGroup.add(group5item);
		
		// 添加颜色设置项
		this.add(chosecolorItem);
		this.add(choosealignment);
		this.add(chosefademode);
		this.add(choosestyle);
		this.add(chooseGroup);
		
		this.addSeparator();
		
		//添加时间设置项
		this.add(editdurationItem);
		
		//添加分隔
		this.addSeparator();
		
		//添加翻译项目
		this.add(translateItem);
		this.add(asrItem);
		
		//添加分隔
		this.addSeparator();
		//解除绑定
		this.add(unboudItem);
		
		//隐藏
		this.add(hideshow);
		
		//添加删除项目
		this.add(deleteItem);
		initMenu();
	}

	public void show(Component invoker,int x,int y)
	{
		// A non-Block invoker still opens the menu but skips refresh, so the controls keep the
		// previous block's values and the actions still target that block.
		if(invoker instanceof Block)
		{
			parent=(Block) invoker;
			refresh();
			// Checked again on every opening, so the speech item follows the current auth state
			// rather than the state at construction.
			asrItem.setEnabled(GetBDASRAuth.isAUTH());
		}
		super.show(invoker, x, y);
	}
	
	/**
	 * 打开时自动刷新
	 */
	public void refresh()
	{
		//检查加粗和倾斜
		if(parent.getStyleIns().isIsbold())
		{
			// Each setSelected that actually changes an item fires that item's listener, which
			// writes the same value back to the style. Refreshing therefore leaves most values as
			// they were, but a default colour item that becomes selected here also clears the
			// custom-colour flag.
			bold.setSelected(true);
		}
		else
		{
			bold.setSelected(false);
		}
		
		if(parent.getStyleIns().isIsincline())
		{
			incline.setSelected(true);
		}
		else
		{
			incline.setSelected(false);
		}
		
		if(parent.getStyleIns().isIsunderline())
		{
			underline.setSelected(true);
		}
		else
		{
			underline.setSelected(false);
		}
		if(parent.getStyleIns().isIsstrikeout())
		{
			strikeout.setSelected(true);
		}
		else
		{
			strikeout.setSelected(false);
		}
		
		if(parent.isHidden())
		{
			// The label names the action the item will take: a hidden block offers show, a visible
			// one offers hide.
			hideshow.setText("显示");
		}
		else
		{
			hideshow.setText("隐藏");
		}
		
		//检查颜色做颜色设置
		if (parent.getStyleIns().getTextcolor().equals("FFFFFF"))
		{
			// An exact, case-sensitive compare against five uppercase hex strings. Any other
			// value, for example "ff0000" or "808080", matches none of them and clears the whole
			// group, so no colour is ticked.
			defaultItem.setSelected(true);
		}
		else if (parent.getStyleIns().getTextcolor().equals("FF0000"))
		{
			redItem.setSelected(true);
		}
		else if (parent.getStyleIns().getTextcolor().equals("FFFF00"))
		{
			yellowItem.setSelected(true);
		}
		else if (parent.getStyleIns().getTextcolor().equals("00FFFF"))
		{
			cyanItem.setSelected(true);
		}
		else if (parent.getStyleIns().getTextcolor().equals("FF00FF"))
		{
			magentaItem.setSelected(true);
		}
		else
		{
			colorGroup.clearSelection();
		}

		//检查对齐情况
		switch (parent.getStyleIns().getAlign())
		{
		// Align 1–3 is the bottom row, 4–6 the middle row and 7–9 the top row, each running left
		// to right, so align 8 becomes TM. Any other value shows BM, the anchor that maps back to
		// 2.
		case 1:
			alighchooser.setAnchor(ANCHOR.BL);
			break;
		case 2:
			alighchooser.setAnchor(ANCHOR.BM);
			break;
		case 3:
			alighchooser.setAnchor(ANCHOR.BR);
			break;
		case 4:
			alighchooser.setAnchor(ANCHOR.ML);
			break;
		case 5:
			alighchooser.setAnchor(ANCHOR.MM);
			break;
		case 6:
			alighchooser.setAnchor(ANCHOR.MR);
			break;
		case 7:
			alighchooser.setAnchor(ANCHOR.TL);
			break;
		case 8:
			alighchooser.setAnchor(ANCHOR.TM);
			break;
		case 9:
			alighchooser.setAnchor(ANCHOR.TR);
			break;
		default:
			alighchooser.setAnchor(ANCHOR.BM);
		}
		
		//检查渐变模式
		switch(parent.getStyleIns().getFademode())
		{
		// A value outside 0–4 selects nothing here and leaves ticked whichever item the previous
		// refresh or click chose.
		case 0:
			fademode0item.setSelected(true);
			break;
		case 1:
			fademode1item.setSelected(true);
			break;
		case 2:
			fademode2item.setSelected(true);
			break;
		case 3:
			fademode3item.setSelected(true);
			break;
		case 4:
			fademode4item.setSelected(true);
			break;
		}
		
		//检查分组
		switch(parent.group)
		{
		// As with fade mode, a group outside 1–5 leaves the previously ticked group item in place.
		case 1:
			group1item.setSelected(true);
			break;
		case 2:
			group2item.setSelected(true);
			break;
		case 3:
			group3item.setSelected(true);
			break;
		case 4:
			group4item.setSelected(true);
			break;
		case 5:
			group5item.setSelected(true);
			break;
		}
	}
	
	//监听行为
	private void initMenu()
	{

		// getState mirrors the selected flag, and the listener runs on both select and deselect,
		// so the style always ends with the box's current state. The next three style boxes follow
		// the same pattern.
		bold.addItemListener(new ItemListener()
		{
			
			@Override
			public void itemStateChanged(ItemEvent e)
			{	
				if(bold.getState())
				{
					parent.getStyleIns().setIsbold(true);
				}else
				{
					parent.getStyleIns().setIsbold(false);
				}
			}
		});
		
		incline.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if(incline.getState())
				{
					parent.getStyleIns().setIsincline(true);
				}else
				{
					parent.getStyleIns().setIsincline(false);
				}
			}
		});
		
		underline.addItemListener(new ItemListener()
		{
			
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if(underline.getState())
				{
					parent.getStyleIns().setIsunderline(true);
				}else
				{
					parent.getStyleIns().setIsunderline(false);
				}
			}
		});
		
		strikeout.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if(strikeout.getState())
				{
					parent.getStyleIns().setIsstrikeout(true);
				}else
				{
					parent.getStyleIns().setIsstrikeout(false);
				}
			}
		});
		
		redItem.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Only the newly selected item writes. The ButtonGroup also sends a DESELECTED
				// event to the previous item, and ignoring it keeps that event from overwriting
				// the new colour. Picking red sets the custom-colour flag and the text colour
				// FF0000.
				if(e.getStateChange()!=ItemEvent.SELECTED)
					return;
				parent.getStyleIns().setUseCustomColor(true);
				parent.getStyleIns().setTextcolor("FF0000");
			}
		});
		
		yellowItem.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange()!=ItemEvent.SELECTED)
					return;
				parent.getStyleIns().setUseCustomColor(true);
				parent.getStyleIns().setTextcolor("FFFF00");	
			}
		});
		
		cyanItem.addItemListener(new ItemListener()
		{
			
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange()!=ItemEvent.SELECTED)
					return;
				parent.getStyleIns().setUseCustomColor(true);
				parent.getStyleIns().setTextcolor("00FFFF");	
			}
		});
		
		magentaItem.addItemListener(new ItemListener()
		{
			
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange()!=ItemEvent.SELECTED)
					return;
				parent.getStyleIns().setUseCustomColor(true);
				parent.getStyleIns().setTextcolor("FF00FF");	
			}
		});
		
		defaultItem.addItemListener(new ItemListener()
		{
			
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange()!=ItemEvent.SELECTED)
					return;
				// The default item is the only colour that turns the custom-colour flag off. It
				// still stores FFFFFF, the value refresh matches back to this item.
				parent.getStyleIns().setUseCustomColor(false);
				parent.getStyleIns().setTextcolor("FFFFFF");		
			}
		});
		
		//位置选择器
		alighchooser.addMouseListener(new MouseAdapter()
		{
			//位置设置，按下就设置
			public void mouseClicked(MouseEvent e)
			{
				System.out.println("set aligh");
				//修改对齐
				switch(alighchooser.getAnchor())
				{
				case TL:
					// The exact inverse of the mapping in refresh, e.g. TL stores 7 and BM stores
					// 2. The chooser's anchor at the moment of the click is what gets stored.
					parent.getStyleIns().setAlign(7);
					break;
				case TM:
					parent.getStyleIns().setAlign(8);
					break;
				case TR:
					parent.getStyleIns().setAlign(9);
					break;
				case ML:
					parent.getStyleIns().setAlign(4);
					break;
				case MM:
					parent.getStyleIns().setAlign(5);
					break;
				case MR:
					parent.getStyleIns().setAlign(6);
					break;
				case BL:
					parent.getStyleIns().setAlign(1);
					break;
				case BM:
					parent.getStyleIns().setAlign(2);
					break;
				case BR:
					parent.getStyleIns().setAlign(3);
					break;
				}
			}	
		});
			
		//选择样式
		choosestyle.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				parent.changeStyle();
			}
		});	

		// The group and fade listeners do not check the state change, so a deselected item also
		// writes its own number. The stored value still ends up right because ButtonGroup
		// deselects the old item before selecting the new one, which leaves the new number as the
		// last write.
		group1item.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				parent.group=1;
			}
		});
		group2item.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				parent.group=2;
			}
		});
		group3item.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				parent.group=3;
			}
		});
		group4item.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				parent.group=4;
			}
		});
		group5item.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				parent.group=5;
			}
		});
		
		fademode0item.addItemListener(new ItemListener()
		{	
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Same pattern as the group items: the last event, the select of the new item,
				// decides the stored mode.
				parent.getStyleIns().setFademode(0);
			}
		});
		
		fademode1item.addItemListener(new ItemListener()
		{	
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				parent.getStyleIns().setFademode(1);
			}
		});
		
		fademode2item.addItemListener(new ItemListener()
		{	
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				parent.getStyleIns().setFademode(2);
			}
		});
		
		fademode3item.addItemListener(new ItemListener()
		{	
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				parent.getStyleIns().setFademode(3);
			}
		});
		
		fademode4item.addItemListener(new ItemListener()
		{	
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				parent.getStyleIns().setFademode(4);
			}
		});
		
		//调整字幕时间
		editdurationItem.addActionListener(new ActionListener()
		{	
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The dialog is created on a later turn of the event queue, after this action
				// returns. parent is read only when run executes, so a show on another block in
				// between would bind that block instead.
				SwingUtilities.invokeLater(new Runnable()
				{	
					@Override
					public void run()
					{
						//调整字幕时间
						BlockTimeAdjustDialog dialog = new BlockTimeAdjustDialog();
						dialog.bindBlock(parent);
						dialog.setVisible(true);
					}
				});
			}
		});
		
		//从这里开始翻译
		translateItem.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DaltaNix.btb.fromThisBlock(parent);
			}
		});
		
		
		//语音识别
		asrItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Nothing happens while the static wave is null. Otherwise the extractor gets the
				// project's video file, the block's start and end times and the block itself, and
				// is then started.
				if(AudioExtractFFmpegToWave.wave!=null)
				{
					new AudioExtractFFmpegSectionToWave(
							DaltaNix.getDaltanix().videofile, parent.time_start,
							parent.time_end, parent).start();
				}
			}
		});
		
		//解除绑定
		unboudItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The two checks are independent, so a block that is both a mother and a child
				// releases its own children and also leaves its mother.
				if(parent.isMother())
				{
					parent.releaseChildren();
				}
				
				if(parent.isChild())
				{
					parent.getMotherBlock().removeChild(parent);
				}
			}
		});
		
		//隐藏显示
		hideshow.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Flips the flag and repaints at once. The menu label catches up on the next
				// refresh.
				if(parent.isHidden())
					parent.setHidden(false);
				else
					parent.setHidden(true);
				parent.repaint();
			}
		});
		
		//添加删除
		deleteItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// After removal, parent still points at the deleted block until the menu is shown
				// on another block.
				Timeline.getTimeline().remove_block(parent);
			}
		});
		
	}
}
