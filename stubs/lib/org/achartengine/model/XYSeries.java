package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for achartengine's XY series: (x, y) values in the order added. Synchronized,
 * as the app refills it while the view may be drawing.
 */
public class XYSeries {
	private final List<double[]> mValues = new ArrayList<double[]>();

	public XYSeries(String title) {
	}

	/**
	 * Values stay in the order they were added, unlike achartengine's series, which keeps them
	 * sorted by x.
	 */
	public synchronized void add(double x, double y) {
		mValues.add(new double[] { x, y });
	}

	public synchronized void clear() {
		mValues.clear();
	}

	/** A copy of the values as {x, y} pairs. */
	public synchronized List<double[]> getValues() {
		return new ArrayList<double[]>(mValues);
	}
}
