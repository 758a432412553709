/*
 * Checks MathUtil's integer sine and cosine, scaled by 10000, against exact axis values and
 * against Math.sin and Math.cos at every whole degree from 0 to 359.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MathUtil;

/** The per-degree sine and cosine (scaled by 10000) that throws and sparks fly by. */
public class TrigTablesTest {
	@Test
	public void axesAndTheDegreesNextToThem() {
		assertEquals(10000, MathUtil.getScaledCosine(0));
		assertEquals(0, MathUtil.getScaledCosine(90));
		assertEquals(-10000, MathUtil.getScaledCosine(180));
		assertEquals(0, MathUtil.getScaledCosine(270));
		assertEquals(0, MathUtil.getScaledSine(180));
		assertEquals(10000, MathUtil.getScaledSine(90));
		assertEquals(-10000, MathUtil.getScaledSine(270));
		// Each value may be off by at most 2 from the rounded double, e.g. sine of 30 must lie
		// within 4998 to 5002.
		for (int a = 0; a < 360; a++)
			assertEquals("sine of " + a, Math.round(Math.sin(Math.toRadians(a)) * 10000), MathUtil.getScaledSine(a), 2);
		for (int a = 0; a < 360; a++)
			assertEquals("cosine of " + a, Math.round(Math.cos(Math.toRadians(a)) * 10000), MathUtil.getScaledCosine(a), 2);
	}
}
