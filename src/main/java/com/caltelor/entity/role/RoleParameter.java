/*
 * Holds the key values supplied for one mapped table, as built by getParameterMap in the order of
 * that table's key fields.
 */
package com.caltelor.entity.role;

import com.caltelor.entity.data.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步参数映射关系
 */
public class RoleParameter {

	/**
	 * 表标识号
	 */
	private String tableid;
	
	/**
	 * 其中的主键，当前如果是单主键，那主键数量就为1
	 */
	private List<Field> pkFields = new ArrayList<Field>(0);
	
	public String getTableid() {
		return tableid;
	}

	public void setTableid(String tableid) {
		this.tableid = tableid;
	}
	
	public List<Field> getPkFields() {
		return pkFields;
	}
	
	/**
	 * Null fields are skipped, so the list holds only non-null entries.
	 */
	public void addPkFields(Field f){
		if (f != null){
			this.pkFields.add(f);
		}
	}
	
}
