package com.melnetor.util.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对象处理帮助类
 *
 */
public class ObjectHelper {
	
	/**
	 * List对象中的数据过滤
	 * @param listFrom List对象
	 * @param name    字段名
	 * @param value   过滤值
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	public List listFilter(List<Map<String, String>> listFrom, String name, String value){
		List listTo = new ArrayList();
		for(Map<String, String> item : listFrom){
			if(item.get(name).contains(value)) listTo.add(item);
		}		
		return listTo;
	}

}
