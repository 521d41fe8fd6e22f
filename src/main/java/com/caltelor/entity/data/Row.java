/*
 * Holds one synchronised data row as an ordered list of Field values; addField appends in call
 * order, while setFields swaps in the caller's list itself.
 */
package com.caltelor.entity.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步数据行
 */
public class Row {
	/**字段清单*/
	private List<Field> fields = new ArrayList<Field>(0);
	
	public List<Field> getFields() {
		return fields;
	}
	public void setFields(List<Field> fields) {
		this.fields = fields;
	}
	
	/**
	 * Null fields are skipped.
	 */
	public void addField(Field field){
		if (field != null){
			this.fields.add(field);
		}
	}
}
