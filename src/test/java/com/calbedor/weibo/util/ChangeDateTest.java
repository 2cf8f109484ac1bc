package com.calbedor.weibo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChangeDateTest {

	@Test
	public void stepsAcrossMonthAndYearEnds() {
		// preDay and nextDay work on yyyy.MM.dd strings, crossing month and year ends and giving
		// 29 February in a leap year.
		assertEquals("2026.02.28", ChangeDate.preDay("2026.03.01"));
		assertEquals("2024.02.29", ChangeDate.preDay("2024.03.01"));
		assertEquals("2027.01.01", ChangeDate.nextDay("2026.12.31"));
		assertEquals("2026.05.01", ChangeDate.nextDay("2026.04.30"));
	}
}
