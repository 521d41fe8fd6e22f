/*
 * Describes one mapping from a source table to a destination table, with its field mappings, the
 * key subset of those fields and its child mappings, which together form a tree. getRoleDefine
 * fills the scalar properties from one SYN_TABLES row, and getRoleTableField adds the fields and
 * key fields. Child tables are linked when their source parent value equals another table's order
 * id. Tables without a source parent become the role's top-level tables.
 */
package com.caltelor.entity.role;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务规则数据表定义
 */
public class RoleTable {
	/**字段清单*/
	private List<RoleTableField> fieldList = new ArrayList<RoleTableField>(0);
	/**主键字段清单*/
	private List<RoleTableField> keyFieldList = new ArrayList<RoleTableField>(0);
	/**子表关联*/
	private List<RoleTable> subTableList = new ArrayList<RoleTable>(0);
	/**表标志*/
	private String id;
	/**排序号*/
	private String oderid;
	/**源表名称*/
	private String sourceTableName;
	/**源表描述*/
	private String sourceTableDesc;
	/**源表主从表关联的父表，为空时说明是关系表*/
	private String sourceRTable;
	/**源表主从表关联条件*/
	private String sourceRTableCondition;
	/**源表其他条件语句*/
	private String sourceOtherCondition;
	/**源表删除标志字段字段*/
	private String sourceFlagField;
	/**目标表名称*/
	private String destinationTableName;
	/**目标表描述*/
	private String destinationTableDesc;	
	/**目标主从表关联的父表，为空时说明是关系表*/
	private String destinationRTable;
	/**目标表主从表关联条件*/
	private String destinationRTableCondition;
	/**目标表其他条件语句*/
	private String destinationOtherCondition;
	
	/**
	 * The id selects this table's rows in SYN_FIELDS when getRoleTableField loads its field
	 * mappings.
	 */
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * The order id is the key tables are found by: getParameterMap matches it against the table
	 * key of each client parameter item, and a child names its parent by it.
	 */
	public String getOderid() {
		return oderid;
	}
	public void setOderid(String oderid) {
		this.oderid = oderid;
	}
	public String getSourceTableName() {
		return sourceTableName;
	}
	public void setSourceTableName(String sourceTableName) {
		this.sourceTableName = sourceTableName;
	}
	public String getSourceTableDesc() {
		return sourceTableDesc;
	}
	public void setSourceTableDesc(String sourceTableDesc) {
		this.sourceTableDesc = sourceTableDesc;
	}
	/**
	 * When this is null or empty the table is added to the role directly; otherwise it is added
	 * under the table whose order id equals this value.
	 */
	public String getSourceRTable() {
		return sourceRTable;
	}
	public void setSourceRTable(String sourceRTable) {
		this.sourceRTable = sourceRTable;
	}
	public String getSourceRTableCondition() {
		return sourceRTableCondition;
	}
	public void setSourceRTableCondition(String sourceRTableCondition) {
		this.sourceRTableCondition = sourceRTableCondition;
	}
	public String getSourceOtherCondition() {
		return sourceOtherCondition;
	}
	public void setSourceOtherCondition(String sourceOtherCondition) {
		this.sourceOtherCondition = sourceOtherCondition;
	}
	public String getSourceFlagField() {
		return sourceFlagField;
	}
	public void setSourceFlagField(String sourceFlagField) {
		this.sourceFlagField = sourceFlagField;
	}
	public String getDestinationTableName() {
		return destinationTableName;
	}
	public void setDestinationTableName(String destinationTableName) {
		this.destinationTableName = destinationTableName;
	}
	public String getDestinationTableDesc() {
		return destinationTableDesc;
	}
	public void setDestinationTableDesc(String destinationTableDesc) {
		this.destinationTableDesc = destinationTableDesc;
	}
	public String getDestinationRTable() {
		return destinationRTable;
	}
	public void setDestinationRTable(String destinationRTable) {
		this.destinationRTable = destinationRTable;
	}
	public String getDestinationRTableCondition() {
		return destinationRTableCondition;
	}
	public void setDestinationRTableCondition(String destinationRTableCondition) {
		this.destinationRTableCondition = destinationRTableCondition;
	}
	public String getDestinationOtherCondition() {
		return destinationOtherCondition;
	}
	public void setDestinationOtherCondition(String destinationOtherCondition) {
		this.destinationOtherCondition = destinationOtherCondition;
	}
	/**
	 * Returns the live list, so changes made by callers change this table.
	 */
	public List<RoleTableField> getFieldList() {
		return fieldList;
	}
	/**
	 * Replaces the list itself, so later addField calls add to the list passed in; a null list
	 * makes addField throw NullPointerException.
	 */
	public void setFieldList(List<RoleTableField> fieldList) {
		this.fieldList = fieldList;
	}
	
	/**
	 * Null fields are skipped.
	 */
	public void addField(RoleTableField field){
		if (field != null){
			this.fieldList.add(field);
		}
	}
	
	/**
	 * Live list as well; getParameterMap walks it in order and needs a value for every entry.
	 */
	public List<RoleTableField> getKeyFieldList() {
		return keyFieldList;
	}
	public void setKeyFieldList(List<RoleTableField> keyFieldList) {
		this.keyFieldList = keyFieldList;
	}
	
	/**
	 * getRoleTableField adds each key field to fieldList too, so a key field appears in both
	 * lists.
	 */
	public void addKeyField(RoleTableField keyField){
		if (keyField != null){
			this.keyFieldList.add(keyField);
		}
	}
	
	public List<RoleTable> getSubTableList() {
		return subTableList;
	}

	public void setSubTableList(List<RoleTable> subTableList) {
		this.subTableList = subTableList;
	}
	
	/**
	 * Null is skipped. Children keep the order they are added in, which in getRoleDefine follows
	 * HashMap key iteration rather than ORDERID order.
	 */
	public void addSubTable(RoleTable table) {
		if (table != null){
			subTableList.add(table);
		}
	}	
}
