/*
 * Computes whole years from a strict yyyy-MM-dd date up to today, returning the caller's current
 * age when the date is null or cannot be parsed.
 */
package com.obdemex.meila.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 基础工具类
 */
public class BaseTools {

	/**
	 * 根据出生(创建)日期 yyyy-MM-dd 计算到今天的周岁，日期不能解析时返回 currentAge
	 */
	public static Integer getUpdateUserAge(String bornDate, Integer currentAge) {
		if (bornDate == null) {
			return currentAge;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects an impossible day, such as the 30th of February, instead of
		// rolling it into the next month.
		format.setLenient(false);
		Calendar born = Calendar.getInstance();
		try {
			born.setTime(format.parse(bornDate.trim()));
		} catch (ParseException e) {
			return currentAge;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// 今年的生日还没到
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// A date in the future would give a negative age, so the result is clamped to 0.
		return age < 0 ? 0 : age;
	}
}
