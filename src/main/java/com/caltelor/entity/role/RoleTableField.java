/*
 * Holds one column mapping between a source column and a destination column, each with a name,
 * description, type code and interface text, plus the mapping row's id and a key flag.
 * getRoleTableField fills it from one SYN_FIELDS row. getParameterMap reads the source name and
 * source type of key fields to turn client text into typed key values.
 */
package com.caltelor.entity.role;

/**
 * 表字段映射关系
 */
public class RoleTableField {
	/**映射关系表主键*/
	private String id;
	/**是否主键*/
	private String ispk;
	/**源字段名称*/
	private String sourceFieldName;
	/**源字段描述*/
	private String sourceFieldDesc;
	/**源字段类型*/
	private String sourceFieldType;
	/**源字段接口*/
	private String sourceFieldInterface;
	/**目标字段名称*/
	private String destinationFieldName;
	/**目标字段描述*/
	private String destinationFieldDesc;
	/**目标字段类型*/
	private String destinationFieldType;
	/**目标字段接口*/
	private String destinationFieldInterface;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIspk() {
		return ispk;
	}
	/**
	 * A value equal to Field.PKFIELD, ignoring case, makes getRoleTableField also list this field
	 * as a key; null or any other value does not.
	 */
	public void setIspk(String ispk) {
		this.ispk = ispk;
	}
	public String getSourceFieldName() {
		return sourceFieldName;
	}
	public void setSourceFieldName(String sourceFieldName) {
		this.sourceFieldName = sourceFieldName;
	}
	public String getSourceFieldDesc() {
		return sourceFieldDesc;
	}
	public void setSourceFieldDesc(String sourceFieldDesc) {
		this.sourceFieldDesc = sourceFieldDesc;
	}
	public String getSourceFieldType() {
		return sourceFieldType;
	}
	/**
	 * Read as one of the Field type codes; stringToObject returns the plain string for any other
	 * code, and a null code makes it throw NullPointerException.
	 */
	public void setSourceFieldType(String sourceFieldType) {
		this.sourceFieldType = sourceFieldType;
	}
	public String getSourceFieldInterface() {
		return sourceFieldInterface;
	}
	public void setSourceFieldInterface(String sourceFieldInterface) {
		this.sourceFieldInterface = sourceFieldInterface;
	}
	public String getDestinationFieldName() {
		return destinationFieldName;
	}
	public void setDestinationFieldName(String destinationFieldName) {
		this.destinationFieldName = destinationFieldName;
	}
	public String getDestinationFieldDesc() {
		return destinationFieldDesc;
	}
	public void setDestinationFieldDesc(String destinationFieldDesc) {
		this.destinationFieldDesc = destinationFieldDesc;
	}
	public String getDestinationFieldType() {
		return destinationFieldType;
	}
	public void setDestinationFieldType(String destinationFieldType) {
		this.destinationFieldType = destinationFieldType;
	}
	public String getDestinationFieldInterface() {
		return destinationFieldInterface;
	}
	public void setDestinationFieldInterface(String destinationFieldInterface) {
		this.destinationFieldInterface = destinationFieldInterface;
	}
	
}
