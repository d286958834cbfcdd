package com.symebex.graphics;

import java.util.ArrayList;

/**
 * A graph whose points also carry a date label, printed under x when ChartConfig.useDateAsXLabels is
 * set. dates[n] belongs to point n.
 */
public class GraficoLS extends GraficoL {
	public ArrayList<String> dates;

	public GraficoLS(ArrayList<Float> ax, ArrayList<Float> ay, ArrayList<String> dates) {
		super(ax, ay);
		this.dates = dates;
	}
}
