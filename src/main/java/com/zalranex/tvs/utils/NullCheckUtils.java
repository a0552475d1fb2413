package com.zalranex.tvs.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 空数据验证
 */
public final class NullCheckUtils {
	/**
	 * 验证集合是否不为空且大于0
	 * 
	 * @param list 集合
	 * @return true 不为空且大于0
	 */
	public static final boolean isNotEmptyCollection(Collection<?> list) {
		boolean flag = false;
		if (list != null && list.size() > 0) {
			flag = true;
		}

		return flag;
	}
	
	/**
	 * 验证Map是否不为空且大于0
	 * 
	 * @param list Map集合
	 * @return true 不为空且大于0
	 */
	public static final boolean isNotEmptyMap(Map<?,?> list){
		boolean flag=false;
		if(list!=null&&list.size()>0){
			flag=true;
		}
		return flag;
	}

	/**
	 * 验证字符串是否不为空
	 * 
	 * @param test 要验证的字符串
	 * @return true 字符串验证正常
	 */
	public static final boolean isNotNull(String test) {

		// The literal text "null" is rejected like a real null, so output of String.valueOf on a
		// null value fails the check too.
		if (test == null || test.length() <= 0 || "null".equals(test)) {
			return false;
		}
		return true;
	}

}
