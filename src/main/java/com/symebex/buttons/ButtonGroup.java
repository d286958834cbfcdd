package com.symebex.buttons;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.symebex.utils.Align;
import com.symebex.utils.UtilsMeasures;

/**
 * Buttons with ids 0..n-1 in label order, made by ButtonGroupFactory. The group is its buttons'
 * ButtonClient: every press goes through the group's type and reaches the ButtonGroupClient with
 * the group's id.
 */
public class ButtonGroup implements ButtonClient
{
	/**
	 * The buttons' rectangles {left, top, width, height} in pixels, given the container's size.
	 */
	interface Layout
	{
		int[][] rects(int contW, int contH);
	}
	
	private ButtonGroupClient client;
	private RelativeLayout container;
	private GroupType type;
	private int groupId;
	private ViewButton[] buttons;
	private boolean[] releasable;	// only these buttons report their release
	
	private float padL, padT, padR, padB;
	private float tsMin, tsMax;	// in pixels
	private boolean needsContainer;	// the layout needs the container's width
	private Layout layout;
	
	private int[] txtColors;	// up, latched
	private int[] sizes;
	
	ButtonGroup(ButtonGroupClient client, RelativeLayout container, GroupType type, int groupId,
				String[] labels, Align align, float padL, float padT, float padR, float padB,
				int txtColor, float tsMin, float tsMax, boolean needsContainer, Layout layout)
	{
		this.client = client;
		this.container = container;
		this.type = type;
		this.groupId = groupId;
		this.padL = padL;
		this.padT = padT;
		this.padR = padR;
		this.padB = padB;
		this.tsMin = tsMin;
		this.tsMax = tsMax;
		this.needsContainer = needsContainer;
		this.layout = layout;
		
		Context ctx = container.getContext();
		ViewButton.Type btnType = (type == GroupType.MULTIPLE_CHOICES) ? ViewButton.Type.PRESSABLE_AND_RELEASABLE : ViewButton.Type.ALWAYS_PRESSABLE;
		
		buttons = new ViewButton[labels.length];
		releasable = new boolean[labels.length];
		for (int i = 0; i < labels.length; i++) {
			buttons[i] = new ViewButton(ctx);
			buttons[i].configureTxt(labels[i], align, padL, padT, padR, padB, txtColor, false, tsMin);
			buttons[i].configureBtn(this, i, btnType);
			buttons[i].group = this;
		}
		
	}	// ButtonGroup()
	
	/**
	 * Asks the client for every button's drawables.
	 */
	public ButtonGroup configureBackground()
	{
		for (ViewButton b : buttons) b.configureBackground();
		
		return this;
		
	}	// configureBackground()
	
	public ButtonGroup configureBackground(int[] insets)
	{
		for (ViewButton b : buttons) b.configureBackground(insets);
		
		return this;
		
	}	// configureBackground()
	
	/**
	 * Adds the buttons to the container, then tells an AsyncButtonGroupClient. A layout that needs
	 * the container's width waits for its first layout with one.
	 */
	public void place()
	{
		if (!needsContainer || container.getWidth() > 0) {
			arrange();
			return;
		}
		
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout()
			{
				if (container.getWidth() == 0) return;
				
				container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				arrange();
			}
		});
		
	}	// place()
	
	private void arrange()
	{
		int[][] r = layout.rects(container.getWidth(), container.getHeight());
		
		// one text size for all: the largest at which every label fits its box, within the range
		float ts = tsMax;
		for (int i = 0; i < buttons.length; i++) {
			float fitW = 100 * r[i][2] * (1 - padL - padR) / UtilsMeasures.getTextWidth(buttons[i].txt, 100);
			ts = Math.min(ts, Math.min(fitW, r[i][3] * (1 - padT - padB)));
		}
		ts = Math.max(ts, tsMin);
		
		int right = 0, bottom = 0;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].printer.tspx = ts;
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(r[i][2], r[i][3]);
			lp.leftMargin = r[i][0];
			lp.topMargin = r[i][1];
			container.addView(buttons[i], lp);
			
			right = Math.max(right, r[i][0] + r[i][2]);
			bottom = Math.max(bottom, r[i][1] + r[i][3]);
		}
		sizes = new int[] {right - r[0][0], bottom - r[0][1]};
		
		if (client instanceof AsyncButtonGroupClient) ((AsyncButtonGroupClient) client).onGroupReady(groupId);
		
	}	// arrange()
	
	/**
	 * {width, height} in pixels of the placed buttons.
	 */
	public int[] sizes()
	{
		return sizes;
		
	}	// sizes()
	
	public ViewButton getButton(int id)
	{
		return buttons[id];
		
	}	// getButton()
	
	/**
	 * Activates button id by the group's rules: a RADIO button is latched and the others come up;
	 * a toggle flips. notify=false keeps the client out of it.
	 */
	public void fakePress(int id, boolean notify)
	{
		if (type == GroupType.RADIO) {
			for (ViewButton b : buttons) b.setLatched(b == buttons[id]);
		}
		buttons[id].activate(notify);
		paintTxt();
		
	}	// fakePress()
	
	/**
	 * Makes a PUSH button a toggle whose second activation reports the release.
	 */
	public void makeButtonReleasable(int id)
	{
		releasable[id] = true;
		buttons[id].configureBtn(this, id, ViewButton.Type.PRESSABLE_AND_RELEASABLE);
		
	}	// makeButtonReleasable()
	
	/**
	 * Sets the latched look of the buttons, without callbacks.
	 */
	public void setPressed(boolean pressed, int[] ids)
	{
		for (int id : ids) buttons[id].setLatched(pressed);
		paintTxt();
		
	}	// setPressed()
	
	public void reactOnFingerUp(boolean b)
	{
		for (ViewButton btn : buttons) btn.reactOnFingerUp(b);
		
	}	// reactOnFingerUp()
	
	public void setAllEnabled(boolean enabled)
	{
		for (ViewButton b : buttons) b.setEnabled(enabled);
		
	}	// setAllEnabled()
	
	public void setEnabled(boolean enabled, int id)
	{
		buttons[id].setEnabled(enabled);
		
	}	// setEnabled()
	
	/**
	 * Text colours of the buttons up (c0) and latched (c1).
	 */
	public void setTxtColors(int c0, int c1)
	{
		txtColors = new int[] {c0, c1};
		paintTxt();
		
	}	// setTxtColors()
	
	private void paintTxt()
	{
		if (txtColors == null) return;
		
		for (ViewButton b : buttons) {
			b.setTxtColor(txtColors[b.isPressed() ? 1 : 0]);
			b.invalidate();
		}
		
	}	// paintTxt()
	
	/*
	 * ButtonClient of the buttons
	 */
	
	@Override
	public void onButtonPressed(int id)
	{
		client.onButtonPressed(groupId, id);
		
	}	// onButtonPressed()
	
	@Override
	public void onButtonReleased(int id)
	{
		if (releasable[id]) client.onButtonReleased(groupId, id);
		
	}	// onButtonReleased()
	
	@Override
	public void assignBackground(View btn, int id)
	{
		client.assignBackground(groupId, id, btn);
		
	}	// assignBackground()
	
}	// ButtonGroup
