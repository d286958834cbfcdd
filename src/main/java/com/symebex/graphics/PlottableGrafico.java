package com.symebex.graphics;

/**
 * A graph the chart can fit its axis to and convert into pixels.
 */
public interface PlottableGrafico {
	int size();
	float min_x();
	float max_x();
	float min();
	float max();
	Grafico toScreenCoordinates(Axis axis);
}
